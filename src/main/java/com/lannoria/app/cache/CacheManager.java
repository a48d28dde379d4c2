package com.lannoria.app.cache;

import android.content.Context;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps Serializable objects in the app's private files, one file per key. A cached file older
 * than CACHE_TIME counts as expired. A null context gives false/null.
 */
public class CacheManager {

	/** Age after which a cached file is expired: 12 hours. */
	private static final long CACHE_TIME = 12 * 60 * 60 * 1000L;

	public static boolean saveObject(Context context, Serializable ser, String key) {
		if (context == null || key == null) {
			return false;
		}
		ObjectOutputStream out = null;
		try {
			// MODE_PRIVATE replaces an existing file, which also resets its age for
			// isCacheDataFailure.
			out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
			// An object that cannot be serialized makes this throw, and the method returns false.
			out.writeObject(ser);
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(out);
		}
	}

	public static Serializable readObject(Context context, String key) {
		if (!isExistDataCache(context, key)) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(context.openFileInput(key));
			// Returns what was stored regardless of age; isCacheDataFailure tells whether it has
			// expired.
			return (Serializable) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			// An unreadable file is dropped so it is not read again.
			try {
				context.getFileStreamPath(key).delete();
			} catch (Exception ignored) {
			}
			return null;
		} finally {
			close(in);
		}
	}

	public static boolean isExistDataCache(Context context, String key) {
		if (context == null || key == null) {
			return false;
		}
		try {
			return context.getFileStreamPath(key).exists();
		} catch (Exception e) {
			return false;
		}
	}

	/** True when the cached file is missing or older than CACHE_TIME; false for a null context. */
	public static boolean isCacheDataFailure(Context context, String key) {
		if (context == null || key == null) {
			return false;
		}
		if (!isExistDataCache(context, key)) {
			return true;
		}
		File file = context.getFileStreamPath(key);
		// lastModified gives 0 when it cannot be read, which counts as expired. A file written 13
		// h ago is 46,800,000 ms old, more than 43,200,000, so it is expired.
		return System.currentTimeMillis() - file.lastModified() > CACHE_TIME;
	}

	/**
	 * Close errors are ignored so they do not override the result already decided.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ignored) {
			}
		}
	}
}
