/*
 * Base fragment for tab pages that sets up a swipe layout for pull-to-refresh and load-more,
 * reports page start and end to UmengUtils, and offers helpers for title bar buttons and
 * click-source URLs. onViewCreated calls onRefresh at once, so a subclass fills in onRefresh and
 * onLoad to fetch data. It calls setSwipeRefreshLoadingState before a request and
 * setSwipeRefreshLoadedState when the request ends. Both response callbacks and both load hooks do
 * nothing here.
 */
package cn.melvabex.app.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.melvabex.CTApplication;
import cn.melvabex.R;
import cn.melvabex.app.util.StringUtils;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.ToastView;
import com.external.androidquery.callback.AjaxStatus;
import com.lannoria.app.view.swiperefreshload.SwipeRefreshLayout;
import com.lannoria.umeng.UmengUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class BaseTabFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener,BusinessResponse{
	public final static String CLICK_FROM_APP="melvabex";
	public final static String CLICK_FROM_OS="android";
	/**
	 * Per-instance page and location numbers that addClickFrom appends; left at 0 they end the
	 * parameter with "_0_0".
	 */
	public  int CLICK_FROM_PAGE=0;
	public  int CLICK_FROM_LOC=0;
	
	protected  Activity mAct;
	/**刷新控制条**/
	protected SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Static, so every instance of this class and its subclasses shares these counters. With both
	 * at 0, setSwipeRefreshLoadedState clears the spinners on its first call.
	 */
	protected static int swipeRefreshPos=0,swipeRefreshCount=0;
	
	/**
	 * 初始化刷新控制条
	 * */
	protected void initSwipRefreshLayout(View view) {
		// The layout must contain R.id.swiperefreshlayout. This fragment is registered for both
		// gestures, so a refresh reaches onRefresh and a load reaches onLoad.
		mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swiperefreshlayout);
		mSwipeRefreshLayout.setColor(R.color.swiperefresh_color1,R.color.swiperefresh_color2,R.color.swiperefresh_color3,R.color.swiperefresh_color4);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setOnLoadListener(this);
		mSwipeRefreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeRefreshLayout.setLoadNoFull(false);
	}
	
	/**
	 * Shows the top spinner for a refresh or the bottom one for a load, then disables the layout
	 * so no further gesture starts a second request while this one runs. Does nothing until
	 * initSwipRefreshLayout has run.
	 */
	protected void setSwipeRefreshLoadingState(boolean isRefresh) {
		if (mSwipeRefreshLayout!=null) {
			if (isRefresh) {
				mSwipeRefreshLayout.setRefreshing(true);
			}else{
				mSwipeRefreshLayout.setLoading(true);
			}
			mSwipeRefreshLayout.setEnabled(false);
		}
	}
	
	/**
	 * Clears both spinners and re-enables gestures only when swipeRefreshPos >= swipeRefreshCount;
	 * with pos 1 and count 2 the layout stays busy until pos reaches 2.
	 */
	protected void setSwipeRefreshLoadedState() {
		if (mSwipeRefreshLayout!=null) {
			if (swipeRefreshPos>=swipeRefreshCount) {
				mSwipeRefreshLayout.setRefreshing(false);
				mSwipeRefreshLayout.setLoading(false);
				mSwipeRefreshLayout.setEnabled(true);
			}
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Starts the first load as soon as the view exists, without any user gesture.
		onRefresh();
	}
	
	public void onRefresh() {
		
	}
	
	public void onLoad() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Uses the page name from mParams when it is set, else "BaseFragment". onPause picks the
		// name by the same rule, so each start is matched by an end with the same name.
		if (mParams != null && !TextUtils.isEmpty(mParams.umengPageName)) {
			UmengUtils.onFragmentPageStart(mParams.umengPageName);
		}else{
			UmengUtils.onFragmentPageStart("BaseFragment");
		}
	}
	
	/** 多久刷新一次**/
	protected long getAutoRefreshTime(){
		// Threshold that onTimeRefresh compares with the time since the last refresh.
		return 600;
	}
	/** 是否强制自动刷新**/
	protected boolean autoRefresh() {
		return false;
	}
	public String getCacheTag(){
		return "BaseTabFragment";
	}
	/**
	 * 是否自动刷新
	 * autoRefresh true false 时间判断
	 * **/
	private boolean onTimeRefresh(){
		// When autoRefresh() is false, this refreshes only if the difference between the last
		// refresh time stored under getCacheTag() and now exceeds getAutoRefreshTime(); with the
		// default 600, a difference of 601 gives true and 600 gives false.
		if (!autoRefresh()) {
			String lastRefreshTime = CTApplication.getLastRefreshTime(getCacheTag());
			String currTime = StringUtils.getCurTimeStr();
			long diff = StringUtils.calDateDifferent(lastRefreshTime,currTime);
			return diff > getAutoRefreshTime();
		}
		return true;
	}

	@Override
	public void OnMessageResponse(String url, JSONArray jo, AjaxStatus status)
			throws JSONException {
		
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		
	}

	@Override
	public void showMess(String mess) {
		// The toast is built on getActivity(), so the fragment must be attached to an activity.
		ToastView toast = new ToastView(getActivity(), mess);
		toast.show();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mParams != null && !TextUtils.isEmpty(mParams.umengPageName)) {
			UmengUtils.onFragmentPageEnd(mParams.umengPageName);
		}else{
			UmengUtils.onFragmentPageEnd("BaseFragment");
		}
	}
	/*
	 * detail：webview创建点击来源
	 */
	public String addClickFrom(String uurl){
		String url=uurl;
		if(TextUtils.isEmpty(url)) return url;
		// A URL that already has a query gets "&", otherwise "?". For example, with page 3 and loc
		// 2, "a.html?id=1" becomes "a.html?id=1&clickfrom=melvabex_android_3_2". An empty or null URL
		// is returned unchanged.
		if(url.contains("?")){
			url=url+"&clickfrom=";
		}else{
			url=url+"?clickfrom=";
		}
		url=url+CLICK_FROM_APP+"_"+CLICK_FROM_OS+"_"+CLICK_FROM_PAGE+"_"+CLICK_FROM_LOC;
		return url;
	}
	
	public void setFinishBtn(View parent,int image,String text,View.OnClickListener clickListener){
		// The parent must contain R.id.back_btn. An empty text keeps the current label and image 0
		// keeps the background; with no listener, a click finishes the hosting activity.
		Button back_btn = ((Button) parent.findViewById(R.id.back_btn));
		back_btn.setVisibility(View.VISIBLE);
		if(!TextUtils.isEmpty(text)) back_btn.setText(text);
		if(image!=0) back_btn.setBackgroundResource(image);
		if(clickListener!=null)back_btn.setOnClickListener(clickListener);
		else back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
	}
	
	public void setFinishBtnGone(View parent){
		Button back_btn = ((Button) parent.findViewById(R.id.back_btn));
		back_btn.setVisibility(View.GONE);
	}
	
	public void setFinishBtn(View parent){
		// Back button with its current label and background that finishes the activity on click.
		setFinishBtn(parent,0,"",null);
	}
	
	public void setTitleText(View parent,String str){
		TextView title = ((TextView) parent.findViewById(R.id.title_label));
		// The string is parsed as HTML, so tags such as bold render as formatting, not as text.
		title.setText(Html.fromHtml(str));
	}
	
	public Button setRightBtn2(View parent,int btn2,String btn2Str,View.OnClickListener btn2listener){
		// Unlike setRightBtn, this shows the button and sets its text and listener even when btn2
		// is 0; only the background is skipped then. The button is returned for further changes.
		Button right_btn2 = ((Button) parent.findViewById(R.id.right_search_btn));
		right_btn2.setVisibility(View.VISIBLE);
		if(btn2!=0) right_btn2.setBackgroundResource(btn2);
		right_btn2.setText(btn2Str);
		right_btn2.setOnClickListener(btn2listener);
		return right_btn2;
	}
	
	public void setRightBtn(View parent,int btn1,String btn1Str,View.OnClickListener btn1listener,int btn2,String btn2Str,View.OnClickListener btn2listener){
		Button right_btn1 = ((Button) parent.findViewById(R.id.right_post_btn));
		Button right_btn2 = ((Button) parent.findViewById(R.id.right_search_btn));
		// Each right button is filled in and shown only when its background id is nonzero; a zero
		// leaves that button as it was, neither hidden nor changed.
		if(btn1!=0) {
			right_btn1.setBackgroundResource(btn1);
			right_btn1.setText(btn1Str);
			right_btn1.setOnClickListener(btn1listener);
			right_btn1.setVisibility(View.VISIBLE);
		}
		if(btn2!=0) {
			right_btn2.setBackgroundResource(btn2);
			right_btn2.setText(btn2Str);
			right_btn2.setOnClickListener(btn2listener);
			right_btn2.setVisibility(View.VISIBLE);
		}
	}
	
}
