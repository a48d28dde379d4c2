/*
 * Runs the two steps of phone verification: getAuthentication requests a code for a number, and
 * doAuthentication then submits the number with the received certkey. Both are GET requests shown
 * behind a cancelable progress dialog. Both pass the raw URL to OnMessageResponse with no suffix,
 * so listeners tell the steps apart by the type=get or type=sub part of the URL.
 */
package cn.melvabex.app.model;

import android.app.Activity;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyAnimDialog;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机认证相关的
 */
public class PhoneAuthenticationModel extends BaseModel {
    public PhoneAuthenticationModel(Activity act) {
        super(act);
    }

    public void getAuthentication(final String number){
        String url = "http://www.forum-site.example/forumextend/fenleiapp/mobilecert.php?ac=mobilecert&b=do&type=get&mobile=";
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // The number is appended to the trailing mobile= as is, e.g. 123 gives
        // ...&type=get&mobile=123.
        url += number;
        cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
        MyAnimDialog mPro = new MyAnimDialog(mAct);
        mPro.setCanceledOnTouchOutside(true);
        aq.progress(mPro).ajax(cb);
    }

    public void doAuthentication(final String number,final String certkey){
        String url = "http://www.forum-site.example/forumextend/fenleiapp/mobilecert.php?ac=mobilecert&b=do&type=sub";
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    OnMessageResponse(url, jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // Both values travel as query parameters of a GET, not as form fields.
        url += "&mobile=" + number + "&certkey="+certkey;
        cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
        MyAnimDialog mPro = new MyAnimDialog(mAct);
        mPro.setCanceledOnTouchOutside(true);
        aq.progress(mPro).ajax(cb);
    }
}
