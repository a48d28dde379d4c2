/*
 * Shows one forum thread in a WebView and handles the page's in-app callbacks and the toolbar
 * actions around it. The thread id, title, post id and start URL come from the launching intent. A
 * background thread records the view in the scan history, and getShare fetches the share text and
 * the page count. Navigations inside the WebView are intercepted in shouldOverrideUrlLoading:
 * callback URLs become reply, open-thread or like actions, and every other URL is loaded into the
 * same WebView. Replies from the collect, share and like requests all come back through
 * OnMessageResponse, which tells them apart by a substring of the request URL.
 */
package cn.melvabex.app;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.app.base.BaseActivity2;
import cn.melvabex.app.db.BaseDbHelper;
import cn.melvabex.app.db.ScanHistoryHepler;
import cn.melvabex.app.model.InfoDetailModel;
import cn.melvabex.app.model.MyCollectModel;
import cn.melvabex.app.util.Utils;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.MyCustomDialog;
import com.BeeFramework.view.ToastView;
import com.external.androidquery.callback.AjaxStatus;
import com.lannoria.app.view.swiperefreshload.SwipeRefreshLayout;
import com.lannoria.sns.ShareUtils;
import com.lannoria.umeng.UmengUtils;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoDetailActivity extends BaseActivity2 implements BusinessResponse {

	private MyCollectModel collectModel;
	private ShareUtils mShareUtils;
	private InfoDetailModel mInfoDetailModel;

	public ProgressBar pb;
	private String shareSubject, shareContent, shareTargetUrl, shareImageUrl;

	/**
	 * tid, pid and title describe the thread on screen; a "new" callback replaces all three in
	 * place instead of starting another activity.
	 */
	public String tid = "";
	public String pid = "";
	public String title = "";
	/**
	 * page is the 1-based page on screen and pageCount its upper bound; pageCount stays 1 until a
	 * successful getShare reply sets it from "pages".
	 */
	public int page = 1;
	public int pageCount = 1;
	/**
	 * The URL currently shown, rebuilt by Global.initDetailUrl whenever the page or the thread
	 * changes, and reloaded by pull-to-refresh.
	 */
	public String url = "";

	private TextView page_btn;
	private LinearLayout reply_lay;
	private Intent back_intent;
	private WebView webView;

	/**
	 * The extra keys set here must match the ones onCreate reads; weburl becomes the first URL
	 * loaded.
	 */
	public static void launch(Context act, String title, String tid, String weburl, String pid) {
		Intent startIntent = new Intent(act, InfoDetailActivity.class);
		startIntent.putExtra("title", title);
		startIntent.putExtra("tid", tid);
		startIntent.putExtra("weburl", weburl);
		startIntent.putExtra("pid", pid);
		act.startActivity(startIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_detail);

		back_intent = getIntent();
		tid = back_intent.getStringExtra("tid");
		title = back_intent.getStringExtra("title");
		pid = back_intent.getStringExtra("pid");
		url = back_intent.getStringExtra("weburl");
		// The history row is written off the UI thread, and the database is opened, written and
		// closed in that order inside the thread.
		new Thread() {
			@Override
			public void run() {
				SQLiteDatabase db = BaseDbHelper.getInstance().openDatabase();
				ScanHistoryHepler.getInstance().save(db, tid, title);
				BaseDbHelper.getInstance().closeDb();
			}
		}.start();

		setTitleText(title);

		setFinishBtn();

		collectModel = new MyCollectModel(this);
		collectModel.addResponseListener(this);

		mInfoDetailModel = new InfoDetailModel(this);
		mInfoDetailModel.addResponseListener(this);

		mShareUtils = new ShareUtils(this);

		// Until this reply arrives, the share fields stay null and the share button only shows an
		// error.
		mInfoDetailModel.getShare(tid);

		setRightBtn(R.drawable.collect_btn_selector, "", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Collecting needs a logged-in user, but the analytics event is recorded either
				// way.
				if (Global.checkLogin(InfoDetailActivity.this)) {
					collectModel.addItem(tid);
				}
				UmengUtils.onEvent(mContext, "info_detail_collect");
			}
		}, R.drawable.share_btn_selector, "", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Content and target URL are set only by a successful getShare reply, so both must
				// be non-empty before sharing.
				if (!TextUtils.isEmpty(shareContent) && !TextUtils.isEmpty(shareTargetUrl)) {
					mShareUtils.setTitle(shareSubject);
					mShareUtils.setContent(shareContent + "[url]" + shareTargetUrl + "[/url]");
					mShareUtils.setTargetUrl(shareTargetUrl);
					mShareUtils.setImageUrl(shareImageUrl);
					mShareUtils.shareImageText();
				} else {
					showMess("获取分享信息失败");
				}

				UmengUtils.onEvent(mContext, "info_detail_share");
			}
		});

		initSwipRefreshLayout();
		// Only pulling down from the top triggers onRefresh; there is no load-more from the
		// bottom.
		mSwipeRefreshLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);

		pb = (ProgressBar) this.findViewById(R.id.life_service_pb);
		// Stays visible until onPageFinished hides it.
		pb.setVisibility(View.VISIBLE);

		page_btn = (TextView) this.findViewById(R.id.page_btn);
		page_btn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPageSelectDialog();
				UmengUtils.onEvent(mContext, "info_detail_page");
			}
		});
		reply_lay = (LinearLayout) this.findViewById(R.id.reply_lay);
		reply_lay.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PostFormActivity.luanch(InfoDetailActivity.this, title, tid, "");
				UmengUtils.onEvent(mContext, "info_detail_reply");
			}
		});
		webView = (WebView) findViewById(R.id.detail_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// If decoding fails, decode_url stays empty, the marker test fails, and the raw
				// URL is loaded as a normal page.
				String decode_url = "";
				try {
					decode_url = URLDecoder.decode(url, "UTF-8").toString();
				} catch (Exception e) {
				}
				// The page talks to the app by navigating to a URL that carries a
				// melvabex_app_response parameter. These URLs are handled here and never loaded.
				if (decode_url.contains("melvabex_app_response")) {
					HashMap<String, String> params = Global.getInstance().getMapByWebViewCallbackStr(decode_url);
					String melvabex_app_respone = params.get("melvabex_app_response");
					// This throws if the callback URL carries the marker but no melvabex_app_response
					// value.
					if (melvabex_app_respone.equals("reply")) {
						String mtid, mpid, mtitle;
						// Each of tid, pid and title falls back to the current thread's value when
						// the callback omits it or leaves it empty, e.g. a reply callback with
						// only pid=5 replies to post 5 of the thread on screen.
						if (params.containsKey("tid") && !TextUtils.isEmpty(params.get("tid"))) {
							mtid = params.get("tid");
						} else {
							mtid = tid;
						}
						if (params.containsKey("pid") && !TextUtils.isEmpty(params.get("pid"))) {
							mpid = params.get("pid");
						} else {
							mpid = pid;
						}
						if (params.containsKey("title") && !TextUtils.isEmpty(params.get("title"))) {
							mtitle = params.get("title");
						} else {
							mtitle = title;
						}
						PostFormActivity.luanch(InfoDetailActivity.this, mtitle, mtid, mpid);
					} else if (melvabex_app_respone.equals("new")) {
						// 新打开贴子详情
						String mtid, mtitle, mPid;
						if (params.containsKey("tid") && !TextUtils.isEmpty(params.get("tid"))) {
							mtid = params.get("tid");
						} else {
							mtid = InfoDetailActivity.this.tid;
						}
						if (params.containsKey("pid") && !TextUtils.isEmpty(params.get("pid"))) {
							mPid = params.get("pid");
						} else {
							mPid = InfoDetailActivity.this.pid;
						}
						if (params.containsKey("title") && !TextUtils.isEmpty(params.get("title"))) {
							mtitle = params.get("title");
						} else {
							mtitle = InfoDetailActivity.this.title;
						}
						// A new thread is opened only with a non-empty tid and title. It then
						// resets to page 1, rebuilds the URL and refetches share info, so
						// pageCount and the share text follow the new thread.
						if (!TextUtils.isEmpty(mtid) && !TextUtils.isEmpty(mtitle)) {
							tid = mtid;
							title = mtitle;
							pid = mPid;
							page = 1;
							InfoDetailActivity.this.url = Global.initDetailUrl(tid, pid, page);
							setTitleText(title);
							loadUrl(view, InfoDetailActivity.this.url);
							mInfoDetailModel.getShare(tid);
						}
					} else if (melvabex_app_respone.equals("zan")) {
						if (Global.checkLogin(InfoDetailActivity.this)) {
							// Liking always uses the activity's current tid, not a tid from the
							// callback.
							mInfoDetailModel.zan(tid);
						}
					}
				} else {
					pb.setVisibility(View.VISIBLE);
					loadUrl(view, url);
				}
				// Returning true for every URL keeps the WebView from navigating by itself; every
				// load goes through loadUrl.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				pb.setVisibility(View.GONE);

				// Ends the refresh spinner that onRefresh started.
				setSwipeRefreshLoadedState();

			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// newProgress runs 0–100, the same range the progress bar shows.
				pb.setProgress(newProgress);

			}

		});
		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On finger lift the WebView takes focus if it lacks it; returning false still
				// lets the WebView handle the touch itself.
				if (MotionEvent.ACTION_UP == event.getAction()) {
					if (!v.hasFocus()) {
						webView.requestFocus();
					}
				}
				return false;
			}
		});

		loadUrl();
	}

	@Override
	public void onRefresh() {
		// Resets the base class's swipe counters before the current URL is reloaded.
		swipeRefreshCount = 1;
		swipeRefreshPos = 1;
		loadUrl();
		setSwipeRefreshLoadingState(true);

	}

	private void loadUrl() {
		// url is null when the launching intent carried no weburl extra.
		if (url != null) {
			loadUrl(webView, url);
		}
	}

	private void loadUrl(WebView wb, String url) {
		if (wb != null && !TextUtils.isEmpty(url)) {
			// Cookies are synced only for hosts that match the site. Other hosts still load, but
			// without the app's cookies.
			if (isSiteUrl(url)) {
				Utils.synCookies(mContext, url);
			}
			webView.loadUrl(url);
		}
	}

	private boolean isSiteUrl(String target) {
		String host = hostOf(target);
		if (host == null) {
			return false;
		}
		// A host matches if it equals the current URL's host or the host of page 1 of the current
		// thread, ignoring case; a different host gives false.
		return host.equalsIgnoreCase(hostOf(this.url)) || host.equalsIgnoreCase(hostOf(Global.initDetailUrl(tid, pid, 1)));
	}

	private static String hostOf(String u) {
		// Empty input gives null, and Uri.getHost also returns null for strings without an
		// authority, so relative links count as off-site.
		return TextUtils.isEmpty(u) ? null : Uri.parse(u).getHost();
	}

	private void showPageSelectDialog() {
		final MyCustomDialog pageDialog = new MyCustomDialog(this);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.page_select_dialog_view, null);
		TextView page_count = (TextView) dialogView.findViewById(R.id.page_count);
		final EditText page_num = (EditText) dialogView.findViewById(R.id.page_num);
		Button ok = (Button) dialogView.findViewById(R.id.positiveButton);
		Button cancel = (Button) dialogView.findViewById(R.id.negativeButton);

		// The label shows the current page over the total, e.g. page 2 of 5.
		page_count.setText("(共" + this.page + "/" + this.pageCount + "页)");

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int p;
				try {
					p = Integer.valueOf(page_num.getText().toString());
					// Only pages 1..pageCount are accepted; with pageCount 3, entering 4 shows the
					// invalid-page message and nothing loads.
					if (p >= 1 && p <= pageCount) {
						page = p;
						url = Global.initDetailUrl(tid, pid, page);
						loadUrl();
					} else {
						showMess("页数不合法");
					}
				} catch (Exception e) {
				}
				pageDialog.dismiss();
			}

		});

		page_num.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on key down keeps Enter from submitting
				// twice.
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					int p;
					try {
						p = Integer.valueOf(page_num.getText().toString());
						if (p >= 1 && p <= pageCount) {
							page = p;
							url = Global.initDetailUrl(tid, pid, page);
							loadUrl();
						} else {
							showMess("页数不合法");
						}
					} catch (Exception e) {
					}
					pageDialog.dismiss();
					// Consuming Enter keeps the EditText from getting the key too.
					return true;
				}
				return false;
			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageDialog.dismiss();
			}

		});
		pageDialog.initDialog(dialogView);
		pageDialog.show();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// The request URL acts as a tag for which model call answered, so each branch matches the
		// model method's name.
		if (url.contains("MyCollectModel_addItem")) {
			String mess = "收藏失败，请稍后重试";
			if (jo != null) {
				int code = jo.optInt("code");
				// Code 1 is success; otherwise a non-empty server msg replaces the default failure
				// text, which is also used when jo is null.
				if (code == 1) {
					mess = "收藏成功";
				} else {
					String msg = jo.optString("msg");
					if (!TextUtils.isEmpty(msg)) {
						mess = msg;
					}
				}
			}
			ToastView toast = new ToastView(this, mess);
			toast.show();
		} else if (url.contains("InfoDetailModel_getShare")) {
			// isNull is true both for a missing code and for a JSON null, so either case leaves
			// the share fields unchanged.
			if (jo != null && !jo.isNull("code")) {
				int code = jo.optInt("code");
				if (code == 1) {
					JSONObject json = jo.optJSONObject("thread");
					shareSubject = json.optString("subject");
					shareContent = json.optString("descrip");
					// The share link is built from the current tid, not taken from the reply.
					shareTargetUrl = "http://m.forum.example/read.php?tid=" + tid;
					shareImageUrl = json.optString("img");
					// optInt gives 0 when "pages" is missing, and then every page number fails the
					// range check in the page dialog.
					pageCount = json.optInt("pages");
				}
			}
		} else if (url.contains("InfoDetailModel_zan")) {
			if (jo != null && !jo.isNull("code") && jo.optInt("code") == 1) {
				showMess("称赞主题成功");
				// The page is reloaded after a successful like so it shows the new state.
				loadUrl();
			} else {
				showMess(jo == null || jo.isNull("msg") || TextUtils.isEmpty(jo.optString("msg")) ? "称赞主题失败" : jo.optString("msg"));
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the WebView's own history and closes the screen only when that
		// history is exhausted.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mShareUtils != null) {
			// Results from activities launched for sharing are forwarded to the share helper.
			mShareUtils.onActivityResult(requestCode, resultCode, data);
		}
	}
}
