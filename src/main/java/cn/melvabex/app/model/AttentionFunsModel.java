/*
 * Loads a paged list of users in one of two modes and fills the shared result list inherited from
 * BaseListsModel. fetch maps params.ac to the numeric type sent in the request. The callback
 * clears the list on page 1, adds one map per returned entry, and then notifies listeners.
 */
package cn.melvabex.app.model;

import android.app.Activity;

import cn.melvabex.app.protocol.SearchParams;

import com.BeeFramework.model.BeeCallback;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionFunsModel extends BaseListsModel {
	
	public AttentionFunsModel(Activity context) {
		super(context);
	}

	@Override
	public void fetch(SearchParams params) {
		// "atten" sends type 1 and "fun" sends type 0; any other value sends no request at all.
		if (params.ac.equals("atten")) {
			fetchAttenFun(1, params.page);
		} else if (params.ac.equals("fun")) {
			fetchAttenFun(0, params.page);
		}
	}
	
	public void fetchAttenFun(final int type, final int page){
		String url = "http://www.classifieds.example/quan/app.php?ac=user&do=myatt&type=" + type + "&page=" + page;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			
			@Override
			public void callback(String url, final JSONObject jo, AjaxStatus status) {
				try {
					if (jo != null) {
						String code = jo.optString("code");
						if (code.equals("1")) {
							// Page 1 replaces earlier results and later pages append. The clear
							// happens only when code is "1", so a failed first page keeps the old
							// list.
							if (page == 1) {
								mResultList.getResult().clear();
							}
							JSONArray ja = jo.optJSONArray("msg");
							if (ja != null && ja.length() > 0) {
								
								ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
								for (int i = 0; i < ja.length(); i++) {
									JSONObject json = ja.optJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("username", json.optString("username"));
									map.put("uid", json.optString("uid"));
									// The server field "icon" is stored under the key "userpic".
									map.put("userpic", json.optString("icon"));
									
									list.add(map);
								}
								
								mResultList.getResult().addAll(list);
							}
							
						}
					}
					// Sent even when jo is null or code is not "1", always with an empty JSON
					// object, so listeners must read mResultList rather than the payload.
					OnMessageResponse("AttentionFunsModel_fetchAttenFun", new JSONObject(), null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		};
		
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		aq.ajax(cb);
		
	}

}
