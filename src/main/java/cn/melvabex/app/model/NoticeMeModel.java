/*
 * Loads the paged list of posts that mention the user into the shared mResultList of
 * BaseListsModel, from either the forum feed or the quan feed. fetch(SearchParams) routes by
 * params.ac to one of two page fetchers that differ only in the type=quan query part. Each
 * response clears the list on page 1 and appends one map of content, tid and pid for each entry of
 * "list". It then reports with the key suffix BaseListsModel_fetch.
 */
package cn.melvabex.app.model;

import android.app.Activity;

import cn.melvabex.app.protocol.SearchParams;

import com.BeeFramework.model.BeeCallback;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提到我的
 */
public class NoticeMeModel extends BaseListsModel {
    public NoticeMeModel(Activity act) {
        super(act);
    }

    @Override
    public void fetch(SearchParams params) {
        // ac "1", or none as NoticeMeActivity gives, asks for the forum mentions; "2" for the
        // circle ones.
        if (params.ac == null || params.ac.equals("1")) {
            fetch(params.page);
        } else if (params.ac.equals("2")) {
            // Any other ac value sends no request, leaving the list and listeners untouched.
            fetchForQuan(params.page);
        }
    }

    public void fetch(final int page) {
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                // BaseModel.callback runs before the list changes.
                NoticeMeModel.this.callback(url, jo, status);
                try {
                    if (page == 1) {
                        // Page 1 replaces the list and later pages append, so pages must be
                        // requested in order. The clear runs even when jo is null, so a failed
                        // first page leaves an empty list.
                        mResultList.getResult().clear();
                    }
                    // optJSONArray gives null for a missing or non-array "list", which simply adds
                    // nothing; optString gives "" for missing fields.
                    JSONArray subItemArray = jo == null ? null : jo.optJSONArray("list");
                    if (subItemArray != null) {
                        for (int i = 0; i < subItemArray.length(); i++) {
                            JSONObject subItemObject = subItemArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("content", subItemObject.optString("content"));
                            map.put("tid", subItemObject.optString("tid"));
                            map.put("pid", subItemObject.optString("pid"));
                            mResultList.getResult().add(map);
                        }
                    }
                    // The suffix has no leading "&" and is shared by every list fetch, so the key
                    // reads e.g. ...b=atw&page=2BaseListsModel_fetch.
                    OnMessageResponse(url + "BaseListsModel_fetch", jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // page goes straight into the query, e.g. page 3 requests ...&b=atw&page=3.
        String url = "http://api.forum-site.example/app2/?ac=home&b=atw&page=" + page;
        cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
        aq.ajax(cb);
    }
    /**
     * Parses the response exactly as fetch(int) does; only the request differs, by adding
     * type=quan.
     */
    public void fetchForQuan(final int page) {
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                NoticeMeModel.this.callback(url, jo, status);
                try {
                    if (page == 1) {
                        mResultList.getResult().clear();
                    }
                    JSONArray subItemArray = jo == null ? null : jo.optJSONArray("list");
                    if (subItemArray != null) {
                        for (int i = 0; i < subItemArray.length(); i++) {
                            JSONObject subItemObject = subItemArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("content", subItemObject.optString("content"));
                            map.put("tid", subItemObject.optString("tid"));
                            map.put("pid", subItemObject.optString("pid"));
                            mResultList.getResult().add(map);
                        }
                    }
                    OnMessageResponse(url + "BaseListsModel_fetch", jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String url = "http://api.forum-site.example/app2/?ac=home&b=atw&type=quan&page=" + page;
        cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
        aq.ajax(cb);
    }
}
