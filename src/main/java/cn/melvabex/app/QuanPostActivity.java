/*
 * Lets a logged-in user write a forum post with text and emoji, images from an album picker or the
 * camera, one chosen topic, and a set of share toggles. onCreate checks login, builds the views in
 * init(), and then takes one of two paths: it shows only the topic passed in the intent, or it
 * asks QuanModel for the topic list, which arrives in OnMessageResponse and becomes a row of
 * selectable tags. Attached images are kept as paths in imageUploadList, each with a thumbnail in
 * the preview strip. post() validates the text and topic, compresses each image to a cache file
 * and hands everything to QuanModel; a success reply opens the new post and closes this screen.
 */
package cn.melvabex.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.app.album.ChooseImageActivity;
import cn.melvabex.app.base.BaseActivity2;
import cn.melvabex.app.model.QuanModel;
import cn.melvabex.app.protocol.QuanForum;
import cn.melvabex.app.view.FlowLayout;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.MyCustomDialog;
import com.external.androidquery.callback.AjaxStatus;
import com.lannoria.app.emoji.EmojiKeyboardFragment;
import com.lannoria.app.emoji.Emojicon;
import com.lannoria.app.emoji.InputHelper;
import com.lannoria.app.emoji.OnEmojiClickListener;
import com.lannoria.umeng.UmengUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能描述：发帖
 */
@SuppressLint({ "ClickableViewAccessibility", "SimpleDateFormat" })
public class QuanPostActivity extends BaseActivity2 implements BusinessResponse, OnClickListener {

	// onDestroy clears this only while it still points at the instance being destroyed, so an
	// older screen cannot wipe a newer screen's value.
	public static QuanPostActivity self = null;
	
	// Holds one tag view per entry of quanList, at the same index; initQuanTextView() rebuilds
	// both together.
	private TextView[] quanTextViews;
	
	private FlowLayout mFlowLayout;
	
	private ImageView location_img_btn;
	private ImageView camera_img_btn;

	private LinearLayout preview_area_ll;
	private LinearLayout post_form_imagelay;
	private EditText form_content_et;
	
	private ImageView post_expression_btn,post_share_btn;
	private Animation shake;
	private String content;
	private QuanModel dataModel;
	// mParamsForum is the topic passed through launch(). mQuanForum is the selected topic that
	// post() sends, and it stays null until a tag is chosen.
	private QuanForum mQuanForum,mParamsForum;

	// Local paths of attached images, in the order they were added; post() compresses each one,
	// and each thumbnail's delete button removes its path by value.
	private ArrayList<String> imageUploadList = new ArrayList<String>();
	private String filePath;

	private List<QuanForum> quanList;
	
	// Per-row share state for the dialog, indexed 0 to 2 in the row order used by
	// showShareDialog().
	private int[] shareArr=new int[3];
	
	private Dialog mShareDialog;
	
	private final EmojiKeyboardFragment keyboardFragment = new EmojiKeyboardFragment();

	// The topic travels as a Serializable extra under the same key onCreate reads; a null topic
	// makes the screen load the full topic list instead.
	public static void launch(Context context,QuanForum quanForum){
		Intent intent = new Intent(context,QuanPostActivity.class);
		intent.putExtra("QuanForum", quanForum);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mParamsForum = (QuanForum) getIntent().getSerializableExtra("QuanForum");
		// filePath is restored before anything else, so a camera result that arrives after the
		// activity was recreated can still find the photo path.
		if (savedInstanceState != null) {
			filePath = savedInstanceState.getString("filePath");
		}
		// When the user is not logged in, the screen finishes without calling setContentView or
		// init(), so the views and dataModel stay null.
		if (!Global.checkLogin(this)) {
			finish();
		} else {
			setContentView(R.layout.activity_quan_post);
			init();
			// A passed topic whose topid is other than "0" is shown as the only choice and
			// preselected. In every other case, including a null topid, the list is fetched and
			// shown once OnMessageResponse receives it.
			if(mParamsForum != null && mParamsForum.getTopid() != null && !mParamsForum.getTopid().equals("0")){
				quanList = new ArrayList<QuanForum>();
				quanList.add(mParamsForum);
				initQuanTextView();
			}else{
				dataModel.getQuan(false, false);
			}
		}
	}

