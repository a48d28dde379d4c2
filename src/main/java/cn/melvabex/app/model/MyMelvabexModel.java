/*
 * Wraps the account requests of the app (logout, home summary, profile read and update, password
 * change and avatar upload) as AQuery calls made through the BaseModel fields aq, mContext and
 * mAct. Each method builds a BeeCallback and sets its URL, the JSONObject result type and the HTTP
 * method. It then either shows a cancelable MyAnimDialog as the progress view or sends the request
 * silently. Every callback hands the JSON result to OnMessageResponse, keyed by the URL plus a
 * per-call suffix. getAccount first stores the avatar and posts a NoticeNumberEvent.
 */
package cn.melvabex.app.model;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.widget.Toast;

import cn.melvabex.CTApplication;
import cn.melvabex.app.Global;
import cn.melvabex.app.event.NoticeNumberEvent;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyAnimDialog;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMelvabexModel extends BaseModel{
	/**
	 * Used from screens; the calls that show a progress dialog build their MyAnimDialog from mAct.
	 */
	public MyMelvabexModel(Activity act) {
		super(act);
	}

	/**
	 * Lets the model run from a non-Activity context such as a Service, where doLogout and
	 * getAccount(false) send without a dialog.
	 */
	public MyMelvabexModel(Context context) {
		super(context);
	}
	
	public void doLogout(){
		String url = "http://www.forum-site.example/forumextend/fenleiapp/qq_login.php?ac=qq_quit";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
					try {
						// The key is the URL plus "&MyMelvabexModel_doLogout", e.g.
						// ...qq_login.php?ac=qq_quit&MyMelvabexModel_doLogout.
						OnMessageResponse(url + "&MyMelvabexModel_doLogout", jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		};

		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		// A Service has no window to host a dialog, so from a Service the request goes out with no
		// progress view.
		if(mContext instanceof Service){
			aq.ajax(cb);
		}else{
			MyAnimDialog mPro = new MyAnimDialog(mAct);
			mPro.setCanceledOnTouchOutside(true);
			aq.progress(mPro).ajax(cb);
		}
	}
	/**
	 * showPro chooses between a cancelable progress dialog and a silent request; the result
	 * refreshes the stored avatar and the unread counts.
	 */
	public void getAccount(boolean showPro){
		String url = "http://api.forum-site.example/app2/?ac=home";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
					try {
						// A null body shows a long toast and skips the updates, but
						// OnMessageResponse below still runs with the null object.
						if(jo == null){
							Toast.makeText(mContext, "没有联网或登录信息已过期", Toast.LENGTH_LONG).show();
						}else{
							String faceurl = jo.optString("avatar");//头像
							// The avatar goes both to the in-memory user info and, through Global,
							// to shared preferences under "avatar".
							CTApplication.getApp().getUserInfo(mContext).avatar = faceurl;
							Global.setUserInfoToSharedPF(mContext, "avatar", faceurl);
							
							int mess = jo.optInt("newpm");//私信数量
							int notice = jo.optInt("at");//提醒数量
							int quan = jo.optInt("newmsg");
							// optInt gives 0 for a missing key, so the total is the sum of what is
							// present; e.g. newpm 2, at 1 and newmsg 3 give count 6.
							int count = mess + notice + quan;
							//发送EventBus
							NoticeNumberEvent event = new NoticeNumberEvent(count,mess,notice,quan);
							//保存最新的消息数据到公共类里
							CTApplication.getApp().setNoticeNumberEvent(event);
							// The event is stored on the application before it is posted, so code
							// that runs later can still read the last counts there.
							EventBus.getDefault().post(event);
						}
						OnMessageResponse(url + "&MyMelvabexModel_getAccount", jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		};

		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		
		if(showPro){
			MyAnimDialog mPro = new MyAnimDialog(mAct);
			mPro.setCanceledOnTouchOutside(true);
			aq.progress(mPro).ajax(cb);
		}else{
			aq.ajax(cb);
		}
	}
	/**
	 * Fetches the profile; the response is read by whoever handles the
	 * "&MyMelvabexModel_getUserInfo" key.
	 */
	public void getUserInfo(boolean isShowPro) {
		String url = "http://api.forum-site.example/app2/?ac=profile";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					OnMessageResponse(url + "&MyMelvabexModel_getUserInfo", jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		if(isShowPro){
			MyAnimDialog mPro = new MyAnimDialog(mAct);
			mPro.setCanceledOnTouchOutside(true);
			aq.progress(mPro).ajax(cb);
		}else{
			aq.ajax(cb);
		}
	}
	
	public void updateUserInfo(String sex, String phone, String qq,String info){
		String url = "http://api.forum-site.example/app2/?ac=profile&b=updateinfo";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					OnMessageResponse(url + "&MyMelvabexModel_updateUserInfo", jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// The display value "男" maps to progender "1"; any other value, including empty, sends
		// "2". A null sex throws before any request is made.
		if(sex.equals("男")){
			cb.param("progender", "1");
		}else{
			cb.param("progender", "2");
		}
		cb.param("mobile", phone);
		cb.param("prooicq", qq);
		cb.param("prointroduce", info);
		// Phone, qq and info go as POST form fields exactly as given.
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
		MyAnimDialog mPro = new MyAnimDialog(mAct);
		mPro.setCanceledOnTouchOutside(true);
		aq.progress(mPro).ajax(cb);
	}
	
	/**
	 * Sends the old, new and confirmation passwords as POST fields; unlike the other calls here,
	 * this URL uses https.
	 */
	public void updatePass(String oldpass, String newPass,String checkPass){
		String url = "https://api.forum-site.example/app2/?ac=profile&b=updatepwd";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					// The toast does not stop the flow, so OnMessageResponse still runs and
					// receives null.
					if(jo == null){
						Toast.makeText(mContext, "没有联网或登录信息已过期", Toast.LENGTH_LONG).show();
					}
					OnMessageResponse(url + "&MyMelvabexModel_updatePass", jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.param("oldpwd", oldpass);
		cb.param("propwd", newPass);
		cb.param("check_pwd", checkPass);
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
		MyAnimDialog mPro = new MyAnimDialog(mAct);
		mPro.setCanceledOnTouchOutside(true);
		aq.progress(mPro).ajax(cb);
	}
	
	public void uploadIcon(final String imageName,File image){
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// BaseModel.callback runs first. OnMessageResponse then gets the URL plus
				// "&uploadIcon" plus imageName, e.g. ...b=uploadicon&uploadIcona.jpg for a.jpg.
				MyMelvabexModel.this.callback(url, jo, status);
				try {
					OnMessageResponse(url + "&uploadIcon" + imageName, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String url = "http://api.forum-site.example/app2/?ac=profile&b=uploadicon";
		// The File goes as the multipart field "source". The filename field is a fixed string, so
		// imageName only appears in the response key.
		cb.param("source", image);
		cb.param("filename", "1415092775376.jpg");
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
		// No progress dialog here, so the upload runs silently.
		aq.ajax(cb);
	}
}
