/*
 * Stores search terms with a save-time string in one SQLite table and caps it near fifty entries
 * by evicting the oldest term before each insert. Every method takes an open SQLiteDatabase from
 * the caller, and the helper holds no state, so each getInstance call returns an interchangeable
 * object. save(db, text) reads the list through selectList, trims it, then inserts through
 * save(db, item). Reads turn cursor rows into SearchHistory objects by fixed column positions.
 */
package cn.melvabex.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.melvabex.app.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryHepler {

	public static final String TABLE_NAME = "SearchHistory";
	
	/**
	 * The index constants must follow the column order in TABLE_SQL (_id 0, text 1, save_time 2),
	 * because queries pass null columns and rows are read by position.
	 */
	public static final String _id = "_id";
	public static final int _id_index = 0;

	public static final String text = "text";
	public static final int text_index = _id_index + 1;

	public static final String save_time = "save_time";
	public static final int save_time_index = text_index + 1;

	/**
	 * Without IF NOT EXISTS, executing this on a database that already has the table throws.
	 */
	public static String TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
			+ _id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ text + " TEXT,"
			+ save_time + " TEXT )";
	
	public static SearchHistoryHepler getInstance(){
		return new SearchHistoryHepler();
	}
	
	
	/***
	 * 删除数据库所有数据
	 * @param db
	 */
	public void delete(SQLiteDatabase db) {
		db.delete(TABLE_NAME, null, null);
	}
	
	/**
	 * 游标转集合
	 * @param cursor 查询后的游标
	 * @return 集合
	 */
	private List<SearchHistory> getCursorList(Cursor cursor) {
		List<SearchHistory> list = new ArrayList<SearchHistory>();
		// An empty result yields an empty list, and _id is never copied into the items.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				SearchHistory item = new SearchHistory();
				item.text = cursor.getString(text_index);
				item.save_time = cursor.getString(save_time_index);
				list.add(item);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}
	
	/***
	 * 保存数据
	 * @param db
	 * @param fh
	 */
	public long save(SQLiteDatabase db, SearchHistory fh) {
		ContentValues cv = new ContentValues();
		cv.put(text, fh.text);
		cv.put(save_time, fh.save_time);
		return db.insert(TABLE_NAME, null, cv);
	}
	
	/***
	 * 先删除所有数据，再保存集合数据
	 * @param db 数据库对象
	 * @param list 数据集合
	 */
	public void saveList(SQLiteDatabase db, List<SearchHistory> list) {
		// An exception ends the loop and is discarded, leaving the table cleared and holding only
		// the items inserted before it.
		try {
			delete(db);
			for (int index = 0; index < list.size(); ++index) {
				save(db, list.get(index));
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * 保存搜索数据
	 * @param db
	 * @param text
	 */
	public void save(SQLiteDatabase db, String text) {
		List<SearchHistory> list = selectList(db);
		// selectList returns newest first, so the last item is the oldest. With 50 rows and a
		// unique oldest text, the delete leaves 49 and the insert brings it back to 50. Every row
		// sharing that text is removed.
		if (list != null && list.size() >= 50) {
			SearchHistory sv = list.get(list.size() - 1);
			delete(db,sv.text);
		}
	
		SearchHistory	sh = new SearchHistory();
		sh.text = text;
		sh.save_time = DateUtil.getDateTime();
		save(db,sh);
	}

	/***
	 * 根据搜索词删除数据
	 * @param db
	 * @param text
	 */
	public void delete(SQLiteDatabase db,String text) {
		// Matches text exactly and removes every duplicate row, since neither save method checks
		// for an existing term.
		db.delete(TABLE_NAME, "text = ?", new String[]{text});
	}
	
	/***
	 * 查询数据
	 * @param db
	 * @return 集合数据
	 */
	public List<SearchHistory> selectList(SQLiteDatabase db) {
		// Sorts by the save_time text in descending order, so the order follows how the
		// DateUtil.getDateTime strings compare as text.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, " save_time desc ");
		return getCursorList(cursor);
	}
	
	
}
