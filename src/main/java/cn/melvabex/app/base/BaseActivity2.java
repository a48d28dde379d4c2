/*
 * Base activity that reports page start and end through UmengUtils on resume and pause, forwards
 * Handler messages to the overridable myHandleMessage, and drives an optional SwipeRefreshLayout.
 * initSwipRefreshLayout binds that layout and registers this activity for refresh and load
 * callbacks. setSwipeRefreshLoadingState marks it busy and locks it, and
 * setSwipeRefreshLoadedState unlocks it once swipeRefreshPos reaches swipeRefreshCount.
 */
package cn.melvabex.app.base;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.melvabex.R;

import com.BeeFramework.activity.BaseActivity;
import com.lannoria.app.view.swiperefreshload.SwipeRefreshLayout;
import com.lannoria.umeng.UmengUtils;

import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class BaseActivity2 extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {
	/**
	 * Static, so every instance shares one pair of counters; at the defaults of 0 and 0 the loaded
	 * check passes on its first call.
	 */
	protected static int swipeRefreshPos = 0;
	protected static int swipeRefreshCount = 0;
	protected SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Built with no Looper argument, so messages run on the thread that created the activity.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message mes) {
			myHandleMessage(mes);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtils.onPageStart(this);
		UmengUtils.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengUtils.onPageEnd(this);
		UmengUtils.onPause(this);
	}

	public void myHandleMessage(Message mes) {

	}

	protected void initSwipRefreshLayout() {

		// Needs a view with id swiperefreshlayout, so call it after setContentView.
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
		mSwipeRefreshLayout.setColor(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setOnLoadListener(this);
		mSwipeRefreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeRefreshLayout.setLoadNoFull(false);
	}
	/**
	 * 是否刷新或者加载中
	 * 
	 * @param isRefresh
	 */
	protected void setSwipeRefreshLoadingState(boolean isRefresh) {
		if (mSwipeRefreshLayout != null) {
			if (isRefresh) {
				mSwipeRefreshLayout.setRefreshing(true);
			} else {
				mSwipeRefreshLayout.setLoading(true);
			}
			// Stays disabled until setSwipeRefreshLoadedState, so no second gesture starts
			// mid-request.
			mSwipeRefreshLayout.setEnabled(false);
		}
	}
	/**
	 * 刷新或者加载完成
	 */
	protected void setSwipeRefreshLoadedState() {
		if (mSwipeRefreshLayout != null && swipeRefreshPos >= swipeRefreshCount) {
			mSwipeRefreshLayout.setRefreshing(false);
			mSwipeRefreshLayout.setLoading(false);
			mSwipeRefreshLayout.setEnabled(true);
		}
	}
	@Override
	public void onLoad() {
		
	}
	@Override
	public void onRefresh() {
		
	}
	public void showMess(JSONObject jo, String mess) {
		// Prefers the server's msg field: {"msg":"x"} shows x, while a null object or an empty msg
		// shows mess.
		showMess((jo != null && !TextUtils.isEmpty(jo.optString("msg"))) ? jo.optString("msg") : mess);
	}
}
