/*
 * Loads forum lists from the site API and turns them into rows of string maps. fetch and fetchNew
 * go through the base model's refresh check: they either read the cached copy under FETCHNEW_TAG
 * or request the network, with the response passed to parserData. parseJSONObject and
 * executeOnLoadDataSuccess are the tag-keyed overrides that build rows and copy them into
 * mResultList. fetchCategoryForum and fetchBustingForum store their results in the local database
 * on a background thread and record the fetch date in preferences.
 */
package cn.melvabex.app.model;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.melvabex.app.db.BaseDbHelper;
import cn.melvabex.app.db.CategoryDb;
import cn.melvabex.app.db.CategoryDbHepler;
import cn.melvabex.app.db.JsonHistoryDbHepler;
import cn.melvabex.app.protocol.ResultList;
import cn.melvabex.app.protocol.SearchParams;
import cn.melvabex.app.util.DateUtil;
import cn.melvabex.app.util.PreferencesUtil;

import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyAnimDialog;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumListsModel extends BaseListsModel {

	public static final String FETCHNEW_TAG = "ForumListsModel_fetchNew";

	public ForumListsModel(Activity context) {
		super(context);
	}

	@Override
	public void fetch(SearchParams params) {
		// Only the "fetch" action is handled; any other value of params.ac does nothing.
		if (params.ac.equals("fetch")) {
			fetchNew(mContext, params.isShowDialog, params.isRefresh);
		}
	}

	public void fetchNew(final Context context,boolean isShowDialog, boolean refresh) {
		// The base check uses the refresh flag, the tag, page 1 and 3600 to decide whether to go
		// to the network; if it does not, stored data for the same tag and page is read instead.
		boolean ref = checkRefresh(refresh, FETCHNEW_TAG, 1 , 3600);
		if(!ref){
			readCacheData(FETCHNEW_TAG,1 );
		}else{
			String url = "http://api.forum-site.example/app2/?ac=forum";
			BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					// The network path uses the same tag and page 1 as the cache read, so both are
					// keyed alike.
					parserData(jo, FETCHNEW_TAG,1 );
				}
			};
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
			if(isShowDialog){
				// The dialog is built on the activity and can be dismissed by touching outside it.
				MyAnimDialog mPro = new MyAnimDialog(mAct);
				mPro.setCanceledOnTouchOutside(true);
				aq.progress(mPro).ajax(cb);
			}else{
				aq.ajax(cb);
			}
		}
	}

	@Override
	public ResultList parseJSONObject(JSONObject json,String tag) {
		// Any other tag, a missing or empty forums array, or a JSONException gives null.
		if(tag.equals(FETCHNEW_TAG)){
			try {
				JSONArray subItemArray = json.optJSONArray("forums");
				if (subItemArray != null && subItemArray.length() > 0) {
					ResultList list = new ResultList();
					for (int i = 0; i < subItemArray.length(); i++) {
						JSONObject subItemObject = subItemArray.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						// optString stores an empty string for any missing field.
						map.put("title",subItemObject.optString("name"));
						map.put("fid",subItemObject.optString("fid"));
						map.put("imageUrl",subItemObject.optString("logo"));
						map.put("newCount",subItemObject.optString("num"));
						map.put("fid", subItemObject.optString("fid"));
						// The nested thread object is optional. For example,
						// {"fid":"5","name":"A","thread":{"tid":"9","subject":"S"}} gives title A,
						// fid 5, tid 9 and newForum S, with fup, imageUrl and newCount empty.
						JSONObject jo = subItemObject.optJSONObject("thread");
						if(jo!=null){
							map.put("tid", jo.optString("tid"));
							map.put("fup",jo.optString("fup"));
							map.put("newForum",jo.optString("subject"));
						}


						list.getResult().add(map);
					}
					return list;
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}
		}
		return null;
	}

	/**
	 * This is the same row mapping as parseJSONObject, but it never returns null: it returns an
	 * empty list when forums is missing or empty.
	 */
	public static ArrayList<HashMap<String, String>> getMapFromJson(JSONObject json) {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		try {
			JSONArray subItemArray = json.optJSONArray("forums");
			if (subItemArray != null && subItemArray.length() > 0) {
				 for (int i = 0; i < subItemArray.length(); i++) {
					 JSONObject subItemObject = subItemArray.getJSONObject(i);
					 HashMap<String, String> map = new HashMap<String, String>();
					 map.put("title",subItemObject.optString("name"));
					 map.put("fid",subItemObject.optString("fid"));
					 map.put("imageUrl",subItemObject.optString("logo"));
					 map.put("newCount",subItemObject.optString("num"));
					 map.put("fid", subItemObject.optString("fid"));
					 JSONObject jo = subItemObject.optJSONObject("thread");
					 if(jo!=null){
						 map.put("tid", jo.optString("tid"));
						 map.put("fup", jo.optString("fup")) ;
						 map.put("newForum", jo.optString("subject")) ;
					 }
					 result.add(map);
				 }
				 return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();

		}
		// After a JSONException, the list keeps the rows built before the failing element.
		return result;
	}

	/**
	 * 获取分类论坛列表
	 */
	public void fetchCategoryForum(final Context context, boolean isShowDialog,
			boolean refresh) {
		String url = "http://api.forum-site.example/app2/?ac=forum&b=iphone_relation";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base callback sees the response before the categories are stored and
				// listeners are notified.
				ForumListsModel.this.callback(url , jo , status);
				try {
					// A missing or JSON-null forums key skips storage, but listeners are still
					// notified below.
					if(jo != null && !jo.isNull("forums")){
						final List<CategoryDb> temp = new ArrayList<CategoryDb>();
						JSONArray ja = jo.optJSONArray("forums");
						for(int i=0;i<ja.length();i++){
							JSONObject json = ja.getJSONObject(i);
							CategoryDb cb = new CategoryDb();
							cb.fid = json.optString("fid");
							cb.fup = json.optString("fup");
							cb.name = json.optString("name");

							temp.add(cb);
						}
						if(temp.size()>0){
							// The save runs on its own thread and opens and closes the shared
							// helper's database, so the callback does not wait for the write.
							new Thread() {
								@Override
								public void run() {
									SQLiteDatabase db = BaseDbHelper.getInstance().openDatabase();
									CategoryDbHepler.getInstance().saveList(db,temp);
									BaseDbHelper.getInstance().closeDb();
								}
							}.start();

							// The date is saved immediately, not after the background write, and
							// only when at least one category was parsed.
							PreferencesUtil.saveStr(mContext, "fetchCategoryForumDate", DateUtil.getDate());
						}

					}
					// The suffix marks this response as the category list for listeners.
					OnMessageResponse(url + "&fetchCategoryForum", jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		if (isShowDialog) {
			MyAnimDialog mPro = new MyAnimDialog(mAct);
			mPro.setCanceledOnTouchOutside(true);
			aq.progress(mPro).ajax(cb);
		} else {
			aq.ajax(cb);
		}
	
	}

	/**
	 * 热门版块 bustling_forum
	 *
	 */
	public void fetchBustingForum(final Context context) {
		String url = "http://api.forum-site.example/app2/?ac=newlist&b=forums";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				ForumListsModel.this.callback(url , jo , status);
				try {
					if(!jo.isNull("forums")){
						final JSONArray ja = jo.optJSONArray("forums");
						if(ja != null && ja.length() > 0){
							final String jostr = jo.toString();
							new Thread() {
								@Override
								public void run() {
									SQLiteDatabase db = BaseDbHelper.getInstance().openDatabase();
									JsonHistoryDbHepler jdh = new JsonHistoryDbHepler();
									// The stored copy under Bustling_Forum is deleted before the
									// whole response string is saved under that key.
									jdh.delete(db, "Bustling_Forum");
									jdh.save(db, jostr, "Bustling_Forum");
									BaseDbHelper.getInstance().closeDb();
								}
							}.start();
							// The version date is recorded only for a non-empty array, without
							// waiting for the background save.
							PreferencesUtil.saveStr(mContext, "Bustling_Forum_Version", DateUtil.getDate());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		// There is no dialog and no OnMessageResponse call, so the base callback is the only
		// notification.
		aq.ajax(cb);
	}

	@Override
	protected void executeOnLoadDataSuccess(Serializable ser, JSONObject json,
			String tag, int page) {
		if(tag.equals(FETCHNEW_TAG)){
			ResultList temp = (ResultList)ser;
			// A null result keeps the old rows; otherwise the list is replaced whole, because
			// fetchNew always loads page 1.
			if(temp != null){
				mResultList.getResult().clear();
				mResultList.getResult().addAll(temp.getResult());
			}
			try { 
				// Listeners are notified with the tag and no AjaxStatus even when no rows came
				// back.
				OnMessageResponse(tag, json, null );
			} catch (JSONException e) { 
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void executeOnLoadDataError(Serializable ser, String tag) {
		 
	}
	 
}
