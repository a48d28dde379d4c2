/*
 * Lets the signed-in user change their password: the form shows the current username, post()
 * checks the three fields locally and only then asks MyMelvabexModel to update the password. The
 * reply reaches OnMessageResponse; on success the stored login is cleared and the user is sent to
 * the login screen, otherwise an error message is shown.
 */
package cn.melvabex.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvabex.CTApplication;
import cn.melvabex.R;
import cn.melvabex.app.Global;
import cn.melvabex.app.LoginActivity;
import cn.melvabex.app.RegisterActivity;
import cn.melvabex.app.base.BaseFragment;
import cn.melvabex.app.model.MyMelvabexModel;

import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class UpdatePassFragment extends BaseFragment implements BusinessResponse
{

	public EditText oldpass;
	public EditText newpass;
	public EditText newpass2;
	public TextView update_username;

	public Button btnOk;
	private String newPass;
	public MyMelvabexModel dataModel;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.activity_update_pass, null);

		oldpass = (EditText)view.findViewById(R.id.update_old_pass);
		newpass = (EditText)view.findViewById(R.id.update_new_pass);
		newpass2 = (EditText)view.findViewById(R.id.update_new_pass2);
		update_username = (TextView)view.findViewById(R.id.update_username);
		// Reads the username from the application's current user info, so a logged-in user is
		// expected here.
		update_username.setText(CTApplication.getApp().getUserInfo(getActivity()).username);
		btnOk = (Button)view.findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				post();
			}
		});
		
		// Registering as listener routes the model's replies to OnMessageResponse.
		dataModel = new MyMelvabexModel(getActivity());
		dataModel.addResponseListener(this);
		
		return view;
	}

	public void post()
	{
		String oldPass = oldpass.getText().toString().trim();
		newPass = newpass.getText().toString().trim();
		String newPass2 = newpass2.getText().toString().trim();

		Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);

		// Checks run in order and stop at the first failure, so only one field shakes and one
		// message shows; inputs are trimmed, so spaces alone count as empty.
		if (TextUtils.isEmpty(oldPass))
		{
			oldpass.startAnimation(shake);
			oldpass.requestFocus();
			showMess("请输入旧密码");
		}
		else if (!RegisterActivity.checkPasssword(newPass))
		{
			newpass.startAnimation(shake);
			newpass.requestFocus();
			showMess("密码格式不正确,6~16个字符");
		}
		else if (!newPass.equals(newPass2))
		{
			newpass2.startAnimation(shake);
			newpass2.requestFocus();
			showMess("两次密码输入不相同");
		}
		else
		{
			// Sent only after all three checks pass; the confirmation value goes along with the
			// new password.
			dataModel.updatePass(oldPass, newPass, newPass2);
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException
	{
		if (url.contains("MyMelvabexModel_updatePass"))
		{
			// Default text for a null reply, or for a code other than 1 with no msg.
			String mess = "修改失败，请稍后重试";
			if(jo!=null){
				if(jo.optInt("code")==1 ){
					mess = "修改成功";
					
					//修改成功后清除登录信息,重新登录
					CTApplication.getApp().setUserInfo(null);
					Global.setLoginDataNull(getActivity());
					Intent i = new Intent(getActivity(),LoginActivity.class);
					getActivity().startActivity(i);
					// Finishing the host activity takes this form off the back stack once the
					// session has been cleared.
					getActivity().finish();
				}else{
					// A non-empty server msg replaces the default failure text.
					String msg = jo.optString("msg");
					if(!TextUtils.isEmpty(msg))
						mess = msg;
				}
			}
			showMess(mess);
		}
	}

	
}
