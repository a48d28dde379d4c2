/*
 * Row holder for a forum history entry; counts and times are kept as text, and kind groups
 * entries.
 */
package cn.melvabex.app.db;

public class ForumHistoryDb {
    public String fid;
    public String title;
    public String imageUrl;
    public String newCount;
    public String newForum;
    public String lookCount;
    public String replyCount;
    public String addTime;
    public String kind;
}