	private void init() {

		// The finish button asks for confirmation, because leaving discards the typed text and the
		// attached images.
		setFinishBtn(0, "", new OnClickListener() {
			public void onClick(View view) {
				final MyCustomDialog confirmDialog = new MyCustomDialog(QuanPostActivity.this);
				OnClickListener onClickConfirmExit = new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						finish();
					}
				};
				OnClickListener onClickCancel = new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
					}
				};
				confirmDialog.initDialog("确定放弃发布吗？","已填写的内容将会丢失", "退出", onClickConfirmExit, "取消", onClickCancel);
				confirmDialog.show();
			}
		});
		// The analytics event is logged even when post() returns early on failed validation.
		setRightBtn2(R.drawable.normarl_btn_selector_bg, "发布", new OnClickListener() {
			public void onClick(View view) {
				post();
				UmengUtils.onEvent(mContext, "quan_post_post");
			}
		});

		location_img_btn = (ImageView) findViewById(R.id.location_img_btn);
		camera_img_btn = (ImageView) findViewById(R.id.camera_img_btn);
		post_expression_btn = (ImageView) findViewById(R.id.post_expression_btn);
		post_share_btn = (ImageView) findViewById(R.id.post_share_btn);
		form_content_et = (EditText) findViewById(R.id.form_content_et);
		post_form_imagelay = (LinearLayout) findViewById(R.id.post_form_imagelay);
		
		post_expression_btn.setOnClickListener(this);
		post_share_btn.setOnClickListener(this);
		
		// Returning false passes the touch on to the EditText, so a tap still reaches the text
		// after the emoji panel has been closed.
		form_content_et.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				keyboardFragment.hideEmojiKeyBoard();
				return false;
			}
		});
		preview_area_ll = (LinearLayout) findViewById(R.id.preview_area_ll);
		// Places the cursor at the end of any existing text.
		form_content_et.setSelection(form_content_et.getText().toString().length());
		// Attaches the emoji panel to its container; the listener below routes emoji and delete
		// presses into form_content_et through InputHelper.
		getSupportFragmentManager().beginTransaction().replace(R.id.emoji_keyboard_fragment, keyboardFragment).commit();
		keyboardFragment.setOnEmojiClickListener(new OnEmojiClickListener() {
			@Override
			public void onEmojiClick(Emojicon v) {
				InputHelper.input(form_content_et, v); 
			}
			@Override
			public void onDeleteButtonClick(View v) {
				InputHelper.backspace(form_content_et);
			}
		});
		mFlowLayout = (FlowLayout) findViewById(R.id.flowLay);
		location_img_btn.setOnClickListener(this);
		camera_img_btn.setOnClickListener(this);
		// The static self holds this instance after init and is cleared in onDestroy.
		self = this;
		// dataModel is created after the views, and registering this activity routes its replies
		// to OnMessageResponse, which updates those views.
		dataModel = new QuanModel(this);
		dataModel.addResponseListener(this);
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Closing the emoji panel on resume means it is not open when the screen comes back from
		// the album or camera.
		keyboardFragment.hideEmojiKeyBoard();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("filePath", filePath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the share dialog from outliving the activity window.
		if (mShareDialog != null) {
			mShareDialog.dismiss();
		}
		if (self == this) {
			self = null;
		}
	}

	private void post(){
		// Text is checked first and the topic second. The first failure focuses and shakes the
		// related view, shows a message and sends nothing. Text made only of spaces still counts
		// as filled, because isEmpty checks only the length.
		content = form_content_et.getText().toString();
		if (TextUtils.isEmpty(content)){
			form_content_et.requestFocus();
			form_content_et.startAnimation(shake);
			showMess("请填写内容");
			return;
		}
		if(mQuanForum == null || TextUtils.isEmpty(mQuanForum.get_id())){
			mFlowLayout.requestFocus();
			mFlowLayout.startAnimation(shake);
			showMess("请选择话题");
			return;
		}
		ArrayList<String> imgs = new ArrayList<String>();
		ArrayList<File> files = new ArrayList<File>();
		// An image that fails to compress is left out of both lists at once, so imgs and files
		// stay aligned index by index; with no images, both lists go out empty.
		if (this.imageUploadList.size() > 0) {
			for (String file : imageUploadList) {
				try {
					files.add(imageCompression(file));
					imgs.add(file);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		dataModel.post(mQuanForum.get_id(),content, imgs,files, true);
	}

	private void initQuanTextView(){
		// A null or empty list leaves the tag area unchanged.
		if(quanList != null && quanList.size() > 0){
			quanTextViews = new TextView[quanList.size()];
			FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 10, 10, 10);
			// Old tags are removed before the rebuild, so a second topic-list response replaces
			// the tags instead of adding to them.
			mFlowLayout.removeAllViews();
			for (int i = 0; i < quanList.size(); i++) {
				TextView view = new TextView(this);
				view.setText(quanList.get(i).getName());
				view.setPadding(5, 5, 5, 5);
				view.setGravity(Gravity.CENTER);
				view.setTextColor(getResources().getColor(R.color.black));
				view.setTextSize(16);
				view.setBackgroundResource(R.drawable.quan_tag_normal);
				// i is copied into a final local so that each click handler selects its own index.
				final int pos = i;
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						changeSelectedQuanTextView(pos);
					}
				});
				mFlowLayout.addView(view,lp);
				quanTextViews[i] = view;
			}
			// Preselects the passed topic by id. If no entry matches, no tag is highlighted and
			// mQuanForum keeps its previous value.
			if(mParamsForum != null && !TextUtils.isEmpty(mParamsForum.get_id())){
				changeSelectedQuanTextView(mParamsForum.get_id());
			}
		}
	}

	// Highlights the tag at pos and resets all others; a pos outside the array only resets them
	// all.
	private void changeSelectedQuanTextView(int pos){
		for (int i = 0; i < quanTextViews.length; i++) {
			if (i == pos) {
				mQuanForum = quanList.get(i);
				quanTextViews[i].setBackgroundResource(R.drawable.quan_tag_selected);
			} else {
				quanTextViews[i].setBackgroundResource(R.drawable.quan_tag_normal);
			}
		}
	}
	// Works like the index version but matches on the topic id; if ids repeat, every match is
	// highlighted and the last one becomes mQuanForum.
	private void changeSelectedQuanTextView(String quanid){
		for (int i = 0; i < quanTextViews.length; i++) {
			if (quanList.get(i).get_id().equals(quanid)) {
				mQuanForum = quanList.get(i);
				quanTextViews[i].setBackgroundResource(R.drawable.quan_tag_selected);
			} else {
				quanTextViews[i].setBackgroundResource(R.drawable.quan_tag_normal);
			}
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_search_btn:
			post();
			break;
		case R.id.location_img_btn:
			keyboardFragment.hideAllKeyBoard();
			Intent intent = new Intent(mContext,ChooseImageActivity.class);
			// ChooseImageActivity returns its picks as a "dataList" extra, which onActivityResult
			// handles under MYTIBOO_LOCATION_CODE.
			startActivityForResult(intent,Global.MYTIBOO_LOCATION_CODE);
			break;
		case R.id.camera_img_btn:
			keyboardFragment.hideAllKeyBoard();
			// Without mounted external storage there is nowhere to write the photo, so the camera
			// is not started.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Intent intent2 = new Intent();
				intent2.setAction("android.media.action.IMAGE_CAPTURE");
				// The photo goes to DCIM/Camera with a name built from a timestamp to the second.
				// Two shots within one second therefore share a file. filePath is kept in a field,
				// and in the saved instance state, because the camera result returns no path.
				File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				File saveDir = new File(sd, "Camera");
				if (!saveDir.exists()) {
					saveDir.mkdir();
				}
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				Date date = new Date();
				String photoName = "melvabex" + dateFormat.format(date);
				File file = new File(saveDir, photoName + ".jpg");
				filePath = file.getAbsolutePath();
				Uri uriFile = Uri.fromFile(file);
				intent2.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,uriFile);
				startActivityForResult(intent2, Global.MYTIBOO_CAMERA_CODE);
			} else {
				showMess("您还没安装sd卡，请检查你的手机是否有sd卡！");
			}

			break;
		case R.id.post_expression_btn:
			// This button toggles the emoji panel; showing the panel also hides the soft keyboard,
			// so only one of the two is up.
			if (!keyboardFragment.isShow()) {
				keyboardFragment.showEmojiKeyBoard();
				keyboardFragment.hideSoftKeyboard();
			} else {
				keyboardFragment.hideEmojiKeyBoard();
			}
			break;
		case R.id.post_share_btn:
			showShareDialog();
			break;

		default:
			break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// The post reply is matched by substring and the topic-list reply by exact equality. For a
		// post, code "1" means success and msg carries the new post id, which opens that post's
		// detail screen before this one finishes. Any other code, or a missing code, shows msg or
		// a default failure text.
		if (url.contains("QuanModel_post")) {
			if (jo != null && !jo.isNull("code")) {
				if (jo.optString("code").equals("1")) {
					String quanid = "";
					if (!jo.isNull("msg")) {
						quanid = jo.optString("msg");
					}
					if (!TextUtils.isEmpty(quanid)) {
						QuanDeatilActivity.launch(this,quanid);
					}
					showMess("发帖成功");
					this.finish();
				} else {
					showMess(jo.isNull("msg") ? "发帖失败" : jo.optString("msg"));
				}
			} else {
				showMess(jo != null && !jo.isNull("msg")? jo.optString("msg") : "发帖失败");
			}
		} else if (url.equals("QuanModel_getQuan")) {
			// The raw quanList field is checked for null before its size is read through the
			// getter.
			if(dataModel.mQuanList.quanList != null && dataModel.mQuanList.getQuanList().size() > 0){
				quanList = dataModel.mQuanList.getQuanList();
				initQuanTextView();
			} else {
				showMess("获取话题列表失败");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open emoji panel. Only when the panel is already closed does it ask
		// whether to discard the draft. Returning true in both cases stops the default back
		// handling from finishing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (keyboardFragment.isShow()) {
				keyboardFragment.hideEmojiKeyBoard();
				return true;
			}
			final String message = "确定放弃发布吗？";
			final String hint = "已填写的内容将会丢失";
			final MyCustomDialog confirmDialog = new MyCustomDialog(QuanPostActivity.this);
			confirmDialog.initDialog(message, hint, "确定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					finish();
				}
			}, "取消", new OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
				}
			});
			confirmDialog.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// filePath is the path set when the camera was launched, and it is added
		// to imageUploadList without a duplicate check.
		if (requestCode == Global.MYTIBOO_CAMERA_CODE && resultCode == RESULT_OK) {
			// If storage became unmounted while the camera ran, the photo is not attached.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				try {
					imageUploadList.add(filePath);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// This larger sample size keeps the preview bitmap far smaller than the photo;
					// imageCompression() makes the upload copy separately at post time.
					options.inSampleSize = 6;
					Bitmap bitmap2 = BitmapFactory.decodeFile(filePath, options);
					photoAdd( bitmap2, filePath);
					if (imageUploadList.size() > 0) {
						post_form_imagelay.setVisibility(View.VISIBLE);
					}else{
						post_form_imagelay.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showMess("您还没安装sd卡，请检查你的手机是否有sd卡！");
			}
		} else if (requestCode == Global.MYTIBOO_LOCATION_CODE && resultCode == RESULT_OK) {
			// A pick that returns no data changes nothing.
			if (data == null) {
				return;
			}
			@SuppressWarnings("unchecked")
			ArrayList<String> tDataList = (ArrayList<String>) data.getExtras().getSerializable("dataList");
			if (tDataList != null) {
				BitmapFactory.Options opts=new BitmapFactory.Options();
				opts.inSampleSize = 5;
				// Paths that are already attached are skipped, so the same image is neither listed
				// nor previewed twice.
				for (String path : tDataList) {
					boolean isHave=false;
					for (String old : imageUploadList) {
						if (old.equals(path)) {
							isHave=true;
							break;
						}
					}
					//以上是为了图片上传分辨重复
					if(!isHave){
						imageUploadList.add(path);
						Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
						photoAdd( bitmap, path);
					}
				}
				if (imageUploadList.size() > 0) {
					post_form_imagelay.setVisibility(View.VISIBLE);
				}else{
					post_form_imagelay.setVisibility(View.GONE);
				}
			}
		}
	}
	// Builds one preview tile per image. Its delete button captures this path and tile, removes
	// both, and hides the strip's container once no images remain. The bitmap is null when
	// decoding failed, which leaves an empty tile that can still be deleted.
	private void photoAdd(Bitmap bitmap,final String filePath){
		final FrameLayout fl = new FrameLayout(mContext);
		fl.setPadding(0, 0, 5, 0);
		fl.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		View view = View.inflate(getApplicationContext(),R.layout.image_item, null);
		final ImageView iv = (ImageView) view.findViewById(R.id.image_item_iv);
		iv.setImageBitmap(bitmap);
		ImageButton imageButton = (ImageButton) view.findViewById(R.id.image_item_ib);
		imageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove(Object) drops only the first path that is equal.
				imageUploadList.remove(filePath);
				preview_area_ll.removeView(fl);
				if (imageUploadList.size() > 0) {
					post_form_imagelay.setVisibility(View.VISIBLE);
				}else{
					post_form_imagelay.setVisibility(View.GONE);
				}
			}
		});
		fl.addView(view);
		preview_area_ll.addView(fl);
	}

	// Decodes at a quarter of each side, writes a JPEG at quality 75 to a new temp file in the
	// cache directory, and frees the bitmap. A path that cannot be decoded leaves bm null, so
	// compress throws and post() skips that image.
	private File imageCompression(String filePath) throws Exception {
		// The compressed copy goes to a new file in the app's cache, so no source is overwritten.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 4;
		Bitmap bm = BitmapFactory.decodeFile(filePath, opts);
		File temp_file = File.createTempFile("quan", ".jpg", getCacheDir());
		FileOutputStream fps = new FileOutputStream(temp_file);
		// 将图片按JPEG格式压缩到fps中，压缩质量为75
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 75, fps);
		} finally {
			fps.close();
		}
		if (!bm.isRecycled()) {
			bm.recycle();
		}
		return temp_file;
	}

	// outHeight and outWidth must already be filled in, as a bounds-only decode does. Example: an
	// image 1200 high and 900 wide with a 300 by 300 target gives ratios 4 and 3, so 3 is
	// returned; an image no larger than the target returns 1.
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	// Returns Base64 text of a PNG made from decodeFile()'s small bitmap. It returns null for a
	// null or empty path and for any failure, including a bitmap that could not be decoded.
	private String getEncodeData(String filePath) {
		String encodedimage1 = null;
		if (filePath != null && filePath.length() > 0) {
			try {
				Bitmap bm = decodeFile(new File(filePath));
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.PNG, 50, baos);
				encodedimage1 = Base64.encodeToString(baos.toByteArray(),Base64.DEFAULT);
			} catch (Exception e) {
			}
		}
		return encodedimage1;
	}

	private Bitmap decodeFile(File f) {
		Bitmap b = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the size, which is why the file is opened a second time
			// for the real decode.
			o.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			int scale = 1;
			// Picks a power of two that brings the longer side near 100 pixels. For 1600, 100/1600
			// is 0.0625, whose log base 0.5 is 4, so the scale is 16 and the side becomes 100. For
			// 300, the log is about 1.58, which rounds to 2, so the scale is 4 and the side ends
			// near 75.
			if (o.outHeight > 100 || o.outWidth > 100) {
				scale = (int) Math.pow(2, (int) Math.round(Math.log(100/ (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			FileInputStream fis1 = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis1, null, o2);
			fis1.close();
		} catch (Exception e) {
			// After a failure the method returns whatever b holds, which is null if the second
			// decode was not reached.
			Log.v("Exception in decodeFile() ", e.toString() + "");
		}
		return b;
	}
	
	private void showShareDialog(){
		// Any earlier dialog stored in the field is dismissed before the new one is kept there.
		if (this.mShareDialog != null) {
			 this.mShareDialog.dismiss();
			 this.mShareDialog = null;
		 }
		mShareDialog = new Dialog(this, R.style.dialog);
		mShareDialog.setCanceledOnTouchOutside(true); // dismiss when touching outside
		
		LinearLayout linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(QuanPostActivity.this);
		
		//shareArr[]数组中0为未绑定,1为选中,2为未选中;
		shareArr[0] = 1;
		shareArr[1] = 2;
		shareArr[2] = 0;
		for(int i=0; i<shareArr.length;i++) {
			View view=inflater.inflate(R.layout.item_list_postquanshare, null);
			final ImageView quanpostshare_check=(ImageView) view.findViewById(R.id.quanpostshare_check);
			TextView quanpostshare_title=(TextView) view.findViewById(R.id.quanpostshare_title);
			if (i==0) {
				quanpostshare_title.setText("分享到新浪");
			}else if (i==1) {
				quanpostshare_title.setText("分享到QQ空间");
			}else{
				quanpostshare_title.setText("分享到微信朋友圈");
			}
			//是否被选中
			if (shareArr[i]==0) {
				// Unbound rows get a strike-through and keep the layout's default check image.
				quanpostshare_title.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}else if (shareArr[i]==1) {
				quanpostshare_title.getPaint().setFlags(0);
				quanpostshare_check.setImageResource(R.drawable.check_box_press);
			}else{
				quanpostshare_title.getPaint().setFlags(0);
				quanpostshare_check.setImageResource(R.drawable.check_box_normal);
			}
			final int pos=i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//点击切换选中状态
					if (shareArr[pos]==0) {
						showMess("请到电脑端进行账号绑定");
					}else if (shareArr[pos]==1) {
						quanpostshare_check.setImageResource(R.drawable.check_box_normal);
						shareArr[pos]=2;
					}else {
						quanpostshare_check.setImageResource(R.drawable.check_box_press);
						shareArr[pos]=1;
					}	
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			linear.addView(view, lp);
			
			// A one-pixel divider follows each row, including the last one.
			View divider = new View(this);
			divider.setBackgroundColor(getResources().getColor(R.color.view_divider));
			LinearLayout.LayoutParams divider_lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 1);
			linear.addView(divider, divider_lp);
		}
		mShareDialog.setContentView(linear);
		// The dialog is shown only while the activity is not finishing.
		if (!isFinishing() && mShareDialog != null) {
			mShareDialog.show();
		}
	}
}
