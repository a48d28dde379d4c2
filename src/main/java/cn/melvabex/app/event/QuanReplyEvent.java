/*
 * Bundles a list position with reply identifiers and names. The constructor takes repicon before
 * parentid and leaves content null until it is assigned.
 */
package cn.melvabex.app.event;

public class QuanReplyEvent {
	public int position;
	public String tid;
	public String repid;
	public String repname;
	public String parentid;
	public String repicon;
	public String content;
	
	public QuanReplyEvent(int position, String tid, String repid, String repname, String repicon, String parentid){
		this.position = position;
		this.tid = tid;
		this.repid = repid;
		this.repname = repname;
		this.parentid = parentid;
		this.repicon = repicon;
	}

}
