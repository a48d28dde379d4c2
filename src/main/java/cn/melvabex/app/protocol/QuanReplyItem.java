/*
 * Serializable holder for one reply, with plain getters and setters; time is kept as text and is
 * not parsed here.
 */
package cn.melvabex.app.protocol;

import java.io.Serializable;

/**
 * A comment on a 圈子 post: replyer wrote it, isReplyer (may be null) is the user answered.
 */
public class QuanReplyItem implements Serializable {
	/**
	 * A fixed serialVersionUID keeps already serialized replies readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = -2209371835518390617L;
	private String _id;
	private String tid;
	private String content;
	private String time;
	/**
	 * Both users are serialized with the reply, so Java serialization of this item succeeds only
	 * if UserInfo is Serializable too.
	 */
	private UserInfo replyer;
	private UserInfo isReplyer;

	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public UserInfo getReplyer() {
		return replyer;
	}
	public void setReplyer(UserInfo replyer) {
		this.replyer = replyer;
	}
	public UserInfo getIsReplyer() {
		return isReplyer;
	}
	public void setIsReplyer(UserInfo isReplyer) {
		this.isReplyer = isReplyer;
	}
}
