package cn.melvabex.app.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP for background threads.
 */
public class MyHttpHelper {

	/**
	 * GETs url (or POSTs params as a form when there are any), trying up to tries times; returns
	 * the body of a 200 response, or null.
	 */
	public static String doRequestForString(Context context, String url, int tries, Map<String, String> params) {
		for (int i = 0; i < Math.max(1, tries); i++) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (params != null && !params.isEmpty()) {
					StringBuilder sb = new StringBuilder();
					for (Map.Entry<String, String> e : params.entrySet()) {
						if (sb.length() > 0) sb.append('&');
						sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
					}
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream os = conn.getOutputStream();
					os.write(sb.toString().getBytes("UTF-8"));
					os.close();
				}
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream is = conn.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = is.read(buf)) > 0) {
						bos.write(buf, 0, n);
					}
					is.close();
					return bos.toString("UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) conn.disconnect();
			}
		}
		return null;
	}
}
