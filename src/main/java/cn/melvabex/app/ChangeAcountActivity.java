/*
 * Lists the accounts saved in the local database with the current user first and logs in again as
 * whichever account is tapped. A tap sends a normal or QQ login request through LoginModel. This
 * activity is registered as the model's response listener, so OnMessageResponse receives the
 * result and picks the branch by a substring of the request URL. The footer button opens
 * LoginActivity for a new account, and its result closes this screen on success.
 */
package cn.melvabex.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cn.melvabex.CTApplication;
import cn.melvabex.R;
import cn.melvabex.app.adapter.ChangeAccountAdapter;
import cn.melvabex.app.base.BaseActivity2;
import cn.melvabex.app.db.BaseDbHelper;
import cn.melvabex.app.db.UserDbHepler;
import cn.melvabex.app.model.LoginModel;
import cn.melvabex.app.protocol.UserInfo;
import cn.melvabex.app.util.GetDisplaySize;

import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAcountActivity extends BaseActivity2 implements BusinessResponse {
	public ListView account_listview;
	/**
	 * Replaced in initData by the database query result; the adapter is built after initData, so
	 * both work on the reordered list.
	 */
	private List<UserInfo> list = new ArrayList<UserInfo>();
	private ChangeAccountAdapter mAdapter;
	private Button add_account_btn;
	private View addAccountView;
	private LoginModel  dataModel;
	private Map<String , String> qq_login_user_info;
	/**
	 * Password of the account in the latest login attempt, kept so the response handler can store
	 * it with the new UserInfo.
	 */
	private String strPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changeaccount);
		setTitleText("切换账号");
		setFinishBtn();
		qq_login_user_info = new HashMap<String, String>();
		account_listview = (ListView) findViewById(R.id.account_listview);
		addAccountView = LayoutInflater.from(this).inflate(R.layout.layout_changeaccount_footer, null);
		add_account_btn = (Button) addAccountView.findViewById(R.id.add_account_btn);
		add_account_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChangeAcountActivity.this, LoginActivity.class);
				// Asks LoginActivity to return a result and to skip auto-login; request code 0x30
				// is handled in onActivityResult.
				intent.putExtra("haveResult", true);
				intent.putExtra("checkAutoLogin", false);
				startActivityForResult(intent, 0x30);
			}
		});
		// Added before setAdapter, because ListView on older platform versions accepts footer
		// views only before an adapter is set.
		account_listview.addFooterView(addAccountView);
		initData();
		mAdapter = new ChangeAccountAdapter(this, list);
		account_listview.setAdapter(mAdapter);
		account_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The footer occupies position list.size(), so this bounds check ignores taps on
				// it.
				if(position >= 0 && position < list.size()){
					UserInfo user = list.get(position);
					login(user);
				}
			}
		});
		dataModel = new LoginModel(this);
		dataModel.addResponseListener(this);
	}

	private void initData() {
		// The database is opened just for the query and closed again at once.
		SQLiteDatabase db = BaseDbHelper.getInstance().openDatabase();
		list = UserDbHepler.getInstance().select(db);
		BaseDbHelper.getInstance().closeDb();
		UserInfo user = null;
		UserInfo currentUser = CTApplication.getApp().getUserInfo(mContext);
		// Moves the current user to the front; i steps back after the removal so the entry
		// shifted into slot i is still marked.
		for(int i = 0 ; i < list.size() ; i++){
			if(currentUser != null && !TextUtils.isEmpty(currentUser.username) && currentUser.username.equals(list.get(i).username)){
				list.get(i).default_login = "1";
				user = list.get(i);
				list.remove(i);
				i--;
			}else{
				list.get(i).default_login = "0";
			}
		}
		// Example: with rows [a, b, c] and b as current user, b is removed at i=1, i returns to 0,
		// the loop then marks c "0", and b is put back first, giving [b, a, c].
		if(user != null){
			list.add(0, user);
		}
	}
	
	/**
	 * Returns without doing anything when the username or password is null or empty. Only the
	 * "normal" and "qq" login types send a request, each after a network check; any other type
	 * does nothing.
	 */
	public void login(UserInfo user){
		if (user == null || user.username == null || user.username.equals("")
				||user.userpassword == null || user.userpassword.equals("")) {
			return;
		}
		String loginType = user.loginType;
		strPassword = user.userpassword;
		if (loginType != null && loginType.equals("normal")) {
			if (GetDisplaySize.getNetWorkState(getApplicationContext())) {
				dataModel.doLogin(user.username, user.userpassword,"login");
			} else {
				Toast.makeText(getApplicationContext(), "你的手机现在没有网络哦",
						Toast.LENGTH_SHORT).show();
			}
		} else if (loginType != null && loginType.equals("qq")) {
			if (GetDisplaySize.getNetWorkState(getApplicationContext())) {
				dataModel.doBackQQLogin(user.username,
						user.userpassword, "login");
			} else {
				Toast.makeText(getApplicationContext(), "你的手机现在没有网络哦",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) {
		// Default shared preferences hold the push user_id and the save_user flag read below.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (url.contains("applogin")) {
			String retStr = jo.optString("status");
			if (retStr.equals("LoginSuccess")) {
				UserInfo user = new UserInfo();
				// The password is passed in because the login response does not supply it, so the
				// saved account can be used for later re-login.
				user.fromJson(jo , strPassword);
				user.loginType = "normal";
				Global.getInstance().setLoginData(this, user);
				try {
					String puid = jo.getString("uid");
					String pid = sp.getString("user_id", "");
					boolean save_user = sp.getBoolean("save_user", false);
					// The push id is registered with the server only when save_user is false or
					// missing.
					if (!save_user)
						dataModel.doSavePushId(pid, puid);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Shows the server's message, or the default success text when the message is
				// empty, before closing.
				dataModel.showQiandao(
						jo,
						TextUtils.isEmpty(jo.optString("message")) ? "登录成功" : jo
								.optString("message"));
				finish();
			} else {
				Toast.makeText(getApplicationContext(), jo.optString("message"), Toast.LENGTH_LONG).show();
			}
		} else if (url.contains("oauth/qq_callback.php?app=1")) {
			String state = jo.optString("state");
			// State "1" means the QQ account is already linked, so the QQ login is sent; any other
			// state opens registration.
			if (state.equals("1")) {
				if (GetDisplaySize.getNetWorkState(getApplicationContext())) {
					dataModel.doBackQQLogin(jo.optString("username"),
							jo.optString("password"), "login");
				} else {
					Toast.makeText(getApplicationContext(), "你的手机现在没有网络哦",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Intent regist_intent = new Intent(this, RegisterActivity.class);
				regist_intent.putExtra("username",
						qq_login_user_info.get("username"));
				regist_intent.putExtra("gender",
						qq_login_user_info.get("gender"));
				regist_intent.putExtra("openid",
						qq_login_user_info.get("openid"));
				regist_intent.putExtra("access_token",
						qq_login_user_info.get("access_token"));
				regist_intent.putExtra("loginType", "qq");
				startActivity(regist_intent);
				finish();
			}

		} else if (url.contains("qq_login.php")) {
			String retStr = jo.optString("status");
			if (retStr.equals("LoginSuccess")) {
				UserInfo user = new UserInfo();
				user.fromJson(jo);
				user.userpassword = strPassword;
				user.loginType = "qq";
				Global.getInstance().setLoginData(this, user);
				try {
					String puid = jo.getString("uid");
					String pid = sp.getString("user_id", "");
					boolean save_user = sp.getBoolean("save_user", false);
					if (!save_user)
						dataModel.doSavePushId(pid, puid);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				dataModel.showQiandao(
						jo,
						TextUtils.isEmpty(jo.optString("message")) ? "登录成功" : jo
								.optString("message"));
				finish();
			} else {
				showMess(jo.optString("message"));
			}

		}
		// Runs after every response, whichever branch was taken.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0x30:
			// Called when LoginActivity returns; only RESULT_OK closes this screen with a success
			// message, otherwise the list stays open.
			mAdapter.notifyDataSetChanged();
			if(resultCode == Activity.RESULT_OK){
				showMess("账号切换成功");
				finish();
			}
			break;
		}
	}
	
	
	
}
