/*
 * Serializable record tying a UserInfo and a time string to the item named by quanid, with its own
 * _id. Fields are private and uninitialized, so each stays null until its setter runs.
 */
package cn.melvabex.app.protocol;

import java.io.Serializable;

public class QuanZanItem implements Serializable {
	private static final long serialVersionUID = 4868298008253861112L;
	private String _id;
	private String quanid;
	private UserInfo user;
	private String time;
	
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	
	public String getQuanid() {
		return quanid;
	}
	public void setQuanid(String quanid) {
		this.quanid = quanid;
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
	
}
