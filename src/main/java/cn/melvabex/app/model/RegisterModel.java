/*
 * Sends a sign-up form to the server in one POST and hands the JSON reply to the shared BaseModel
 * callbacks, showing a progress dialog while the request runs.
 */
package cn.melvabex.app.model;

import android.app.Activity;

import cn.melvabex.app.protocol.ApiInterface;

import com.BeeFramework.model.BaseModel;
import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyAnimDialog;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterModel extends BaseModel {
	public RegisterModel(Activity context){
		super(context);
	}
	
	public void doRegister(String regname, String regpwd, String regpwdrepeat, String regemail, String gender){
		String url = ApiInterface.REGISTER_URL + "?app=1";
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// Runs the model's own callback before OnMessageResponse; a JSONException thrown
				// by the latter is only printed, not rethrown.
				RegisterModel.this.callback(url, jo, status);
				try {
					RegisterModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
        };
        
        cb.param("regname", regname);
        cb.param("regpwd", regpwd);
        cb.param("regpwdrepeat", regpwdrepeat);
        cb.param("regemail", regemail);
        cb.param("gender", gender);
        // Always sent as the fixed value 1, while the five arguments go into the POST body exactly
        // as given, with no checks here.
        cb.param("agreergpermit", 1);
		
		
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
		MyAnimDialog mPro = new MyAnimDialog(mAct);
		mPro.setCanceledOnTouchOutside(true);
		aq.progress(mPro).ajax(cb);
	}
}
