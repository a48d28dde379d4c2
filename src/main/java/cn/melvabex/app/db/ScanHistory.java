/*
 * Row holder for a history entry keyed by tid; save_ts holds its save time as text.
 */
package cn.melvabex.app.db;

public class ScanHistory {

    public String fid;
    public String tid;
    public String title;
    public String lstpdate;
    public String replyCount;
    public String lookCount;
    public String userPic;
    public String save_ts;
}
