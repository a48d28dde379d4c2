/*
 * Thin static wrappers over one private SharedPreferences file, "feilei_spf". They store, read and
 * remove string, boolean and int values by key. Each write uses commit, so it finishes
 * synchronously before the method returns.
 */
package cn.melvabex.app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {

	public static void saveStr(Context context,String key,String value){
		SharedPreferences spf = context.getSharedPreferences("feilei_spf", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = spf.edit();
		edit.putString(key, value);
		edit.commit();
	}
	
	public static String getStr(Context context,String key){
		SharedPreferences spf = context.getSharedPreferences("feilei_spf", Context.MODE_PRIVATE);
		// A missing key reads as null.
		return spf.getString(key, null);
	}
	
	public static void saveBool(Context context,String key,boolean value){
		SharedPreferences spf = context.getSharedPreferences("feilei_spf", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = spf.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}
	
	public static boolean getBool(Context context ,String key){
		SharedPreferences spf = context.getSharedPreferences("feilei_spf", Context.MODE_PRIVATE);
		// A missing key reads as false.
		return spf.getBoolean(key, false);
	}
	
	public static void deleteStr(Context context ,String key){
		SharedPreferences spf = context.getSharedPreferences("feilei_spf", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = spf.edit();
		edit.remove(key);
		edit.commit();
	}
	
	
	public static void saveInt(Context context ,String key ,int value){
		SharedPreferences spf = context.getSharedPreferences("feilei_spf", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = spf.edit();
		edit.putInt(key, value);
		edit.commit();
	}
	
	public static int getInt(Context context ,String key){
		SharedPreferences spf = context.getSharedPreferences("feilei_spf", Context.MODE_PRIVATE);
		// A missing key reads as 1, not 0. Utils.getForumVersionFromPf gets this default when no
		// forum version was saved.
		return spf.getInt(key, 1);
	}
}
