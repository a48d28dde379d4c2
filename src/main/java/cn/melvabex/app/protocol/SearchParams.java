/*
 * Plain serializable holder for the parameters of one list or search request: ids, a 1-based page
 * number, a like flag, and UI flags for refreshing and for showing a progress dialog.
 */
package cn.melvabex.app.protocol;

import java.io.Serializable;

public class SearchParams implements Serializable {
	public String tid;
	public int page = 1;
	public String qid;
	public String fid;
	public String type;
	public String ac;
	public String id;
	public String title;
	public String uid;
	public String zantie = "0";//是否赞过
	
	public boolean isRefresh = true;
	public boolean isShowDialog = true;
	public String umengPageName;
	
	private static final long serialVersionUID = 1L;
	public int delPos;
}
