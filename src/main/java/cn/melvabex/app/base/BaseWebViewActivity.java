/*
 * Activity that hosts a WebView and handles its file inputs, dialogs, progress, titles and
 * downloads. A page's file input reaches openFileChooser, which saves the callback in
 * mUploadMessage and opens a chooser. The camera or gallery activity then returns through
 * onActivityResult, which gives the page one Uri or null and clears the callback. openCarcme
 * leaves the photo's path in imagePaths and cameraUri for that step. Back presses close the popup
 * chooser first, then step back through web history.
 */
package cn.melvabex.app.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.melvabex.R;
import cn.melvabex.app.Global;

import java.io.File;

public class BaseWebViewActivity extends BaseActivity2{
	public WebView webView;
	/**
	 * The page's pending file-input callback, answered once and then set to null; while it is
	 * null, onActivityResult ignores results.
	 */
	public ValueCallback<Uri> mUploadMessage;
	/**
	 * REQ_CAMERA and REQ_CHOOSE are the request codes that tell onActivityResult which activity
	 * returned.
	 */
	public final static int FILECHOOSER_RESULTCODE=256,REQ_CAMERA=257,REQ_CHOOSE=258; 
	public ProgressBar pb;
	/**
	 * Anchor for the popup chooser; showChooseDialog uses webView when this is null.
	 */
	public View dialogParentView;
	public PopupWindow mChooseDialog;
	public String imagePaths;
	public Uri cameraUri;
	
