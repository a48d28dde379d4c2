/*
 * Manages the user's favourite threads: fetch(int) loads pages of the favourites list into
 * mResultList, and addItem and deleteItem change favourites on the server. Each callback reports
 * through OnMessageResponse with the request URL plus a suffix. fetch(SearchParams) is empty, so
 * the list loads only through fetch(int).
 */
package cn.melvabex.app.model;

import android.app.Activity;

import cn.melvabex.app.protocol.SearchParams;

import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyAnimDialog;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectModel extends BaseListsModel {

	public MyCollectModel(Activity act) {
		super(act);
	}

	@Override
	public void fetch(SearchParams params) {
	}
	
	/**  获取收藏列表  **/
	public void fetch(final int page) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				MyCollectModel.this.callback(url, jo, status);
				try {
					// Page 1 clears before the null check, so a null page-1 reply empties the list
					// and reports it.
					if (page == 1)
						mResultList.getResult().clear();
					JSONArray subItemArray = jo != null ? jo.optJSONArray("threads") : null;
					if (subItemArray != null) {
						for (int i = 0; i < subItemArray.length(); i++) {
							JSONObject subItemObject = subItemArray
									.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("id", subItemObject.optString("id"));
							map.put("tid", subItemObject.optString("tid"));
							map.put("fid", subItemObject.optString("fid"));
							map.put("postdate", subItemObject
									.optString("postdate"));
							// The server's "subject" is stored under "title".
							map.put("title",
									subItemObject.optString("subject"));
							mResultList.getResult().add(map);
						}
					}
					// The suffix is appended with no "&" before it, and listeners must match this
					// exact key.
					OnMessageResponse(url + "BaseListsModel_fetch", jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String url = "http://api.bbs-portal.example/app2/?ac=mythread&b=collect&page=" + page;
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		aq.ajax(cb);
	}
	
	/**  添加收藏  **/
	public void addItem(String tid) {
		// Adding sends the thread id as "tid"; removal sends its argument as "id".
		String url = "http://api.bbs-portal.example/app2/?ac=home&b=add_favorite&tid=" + tid;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					OnMessageResponse(url + "MyCollectModel_addItem", jo,
							status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		MyAnimDialog mPro = new MyAnimDialog(mAct);
		mPro.setCanceledOnTouchOutside(true);
		aq.progress(mPro).ajax(cb);
	}
	
	/**  移除收藏  **/
	public void deleteItem(final String tid, final int delPos) {
		String url = "http://api.bbs-portal.example/app2/?ac=home&b=del_favorite&id=" + tid;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					// The key carries the list position, so delPos 3 gives the URL plus
					// "&deleteItem=3" for the listener to remove that row; this model does not
					// change mResultList itself.
					String s = url + "&deleteItem=" + delPos;
					OnMessageResponse(s, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		MyAnimDialog mPro = new MyAnimDialog(mAct);
		mPro.setCanceledOnTouchOutside(true);
		aq.progress(mPro).ajax(cb);
	}
}
