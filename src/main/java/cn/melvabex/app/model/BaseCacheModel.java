/*
 * Base for models that cache each JSON response under a key built from tag and page, and that
 * choose between the network and the cache. A subclass calls checkRefresh; on false it calls
 * readCacheData, otherwise it fetches and hands the JSON to parserData. parserData records the
 * refresh time and parses in the background with parseJSONObject. It saves the raw JSON when
 * parsing succeeds and falls back to the cached copy when it fails. Both paths end in
 * executeOnLoadDataSuccess or executeOnLoadDataError on the main thread.
 */
package cn.melvabex.app.model;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melvabex.CTApplication;
import cn.melvabex.app.util.StringUtils;

import com.BeeFramework.model.BaseModel;
import com.lannoria.app.cache.CacheManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public abstract class BaseCacheModel extends BaseModel {

	public BaseCacheModel(Activity context) {
		super(context);
	}
	
	protected boolean checkRefresh(boolean isRefresh, String tag, int page) {
		return checkRefresh(isRefresh ,tag ,page ,0);
	}
	
	protected boolean checkRefresh(boolean isRefresh, String tag, int page, long autoRefreshTime) {
		// The network is needed when the caller forces it, when the stored refresh time is older
		// than the limit, or when no usable cache exists for this key.
		return isRefresh || onTimeRefresh(getTag(tag, page), autoRefreshTime) || !isReadCacheData(getTag(tag, page), page);
	}
	
	protected String getTag(String tag, int page){
		// For example, tag "list" and page 2 give the key "list_2".
		return tag + "_" + page;
	}

	protected abstract void executeOnLoadDataError(Serializable data, String tag);
	protected abstract void executeOnLoadDataSuccess(Serializable data, JSONObject json, String tag, int page);

	/**
	 * The default returns null. Every load then reports an error and nothing is cached, so
	 * subclasses override it.
	 */
	public Serializable parseJSONObject(JSONObject json, String tag) {
		return null;
	}
	
	protected boolean needAutoRefresh() {
		return true;
	}
	
	private boolean onTimeRefresh(String tag, long autoRefreshTime){
		String lastRefreshTime = CTApplication.getLastRefreshTime(tag);
		String currTime = StringUtils.getCurTimeStr();
		long diff = StringUtils.calDateDifferent(lastRefreshTime, currTime);
		// An autoRefreshTime of 0 falls back to getAutoRefreshTime, which is 43200 (12 * 60 * 60).
		long sliderTime = autoRefreshTime == 0 ? getAutoRefreshTime() : autoRefreshTime;
		return needAutoRefresh() && (diff > sliderTime);
	}
	
	protected boolean isReadCacheData(String tag, int page){
		
		 // Page 1 accepts any existing cache, even one CacheManager marks as failed. Later pages
		 // need an existing cache that is not marked failed.
		 return (CacheManager.isExistDataCache(mContext, tag) && page == 1)
				 ||(CacheManager.isExistDataCache(mContext, tag) && !CacheManager.isCacheDataFailure(mContext,tag) && page != 1);
		
	}
	
	protected long getAutoRefreshTime() {
		return 12 * 60 * 60;
	}
	
	protected AsyncTask readCacheData(String tag, int page){
		return new CacheTask(mContext, tag, page).execute();
	}
	
	protected AsyncTask parserData(JSONObject data, String tag, int page){
		if (needAutoRefresh()) {
			// The time is stored before parsing, so a response that fails to parse still stops the
			// time check from forcing a refresh until the limit passes again.
			CTApplication.putToLastRefreshTime(getTag(tag, page), StringUtils.getCurTimeStr());
		}
		return new ParserTask(data, tag, page).execute();
	}
	
	protected void cancelAsyncTask(AsyncTask who){
		if(who != null){
			who.cancel(true);
		}
	}
 
	private class CacheTask extends AsyncTask<String, Void, Serializable> {
		private final WeakReference<Context> mContext;
		private final String mTag;
		private final int mPage;
		private JSONObject json;
		
		private CacheTask(Context context, String tag, int page) {
			mContext = new WeakReference<Context>(context);
			mTag = tag;
			mPage = page;
		}

		@Override
		protected Serializable doInBackground(String... params) {
			Serializable result = null;
			String content = (String) CacheManager.readObject(mContext.get(),
					getTag(mTag, mPage));

			// Missing or empty cached content leaves result null, which leads to
			// executeOnLoadDataError.
			if (content != null && !TextUtils.isEmpty(content)) {
				try {
					json = new JSONObject(content);
					result = parseJSONObject(json, mTag);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Serializable result) {
			super.onPostExecute(result);

					if (result != null) {
						executeOnLoadDataSuccess(result, json, mTag, mPage);
					} else {
						executeOnLoadDataError(null, mTag);
					}
		}

	}

	class ParserTask extends AsyncTask<Void, Void, Serializable> {

		private final JSONObject reponseData;
		private final String mTag;
		private final int mPage;

		public ParserTask(JSONObject data, String tag, int page) {
			this.reponseData = data;
			this.mTag = tag;
			this.mPage = page;
		}

		@Override
		protected Serializable doInBackground(Void... params) {
			Serializable seri = null;
			try {
				seri = parseJSONObject(reponseData, mTag);
				if (seri != null) {
					// Saves the raw response text, not the parsed object, so CacheTask can later
					// parse it again with the same parseJSONObject.
					new SaveCacheTask(mContext, reponseData.toString(),
							getTag(mTag, mPage)).execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return seri;
		}

		@Override
		protected void onPostExecute(Serializable result) {
			super.onPostExecute(result);

				if (result == null) {
					// A null parse result, including one from a null response, retries from the
					// cache. If that also yields nothing, CacheTask reports the error.
					readCacheData(mTag, mPage);
				} else {
					executeOnLoadDataSuccess(result, reponseData, mTag, mPage);
				}
			
		}

	}
	
	private class SaveCacheTask extends AsyncTask<Void, Void, Void> {
		private final WeakReference<Context> mContext;
		private final Serializable seri;
		private final String key;

		private SaveCacheTask(Context context, Serializable seri, String key) {
			mContext = new WeakReference<Context>(context);
			this.seri = seri;
			this.key = key;
		}

		@Override
		protected Void doInBackground(Void... params) {
			CacheManager.saveObject(mContext.get(), seri, key);
			return null;
		}
	}

}
