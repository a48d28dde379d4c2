/*
 * Sends login, bind and push-id requests and passes each JSON reply to OnMessageResponse.
 * Listeners see the request URL, without a suffix, as the key. doBackQQLogin and doQqBind pass the
 * reply to the base callback first. showQiandao builds a toast from a login reply's check-in data.
 */
package cn.melvabex.app.model;

import android.app.Activity;
import android.text.TextUtils;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyAnimDialog;
import com.BeeFramework.view.ToastView;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel extends BaseModel {

	public LoginModel(Activity context) {
		super(context);
	}

	public void doLogin(final String username,final String password ,final String source) {
		String url = "https://www.forum-site.example/siteextend/appapi/login.php?ac=applogin";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() { 
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				try {
					OnMessageResponse(url , json, status);
				} catch (JSONException e) { 
					e.printStackTrace();
				}
			}
		};
		// Credentials are sent as POST parameters rather than in the URL.
		cb.param("username", username);
		cb.param("password", password);

		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);

		// A source of "main" sends the request with no dialog; any other value shows a cancelable
		// progress dialog.
		if(source.equals("main")){
			aq.ajax(cb);
		}else{
			MyAnimDialog mPro = new MyAnimDialog(mAct);
			mPro.setCanceledOnTouchOutside(true);
			aq.progress(mPro).ajax(cb);
		}

 

	}

	/**
	 * 请求QQ登录地址
	 */
	public void doQQLogin(String urlStr) {
		// The URL is used exactly as the caller gives it.
		String url = urlStr;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				try {
					OnMessageResponse(url, json, status);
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

	/**
	 * 回调再次登录
	 * @param username
	 * @param password
	 * @param source
     */
	public void doBackQQLogin(final String username,final String password ,final String source){
		String url = "https://www.forum-site.example/siteextend/fenleiapp/qq_login.php?ac=qq_login";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// The base callback handles the reply before listeners are notified.
				LoginModel.this.callback( url ,  jo,status);
				try {
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.param("username", username);
		cb.param("password", password);

		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);

		if(source.equals("main")){
			aq.ajax(cb);
		}else{
			MyAnimDialog mPro = new MyAnimDialog(mAct);
			mPro.setCanceledOnTouchOutside(true);
			aq.progress(mPro).ajax(cb);
		}

	}

    /**
     * 保存pushid
     */
    public void doSavePushId(String pushid, String userId) {
        String url = "http://www.forum-site.example/siteextend/siteapp/app_push.php?ac=" + "save_pid";
        BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject jo, AjaxStatus status) {
                try {
                    OnMessageResponse(url, jo, status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        url += "&pid=" + pushid;
        // The uid parameter is added only for a non-empty userId; pushid is appended as given.
        if (!userId.equals("")) {

            url += "&uid=" + userId;
        }
        cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
        aq.ajax(cb);
    }

    public void showQiandao(JSONObject json, String mess) {
        try {
            if (json != null && !json.isNull("qiandao")) {
                JSONObject qd = json.optJSONObject("qiandao");
                if (qd != null && !qd.isNull("code") && qd.optString("code").equals("1")) {
                    // The message is extended only when qiandao.code is "1". For example, mess "X"
                    // with msg "" and data {now_money:5,num:3} becomes "X签到成功,连续打卡3天,获得金币5".
                    mess += (TextUtils.isEmpty(qd.optString("msg"))) ? "签到成功" : qd.optString("msg");
                    int now_money = qd.optJSONObject("data").optInt("now_money");
                    int num = qd.optJSONObject("data").optInt("num");
                    if (num > 0) {
                        mess += ",连续打卡" + num + "天";
                    }
                    if (now_money > 0) {
                        mess += ",获得金币" + now_money;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The toast always shows, even after a caught exception such as a missing data object,
        // using whatever text was built up to that point.
        new ToastView(mContext, mess).show();

    }

	/**
	 * QQ绑定账号
	 *
	 */
	public void doQqBind(String openid ,String access_token){
		String url = "https://www.forum-site.example/siteextend/fenleiapp/qq_login.php";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				LoginModel.this.callback( url ,  jo,status);
				try {
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		try {
			// Both values are URL-encoded as UTF-8, a charset every Java runtime supports.
			url+= "?ac=qq_bind_android&app=android&openid="+ URLEncoder.encode(openid, "UTF-8") +"&access_token="+URLEncoder.encode(access_token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);

		MyAnimDialog mPro = new MyAnimDialog(mAct);
		mPro.setCanceledOnTouchOutside(true);
		aq.progress(mPro).ajax(cb);
	}

}
