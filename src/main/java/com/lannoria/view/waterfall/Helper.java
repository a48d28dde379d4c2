package com.lannoria.view.waterfall;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.melvabex.app.util.GetDisplaySize;

/** Network helpers of the waterfall page. */
public class Helper {

	/** True if there is an active, connected network. */
	public static boolean checkConnection(Context context) {
		return context != null && GetDisplaySize.getNetWorkState(context);
	}

	/** Body of an HTTP GET as UTF-8 text, or null when the status is not 200. */
	public static String getStringFromUrl(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
