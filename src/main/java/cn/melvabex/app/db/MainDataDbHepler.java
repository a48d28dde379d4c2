/*
 * Persists MainDataDb list items in one table, partitioned by their kind string. add replaces the
 * rows of one kind with a new list, saveList replaces the whole table, and select reads back every
 * row of a kind. There is no getInstance, so callers construct the helper directly. It holds no
 * state, and each method works on the database passed in.
 */
package cn.melvabex.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.melvabex.app.protocol.MainDataDb;

import java.util.ArrayList;
import java.util.List;

public class MainDataDbHepler {

    public static final String TABLE_NAME = "MainDataDb";

    /**
     * 表字段INTEGER PRIMARY KEY AUTOINCREMENT
     */
    public static final String _id = "_id";
    public static final String iid = "iid";
    public static final String tid = "tid";
    public static final String title = "title";
    public static final String info = "info";
    public static final String webUrl = "webUrl";
    public static final String imageUrl = "imageUrl";
    public static final String dateline = "dateline";
    public static final String lstpdate = "lstpdate";
    public static final String lstptime = "lstptime";
    /**
     * 添加类别
     */
    public static final String kind = "kind";


    /**
     * 表字段索引
     */
    public static final int _id_index = 0;
    /**
     * Each index is the column's position in TABLE_SQL, counting _id as 0; getCursorList depends
     * on that order.
     */
    public static final int iid_index = 1;
    public static final int tid_index = 2;
    public static final int title_index = 3;
    public static final int info_index = 4;
    public static final int webUrl_index = 5;
    public static final int imageUrl_index = 6;
    public static final int dateline_index = 7;
    public static final int lstpdate_index = 8;
    public static final int lstptime_index = 9;
    public static final int kind_index = 10;

    public static String TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + _id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + iid + " TEXT,"
            + tid + " TEXT,"
            + title + " TEXT,"
            + info + " TEXT,"
            + webUrl + " TEXT,"
            + imageUrl + " TEXT,"
            + dateline + " TEXT,"
            + lstpdate + " TEXT,"
            + lstptime + " TEXT,"
            + kind + " TEXT "
            + ")";

    public void delete(SQLiteDatabase db) {
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * Stores the item's own kind field, not the kind argument given to add; SQLite assigns _id.
     */
    public long save(SQLiteDatabase db, MainDataDb fh) {
        ContentValues cv = new ContentValues();
        cv.put(iid, fh.iid);
        cv.put(tid, fh.tid);
        cv.put(title, fh.title);
        cv.put(info, fh.info);
        cv.put(webUrl, fh.webUrl);
        cv.put(imageUrl, fh.imageUrl);
        cv.put(dateline, fh.dateline);
        cv.put(lstpdate, fh.lstpdate);
        cv.put(lstptime, fh.lstptime);
        cv.put(kind, fh.kind);
        return db.insert(TABLE_NAME, null, cv);
    }

    /**
     * Returns an empty list when the cursor is null, closed or has no rows; an exception while
     * reading is swallowed and the rows gathered so far are returned.
     */
    private List<MainDataDb> getCursorList(Cursor cursor) {
        List<MainDataDb> list = new ArrayList<MainDataDb>();
        try {
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MainDataDb item = new MainDataDb();
                    item.iid = cursor.getString(iid_index);
                    item.tid = cursor.getString(tid_index);
                    item.title = cursor.getString(title_index);
                    item.info = cursor.getString(info_index);
                    item.webUrl = cursor.getString(webUrl_index);
                    item.imageUrl = cursor.getString(imageUrl_index);
                    item.dateline = cursor.getString(dateline_index);
                    item.lstpdate = cursor.getString(lstpdate_index);
                    item.lstptime = cursor.getString(lstptime_index);
                    item.kind = cursor.getString(kind_index);

                    list.add(item);

                    cursor.moveToNext();
                }
            }
            cursor.close();
        } catch (Exception e) {

        }
        return list;
    }

    /**
     * Deletes rows of every kind before inserting, so only the given list remains; a failure is
     * swallowed without trace.
     */
    public void saveList(SQLiteDatabase db, List<MainDataDb> list) {
        try {
            delete(db);
            for (int i = 0; i < list.size(); i++) {
                save(db, list.get(i));
            }
        } catch (Exception e) {

        }
    }

    public void deleteKind(SQLiteDatabase db, String kind) {
        db.delete(TABLE_NAME, " kind=?",
                new String[]{kind});
    }

    /**
     * Example: add(db, items, "hot") deletes existing "hot" rows and inserts items; an item whose
     * kind is "new" is stored as "new" and is not cleared by the next add for "hot". Errors are
     * printed, and rows inserted before the error stay.
     */
    public void add(SQLiteDatabase db, List<MainDataDb> list, String kind) {
        try {
            deleteKind(db, kind);
            for (int i = 0; i < list.size(); i++) {
                save(db, list.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list when no rows match the kind.
     */
    public List<MainDataDb> select(SQLiteDatabase db, String kind) {
        Cursor cursor = db.query(TABLE_NAME, null, MainDataDbHepler.kind + " = ?", new String[]{kind}, null, null, null);
        return getCursorList(cursor);
    }

}
