/*
 * Serializable holder mirroring the main-data row fields; the fixed serialVersionUID keeps
 * serialized instances readable while the fields stay compatible.
 */
package cn.melvabex.app.db;

import java.io.Serializable;

public class MainDataList implements Serializable {

	private static final long serialVersionUID = -7103989270272016278L;
	
	public String iid;
	public String tid;
	public String title;
	public String info;
	public String webUrl;
	public String imageUrl;
	public String dateline;
	public String lstpdate;
	public String lstptime;
	public String kind;
}
