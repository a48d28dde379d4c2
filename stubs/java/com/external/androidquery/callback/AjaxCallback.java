/*
 * Thin stand-in layer over the served android-query 0.25.9 (com.androidquery): a real AjaxCallback
 * that hands each result to callback(String, T, external AjaxStatus), the hook the app overrides.
 */
package com.external.androidquery.callback;

public class AjaxCallback<T> extends com.androidquery.callback.AjaxCallback<T> {

	/** Bridge: the library calls this one; it passes the wrapped status on. */
	@Override
	public void callback(String url, T object, com.androidquery.callback.AjaxStatus status) {
		callback(url, object, status == null ? null : new AjaxStatus(status));
	}

	/** Overridden by the app; runs on the UI thread. */
	public void callback(String url, T object, AjaxStatus status) {
	}
}
