/*
 * Caches JSON strings in a table keyed by a kind string. save only inserts and never removes
 * earlier rows, so one row per kind holds only if callers call delete(db, kind) first. select then
 * returns the last row the cursor yields for that kind. Its CREATE statement uses "if not exists",
 * unlike the other tables.
 */
package cn.melvabex.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class JsonHistoryDbHepler {
    public static JsonHistoryDbHepler getInstance() {
        return new JsonHistoryDbHepler();
    }

    public static final String TABLE_NAME = "JsonHistoryDb";

    /**
     * 表字段INTEGER PRIMARY KEY AUTOINCREMENT
     */
    public static final String _id = "_id";
    public static final String json = "json";

    /**
     * 添加类别
     */
    public static final String kind = "kind";


    /**
     * 表字段索引
     */
    public static final int _id_index = 0;
    /**
     * Positions match TABLE_SQL's column order: _id, json, kind.
     */
    public static final int json_index = 1;
    public static final int kind_index = 2;

    public static String TABLE_SQL = "CREATE TABLE " + "if not exists " + TABLE_NAME + " ("
            + _id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + json + " TEXT,"
            + kind + " TEXT "
            + ")";

    public void delete(SQLiteDatabase db) {
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * item is replaced on each row, so the result is the last matching row, or null when none.
     */
    private JsonHistoryDb getCursorSimple(Cursor cursor) {
        JsonHistoryDb item = null;
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                item = new JsonHistoryDb();
                item.json = cursor.getString(json_index);
                item.kind = cursor.getString(kind_index);

                cursor.moveToNext();
            }
        }
        cursor.close();
        return item;
    }

    public long save(SQLiteDatabase db, JsonHistoryDb fh) {
        ContentValues cv = new ContentValues();
        cv.put(json, fh.json);
        cv.put(kind, fh.kind);
        return db.insert(TABLE_NAME, null, cv);
    }

    /**
     * Clears rows of every kind, then inserts the list; exceptions are swallowed.
     */
    public void saveList(SQLiteDatabase db, List<JsonHistoryDb> list) {
        try {
            delete(db);
            for (int i = 0; i < list.size(); i++) {
                save(db, list.get(i));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds the holder and appends a row without removing older rows of the same kind.
     */
    public void save(SQLiteDatabase db, String json, String kind) {
        JsonHistoryDb jh = new JsonHistoryDb();
        jh.json = json;
        jh.kind = kind;
        save(db, jh);
    }

    public void delete(SQLiteDatabase db, String kind) {
        db.delete(TABLE_NAME, " kind=?",
                new String[]{kind});
    }

    public JsonHistoryDb select(SQLiteDatabase db, String kind) {
        Cursor cursor = db.query(TABLE_NAME, null, JsonHistoryDbHepler.kind + " = ?", new String[]{kind}, null, null, null);
        return getCursorSimple(cursor);
    }
}
