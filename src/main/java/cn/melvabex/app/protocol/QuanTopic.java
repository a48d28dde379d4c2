package cn.melvabex.app.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A topic card inside a 圈子 board (parentid/parentname).
 */
public class QuanTopic implements Serializable {
	private static final long serialVersionUID = 5598617720351346025L;
	private String name;
	private String desc;
	private String content;
	private ArrayList<String> images;
	private int replycount;
	private int zancount;
	private String parentid;
	private String parentname;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public ArrayList<String> getImages() {
		return images;
	}
	public void setImages(ArrayList<String> images) {
		this.images = images;
	}
	public int getReplycount() {
		return replycount;
	}
	public void setReplycount(int replycount) {
		this.replycount = replycount;
	}
	public int getZancount() {
		return zancount;
	}
	public void setZancount(int zancount) {
		this.zancount = zancount;
	}
	public String getParentid() {
		return parentid;
	}
	public void setParentid(String parentid) {
		this.parentid = parentid;
	}
	public String getParentname() {
		return parentname;
	}
	public void setParentname(String parentname) {
		this.parentname = parentname;
	}
}
