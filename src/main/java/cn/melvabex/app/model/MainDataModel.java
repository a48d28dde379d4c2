/*
 * Loads three paged forum feeds (newest threads, hot threads and activities) and two unpaged lists
 * (rotating images and top buttons) from a web API. For a paged feed, the getter builds a cache
 * tag from a prefix and the page number. It then asks the inherited checkRefresh whether to go to
 * the network; if not, it reads cached data under that tag, and if so, it sends the reply to
 * parserData. parseJSONObject picks the row layout by the tag's prefix, turning each reply item
 * into a string map. executeOnLoadDataSuccess merges those rows into the shared mResultList and
 * reports through OnMessageResponse, keyed by the tag.
 */
package cn.melvabex.app.model;

import android.app.Activity;

import cn.melvabex.app.protocol.QuanAd;
import cn.melvabex.app.protocol.ResultList;
import cn.melvabex.app.protocol.SearchParams;
import cn.melvabex.app.util.Utils;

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

/***
 * 获取论坛最新数据和热帖数据模块
 * */
public class MainDataModel extends BaseListsModel {

	/**
	 * parseJSONObject tells the feeds apart with startsWith on these prefixes, so no prefix may
	 * begin another one; a new tag must keep that rule.
	 */
	public static final String GETDATA_NEW_TAG = "MainDataModel_NEW_getData";
	public static final String GETDATA_HOT_TAG = "MainDataModel_HOT_getData";
	public static final String GETDATA_ACTIVITY_TAG = "MainDataModel_ACTIVITY_getData"; //活动
	
	/**
	 * Filled by getHotHDData and cleared only when a non-empty "msg" array arrives, so an empty or
	 * null reply leaves the previous ads in place.
	 */
	public List<QuanAd> autoAdList = new ArrayList<QuanAd>();
	
	public MainDataModel(Activity act) {
		super(act);
	}

