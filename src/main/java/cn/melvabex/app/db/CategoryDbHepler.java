/*
 * Maps rows of the category table to CategoryDb objects and back, on a database passed in by the
 * caller. Rows are linked through fup: selectCategory(db) returns rows whose fup is "0", and
 * selectForum returns rows whose fup equals a given value. Lookups by fid or by fup and fid return
 * single rows. getInstance returns a new helper each time; it holds no state. saveList replaces
 * the whole table with a new list.
 */
package cn.melvabex.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CategoryDbHepler {
    public static CategoryDbHepler getInstance() {
        return new CategoryDbHepler();
    }

    public static final String TABLE_NAME = "CategoryDb";

    /**
     * 表字段INTEGER PRIMARY KEY AUTOINCREMENT
     */
    public static final String _id = "_id";
    public static final String fup = "fup";
    public static final String fid = "fid";
    public static final String name = "name";


    /**
     * 表字段索引
     */
    public static final int _id_index = 0;
    /**
     * Positions follow the column order in TABLE_SQL (_id, fid, fup, name); the readers depend on
     * query with null columns returning every column in that order.
     */
    public static final int fid_index = 1;
    public static final int fup_index = 2;
    public static final int name_index = 3;

    public static String TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + _id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + fid + " TEXT,"
            + fup + " TEXT,"
            + name + " TEXT "
            + ")";

    public void delete(SQLiteDatabase db) {
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * Builds one CategoryDb per row, skipping _id, then closes the cursor; an empty result gives
     * an empty list.
     */
    private List<CategoryDb> getCursorList(Cursor cursor) {
        List<CategoryDb> list = new ArrayList<CategoryDb>();
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                CategoryDb item = new CategoryDb();
                item.fup = cursor.getString(fup_index);
                item.fid = cursor.getString(fid_index);
                item.name = cursor.getString(name_index);

                list.add(item);

                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Walks every row but keeps only the last; returns null when the cursor has no rows.
     */
    private CategoryDb getCursorSimple(Cursor cursor) {
        CategoryDb item = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                item = new CategoryDb();
                item.fup = cursor.getString(fup_index);
                item.fid = cursor.getString(fid_index);
                item.name = cursor.getString(name_index);

                cursor.moveToNext();
            }
        }
        cursor.close();
        return item;
    }

    public long save(SQLiteDatabase db, CategoryDb fh) {
        ContentValues cv = new ContentValues();
        cv.put(fup, fh.fup);
        cv.put(fid, fh.fid);
        cv.put(name, fh.name);
        return db.insert(TABLE_NAME, null, cv);
    }

    /**
     * The table is cleared first, so the list becomes its full contents; a thrown exception is
     * swallowed after the clear, leaving only the rows inserted before it.
     */
    public void saveList(SQLiteDatabase db, List<CategoryDb> list) {
        try {
            delete(db);
            for (int i = 0; i < list.size(); i++) {
                save(db, list.get(i));
            }
        } catch (Exception e) {

        }
    }

    public List<CategoryDb> selectCategory(SQLiteDatabase db) {
        // Top-level rows are those whose fup is the literal string "0".
        Cursor cursor = db.query(TABLE_NAME, null, fup + " = ?", new String[]{"0"}, null, null, null);
        return getCursorList(cursor);
    }

    public List<CategoryDb> selectForum(SQLiteDatabase db, String fup) {
        Cursor cursor = db.query(TABLE_NAME, null, CategoryDbHepler.fup + " = ?", new String[]{fup}, null, null, null);
        return getCursorList(cursor);
    }

    public List<CategoryDb> selectForum2(SQLiteDatabase db, String fid) {
        Cursor cursor = db.query(TABLE_NAME, null, CategoryDbHepler.fid + " = ?", new String[]{fid}, null, null, null);
        return getCursorList(cursor);
    }


    /**
     * Both ids must match; if several rows do, the last row the cursor yields is returned.
     */
    public CategoryDb selectCategory(SQLiteDatabase db, String fup, String fid) {
        Cursor cursor = db.query(TABLE_NAME, null, CategoryDbHepler.fup + " = ? and " + CategoryDbHepler.fid + "=?", new String[]{fup, fid}, null, null, null);
        return getCursorSimple(cursor);
    }

    /**
     * Returns the first row whose fup equals the argument, or null when none matches.
     */
    public CategoryDb selectCategory(SQLiteDatabase db, String fud) {
        List<CategoryDb> list = selectForum(db, fud);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Same as above but matching fid instead of fup.
     */
    public CategoryDb selectCategory2(SQLiteDatabase db, String fid) {
        List<CategoryDb> list = selectForum2(db, fid);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }
}
