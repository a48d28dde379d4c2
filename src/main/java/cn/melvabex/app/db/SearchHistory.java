/*
 * Holder for a search history entry: the searched text and a save time string.
 */
package cn.melvabex.app.db;

/**
 * 搜索历史
 *
 */
public class SearchHistory {
    public String text;
    public String save_time;

}
