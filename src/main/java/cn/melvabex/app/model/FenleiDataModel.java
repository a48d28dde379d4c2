/*
 * Loads the classifieds main-page data into mFenleiMainDataList, with a refresh limit of 43200
 * passed to checkRefresh. getData decides whether to read the cache or call the server, then hands
 * the JSON to parserData from BaseCacheModel. parseJSONObject turns the "index" array into at most
 * eight hot items and the "hots" array into the regular item list. executeOnLoadDataSuccess copies
 * both lists into the shared instance and notifies listeners under FETCH_TAG.
 */
package cn.melvabex.app.model;

import android.app.Activity;

import cn.melvabex.app.protocol.FenleiMainDataList;
import cn.melvabex.app.protocol.MainDataDb;

import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyAnimDialog;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FenleiDataModel extends BaseCacheModel {
	/**
	 * Serves as the parse tag, as the prefix of the cache key "FenleiDataModel_getData_1", and as
	 * the tag listeners receive.
	 */
	public static final String FETCH_TAG = "FenleiDataModel_getData";
	
	public FenleiMainDataList mFenleiMainDataList = new FenleiMainDataList();
	
	public FenleiDataModel(Activity context) {
		super(context);
	}
	
	public void getData(boolean dialog, boolean isRefresh) {
		
		// Always page 1, so there is a single cache entry. 43200L equals the default from
		// getAutoRefreshTime.
		boolean needRefresh = checkRefresh(isRefresh, FETCH_TAG, 1, 43200L);
		
		if (!needRefresh){
			readCacheData(FETCH_TAG, 1);
		} else {
			String url = "http://api.classifieds.example/app2/?ac=f";
			BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {

					// jo is null when the request fails; parserData then falls back to the cached
					// copy.
					parserData(jo, FETCH_TAG, 1);
				}
			};
			
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
			
			// When dialog is true, a progress dialog bound to the activity is shown during the
			// request, and touching outside it closes it.
			if(dialog){
				MyAnimDialog mPro = new MyAnimDialog(mAct);
				mPro.setCanceledOnTouchOutside(true);
				aq.progress(mPro).ajax(cb);
				
			}else{
				aq.ajax(cb);
			}
		}
	}
	

	@Override
	public FenleiMainDataList parseJSONObject(JSONObject jo, String tag) {
		if (tag.equals(FETCH_TAG) && jo != null) {
			try {
				FenleiMainDataList data = new FenleiMainDataList();
				JSONArray itemArray;

				// parse hotFenleiItemList (at most 8 items)
				if (!jo.isNull("index")) {
					itemArray = jo.getJSONArray("index");
					if (null != itemArray && itemArray.length() > 0) {
						
						// The bound caps the hot list at 8, so 12 entries give 8 items and 5
						// entries give 5.
						for (int i = 0; i < (itemArray.length()>=8?8:itemArray.length()); i++) {
							
							JSONObject objItem = itemArray.getJSONObject(i);

							MainDataDb dataItem = new MainDataDb();

							dataItem.tid = objItem.optString("tid");
							dataItem.dateline = objItem.optString("dateline");
							dataItem.imageUrl = objItem.optString("img");
							dataItem.info = objItem.optString("dis");
							dataItem.kind = "fl_hotFenleiItemList";
							dataItem.title = objItem.optString("subject");
							dataItem.webUrl = objItem.optString("link");

							data.getHotFenleiItemList().add(dataItem);
						}
					}
				}

				// parse fenleiItemList
				if(!jo.isNull("hots")){
					itemArray = jo.getJSONArray("hots");
					if (null != itemArray && itemArray.length() > 0) {
						for (int i = 0; i < itemArray.length(); i++) {
							JSONObject objItem = itemArray
									.getJSONObject(i);

							MainDataDb dataItem = new MainDataDb();

							dataItem.tid = objItem.optString("tid");
							dataItem.dateline = objItem.optString("dateline");
							dataItem.imageUrl = objItem.optString("img");
							dataItem.info = objItem.optString("dis");
							dataItem.kind = "fl_fenleiItemList";
							dataItem.title = objItem.optString("subject");
							dataItem.webUrl = objItem.optString("link");

							data.getFenleiItemList().add(dataItem);
						}
					}
				}

				// Either list stays empty when its key is missing or null. A non-object entry
				// makes getJSONObject throw, and the whole parse then returns null.
				return data;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	@Override
	protected void executeOnLoadDataError(Serializable data, String tag) {
		
	}

	@Override
	protected void executeOnLoadDataSuccess(Serializable data, JSONObject json,
			String tag, int page) {

		if (tag.equals(FETCH_TAG)) {
			FenleiMainDataList temp = (FenleiMainDataList) data;
			
			// Replacing instead of appending keeps the lists from doubling on each refresh.
			// Results for other pages are ignored, but listeners are still notified.
			if (null != temp && page == 1) {
				
				mFenleiMainDataList.getFenleiItemList().clear();
				mFenleiMainDataList.getFenleiItemList().addAll(temp.getFenleiItemList());

				mFenleiMainDataList.getHotFenleiItemList().clear();
				mFenleiMainDataList.getHotFenleiItemList().addAll(temp.getHotFenleiItemList());
			}

			try {
				// json is the fresh response or the cached copy, whichever produced this data.
				OnMessageResponse(tag, json,null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
