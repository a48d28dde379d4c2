package com.BeeFramework.model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.BeeFramework.view.ToastView;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every model: sends requests through aq and passes each parsed reply to the registered
 * BusinessResponse listeners.
 */
public class BaseModel {

	protected AQuery aq;
	/** The activity the model was made with, or null when made with another Context (a Service). */
	protected Activity mAct;
	protected Context mContext;
	/**
	 * Holds each listener at most once, compared by equals.
	 */
	private final ArrayList<BusinessResponse> businessResponseArrayList = new ArrayList<BusinessResponse>();

	public BaseModel(Context context) {
		mContext = context;
		if (context instanceof Activity) {
			mAct = (Activity) context;
			// Callbacks are skipped once this activity is finishing.
			aq = new AQuery(mAct);
		} else {
			aq = new AQuery(context);
		}
	}

	public void addResponseListener(BusinessResponse listener) {
		// Null and already registered listeners are ignored, so adding twice does not give two
		// calls.
		if (listener != null && !businessResponseArrayList.contains(listener)) {
			businessResponseArrayList.add(listener);
		}
	}

	public void removeResponseListener(BusinessResponse listener) {
		businessResponseArrayList.remove(listener);
	}

	/** Hands a reply (null when the request failed) to every listener, in registration order. */
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Iterates a copy so a listener may add or remove listeners during the call; a
		// JSONException stops delivery to the remaining listeners.
		for (BusinessResponse listener : new ArrayList<BusinessResponse>(businessResponseArrayList)) {
			listener.OnMessageResponse(url, jo, status);
		}
	}

	/** Common hook run first in each request callback; it never throws. */
	public void callback(String url, JSONObject jo, AjaxStatus status) {
		if (jo == null) {
			// A missing reply is only logged; status may be null here.
			Log.w("BaseModel", "no JSON reply for " + url + (status != null ? " (code " + status.getCode() + ")" : ""));
		}
	}

	public void showMess(String mess) {
		new ToastView(mContext, mess).show();
	}
}
