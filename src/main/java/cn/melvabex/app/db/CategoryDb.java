/*
 * Row holder for one category entry, read and written by CategoryDbHepler.
 */
package cn.melvabex.app.db;

public class CategoryDb {
    public String fup;
    public String fid;
    public String name;
}
