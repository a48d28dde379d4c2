/*
 * Keeps a local history of logins as one row per saved UserInfo. The password goes through
 * DES.enUrl on write and DES.deUrl on read, so the two must stay inverses for select to return the
 * original value. Every method takes an open SQLiteDatabase from the caller, and the helper holds
 * no state. Rows are written whole by save, patched only in the avatar column by updateAvater,
 * removed by user name or all at once, and read back as UserInfo objects by fixed column
 * positions.
 */
package cn.melvabex.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.melvabex.app.protocol.UserInfo;
import cn.melvabex.app.secret.DES;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户登录历史
 *
 */
public class UserDbHepler {
	
	public static final String TABLE_NAME = "UserDb";

	/**
	 * Indexes 0 to 6 mirror the column order in TABLE_SQL, and select reads by position, so adding
	 * or reordering columns means updating these constants as well.
	 */
	public static final String _id = "_id";
	public static final int _id_index = 0;

	public static final String usename = "usename";
	public static final int usename_index = _id_index + 1;
	
	public static final String password = "password";
	public static final int password_index = usename_index + 1;
	
	public static final String logintype = "logintype";
	public static final int logintype_index = password_index + 1;
	
	public static final String uid = "uid";
	public static final int uid_index = logintype_index + 1;
	
	public static final String defaccount = "defaccount";
	public static final int defaccount_index = uid_index + 1;
	
	public static final String avatar = "avatar";
	public static final int avatar_index = defaccount_index + 1;

	/**
	 * IF NOT EXISTS makes repeated execution on an existing database harmless.
	 */
	public static String TABLE_SQL = "CREATE TABLE if not exists " + TABLE_NAME + " ("
			+ _id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ usename + " TEXT,"
			+ password + " TEXT,"
			+ logintype + " TEXT,"
			+ uid + " TEXT,"
			+ defaccount + " TEXT,"
			+ avatar + " TEXT )";
	
	public static UserDbHepler getInstance(){
		return new UserDbHepler();
	}

    public void delete(SQLiteDatabase db) {
        db.delete(TABLE_NAME, null, null);
    }
    
    /**
     * There is no duplicate check, so saving the same user name twice yields two rows, and later
     * updates or deletes by name hit both.
     */
    public long save(SQLiteDatabase db, UserInfo user) {
        ContentValues cv = new ContentValues();

        cv.put(usename, user.username);
        cv.put(password, DES.enUrl(user.userpassword));
        cv.put(logintype, user.loginType);
        cv.put(uid, user.uid);
        cv.put(defaccount, user.default_login);
        cv.put(avatar, user.avatar);
        
        return db.insert(TABLE_NAME, null, cv);
    }
    
    /**
     * Returns the number of rows whose usename equals the given name, which is zero when none
     * match.
     */
    public long updateAvater(SQLiteDatabase db, String username, String avater){
        ContentValues cv = new ContentValues();

        cv.put(avatar, avater);
        return db.update(TABLE_NAME, cv, "usename=?", new String[]{username});
    }
    
    public void delete(SQLiteDatabase db, String usename) {
    	db.delete(TABLE_NAME, " usename=?", new String[]{usename});
    }
    
    public List<UserInfo> select(SQLiteDatabase db) {
       List<UserInfo> list = new ArrayList<UserInfo>();
        try {
            // No selection and no order are given, so rows come back in whatever order SQLite
            // returns them.
            Cursor cursor = db.query(TABLE_NAME, null, null,
                    null, null, null, null);
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                cursor.moveToFirst();

                while(!cursor.isAfterLast()) {
                	UserInfo item = new UserInfo();
                	
                	item.uid = cursor.getString(uid_index);
                	item.username = cursor.getString(usename_index);
                	item.userpassword = DES.deUrl(cursor.getString(password_index));
                	item.loginType = cursor.getString(logintype_index);
                	item.default_login = cursor.getString(defaccount_index);
                	item.avatar = cursor.getString(avatar_index);
                    
                    list.add(item);
                    cursor.moveToNext();
                }
            }
            // Any exception raised while reading, including one from decoding a password, is
            // swallowed, and the list holds the rows read before it.
            cursor.close();
        
        } catch (Exception e) {

        }
        
        return list;
	}
	
}
