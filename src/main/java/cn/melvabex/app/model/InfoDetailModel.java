/*
 * Sends per-thread share and like requests by tid and passes each JSON response to
 * OnMessageResponse. A fixed suffix on the URL tells listeners which of the two requests answered.
 */
package cn.melvabex.app.model;

import android.app.Activity;
import android.content.Context;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyAnimDialog;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoDetailModel extends BaseModel {
    /**
     * Holds the constructor's activity as a plain Context.
     */
    public Context activityCtx;

    public InfoDetailModel(Activity context) {
        super(context);
        activityCtx = context;
    }

    public void getShare(String tid) {
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                try {
                    // The suffix separates this reply from zan's reply in one listener.
                    OnMessageResponse(url + "&InfoDetailModel_getShare", json, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String url = "http://api.forum-site.example/app2/?ac=share" + "&tid=" + tid;
        cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
        aq.ajax(cb);
    }

    public void zan(String tid) {
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {

            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    OnMessageResponse(url + "&InfoDetailModel_zan", jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        String url = "http://api.forum-site.example/app2/?ac=dig" + "&tid=" + tid;
        cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
        MyAnimDialog mPro = new MyAnimDialog(mAct);
        mPro.setCanceledOnTouchOutside(true);
        // Only zan shows a progress dialog; getShare runs silently.
        aq.progress(mPro).ajax(cb);
    }

}
