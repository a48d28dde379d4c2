package cn.melvabex.app.protocol;

import java.io.Serializable;

/**
 * 圈子 board: id, title, description and icon. topid, when set and not "0", pins posting to this
 * board.
 */
public class QuanForum implements Serializable {
	/**
	 * Objects written before keep reading back only while this value stays the same.
	 */
	private static final long serialVersionUID = 3071824553190127710L;
	private String _id;
	private String name;
	private String info;
	private String pic;
	/**
	 * Stored as the server's text. Both null and "0" mean the board is not pinned.
	 */
	private String topid;

	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getTopid() {
		return topid;
	}
	public void setTopid(String topid) {
		this.topid = topid;
	}
}
