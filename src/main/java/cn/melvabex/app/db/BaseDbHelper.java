/*
 * Holds one process-wide SQLiteOpenHelper: initializeInstance must run once with a Context before
 * getInstance, which throws until then. openDatabase then hands out the helper's writable
 * database, and closeDb keeps it open so all callers share one connection.
 */
package cn.melvabex.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BaseDbHelper {
    private static BaseDbHelper instance;
    private static BaseSQLiteOpenHelper helper;
    private static SQLiteDatabase db;

    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            instance = new BaseDbHelper();
            helper = new BaseSQLiteOpenHelper(context);
        }
    }

    public static synchronized BaseDbHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException(BaseDbHelper.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Each call asks the helper again; SQLiteOpenHelper returns its cached connection while
        // that connection is still open.
        db = helper.getWritableDatabase();
        return db;
    }


    public synchronized void closeDb() {
        // Intentionally does nothing; the database is left open.
    }
}