	/** 获取最新数据 **/
	public void getNewData(final SearchParams sp, boolean isShowDialog, boolean refresh) {
		String url = "http://www.bbs-portal.example/ext/app2/?ac=index&b=tab1&page=" + sp.page;
		// For page 2 the tag is "MainDataModel_NEW_getData_2", so each page is cached and reported
		// under its own key.
		final String tag = GETDATA_NEW_TAG + "_" + sp.page; // 在客户端本地已经缓存的数据标志;
		// checkRefresh chooses between the network and the cache; each feed passes its own last
		// argument (600 here, 1200 for hot, 1800 for activities).
		boolean ref = checkRefresh(refresh, tag, sp.page, 600);
		if (!ref) {
			readCacheData(tag, sp.page);
		} else {
			// The callback reuses the tag and page computed above, so network results are keyed
			// the same way as cached reads.
			BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() { 
				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					parserData(jo, tag, sp.page);
				}
			};
			cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
			// The dialog only matters on the network path; a cached read shows none.
			if (isShowDialog) {
				MyAnimDialog mPro = new MyAnimDialog(mAct);
				mPro.setCanceledOnTouchOutside(true);
				aq.progress(mPro).ajax(cb);
			} else {
				aq.ajax(cb);
			}
		}
	}
	
	/** 获取热帖数据 **/
	public void getHotData(final SearchParams sp, boolean isShowDialog, boolean refresh) {
		String url = "http://api.bbs-portal.example/app2/?ac=index&b=tabrecommend&page=" + sp.page;
		// Same cache and network flow as getNewData, with the hot prefix so parseJSONObject picks
		// the hot row layout.
		final String tag = GETDATA_HOT_TAG + "_" + sp.page; // 在客户端本地已经缓存的数据标志;
		boolean ref = checkRefresh(refresh, tag, sp.page, 1200);
		if (!ref) {
			readCacheData(tag, sp.page);
		} else {
			BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					parserData(jo, tag, sp.page);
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
	}
	
	/** 获取热帖滚动图片 **/
	public void getHotHDData() {
		String url = "http://api.bbs-portal.example/app2/?ac=index&b=tabhd";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					if (jo != null) {
						// Each "msg" element becomes one QuanAd; optString yields an empty string
						// for a missing field.
						JSONArray ja = jo.optJSONArray("msg");
						if (ja != null && ja.length() > 0) {
							autoAdList.clear();
							for (int i = 0; i < ja.length(); i++) {
								JSONObject json = ja.optJSONObject(i);
								QuanAd ad = new QuanAd();
								ad._id = json.optString("tid");
								ad.imgUrl = json.optString("img");
								ad.name = json.optString("subject");
								ad.url = json.optString("link");
								autoAdList.add(ad);
							}
						}
					}
					// The key is the request URL plus "&getHotHDData"; it fires even when jo is
					// null, so the listener must cope with a null reply.
					OnMessageResponse(url + "&getHotHDData", jo, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		aq.ajax(cb);
	}
	
	/** 获取活动信息 **/
	public void getActiviesData(final SearchParams sp, boolean isShowDialog, boolean refresh) {
		String url = "http://www.bbs-portal.example/ext/app2/?ac=index&b=tab3&page=" + sp.page;
		// The activity prefix sends parsing to the branch that reads subject, link, img, dateline
		// and from.
		final String tag = GETDATA_ACTIVITY_TAG + "_" + sp.page; // 在客户端本地已经缓存的数据标志;
		boolean ref = checkRefresh(refresh, tag, sp.page, 1800);
		if (!ref) {
			readCacheData(tag, sp.page);
		} else {
			BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() { 
				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					parserData(jo, tag, sp.page);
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
	}
	
	@Override
	public ResultList parseJSONObject(JSONObject jo, String tag) {
		ResultList temp = new ResultList();
		try {
			if (jo != null) {
				if (tag.startsWith(GETDATA_NEW_TAG)) { //最新数据
					JSONArray ja = jo.optJSONArray("msg");
					if (ja != null && ja.length() > 0) {
						for (int i = 0; i < ja.length(); i++) {
							JSONObject json = ja.optJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("tid", json.optString("tid"));
							map.put("subject", json.optString("subject"));
							map.put("hits", json.optString("hits"));
							map.put("replies", json.optString("replies"));
							map.put("link", json.optString("link"));
							map.put("addtime", json.optString("addtime"));
							map.put("descrip", json.optString("descrip"));
							map.put("author", json.optString("author"));
							map.put("authorid", json.optString("authorid"));
							map.put("face", json.optString("face"));
							map.put("fid", json.optString("fid"));
							map.put("forumname", json.optString("forumname"));
							map.put("reason", json.optString("reason"));
							// Photo URLs are joined with "_-_", so ["a.jpg","b.jpg"] becomes
							// "a.jpg_-_b.jpg" and no photos give an empty string.
							JSONArray imgja = json.optJSONArray("photo");
							String imgurls = "";
							if (imgja != null && imgja.length() > 0) {
								for (int j = 0; j < imgja.length(); j++) {
									if (j == 0) {
										imgurls = imgja.optString(j);
									} else {
										imgurls += "_-_" + imgja.optString(j);
									}
								}
							}
							map.put("imgurls", imgurls);
							temp.getResult().add(map);
						}
						// Only this branch returns early; the result is the same as falling
						// through to the final return.
						return temp;
					}
				} else if (tag.startsWith(GETDATA_HOT_TAG)) { //热帖
					JSONArray ja = jo.optJSONArray("msg");
					if (ja != null && ja.length() > 0) {
						for (int i = 0; i < ja.length(); i++) {
							JSONObject json = ja.optJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("tid", json.optString("tid"));
							map.put("subject", json.optString("subject"));
							map.put("dis", json.optString("dis"));
							map.put("img", json.optString("img"));
							map.put("link", json.optString("link"));
							map.put("dateline", json.optString("dateline"));
							// Hot rows take author, authorid, hits and replies from the nested
							// "thread" object; when it is absent those keys are left out of the
							// map, not set to empty strings.
							JSONObject thread = json.optJSONObject("thread");
							if (thread != null) {
								map.put("author", thread.optString("author"));
								map.put("authorid", thread.optString("authorid"));
								map.put("hits", thread.optString("hits"));
								map.put("replies", thread.optString("replies"));
							}
							temp.getResult().add(map);
						}
					}
				} else if (tag.startsWith(GETDATA_ACTIVITY_TAG)) { //活动数据
					JSONArray ja = jo.optJSONArray("msg");
					if (ja != null && ja.length() > 0) {
						for (int i = 0; i < ja.length(); i++) {
							JSONObject json = ja.optJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("subject", json.optString("subject"));
							map.put("link", json.optString("link"));
							map.put("img", json.optString("img"));
							map.put("dateline", json.optString("dateline"));
							map.put("from", Utils.optString(json, "from"));
							temp.getResult().add(map);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	protected void executeOnLoadDataSuccess(Serializable ser, JSONObject json, String tag, int page) {
		// A null or empty result leaves mResultList untouched, so a failed page 1 keeps the rows
		// already shown. Page 1 replaces the list and later pages append: 20 rows on page 1 and 20
		// on page 2 give 40.
		ResultList temp = (ResultList)ser;
		if (temp != null && temp.getResult().size() > 0) {
			if (page == 1) {
				mResultList.getResult().clear();
			}
			mResultList.getResult().addAll(temp.getResult());
		}
		try {
			// The listener is told with the feed tag as key even when nothing was merged.
			OnMessageResponse(tag, json, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Left empty, so this class reports no load error through OnMessageResponse.
	 */
	@Override
	protected void executeOnLoadDataError(Serializable ser, String tag) {
		
	}
	
	/** 顶部的按钮区域 **/
	public void getTopButton() {
		String url = "http://api.bbs-portal.example/app2/?ac=index&b=topbutton";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					if (jo != null) {
						JSONArray ja = jo.optJSONArray("msg");
						if (ja != null && ja.length() > 0) {
							// This clears the same mResultList the paged feeds fill, so loading
							// top buttons replaces any feed rows held by this model.
							mResultList.getResult().clear();
							for (int i = 0; i < ja.length(); i++) {
								JSONObject json = ja.optJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("subject", json.optString("subject"));
								map.put("link", json.optString("link"));
								map.put("img", json.optString("img"));
								mResultList.getResult().add(map);
							}
						}
					}
					OnMessageResponse(url + "&getTopButton", jo, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		aq.ajax(cb);
	}
}
