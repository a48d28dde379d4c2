/*
 * Requests one user's data with a GET, optionally behind a progress dialog, and passes the
 * unparsed JSON reply to OnMessageResponse with "&UserpageModel_getUser" appended to the url,
 * marking which request produced it.
 */
package cn.melvabex.app.model;

import android.app.Activity;

import cn.melvabex.app.protocol.ApiInterface;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyAnimDialog;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserpageModel extends BaseModel {
	public ArrayList<HashMap<String, String>> mResult = new ArrayList<HashMap<String,String>>();
	
	public UserpageModel(Activity context) {
		super(context);
	}
	
	public void getUser(String uid, boolean isShowPro) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					OnMessageResponse(url + "&UserpageModel_getUser", jo ,status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// uid is appended as given, so "42" yields USER_URL + "&uid=42"; USER_URL already holds a
		// '?', so '&' is the right joiner.
		String url = ApiInterface.USER_URL + "&uid=" + uid;
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		if(isShowPro) {
			MyAnimDialog mPro = new MyAnimDialog(mAct);
			mPro.setCanceledOnTouchOutside(true);
			aq.progress(mPro).ajax(cb);
		} else {
			aq.ajax(cb);
		}
	}
}
