/*
 * Fetches one page of search results with a GET and keeps them in mResult, one string map per hit
 * with tid, fid, author, subject, content and postdate. A page-1 reply replaces earlier results
 * and any other page appends, so entries stay in the order replies arrive. After parsing, the raw
 * reply goes to OnMessageResponse with a url suffix that marks it as this method's response.
 */
package cn.melvabex.app.model;

import android.app.Activity;

import cn.melvabex.app.protocol.ApiInterface;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyAnimDialog;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchOutComeModel extends BaseModel {
	/**
	 * Grows across pages and is cleared only when a page-1 reply carries a list.
	 */
	public ArrayList<HashMap<String, String>> mResult = new ArrayList<HashMap<String,String>>();
	
	public SearchOutComeModel(Activity context) {
		super(context);
	}
	
	public void fetchList(final String keyWord, final int page, boolean showPro) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					// A null reply or a missing "list" leaves mResult unchanged, yet
					// OnMessageResponse below is still called.
					if (jo != null && !jo.isNull("list")) {
						if(page == 1) {
							mResult.clear();
						}
						JSONArray subItemArray = jo.optJSONArray("list");
						if(subItemArray != null){
							for (int i = 0; i < subItemArray.length(); i++) {
								// getJSONObject throws on a non-object entry, which stops the loop
								// with earlier entries already added and skips OnMessageResponse;
								// optString gives "" for absent keys.
								JSONObject subItemObject = subItemArray.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("tid", subItemObject.optString("tid"));
								map.put("fid", subItemObject.optString("fid"));
								map.put("author", subItemObject.optString("author"));
								map.put("subject", subItemObject.optString("subject"));
								map.put("content", subItemObject.optString("content"));
								map.put("postdate", subItemObject.optString("postdate"));
								mResult.add(map);
							}
						}
					}
					OnMessageResponse(url + "&SearchOutComeModel_fetchList", jo ,status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String url = ApiInterface.SEARCH_URL;
		try {
			// The keyword is URL-encoded: "a b" on page 2 appends "&keyword=a+b&page=2". Java
			// always supports UTF-8, so the catch below is not expected to run.
			url += "&keyword=" + URLEncoder.encode(keyWord, "UTF-8") + "&page=" + page;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		if(showPro) {
			MyAnimDialog mPro = new MyAnimDialog(mAct);
			mPro.setCanceledOnTouchOutside(true);
			aq.progress(mPro).ajax(cb);
		} else {
			aq.ajax(cb);
		}
	}
}
