/*
 * Builds the app database from the CREATE statements held by the table helper classes. When the
 * stored version is older than DATABASE_VERSION, onUpgrade drops each table and rebuilds them
 * through onCreate, so every stored row is lost.
 */
package cn.melvabex.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseSQLiteOpenHelper extends SQLiteOpenHelper {
    public static String DATABASE_NAME = "MELVABEX";
    /**
     * Read once by the constructor; raising it makes the platform run the drop-and-recreate in
     * onUpgrade on next open.
     */
    public static int DATABASE_VERSION = 9;

    public BaseSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CategoryDbHepler.TABLE_SQL);
        db.execSQL(ForumHistoryDbHepler.TABLE_SQL);
        db.execSQL(JsonHistoryDbHepler.TABLE_SQL);
        db.execSQL(MainDataDbHepler.TABLE_SQL);
        db.execSQL(ScanHistoryHepler.TABLE_SQL);
        db.execSQL(SearchHistoryHepler.TABLE_SQL);
        db.execSQL(UserDbHepler.TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + CategoryDbHepler.TABLE_NAME);
        db.execSQL("drop table if exists " + ForumHistoryDbHepler.TABLE_NAME);
        db.execSQL("drop table if exists " + JsonHistoryDbHepler.TABLE_NAME);
        db.execSQL("drop table if exists " + MainDataDbHepler.TABLE_NAME);
        db.execSQL("drop table if exists " + ScanHistoryHepler.TABLE_NAME);
        // These two tables are dropped by literal name, so the names must match their CREATE
        // statements.
        db.execSQL("drop table if exists SearchHistory");
        db.execSQL("drop table if exists UserDb");
        onCreate(db);
    }
}
