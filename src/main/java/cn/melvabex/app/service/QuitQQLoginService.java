/*
 * Background service that logs the user out. Each start command builds a MyMelvabexModel,
 * registers the service as its listener and calls doLogout. The service stops itself when an
 * object-shaped response arrives; an array-shaped response does nothing and does not stop it.
 */
package cn.melvabex.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.melvabex.app.model.MyMelvabexModel;

import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuitQQLoginService extends Service implements BusinessResponse{
	MyMelvabexModel dataModel;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		dataModel = new MyMelvabexModel(this);
		dataModel.addResponseListener(this);
		dataModel.doLogout();
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		stopSelf();
	}

	@Override
	public void OnMessageResponse(String url, JSONArray jo, AjaxStatus status)
			throws JSONException {
	}
}
