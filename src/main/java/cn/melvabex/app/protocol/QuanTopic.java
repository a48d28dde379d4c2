/*
 * Serializable holder for a topic. It has getters only, so its fields are set only through
 * deserialization or reflection.
 */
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
	/**
	 * The list itself is returned and may be null, so changes a caller makes to it alter this
	 * object.
	 */
	private ArrayList<String> images;
	/**
	 * Both counts default to 0 when no value is set.
	 */
	private int replycount;
	private int zancount;
	private String parentid;
	private String parentname;

	public String getName() {
		return name;
	}
	public String getDesc() {
		return desc;
	}
	public String getContent() {
		return content;
	}
	public ArrayList<String> getImages() {
		return images;
	}
	public int getReplycount() {
		return replycount;
	}
	public int getZancount() {
		return zancount;
	}
	public String getParentid() {
		return parentid;
	}
	public String getParentname() {
		return parentname;
	}
}
