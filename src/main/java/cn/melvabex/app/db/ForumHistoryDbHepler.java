/*
 * Stores forum history entries grouped by a kind string, mapping rows to ForumHistoryDb objects.
 * save keeps each (fid, kind) pair unique by deleting any old row before inserting, so re-saving
 * an entry gives it a new, higher _id. Reads filter by kind alone: select returns the first match
 * and selectList every match. All calls work on a database handed in by the caller, and
 * getInstance gives a fresh helper with no state.
 */
package cn.melvabex.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ForumHistoryDbHepler {
    public static ForumHistoryDbHepler getInstance() {
        return new ForumHistoryDbHepler();
    }

    public static final String TABLE_NAME = "ForumHistoryDb";

    /**
     * 表字段INTEGER PRIMARY KEY AUTOINCREMENT
     */
    public static final String _id = "_id";
    public static final String fid = "fid";
    public static final String title = "title";
    public static final String imageUrl = "imageUrl";
    public static final String newCount = "newCount";
    public static final String newForum = "newForum";
    public static final String lookCount = "lookCount";
    public static final String replyCount = "replyCount";
    public static final String addTime = "addTime";
    /**
     * 添加类别
     */
    public static final String kind = "kind";


    /**
     * 表字段索引
     */
    public static final int _id_index = 0;
    /**
     * Must track the column order in TABLE_SQL; getCursorList reads by position from queries that
     * request all columns.
     */
    public static final int fid_index = 1;
    public static final int title_index = 2;
    public static final int imageUrl_index = 3;
    public static final int newCount_index = 4;
    public static final int newForum_index = 5;
    public static final int lookCount_index = 6;
    public static final int replyCount_index = 7;
    public static final int addTime_index = 8;
    public static final int kind_index = 9;

    public static String TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + _id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + fid + " TEXT,"
            + title + " TEXT,"
            + imageUrl + " TEXT,"
            + newCount + " TEXT,"
            + newForum + " TEXT,"
            + lookCount + " TEXT,"
            + replyCount + " TEXT,"
            + addTime + " TEXT,"
            + kind + " TEXT "
            + ")";

    public void delete(SQLiteDatabase db) {
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * Copies each row except _id into a new ForumHistoryDb and closes the cursor; an empty result
     * gives an empty list.
     */
    private List<ForumHistoryDb> getCursorList(Cursor cursor) {
        List<ForumHistoryDb> list = new ArrayList<ForumHistoryDb>();
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ForumHistoryDb item = new ForumHistoryDb();
                item.fid = cursor.getString(fid_index);
                item.addTime = cursor.getString(addTime_index);
                item.imageUrl = cursor.getString(imageUrl_index);
                item.kind = cursor.getString(kind_index);
                item.lookCount = cursor.getString(lookCount_index);
                item.newCount = cursor.getString(newCount_index);
                item.newForum = cursor.getString(newForum_index);
                item.replyCount = cursor.getString(replyCount_index);
                item.title = cursor.getString(title_index);

                list.add(item);

                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Reuses getCursorList and takes its first element, so all matching rows are still read; null
     * when nothing matches.
     */
    private ForumHistoryDb getCursorSimple(Cursor cursor) {
        List<ForumHistoryDb> list = getCursorList(cursor);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Example: saving fid "12" under kind "fav" twice leaves a single row, holding the second
     * call's values.
     */
    public long save(SQLiteDatabase db, ForumHistoryDb fh) {
        delete(db, fh.fid, fh.kind);

        ContentValues cv = new ContentValues();
        cv.put(fid, fh.fid);
        cv.put(addTime, fh.addTime);
        cv.put(imageUrl, fh.imageUrl);
        cv.put(kind, fh.kind);
        cv.put(lookCount, fh.lookCount);
        cv.put(newCount, fh.newCount);
        cv.put(newForum, fh.newForum);
        cv.put(replyCount, fh.replyCount);
        cv.put(title, fh.title);
        return db.insert(TABLE_NAME, null, cv);
    }

    /**
     * Wipes every kind, not just one, then inserts each item through save; a thrown exception is
     * swallowed and ends the loop.
     */
    public void saveList(SQLiteDatabase db, List<ForumHistoryDb> list) {
        try {
            delete(db);
            for (int i = 0; i < list.size(); i++) {
                save(db, list.get(i));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Removes every entry of one kind; rows of other kinds are untouched.
     */
    public void delete(SQLiteDatabase db, String kind) {
        db.delete(TABLE_NAME, " kind=?",
                new String[]{kind});
    }

    public void delete(SQLiteDatabase db, String fid, String kind) {
        db.delete(TABLE_NAME, " fid = ? and kind=?",
                new String[]{fid, kind});
    }

    public ForumHistoryDb select(SQLiteDatabase db, String kind) {
        Cursor cursor = db.query(TABLE_NAME, null, ForumHistoryDbHepler.kind + " = ?", new String[]{kind}, null, null, null);
        return getCursorSimple(cursor);
    }

    /**
     * No ORDER BY is given, so rows come back in whatever order SQLite returns them.
     */
    public List<ForumHistoryDb> selectList(SQLiteDatabase db, String kind) {
        Cursor cursor = db.query(TABLE_NAME, null, ForumHistoryDbHepler.kind + " = ?", new String[]{kind}, null, null, null);
        return getCursorList(cursor);
    }
}
