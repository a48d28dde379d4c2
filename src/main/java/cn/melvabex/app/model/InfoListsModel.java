/*
 * Fetches pages of thread lists for a forum and turns them into rows of string maps. fetch builds
 * a per-forum tag and either reads the cache or requests the network, passing the response to
 * parserData with that tag and page. parseJSONObject picks a field mapping by tag prefix.
 * executeOnLoadDataSuccess merges each page into mResultList and notifies listeners under the tag.
 */
package cn.melvabex.app.model;

import android.app.Activity;
import android.content.Context;

import cn.melvabex.app.protocol.ResultList;

import com.BeeFramework.model.BeeCallback;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoListsModel extends BaseListsModel {

    /**
     * The two hot tags are matched exactly, while NEW and ZAN are prefixes that fetch extends with
     * "_" and the fid.
     */
    public static final String FETCH_HOT_TAG1 = "InfoListsModel_HOT1INDEX";
    public static final String FETCH_HOT_TAG2 = "InfoListsModel_HOT2INDEX";
    public static final String FETCH_TU_TAG = "InfoListsModel_TU";
    public static final String FETCH_NEW_TAG = "InfoListsModel_NEW";
    public static final String FETCH_ZAN_TAG = "InfoListsModel_ZAN";

    public InfoListsModel(Activity context) {
        super(context);
    }

    public void fetchHotList(final Context context,int orderId,String orderType,String orderBy,  boolean isShowDialog, boolean refresh) {
    }

    public void fetch(final Context context, String fid, final int page, String hot, String ZanTie, boolean refresh) {
        String url = "http://api.forum-site.example/app2/?ac=thread";
        String ftag;
        // Any ZanTie value other than "1" selects the ordered listing. For example, fid "12", page
        // 2, hot "0" and ZanTie "0" requests ...&fid=12&page=2&orderway=0 under the tag
        // InfoListsModel_NEW_12.
        if (ZanTie.equals("1")) {
            ftag = FETCH_ZAN_TAG + "_" + fid;
            url += "&fid=" + fid + "&page=" + page + "&b=dig";
        } else {
            url += "&fid=" + fid + "&page=" + page + "&orderway=" + hot;
            ftag = FETCH_NEW_TAG + "_" + fid;
        }
        // Each forum and mode has its own tag, so their cached pages are kept separate; this check
        // uses 600 where the forum list uses 3600.
        boolean ref = checkRefresh(refresh, ftag, page, 600);
        if (!ref) {
            readCacheData(ftag, page);
        } else {
            BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject jo, AjaxStatus status) {
                    // The network result is keyed by the same tag and page that the cache read
                    // would use.
                    parserData(jo, ftag, page);
                }
            };

            cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
            aq.ajax(cb);
        }
    }


    @Override
    public ResultList parseJSONObject(JSONObject json, String tag) {
        ResultList temp = new ResultList();
        try {
            // startsWith is used because these tags carry a fid suffix.
            if (tag.startsWith(FETCH_NEW_TAG) || tag.startsWith(FETCH_ZAN_TAG)) {
                JSONArray subItemArray = json.optJSONArray("threads");

                if (subItemArray != null) {
                    for (int i = 0; i < subItemArray.length(); i++) {
                        JSONObject subItemObject = subItemArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put("tid", subItemObject.optString("tid"));
                        map.put("fid", subItemObject.optString("fup"));
                        map.put("lstptime", subItemObject.optString("lstptime"));
                        map.put("fup", subItemObject.optString("fup"));
                        map.put("title", subItemObject.optString("subject"));
                        map.put("userName", subItemObject.optString("author"));
                        map.put("uid", subItemObject.optString("authorid"));
                        map.put("replyCount", subItemObject.optString("replies"));
                        map.put("lookCount", subItemObject.optString("hits"));
                        map.put("digCount", subItemObject.optString("digtiboo"));
                        map.put("userPic", subItemObject.optString("face"));

                        // Each row records which listing it came from, so mixed rows stay
                        // distinguishable.
                        if (tag.startsWith(FETCH_ZAN_TAG)) {
                            map.put("zantie", "1");
                        } else {
                            map.put("zantie", "0");

                        }

                        temp.getResult().add(map);
                    }

                    return temp;
                }

            } else if (tag.equals(FETCH_HOT_TAG1) || tag.equals(FETCH_HOT_TAG2)) {
                if (json != null) {
                    JSONArray subItemArray = json.optJSONArray("threads");

                    if (subItemArray != null) {
                        for (int i = 0; i < subItemArray.length(); i++) {
                            JSONObject subItemObject = subItemArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("title", subItemObject.optString("subject"));
                            map.put("tid", subItemObject.optString("tid"));
                            map.put("fid", subItemObject.optString("fid"));
                            map.put("webUrl", subItemObject.optString("link"));
                            map.put("author", subItemObject.optString("author"));
                            map.put("imageUrl", subItemObject.optString("img"));
                            map.put("info", subItemObject.optString("dis"));
                            map.put("dateline", subItemObject.optString("dateline"));
                            map.put("lstpdate", subItemObject.optString("lstpdate"));
                            map.put("lstptime", subItemObject.optString("lstptime"));
                            map.put("hits", subItemObject.optString("hits"));

                            temp.getResult().add(map);
                        }
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result is never null: an unknown tag or a missing array gives an empty list, and a
        // JSONException keeps the rows parsed so far.
        return temp;
    }

    @Override
    protected void executeOnLoadDataSuccess(Serializable ser, JSONObject json,
                                            String tag, int page) {

        ResultList temp = (ResultList) ser;

        // An empty page leaves the list untouched. For example, page 1 with 20 rows clears the
        // list and gives 20, page 2 with 20 gives 40, and an empty page 3 stays at 40.
        if (temp != null && temp.getResult().size() > 0) {
            if (page == 1) {
                mResultList.getResult().clear();
            }
            mResultList.getResult().addAll(temp.getResult());

        }


        try {
            // Listeners are notified with the tag and no AjaxStatus even when the page was empty.
            OnMessageResponse(tag, json, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void executeOnLoadDataError(Serializable ser, String tag) {

    }
}
