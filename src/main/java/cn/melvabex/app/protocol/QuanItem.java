/*
 * Serializable record holding a UserInfo, text fields, an image list, three counts, reply and
 * UserInfo lists and two more ints. All fields are private behind getters and setters that store
 * and return references as given, without copying.
 */
package cn.melvabex.app.protocol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuanItem implements Serializable {
	private static final long serialVersionUID = 4868298008253861112L;
	/**
	 * No field has an initializer: strings, user and lists stay null and ints stay 0 until set, so
	 * callers must null-check lists before iterating.
	 */
	private String _id;
	private UserInfo user;
	private String time;
	private String content;
	private ArrayList<String> images;
	/**
	 * The counts are plain ints, separate from replys and zans; nothing here keeps replycount
	 * equal to replys.size() or zancount equal to zans.size().
	 */
	private int	lookcount;
	private int	replycount;
	private int	zancount;
	private ArrayList<QuanReplyItem> replys;
	private ArrayList<UserInfo> zans;
	private String parentid;
	private String parentname;
	private int collect;
	private int atten;
	
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public UserInfo getUser() {
		return user;
	}
	public void setUser(UserInfo user) {
		this.user = user;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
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
	public int getLookcount() {
		return lookcount;
	}
	public void setLookcount(int lookcount) {
		this.lookcount = lookcount;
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
	public ArrayList<QuanReplyItem> getReplys() {
		return replys;
	}
	public void setReplys(ArrayList<QuanReplyItem> replys) {
		this.replys = replys;
	}
	/**
	 * Returns the stored ArrayList typed as List while setZans takes an ArrayList, so callers
	 * needing ArrayList methods must cast.
	 */
	public List<UserInfo> getZans() {
		return zans;
	}
	public void setZans(ArrayList<UserInfo> zans) {
		this.zans = zans;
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
	public int getCollect() {
		return collect;
	}
	public void setCollect(int collect) {
		this.collect = collect;
	}
	public int getAtten() {
		return atten;
	}
	public void setAtten(int atten) {
		this.atten = atten;
	}
}
