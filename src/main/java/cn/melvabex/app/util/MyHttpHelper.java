package cn.melvabex.app.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Blocking HTTP for background threads.
 */
public class MyHttpHelper {

	/**
	 * GETs url, trying up to tries times; returns the body of a 200 response as UTF-8 text, or null.
	 */
	public static String doRequestForString(Context context, String url, int tries, Map<String, String> params) {
		// A tries value of 0 or below still makes one attempt.
		for (int i = 0; i < Math.max(1, tries); i++) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				// Any other status counts as a failed try and its body is dropped.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					// read returns -1 at end of stream, which ends the loop.
					while ((n = is.read(buf)) > 0) {
						bos.write(buf, 0, n);
					}
					is.close();
					return bos.toString("UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Every try closes its own connection, whether it succeeded or not.
				if (conn != null) conn.disconnect();
			}
		}
		return null;
	}
}
