package com.BeeFramework.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous image fetch.
 */
public class AsyncImageLoader {

	/**
	 * Downloads and decodes url; returns null on any failure, including NetworkOnMainThreadException
	 * when called on the UI thread.
	 */
	public static Bitmap loadImageFromUrl(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting may wait 10 s and each read 15 s, so a slow stream can block longer than
			// 25 s in total.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null, not an exception, when the bytes are not an image.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
