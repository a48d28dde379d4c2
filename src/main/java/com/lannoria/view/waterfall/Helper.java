package com.lannoria.view.waterfall;

import android.content.Context;

import java.io.IOException;

import cn.melvabex.app.util.GetDisplaySize;
import cn.melvabex.app.util.MyHttpHelper;

/** Network helpers of the waterfall page. */
public class Helper {

	/** True if there is an active, connected network. */
	public static boolean checkConnection(Context context) {
		// A null context counts as no connection, with no call into GetDisplaySize.
		return context != null && GetDisplaySize.getNetWorkState(context);
	}

	/** Body of an HTTP GET as UTF-8 text, or null when the status is not 200 or the request fails. */
	public static String getStringFromUrl(String url) throws IOException {
		return MyHttpHelper.doRequestForString(null, url, 1, null);
	}
}
