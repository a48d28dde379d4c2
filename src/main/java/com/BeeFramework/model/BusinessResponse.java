package com.BeeFramework.model;

import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener a BaseModel notifies after each request. url is the request URL plus a tag suffix
 * naming the call; jo is null when the request failed; status may be null.
 */
public interface BusinessResponse {

	/**
	 * A JSONException thrown here reaches BaseModel.OnMessageResponse and stops delivery to
	 * listeners after this one.
	 */
	void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException;

	/** No model delivers arrays; kept for the implementers that override it. */
	default void OnMessageResponse(String url, JSONArray ja, AjaxStatus status) throws JSONException {
	}
}
