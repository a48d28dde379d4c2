/*
 * Hosts one WebView that opens the URL passed in the launching Intent and turns page events into
 * native UI. Each load, including links the page follows, goes through loadUrl. There the URL may
 * first wait on a login screen, is rewritten by Utils, gets cookies only when its host matches
 * APP_DOMAINS, and carries the previous URL as Referer. The WebChromeClient turns JavaScript
 * alert, confirm and prompt into toasts and dialogs, and starts a camera-or-file chooser whose
 * answer comes back through onActivityResult. Page script reaches native code through the
 * jsCalljava bridge on a WebView thread, which posts UI work to mHandler and checks mPageUrl
 * before giving out phone access.
 */
package cn.melvabex.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.melvabex.R;
import cn.melvabex.app.base.BaseActivity2;
import cn.melvabex.app.util.PhoneUtil;
import cn.melvabex.app.util.Utils;

import com.BeeFramework.view.MyCustomDialog;
import com.lannoria.sns.ShareUtils;
import com.lannoria.umeng.UmengUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class WebViewActivity extends BaseActivity2 {
	
	public WebView webView;
	public ProgressBar pb;
	public Button rightButton;
	public ImageView web_back;
	public ImageView goForward;
	public ImageView reload;
	// Upload callback of the page's pending file input. While it is non-null, openFileChooser
	// ignores new requests. onActivityResult answers it and clears it.
	public ValueCallback<Uri> mUploadMessage;
	// Request codes for startActivityForResult. Their values differ, so onActivityResult can tell
	// a file-chooser result from a login result.
	public static final int FILECHOOSER_RESULTCODE = 256;
	public static final int LOGIN_RESULTCODE = 257;
	// File URI given to the camera as its output. The page receives it only when the chooser
	// returns no data URI and the photo file exists.
	public Uri cameraUri;
	// Rewritten URL of the last load, sent as Referer with the next one. It is empty before the
	// first load, so the first request has no Referer.
	public String mRefererUrl;
	public ShareUtils mShareUtils;
	// Message.what for share requests posted by the bridge. It is a message code, not a request
	// code.
	public static final int HANDLER_SHARE = 258;
	public String mCameraFilePath;
	// URL as asked for, before rewriting, kept so that a successful login can retry the same load.
	public String mCheckResultUrl;
	public View dialogParentView;
	public boolean isShowTools = false;
	public ViewGroup webview_tools_lay;
	// The page now shown, set as each page starts; the bridge reads it on its own thread.
	volatile String mPageUrl;
	// The app's own sites (and their subdomains): only their pages get the app's cookies, the phone number or calls.
	static final String[] APP_DOMAINS = { "portal.example", "forum-site.example", "forum.example", "bbs-portal.example",
			"classifieds.example", "forum-app.example", "app-site.example", "appsite.example", "quan-share.example", "share-site.example" };
	// Opens the page with the toolbar hidden.
	public static void launch(Activity act, String url, String title) {
		launch(act, url, title, false);
	}
	
	public static void launch(Activity act, String url, String title, boolean isShowTools) {
		Intent intent = new Intent(act, WebViewActivity.class);
		intent.putExtra("webUrl", url);
		intent.putExtra("webTitle", title);
		intent.putExtra("isShowTools", isShowTools);
		act.startActivity(intent);
	}

	// Same extras as the Activity overload, with the toolbar always hidden.
	public static void launch(Context act, String url, String title) {
		Intent intent = new Intent(act, WebViewActivity.class);
		intent.putExtra("webUrl", url);
		intent.putExtra("webTitle", title);
		intent.putExtra("isShowTools", false);
		act.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		
		Intent intent = getIntent();
		// initView() reads the flag, so it has to be set first
		isShowTools = intent.getBooleanExtra("isShowTools", false);
		initView();
		String url = intent.getStringExtra("webUrl");
		String title = intent.getStringExtra("webTitle");
		if (TextUtils.isEmpty(url)) {
			Toast.makeText(this, "网址不合法", Toast.LENGTH_SHORT).show();
			finish();
		}
		// Kept in a field as well as being set up by showRightBtn.
		rightButton = (Button) findViewById(R.id.right_search_btn);
		if (title != null) {
			setTitleText(title);
		}
		
		mShareUtils = new ShareUtils(this);
		showRightBtn(url);
		// May stop before loading when the URL needs a login; onActivityResult then resumes or
		// closes.
		loadUrl(webView, url);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}
	
	//判断是否可以回退
	public boolean canGoBack(){
	    if(webView!=null && webView.canGoBack()){
	        return true;
	    }
	    return false;
	}
	
	@SuppressLint("NewApi")
	public void initView() {

		setFinishBtn();
		
		// The back/forward/reload toolbar shows only when the launching Intent asked for it.
		webview_tools_lay = (ViewGroup) findViewById(R.id.webview_tools_lay);
		if (isShowTools) {
			webview_tools_lay.setVisibility(View.VISIBLE);
		} else {
			webview_tools_lay.setVisibility(View.GONE);
		}

		// 进度条
		pb = (ProgressBar) findViewById(R.id.life_service_pb);
		pb.setVisibility(View.VISIBLE);

		webView = (WebView) findViewById(R.id.webview_webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 支持javascript
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持js弹出框
		// Exposed to page script as window.jsCalljava; its methods are JSInvokeClass below.
		webView.addJavascriptInterface(new JSInvokeClass(), "jsCalljava");

		webView.setWebViewClient(new WebViewClient() {
			// Takes over every navigation. URLs containing openNewWindow=1 open a new
			// WebViewActivity; any other URL goes through loadUrl, so link clicks also get the
			// login check, URL rewriting, cookies and Referer. Returning true stops the WebView's
			// own load.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!TextUtils.isEmpty(url) && url.contains("openNewWindow=1")) {
					openNewWindows(url);
				} else {
					pb.setVisibility(View.VISIBLE);
					loadUrl(view, url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Records the page before it loads, so the bridge's host checks apply to the page
				// now showing.
				mPageUrl = url;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				pb.setVisibility(View.GONE);
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {

				super.onReceivedTitle(view, title);
				if (title != null)
					setTitleText(title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				super.onProgressChanged(view, newProgress);
				// Progress runs from 0 to 100 and feeds the same bar that onPageFinished hides.
				pb.setProgress(newProgress);
			}

			// 处理javascript中的alert
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

				// Shown as a toast and cancelled at once, so the page's script resumes without
				// waiting for the user.
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				result.cancel();
				return true;
			}

			// 处理javascript中的confirm
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

				// The page's script stays blocked until result.confirm or result.cancel is called,
				// so each way of closing the dialog calls one of them.
				final MyCustomDialog confirmDialog = new MyCustomDialog(WebViewActivity.this);
				confirmDialog.initDialog(message, "确定",
						new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								result.confirm();
								confirmDialog.dismiss();
							}
						}, "取消",
						 new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								result.cancel();
								confirmDialog.dismiss();
							}
						});
				// Back closes the dialog as a cancel, so the script still gets an answer.
				confirmDialog.mDialog.setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							result.cancel();
							confirmDialog.dismiss();
							return true;
						} else {
							return false;
						}
					}
				});
				// The dialog is shown only while the activity is not finishing.
				if (null != WebViewActivity.this && !isFinishing()) {
					confirmDialog.show();
				}
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {

				final MyCustomDialog promptDialog = new MyCustomDialog(WebViewActivity.this);
				promptDialog.initEditDialog(message, defaultValue, "确定", new OnClickListener() {
					@Override
					public void onClick(View v) {

						// The prompt's answer is the text typed in the dialog's edit field.
						result.confirm(promptDialog.getEditTextViewValue());
						promptDialog.dismiss();
					}
				}, "取消", new OnClickListener() {
					@Override
					public void onClick(View v) {

						result.cancel();
						promptDialog.dismiss();
					}
				});

				promptDialog.mDialog.setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

						if (keyCode == KeyEvent.KEYCODE_BACK) {
							result.cancel();
							promptDialog.dismiss();
							return true;
						} else {
							return false;
						}
					}
				});
				if (null != WebViewActivity.this && !isFinishing()) {
					promptDialog.show();
				}
				return true;
			}

			// These overloads have no @Override; they match the signatures that older WebView
			// versions call for file inputs.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				// Only one chooser at a time: a request that comes while another is pending is not
				// stored, so this code never answers it.
				if (mUploadMessage == null) {
					mUploadMessage = uploadMsg;
					startActivityForResult(createDefaultOpenableIntent(acceptType), FILECHOOSER_RESULTCODE);
				}
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "");
			}

			// The capture hint is ignored; the chooser always offers the camera as well.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				openFileChooser(uploadMsg, acceptType);
			}
		});

		// 添加下载回调
		webView.setDownloadListener(new MyDownloadClient());

		webView.requestFocus();
		web_back = (ImageView) findViewById(R.id.web_back);
		web_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		
		goForward = (ImageView) findViewById(R.id.goForward);
		goForward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoForward()) {
					webView.goForward();
				}
			}
		});
		
		reload = (ImageView) findViewById(R.id.reload);
		reload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				webView.reload();
			}
		});
	}

	// Loads url into wb. Does nothing for a null view or an empty URL.
	public void loadUrl(WebView wb, String url) {
		if (wb != null && !TextUtils.isEmpty(url)) {
			// Stored before the rewrite, so a retry after login starts again from the URL that was
			// asked for.
			mCheckResultUrl = url;
			// If checkLoginForResult returns false, the load stops here. onActivityResult with
			// LOGIN_RESULTCODE reloads mCheckResultUrl on RESULT_OK and finishes on
			// RESULT_CANCELED.
			if (url.contains("needlogin=1")) {
				if (!Global.checkLoginForResult(this, LOGIN_RESULTCODE)) {
					return;
				}
			}

			url = Utils.getAppVerifymd5Url(WebViewActivity.this, url);
			// The host check runs on the rewritten URL, so cookies follow wherever the rewrite
			// points.
			if (isAppPage(url)) {
				Utils.synCookies(this, url);
			}
			
			Map<String, String> extraHeaders = addHeaders();
			if (extraHeaders.size() > 0) {
				wb.loadUrl(url, addHeaders());
			} else {
				wb.loadUrl(url);
			}
			// Set after the load, so the header names the page before this one. Loading A and then
			// B sends B with Referer A.
			mRefererUrl = url; 
		}
	}
	
	// Returns an empty map until a first load has set mRefererUrl.
	public Map<String, String> addHeaders() {
		Map<String, String> extraHeaders = new HashMap<String, String>();
		if (!TextUtils.isEmpty(mRefererUrl)) {
			extraHeaders.put("Referer", mRefererUrl);
		}
		return extraHeaders;
	}
	
	
	// Matches the host exactly or as a subdomain, ignoring case. For example, m.forum.example ends
	// with .forum.example and matches, while xforum.example matches neither test. A null or empty
	// URL, or one with no host, gives false.
	boolean isAppPage(String url) {
		String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
		if (host != null) {
			host = host.toLowerCase(Locale.US);
			for (String domain : APP_DOMAINS) {
				if (host.equals(domain) || host.endsWith("." + domain)) {
					return true;
				}
			}
		}
		return false;
	}

	 public void onBackPressed(){
		super.onBackPressed();
	 }

	// Methods called by page script on a WebView thread, not the main thread. UI work therefore
	// goes through mHandler.
	final class JSInvokeClass {
		
		@JavascriptInterface
		public void closeWindow() {
			// Page script can close this screen.
			finish();
		}

		@JavascriptInterface
		public void newWindow(String url) {
			openNewWindows(url);
		}

		@JavascriptInterface
		public void callPhone(final String phoneNumber) {
			// Only pages on APP_DOMAINS may start a call; others return silently.
			if (!isAppPage(mPageUrl)) {
				return;
			}
			// Posted so the dialing runs on the main thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Utils.CallPhone(WebViewActivity.this, phoneNumber);
				}
			});
			UmengUtils.onEvent(mContext, "web_call");
		}

		@JavascriptInterface
		public String getPhone() {
			// Pages off APP_DOMAINS get an empty string instead of the number.
			return isAppPage(mPageUrl) ? PhoneUtil.getMdn(WebViewActivity.this) : "";
		}

		@JavascriptInterface
		public void share(String title, String info, String imagrurl, String targeurl) {
			// Missing text or target URL shows an error message instead of sharing.
			if (TextUtils.isEmpty(info) || TextUtils.isEmpty(targeurl)) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showMess("获取分享信息失败");
					}
				});
			} else {
				// Packed into a Message so that mHandler builds and sends the share on the main
				// thread.
				Map<String, String> map = new HashMap<String, String>();
				map.put("title", title);
				map.put("info", info);
				map.put("targeurl", targeurl);
				map.put("imagrurl", imagrurl);
				
				Message mess = new Message();
				mess.obj = map;
				mess.what = HANDLER_SHARE;
				mHandler.sendMessage(mess);
			}
		}
		
		@JavascriptInterface
		public void showImages(String imgUrls, int position) {
			if (!TextUtils.isEmpty(imgUrls)) {
				// The URL string and position are passed on unchanged; an empty string opens
				// nothing.
				ImageViewPagerActivity.launch(mContext, imgUrls, position);
			}
		}
	}

	// Runs on the thread that created the activity and handles the share messages posted by the
	// bridge.
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message mess) {
			switch (mess.what) {
				case HANDLER_SHARE:
					Map<String, String> map = (Map<String, String>) mess.obj;
					mShareUtils.setTitle(map.get("title"));
					// The target URL is appended inside [url] tags. Info "Hi" with target "t"
					// gives "Hi[url]t[/url]".
					mShareUtils.setContent(map.get("info") + "[url]" + map.get("targeurl") + "[/url]");
					mShareUtils.setTargetUrl(map.get("targeurl"));
					mShareUtils.setImageUrl(map.get("imagrurl"));
					mShareUtils.shareImageText();
					break;
			
				default:
					break;
			}
		}
	};
	
	// Sets up the two title-bar buttons from the rightType parameter found for the URL. "a_b"
	// gives a to right_post_btn and b to right_search_btn. A single value sets only
	// right_search_btn. Three or more parts leave both hidden. An empty URL leaves the buttons as
	// they are.
	public void showRightBtn(String web_url) {
		String rightType = null;
		if(!TextUtils.isEmpty(web_url)) {
			rightType = Global.getInstance().getMapByWebViewCallbackStr(web_url).get("rightType");
			
			
			Button rightBtn1 = (Button) findViewById(R.id.right_post_btn);
			Button rightBtn2 = (Button) findViewById(R.id.right_search_btn);
			// Both buttons are hidden first, so only the types found below show.
			rightBtn1.setVisibility(View.GONE);
			rightBtn2.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(rightType)){
    			String[] arr ;
    			if(rightType.contains("_")){
    				arr = rightType.split("_");
    			}else {
    				arr = new String[]{rightType};
    			}
    			if (arr.length == 1) {
    				dealRightBtn(rightBtn2, arr[0]);
    			} else if (arr.length == 2) {
    				dealRightBtn(rightBtn1, arr[0]);
    				dealRightBtn(rightBtn2, arr[1]);
    			}
            }
		}
	}

	// "post" calls the page's goSub(), and "share" calls its share(). Any other non-empty type
	// makes the button visible without setting a background or a listener. An empty type hides it.
	public void dealRightBtn(Button button, String type) {
		if (!TextUtils.isEmpty(type)) {
			button.setVisibility(View.VISIBLE);
			if (type.equals("post")) {
				button.setBackgroundResource(R.drawable.fatie);
				button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						javaCallHtmlFun("goSub()");
					}
				});
				
				UmengUtils.onEvent(mContext, "web_post");
			} else if (type.equals("share")) {
				button.setBackgroundResource(R.drawable.share_btn_selector);
				button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						javaCallHtmlFun("share()");
					}
				});
				
				UmengUtils.onEvent(mContext, "web_share");
			}
		} else {
			button.setVisibility(View.GONE);
		}
	}
	
    // Builds a chooser whose main choice is a GET_CONTENT picker for acceptType and which also
    // offers the camera intent.
    private Intent createDefaultOpenableIntent(String acceptType) {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		if (TextUtils.isEmpty(acceptType)) {
			i.setType("image/*");
		} else {
			i.setType(acceptType);
		}
		Intent chooser = createChooserIntent(createCameraIntent());
		chooser.putExtra(Intent.EXTRA_INTENT, i);
		return chooser;
	}


	// Each intent given is offered in the chooser next to its EXTRA_INTENT.
	private Intent createChooserIntent(Intent... intents) {
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
		chooser.putExtra(Intent.EXTRA_TITLE, "请选择");
		return chooser;

	}

	// With storage mounted, the camera writes to melvabex/temp/<current millis>.jpg under external
	// storage. Without storage the intent has no output URI, and mCameraFilePath and cameraUri
	// keep their earlier values.
	private Intent createCameraIntent() {
		Intent cameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		if (checkSDcard()) {
			mCameraFilePath = Environment.getExternalStorageDirectory().getPath() + "/melvabex/temp/" + System.currentTimeMillis() + ".jpg";
			File vFile = new File(mCameraFilePath);
			// A new path gets its parent folders created; an existing file at that path is deleted
			// so that the camera writes a fresh one.
			if (!vFile.exists()) {
				File vDirPath = vFile.getParentFile();
				vDirPath.mkdirs();
			} else {
				if (vFile.exists()) {
					vFile.delete();
				}
			}

			cameraUri = Uri.fromFile(vFile);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		}
		return cameraIntent;
	}
	
	// Returns true only when external storage is mounted, and shows a toast otherwise.
	public boolean checkSDcard() {
		boolean flag = false;
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			flag = true;
		} else {
			Toast.makeText(this, "请插入手机存储卡再使用本功能",
					Toast.LENGTH_SHORT).show();
		}
		return flag;
	}
	
	// Returns true only when the camera file exists, which is how onActivityResult tells that a
	// photo was taken. It also adds the photo to the MediaStore image table.
	private boolean addImageGallery() {
		if (!TextUtils.isEmpty(mCameraFilePath)) {
			File f = new File(mCameraFilePath);
			if (f.exists()) {
				ContentValues values = new ContentValues();
				values.put(Images.Media.DATA, f.getAbsolutePath());
				values.put(Images.Media.MIME_TYPE, "image/jpeg");
				getContentResolver().insert(
						Images.Media.EXTERNAL_CONTENT_URI, values);
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage) {
				return;
			}
			// A cancelled chooser or one with no data intent gives null.
			Uri result = data == null || resultCode != RESULT_OK ? null
					: data.getData();
			if (result == null) {
				// No picked content: fall back to the camera photo if the camera wrote one.
				if (addImageGallery()) {
				    result = cameraUri;
				}
			}
			// Called even with null so that the page's file input is answered. Clearing the field
			// afterwards lets the next chooser open.
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
			
		} else if (requestCode == LOGIN_RESULTCODE) {
			if (resultCode == RESULT_OK) {
				loadUrl(webView, mCheckResultUrl);
			} else if (resultCode == RESULT_CANCELED) {
				finish();
			}
		}
		// Results are also passed on to the share helper, which may have started activities of its
		// own.
		super.onActivityResult(requestCode, resultCode, data);
		if (mShareUtils != null) {
			mShareUtils.onActivityResult(requestCode, resultCode, data);
		}
	}


	// Downloads are handed to another app as an ACTION_VIEW of the URL; a toast shows when no app
	// can take it.
	public class MyDownloadClient implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(WebViewActivity.this, "没有可以打开此下载的应用", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	// Opens a new screen with an empty title and no toolbar. This activity stays underneath.
	public void openNewWindows(final String url) {
		launch(this, url, "");
	}
	
	// Runs script in the current page through a javascript: URL; "share()" becomes
	// javascript:share().
	public void javaCallHtmlFun(String params) {
		webView.loadUrl("javascript:"+params);
	}
}
