/*
 * Builds the app's main screen as a fragment tab host with one tab per MainTab value, keeping each
 * tab's title label and badge label in two arrays indexed by tab position. When CTApplication
 * reports a first open, it sets up Umeng analytics and push and tries a silent login from stored
 * credentials. The login result comes back through OnMessageResponse, which saves the user and
 * asks for account data. Badge counts arrive as NoticeNumberEvent over EventBus, registered in
 * onCreate and unregistered in onDestroy. A touch on the tab that is already selected goes to its
 * fragment, and back presses and activity results are passed down into nested pager fragments.
 */
package cn.melvabex.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.melvabex.CTApplication;
import cn.melvabex.R;
import cn.melvabex.app.base.BaseListFragment;
import cn.melvabex.app.base.BaseViewPagerFragment;
import cn.melvabex.app.base.OnTabReselectListener;
import cn.melvabex.app.event.NoticeNumberEvent;
import cn.melvabex.app.fragment.QuanListFragment;
import cn.melvabex.app.fragment.QuanTabViewPagerFragment;
import cn.melvabex.app.model.LoginModel;
import cn.melvabex.app.model.MyMelvabexModel;
import cn.melvabex.app.protocol.UserInfo;
import cn.melvabex.app.util.GetDisplaySize;
import cn.melvabex.app.util.PreferencesUtil;
import cn.melvabex.app.view.MyFragmentTabHost;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.lannoria.umeng.UmengUtils;
import com.lannoria.umeng.push.UmengPushUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainTabActivity extends BaseActivity implements TabHost.OnTabChangeListener,View.OnTouchListener,BusinessResponse{
	private LoginModel loginDataModel;
	public MyFragmentTabHost mTabHost;
	/**
	 * Credentials read by autoLogin; OnMessageResponse copies their loginType and password into
	 * the logged-in user, and only autoLogin assigns this field, when auto-login is on.
	 */
	private UserInfo mUserInfo;
	private MyMelvabexModel mMyMelvabexModel;
	/**
	 * Filled by initTabs, one entry per tab; onTabChanged recolours the titles and
	 * onEventMainThread sets the badges.
	 */
	private TextView[] textViews,numberViews;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_main);
		EventBus.getDefault().register(this);
		// Both models send their replies to OnMessageResponse, and they must exist before
		// autoLogin runs, because it calls loginDataModel.
		loginDataModel=new LoginModel(this);
		loginDataModel.addResponseListener(this);
		mMyMelvabexModel=new MyMelvabexModel(this);
		mMyMelvabexModel.addResponseListener(this);

		// The flag is cleared at the end of this block, so a later onCreate that finds it false
		// skips the Umeng setup and the automatic login.
		if(CTApplication.getApp().isFirstOpenApp()){
			UmengUtils.initUmeng(this);
			UmengPushUtils upu = new UmengPushUtils(this);
			upu.onMainActivityCreate();
			autoLogin();
			CTApplication.getApp().setFirstOpenApp(false);
		}
		initView();
		// A user who is already logged in gets fresh account data at once, without waiting for a
		// login reply.
		if(Global.isLogin(this)){
			mMyMelvabexModel.getAccount(false);
		}
	}

	public void initView() {
		mTabHost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
			mTabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
		}
		initTabs();

		mTabHost.setOnTabChangedListener(this);
		// The extra arrives as a string; "2" selects the third tab, "abc" throws and the exception
		// is swallowed so tab stays 0, and "9" fails the range check below and falls back to 0.
		int tab=0;
		String index=getIntent().getStringExtra("CurrentTab");
		try{
			if(!TextUtils.isEmpty(index)){
				tab=Integer.valueOf(index);
			}
		}catch(Exception e){}
		if(tab<0||tab>=textViews.length){
			tab=0;
		}
		mTabHost.setCurrentTab(tab);

		// The selected title is coloured here directly, because TabHost does not call onTabChanged
		// when the requested tab is already the current one, as tab 0 is after the tabs are added.
		textViews[tab].setTextColor(getResources().getColor(R.color.orange_text));
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Logs in only when the isAutoLogin preference is set and the stored username and password are
	 * both non-empty. It uses doLogin for the "normal" type and doBackQQLogin for "qq". A null or
	 * other type, or having no network, leaves it doing nothing.
	 */
	public void autoLogin() {
		boolean auto = PreferencesUtil.getBool(this , "isAutoLogin");

		if (auto) {
			mUserInfo = Global.getUserInfoForAutoLogin(this);

			if (mUserInfo != null && mUserInfo.username != null && !"".equals(mUserInfo.username) && mUserInfo.userpassword != null && !"".equals(mUserInfo.userpassword)) {

				String loginType = mUserInfo.loginType;
				if (loginType != null && loginType.equals("normal")) {
					if (GetDisplaySize.getNetWorkState(getApplicationContext()))
						loginDataModel.doLogin(mUserInfo.username, mUserInfo.userpassword, "main");
				}else if (loginType != null && loginType.equals("qq")) {
					if (GetDisplaySize.getNetWorkState(getApplicationContext()))
						loginDataModel.doBackQQLogin(mUserInfo.username, mUserInfo.userpassword, "main");
				}

			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Badge slot 4 shows totalNumber and slot 2 shows quanNumber, so at least five tabs are
	 * needed. A count of 3 shows "3" on that tab, and 0 hides the badge.
	 */
	public void onEventMainThread(NoticeNumberEvent item){
		if(item!=null){
			if(item.totalNumber!=0){
				numberViews[4].setText(item.totalNumber+"");
				numberViews[4].setVisibility(View.VISIBLE);
			}else{
				numberViews[4].setVisibility(View.GONE);
			}
			if(item.quanNumber!=0){
				numberViews[2].setText(item.quanNumber+"");
				numberViews[2].setVisibility(View.VISIBLE);
			}else{
				numberViews[2].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Each tab gets an inflated indicator with its icon above its title. The content factory
	 * returns an empty View, because the fragment class passed to addTab fills
	 * R.id.realtabcontent.
	 */
	private void initTabs() {
		MainTab[] tabs = MainTab.values();
		final int size = tabs.length;
		textViews=new TextView[tabs.length];
		numberViews=new TextView[tabs.length];
		for (int i = 0; i < size; i++) {
			MainTab mainTab = tabs[i];

			// getCurrentFragment looks fragments up by the current tab tag, which is this name
			// string.
			TabHost.TabSpec tab = mTabHost.newTabSpec(getString(mainTab.getResName()));

			View indicator = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_indicator, null);
			textViews[i] = (TextView) indicator.findViewById(R.id.tab_title);
			numberViews[i]=(TextView) indicator.findViewById(R.id.tab_mes);
			Drawable drawable = this.getResources().getDrawable(mainTab.getResIcon());
			textViews[i].setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			textViews[i].setText(getString(mainTab.getResName()));


			tab.setIndicator(indicator);
			tab.setContent(new TabHost.TabContentFactory() {
				@Override
				public View createTabContent(String tag) {
					return new View(MainTabActivity.this);
				}
			});
			mTabHost.addTab(tab, mainTab.getClz(), null);
			// Each indicator gets a touch listener so that onTouch can spot a touch on the tab
			// that is already selected.
			mTabHost.getTabWidget().getChildAt(i).setOnTouchListener(this);
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		final int size = mTabHost.getTabWidget().getTabCount();
		for (int i = 0; i < size; i++) {
			View v = mTabHost.getTabWidget().getChildAt(i);
			if (i == mTabHost.getCurrentTab()) {
				v.setSelected(true);
				textViews[i].setTextColor(getResources().getColor(R.color.orange_text));
			} else {
				textViews[i].setTextColor(getResources().getColor(R.color.tab_main_normal));
				v.setSelected(false);
			}
		}
		supportInvalidateOptionsMenu();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		super.onTouchEvent(event);
		boolean consumed = false;
		if (event.getAction() == MotionEvent.ACTION_DOWN && v.equals(mTabHost.getCurrentTabView())) {
			Fragment currentFragment = getCurrentFragment();
			if(currentFragment !=null && currentFragment instanceof OnTabReselectListener){
				OnTabReselectListener listener = (OnTabReselectListener) currentFragment;
				listener.onTabReselect();
				consumed = true;
			}
		}
		return consumed;
	}

	private Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for the login request code go to the list fragment shown inside the current
		// pager fragment; super still runs for every result.
		if(requestCode==Global.LIST_FRAGMENT_ME_LOGIN_CODE){
			Fragment fragment=getCurrentFragment();
			if(fragment instanceof BaseViewPagerFragment){
				Fragment f=((BaseViewPagerFragment)fragment).getCurrentFragment();
				if(f instanceof BaseListFragment){
					((BaseListFragment)f).onActivityResult(requestCode, resultCode, data);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A QuanListFragment that closes its emoji panel uses up the back press. Any other back
		// press opens the exit dialog and then still goes on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Fragment fragment=getCurrentFragment();
			if (fragment instanceof QuanTabViewPagerFragment) {
				Fragment f=((QuanTabViewPagerFragment)fragment).getCurrentFragment();
				if(f instanceof QuanListFragment&&((QuanListFragment)f).dismissEmojo()){
					return true;
				}
			}
			showExiteDialog();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)throws JSONException {
		// The "applogin" and "qq_login.php" branches do the same work. On LoginSuccess, the user
		// is built from the JSON with the loginType and password from the stored credentials, then
		// saved, and account data is fetched. The server message is shown, or the built-in text
		// when it is empty. Any other status is ignored.
		if (url.contains("applogin")) {
			if (jo.optString("status").equals("LoginSuccess")) {
				UserInfo user = new UserInfo();
				user.fromJson(jo);
				user.loginType = mUserInfo.loginType;
				user.userpassword = mUserInfo.userpassword;
				Global.getInstance().setLoginData(this , user);

				mMyMelvabexModel.getAccount(false);
				loginDataModel.showQiandao(jo, TextUtils.isEmpty(jo.optString("message")) ? "登录成功" : jo.optString("message"));
			}
		} else if (url.contains("qq_login.php")) {
			if (jo.optString("status").equals("LoginSuccess")) {
				UserInfo user = new UserInfo();
				user.fromJson(jo);
				user.loginType = mUserInfo.loginType;
				user.userpassword = mUserInfo.userpassword;
				Global.getInstance().setLoginData(this , user);

				mMyMelvabexModel.getAccount(false);
				loginDataModel.showQiandao(jo, TextUtils.isEmpty(jo.optString("message")) ? "登录成功" : jo.optString("message"));
			}
		}
	}
}
