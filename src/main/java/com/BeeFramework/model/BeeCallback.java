package com.BeeFramework.model;

import android.content.Context;
import android.text.TextUtils;

import cn.melvabex.app.Global;

import com.external.androidquery.callback.AjaxCallback;

/**
 * Callback of every model request. When the user is logged in, the request carries the same login
 * cookie the WebViews get (f8c3b_winduser=&lt;code&gt;, see Utils.getCookieString).
 * Anonymous subclasses use the enclosing model's members unqualified, so no member here may share
 * their names.
 */
public class BeeCallback<T> extends AjaxCallback<T> {

	private static final String LOGIN_COOKIE = "f8c3b_winduser";

	public BeeCallback() {
		super();
	}

	/** AQuery.ajax ends here for both Activity and Context requests. */
	@Override
	public void async(Context context) {
		// A null context skips the cookie; the request is still sent.
		if (context != null) {
			String code = Global.getUserInfoToSharedPF(context, "code");
			if (!TextUtils.isEmpty(code)) {
				cookie(LOGIN_COOKIE, code);
			}
		}
		// The cookie has to be set before super.async starts the request.
		super.async(context);
	}
}
