/*
 * Thin stand-in layer over the served android-query 0.25.9 (com.androidquery): the app's callbacks take
 * this external status type, which wraps the status the real library creates for each request.
 */
package com.external.androidquery.callback;

public class AjaxStatus {

	private final com.androidquery.callback.AjaxStatus status;

	public AjaxStatus(com.androidquery.callback.AjaxStatus status) {
		this.status = status;
	}

	/** HTTP code, or a negative library code such as -101 when the server can't be reached. */
	public int getCode() {
		return status.getCode();
	}
}