	@Override
	public void onBackPressed() {
		// An open popup is closed first, then the WebView goes back a page, and only with no
		// history left does the activity handle the press.
		if(mChooseDialog!=null&&mChooseDialog.isShowing()&&!this.isFinishing()){
			mChooseDialog.dismiss();
			mChooseDialog=null;
		}else{
			if(webView!=null&&webView.canGoBack()){
				webView.goBack();
			}else{
				super.onBackPressed();
			}
		}
		
	}
	/**
	 * Puts the user code saved under "code" into a cookie for the given URL. CookieSyncManager
	 * must be created before getInstance, and sync pushes the cookie into the WebView's store.
	 */
	public static void synCookies(Context context, String url){
		String codeStr=Global.getUserInfoToSharedPF(context, "code");
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, "f8c3b_winduser="+codeStr);
		CookieSyncManager.getInstance().sync();
	}
	
	protected final void selectImage(final String acceptType){
		if(checkSDcard()){
			String[] selectPicTypeStr = {"camera","photo"};
	        // Item 0 opens the camera and item 1 the picker. Cancelling the dialog, or having no
	        // storage, answers the page with null so its input is not left waiting.
	        new AlertDialog.Builder(this).setItems(selectPicTypeStr, new DialogInterface.OnClickListener(){
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                switch(which){
	                    case 0:
	                    	openCarcme();
	                        break;
	                    case 1:
	                    	chosePic(acceptType);
	                        break;
	                    default:
	                        break;
	                }
	            }
	        }).setOnCancelListener(new DialogInterface.OnCancelListener(){
	            @Override
	            public void onCancel(DialogInterface dialog) {
	                answerUpload(null);
	            }
	        }).show();
		}else{
			answerUpload(null);
		}
	}
	/** Hands the page's waiting file input its answer (null for none), once. */
	private void answerUpload(Uri result){
		if(mUploadMessage!=null){
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}
	
	public final void showChooseDialog(final String acceptType){
		// Chooser shown as a bottom popup; with neither dialogParentView nor webView set, it
		// returns without showing anything.
		if(checkSDcard()){
			if(dialogParentView==null) {
				if(webView==null) return;
				dialogParentView=webView;
			}
			android.view.View contentView = View.inflate(mContext, R.layout.popup_window,null);
			mChooseDialog= new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mChooseDialog.setAnimationStyle(R.style.WebViewPopupAnimation);
			mChooseDialog.showAtLocation(dialogParentView, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

			Button camera_btn = (Button) contentView.findViewById(R.id.camera_photo_btn);
			Button location_btn = (Button) contentView.findViewById(R.id.location_photo_btn);
			Button cancel_btn = (Button) contentView.findViewById(R.id.cancel_popupwindow_btn);
			LinearLayout layout   = (LinearLayout) contentView.findViewById(R.id.top_ll);
			// Tapping the area above the buttons also closes the popup.
			layout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mChooseDialog.dismiss();
				}
			});
			camera_btn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					// The activity starts before the popup is dismissed; its answer arrives later
					// through onActivityResult.
					openCarcme();
					mChooseDialog.dismiss();
				}
			});
			location_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					chosePic(acceptType);
					mChooseDialog.dismiss();
				}
			});
			cancel_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mChooseDialog.dismiss();
				}
			});
		}
	}
	public boolean checkSDcard(){
		// True only when external storage is mounted; otherwise a toast asks the user to insert a
		// storage card and the caller skips the feature.
		boolean flag = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(!flag){
			Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
		}
		return flag;
	}
	private void openCarcme(){
		Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Each photo gets a millisecond-stamped file under melvabex/temp. Parent directories are
		// created when missing, and an existing file with the same name is removed.
		imagePaths =  Environment.getExternalStorageDirectory().getPath()+"/melvabex/temp/"+System.currentTimeMillis()+".jpg";
   	 	File imageFile = new File(imagePaths);  
        if (!imageFile.exists()) {  
       	 imageFile.getParentFile().mkdirs();  
        }else{
       	 if(imageFile.exists()){
       		 imageFile.delete();
       	 }
        }
        // EXTRA_OUTPUT makes the camera write the photo to this file, whose Uri stays in cameraUri
        // for onActivityResult.
        cameraUri = Uri.fromFile(imageFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQ_CAMERA);
	}
	private void afterOpenCamera(){
		// Relies on the path saved by openCarcme, so it only holds after a capture started from
		// this activity.
		addImageGallery(new File(imagePaths));
	}
	private void addImageGallery(File file) {  
	  // Registers the JPEG in MediaStore under its file path so it shows up in the gallery.
	  ContentValues values = new ContentValues();  
	  values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());  
	  values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");  
	  getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);  
	}  
	private void chosePic(String acceptType) {
		String type = "image/*";
		if(!TextUtils.isEmpty(acceptType)) type=acceptType;
	    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	    intent.addCategory(Intent.CATEGORY_OPENABLE);
	    intent.setType(type);
	    // Wraps the request in a system chooser so the user picks which app supplies the file.
	    startActivityForResult(Intent.createChooser(intent, null),REQ_CHOOSE);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    // A result that arrives with no pending callback is dropped here, before the superclass
	    // sees it.
	    if (mUploadMessage == null) return;
	    Uri result = null;
	    if(requestCode == REQ_CAMERA){
	    	// Only a taken photo goes to the gallery and the page; a cancelled capture sends null.
	    	if(resultCode == Activity.RESULT_OK){
	    		afterOpenCamera();
	    		result = cameraUri;
	    	}
	    }else if(requestCode == REQ_CHOOSE){
	    	// A picker result is the returned data Uri, or null when the user backed out or no
	    	// intent came back; any other request code also leaves result null.
	    	result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
	    }
    	mUploadMessage.onReceiveValue(result);
        mUploadMessage = null;
        super.onActivityResult(requestCode, resultCode, intent);
	}
	
	public class MyDownloadClient implements DownloadListener{
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// The download is not fetched here; the URL is handed to whatever app can view it.
			Uri uri = Uri.parse(url);  
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(BaseWebViewActivity.this, "没有可以打开此下载的应用", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (title != null) {
				// Null titles are skipped, so the current title stays in place.
				setTitleText(title);
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (pb != null) {
				// Progress is shown only when a ProgressBar has been assigned to pb.
				pb.setProgress(newProgress);
			}
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url,String message, JsResult result) {
			AlertDialog.Builder b = new AlertDialog.Builder(
					BaseWebViewActivity.this);
			b.setMessage(message);
			AlertDialog ad = b.create();
			// Activity 已关闭时不显示对话框，防止崩溃
			if(BaseWebViewActivity.this != null && !BaseWebViewActivity.this.isFinishing()){
				ad.show();
			}
			// The alert is answered at once with cancel, so the page's script goes on without
			// waiting for the dialog; returning true stops the WebView from showing its own alert.
			result.cancel();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
					.show();
			// The message is only shown, so the page's confirm() is answered as not confirmed and
			// its script goes on.
			result.cancel();
			return true;
		}
		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			// Prompts keep the WebView's default handling.
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	    
	     public void openFileChooser(ValueCallback<Uri> uploadMsg) {
	    	// Each overload saves the page's callback before selectImage opens the chooser; an
	    	// acceptType, when given, sets the type the gallery picker asks for.
	    	mUploadMessage = uploadMsg;
	         selectImage(null);
	     }
	 
	 
	     public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
	         mUploadMessage = uploadMsg;
	         selectImage(acceptType);
	     }
	 
	    public void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType, String capture) {
	    	mUploadMessage = uploadMsg;
	    	selectImage(acceptType);
	    }
	}
	
}
