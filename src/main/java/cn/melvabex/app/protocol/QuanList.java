/*
 * Serializable container of four lists of QuanForum, QuanItem, QuanReplyItem and QuanTopic
 * entries. Each list starts empty, is public and has a getter and setter; getList and setList
 * reach mList. Setters swap in the given list without copying, so earlier getter results keep the
 * old list.
 */
package cn.melvabex.app.protocol;

import java.io.Serializable;
import java.util.ArrayList;

public class QuanList implements Serializable {
	private static final long serialVersionUID = 7270356178246673388L;
	
	public ArrayList<QuanForum> quanList = new ArrayList<QuanForum>();
	public ArrayList<QuanItem> mList = new ArrayList<QuanItem>();
	public ArrayList<QuanReplyItem> mQuanReplys = new ArrayList<QuanReplyItem>();
	public ArrayList<QuanTopic> mQuanTopics = new ArrayList<QuanTopic>();
	
	public ArrayList<QuanForum> getQuanList() {
		return quanList;
	}

	public void setQuanList(ArrayList<QuanForum> quanList) {
		this.quanList = quanList;
	}

	public ArrayList<QuanItem> getList() {
		return mList;
	}

	public void setList(ArrayList<QuanItem> mList) {
		this.mList = mList;
	}
	
	public ArrayList<QuanReplyItem> getQuanReplys() {
		return mQuanReplys;
	}

	public void setQuanReplys(ArrayList<QuanReplyItem> mQuanReplys) {
		this.mQuanReplys = mQuanReplys;
	}
	
	public ArrayList<QuanTopic> getQuanTopics() {
		return mQuanTopics;
	}

	public void setQuanTopics(ArrayList<QuanTopic> mQuanTopics) {
		this.mQuanTopics = mQuanTopics;
	}
}
