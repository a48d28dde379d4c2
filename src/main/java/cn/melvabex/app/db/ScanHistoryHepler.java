/*
 * Keeps a bounded history of entries, one per tid, in a single table. Both save overloads feed
 * into save(db, ScanHistory), which checks query(db, tid) for an existing row and skips the insert
 * if one exists or the title is empty. Otherwise it trims the oldest row, found through the
 * save_ts-ordered query(db), before inserting. Timestamps come from DateUtil.getDateTime and are
 * compared as text. All methods use a database passed in by the caller.
 */
package cn.melvabex.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.melvabex.app.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ScanHistoryHepler {
    public static ScanHistoryHepler getInstance() {
        return new ScanHistoryHepler();
    }

    public static final String TABLE_NAME = "ScanHistory";

    /**
     * 表字段INTEGER PRIMARY KEY AUTOINCREMENT
     */
    public static final String _id = "_id";
    public static final String fid = "fid";
    public static final String tid = "tid";
    public static final String title = "title";
    public static final String lstpdate = "lstpdate";
    public static final String replyCount = "replyCount";
    public static final String lookCount = "lookCount";
    public static final String userPic = "userPic";
    public static final String save_ts = "save_ts";


    /**
     * 表字段索引
     */
    public static final int _id_index = 0;
    /**
     * Positions mirror the column order of TABLE_SQL; both cursor readers fetch columns by these
     * numbers.
     */
    public static final int fid_index = 1;
    public static final int tid_index = 2;
    public static final int title_index = 3;
    public static final int lstpdate_index = 4;
    public static final int replyCount_index = 5;
    public static final int lookCount_index = 6;
    public static final int userPic_index = 7;
    public static final int save_ts_index = 8;

    public static String TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + _id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + fid + " TEXT,"
            + tid + " TEXT,"
            + title + " TEXT,"
            + lstpdate + " TEXT,"
            + replyCount + " TEXT,"
            + lookCount + " TEXT,"
            + userPic + " TEXT,"
            + save_ts + " TEXT "
            + ")";

    public void delete(SQLiteDatabase db) {
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * Maps rows to ScanHistory in cursor order, which for query(db) is newest save_ts first, then
     * closes the cursor.
     */
    private List<ScanHistory> getCursorList(Cursor cursor) {
        List<ScanHistory> list = new ArrayList<ScanHistory>();
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ScanHistory item = new ScanHistory();
                item.fid = cursor.getString(fid_index);
                item.tid = cursor.getString(tid_index);
                item.title = cursor.getString(title_index);
                item.lstpdate = cursor.getString(lstpdate_index);
                item.replyCount = cursor.getString(replyCount_index);
                item.lookCount = cursor.getString(lookCount_index);
                item.userPic = cursor.getString(userPic_index);
                item.save_ts = cursor.getString(save_ts_index);

                list.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Keeps the last row seen; returns null for an empty result, which save treats as tid not yet
     * stored.
     */
    private ScanHistory getCursorSimple(Cursor cursor) {
        ScanHistory item = null;
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                item = new ScanHistory();
                item.fid = cursor.getString(fid_index);
                item.tid = cursor.getString(tid_index);
                item.title = cursor.getString(title_index);
                item.lstpdate = cursor.getString(lstpdate_index);
                item.replyCount = cursor.getString(replyCount_index);
                item.lookCount = cursor.getString(lookCount_index);
                item.userPic = cursor.getString(userPic_index);
                item.save_ts = cursor.getString(save_ts_index);

                cursor.moveToNext();
            }
        }
        cursor.close();
        return item;
    }


    /**
     * Clears the table and re-adds each entry through save, so entries with empty titles and tids
     * already added earlier in the list are skipped.
     */
    public void saveList(SQLiteDatabase db, List<ScanHistory> list) {
        try {
            delete(db);
            for (int i = 0; i < list.size(); i++) {
                save(db, list.get(i));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Fills only tid, title and save_ts; every other column is stored as null.
     */
    public void save(SQLiteDatabase db, String tid, String title) {
        ScanHistory sm = new ScanHistory();
        sm.tid = tid;
        sm.title = title;
        sm.save_ts = DateUtil.getDateTime();
        save(db, sm);
    }

    public void save(SQLiteDatabase db, ScanHistory fh) {
        try {
            // An already stored tid is left as is, so saving it again neither refreshes its
            // save_ts nor moves it up the list.
            if (query(db, fh.tid) == null && !TextUtils.isEmpty(fh.title)) {
                // Keep the history bounded: drop the oldest entry once it grows past 100
                List<ScanHistory> datas = query(db);
                // The size check runs before the insert, so the table can hold 101 rows: at 100
                // nothing is dropped and the insert makes 101; at 101 one row is removed and the
                // insert brings it back to 101.
                if (datas.size() > 100) {
                    // The last element of the newest-first list has the smallest save_ts text; it
                    // is removed by its tid.
                    delete(db, datas.get(datas.size() - 1).tid);
                }
                ContentValues cv = new ContentValues();
                cv.put(fid, fh.fid);
                cv.put(tid, fh.tid);
                cv.put(title, fh.title);
                cv.put(lstpdate, fh.lstpdate);
                cv.put(replyCount, fh.replyCount);
                cv.put(lookCount, fh.lookCount);
                cv.put(userPic, fh.userPic);
                cv.put(save_ts, fh.save_ts);
                db.insert(TABLE_NAME, null, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public ScanHistory query(SQLiteDatabase db, String tid) {
        Cursor cursor = db.query(TABLE_NAME, null, "tid = ?", new String[]{tid}, null, null, null);
        return getCursorSimple(cursor);
    }

    /**
     * save_ts is a TEXT column, so this sorts by string comparison, which follows time order only
     * if the stored format sorts that way.
     */
    public List<ScanHistory> query(SQLiteDatabase db) {
        Cursor cursor = db.query(TABLE_NAME, null,
                null, null, null, null, " save_ts desc ");
        return getCursorList(cursor);
    }

    /**
     * Removes every row with this tid; save keeps at most one row per tid.
     */
    public void delete(SQLiteDatabase db, String tid) {
        db.delete(TABLE_NAME, "tid = ?",
                new String[]{tid});
    }
}
