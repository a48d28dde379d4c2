/*
 * Sends new threads, replies and image uploads to the forum API as POST requests, each behind a
 * cancelable progress dialog. post and reply add the Global.DEVICE field and attach images through
 * the flashatt field, which carries the picids string. Every callback runs BaseModel.callback and
 * then OnMessageResponse, keyed by the URL plus a call-specific suffix.
 */
package cn.melvabex.app.model;

import android.app.Activity;
import android.text.TextUtils;

import cn.melvabex.app.Global;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyAnimDialog;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖操作类，发帖，回复等
 */
public class PostFormModel extends BaseModel{

    public PostFormModel(Activity act) {
        super(act);
    }
	public void post(String fid,String title,String content,String picids){
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
					PostFormModel.this.callback(url, jo, status);
					try {
						OnMessageResponse(url + "&PostFormModel_post", jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		};

		String url =  "http://api.forum-site.example/app2/?ac=post";
		cb.param("fid", fid);
		cb.param("subject", title);
		cb.param("content", content);
		cb.param("device", Global.DEVICE);
		// Null or empty picids leaves flashatt out, so the thread is sent as text only.
		if(!TextUtils.isEmpty(picids)){
			cb.param("flashatt", picids);
		}
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
		MyAnimDialog mPro = new MyAnimDialog(mAct);
		mPro.setCanceledOnTouchOutside(true);
		aq.progress(mPro).ajax(cb);
	}
	
	/**
	 * 
	 * @param tid		帖子编号
	 * @param pid		对帖子某帖子回复的编号（第N条回复）
	 * @param content	回复的内容
	 * @param picids	图片附件编号
	 */
	public void reply(String tid,String pid,String content,String picids){
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
					PostFormModel.this.callback(url, jo, status);
					try {
						OnMessageResponse(url + "&PostFormModel_reply", jo, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		};

		String url =  "http://api.forum-site.example/app2/?ac=reply";
		cb.param("tid", tid);
		cb.param("content", content);
		cb.param("device", Global.DEVICE);
		// pid is sent only when it is non-empty, so a plain thread reply carries no pid field.
		if(!TextUtils.isEmpty(pid)){
			cb.param("pid", pid);
		}
		if(!TextUtils.isEmpty(picids)){
			cb.param("flashatt", picids);
		}
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
		MyAnimDialog mPro = new MyAnimDialog(mAct);
		mPro.setCanceledOnTouchOutside(true);
		aq.progress(mPro).ajax(cb);
	}
	
	/**
	 * 上传图片
	 */
	public void doImagePost(final String imageName, File image){
		String url = "http://api.forum-site.example/app2/?ac=uploadimage";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				PostFormModel.this.callback(url, jo, status);
				try {
					// The key carries the file name, e.g. ...ac=uploadimage&doImagePost=a.png, so
					// a caller uploading several images can match each response to its file.
					OnMessageResponse(url + "&doImagePost=" + imageName, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		cb.param("file", image);
		cb.param("fileName", imageName);
		// mimeType is always sent as image/png, whatever the file holds.
		cb.param("mimeType", "image/png");
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
        MyAnimDialog mPro = new MyAnimDialog(mAct);
        mPro.setCanceledOnTouchOutside(true);
        aq.progress(mPro).ajax(cb);
	}
	
}
