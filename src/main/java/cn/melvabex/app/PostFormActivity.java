/*
 * Composes a forum post. The tid extra decides whether this is a reply, and the album button
 * collects image paths through ChooseImageActivity. submit checks the text and starts an upload
 * chain in which uploadNext sends one compressed image at a time. Each successful upload response
 * stores its aid and calls uploadNext again. Once no images remain, the post or reply is sent with
 * the ids joined by commas. OnMessageResponse routes answers by URL fragment and closes the screen
 * only after a successful post or reply.
 */
package cn.melvabex.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.melvabex.R;
import cn.melvabex.app.album.ChooseImageActivity;
import cn.melvabex.app.base.BaseActivity2;
import cn.melvabex.app.model.PostFormModel;
import cn.melvabex.app.util.GetDisplaySize;

import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.lannoria.umeng.UmengUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forum post form: a new thread in board fid, or a reply to thread tid (optionally to post pid).
 * Picked images are uploaded one by one first; their attachment ids go with the post as
 * flashatt.
 */
public class PostFormActivity extends BaseActivity2 implements BusinessResponse, OnClickListener {

	/**
	 * fid is set only by the new-thread launcher, and tid, pid and title only by the reply
	 * launcher, so the unused ones stay null.
	 */
	private String fid, tid, pid, title;
	/** A reply needs no subject. */
	private boolean isReply;

	private EditText form_title_et, form_content_et;
	private LinearLayout preview_area_ll, post_form_imagelay;
	private Animation shake;
	private PostFormModel dataModel;

	private ArrayList<String> imageUploadList = new ArrayList<String>();

	/** Attachment ids returned for the images of the current submit, in upload order. */
	private ArrayList<String> aids = new ArrayList<String>();
	/**
	 * Index into imageUploadList of the image now uploading. It is reset to 0 on each submit and
	 * advanced on success or when an image is skipped.
	 */
	private int uploadPos;
	/**
	 * Captured in submit, so the values sent after the last upload are the ones that were checked,
	 * even if the fields change during the uploads.
	 */
	private String subject, content;

	/** New thread in board fid. */
	public static void luanch(Context ctx, String fid) {
		Intent intent = new Intent(ctx, PostFormActivity.class);
		intent.putExtra("fid", fid);
		ctx.startActivity(intent);
	}

	/** Reply to thread tid; pid may be empty (a reply to the thread itself). */
	public static void luanch(Context ctx, String title, String tid, String pid) {
		Intent intent = new Intent(ctx, PostFormActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("tid", tid);
		intent.putExtra("pid", pid);
		ctx.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		fid = intent.getStringExtra("fid");
		tid = intent.getStringExtra("tid");
		pid = intent.getStringExtra("pid");
		title = intent.getStringExtra("title");
		// An empty or missing tid means a new thread in board fid.
		isReply = !TextUtils.isEmpty(tid);
		if (!Global.checkLogin(this)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_post_form);
		setTitleText(isReply ? "回复" : getResources().getString(R.string.title_activity_post_form));
		setFinishBtn();
		setRightBtn2(R.drawable.normarl_btn_selector_bg, "发布", new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
				UmengUtils.onEvent(mContext, isReply ? "info_reply_post" : "info_post_post");
			}
		});

		form_title_et = (EditText) findViewById(R.id.form_title_et);
		form_content_et = (EditText) findViewById(R.id.form_content_et);
		if (isReply) {
			form_title_et.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(title)) {
				form_content_et.setHint("回复:" + title);
			}
		}
		post_form_imagelay = (LinearLayout) findViewById(R.id.post_form_imagelay);
		preview_area_ll = (LinearLayout) findViewById(R.id.preview_area_ll);
		findViewById(R.id.location_img_btn).setOnClickListener(this);

		dataModel = new PostFormModel(this);
		dataModel.addResponseListener(this);
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
	}

	private void submit() {
		subject = form_title_et.getText().toString().trim();
		// Content keeps its spaces and line breaks; only the emptiness test below trims it,
		// whereas the subject is stored trimmed.
		content = form_content_et.getText().toString();
		if (!isReply && TextUtils.isEmpty(subject)) {
			form_title_et.requestFocus();
			form_title_et.startAnimation(shake);
			showMess("请填写标题");
			return;
		}
		if (TextUtils.isEmpty(content.trim())) {
			form_content_et.requestFocus();
			form_content_et.startAnimation(shake);
			showMess("请填写内容");
			return;
		}
		// Every submit restarts the chain, so ids from an earlier, interrupted submit are dropped
		// and every queued image is uploaded again.
		aids.clear();
		uploadPos = 0;
		uploadNext();
	}

	/** Uploads the next picked image, or sends the form once all are uploaded. */
	private void uploadNext() {
		// A loop, so an unreadable image is skipped and the next one is tried at once; a started
		// upload returns and waits for its response. With no images, or with all of them skipped,
		// the loop falls through and the form is sent with an empty picids.
		while (uploadPos < imageUploadList.size()) {
			try {
				File file = imageCompression(imageUploadList.get(uploadPos), uploadPos);
				dataModel.doImagePost(file.getName(), file);
				return;
			} catch (Exception e) {
				// An image that cannot be read is left out, as in QuanPostActivity.
				e.printStackTrace();
				uploadPos++;
			}
		}
		// For aids "11" and "12", picids is "11,12".
		String picids = TextUtils.join(",", aids);
		if (isReply) {
			dataModel.reply(tid, pid, content, picids);
		} else {
			dataModel.post(fid, subject, content, picids);
		}
	}

	/** The album button: pictures are picked in ChooseImageActivity. */
	@Override
	public void onClick(View v) {
		startActivityForResult(new Intent(mContext, ChooseImageActivity.class), Global.MYTIBOO_LOCATION_CODE);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		boolean ok = jo != null && jo.optString("code").equals("1");
		// The three request kinds are told apart by fragments of their URL, and a URL matching
		// none of them is ignored.
		if (url.contains("&doImagePost=")) {
			String aid = jo == null ? "" : jo.optString("aid");
			// An upload counts only with code "1" and a non-empty aid. Otherwise the chain stops
			// here and nothing is posted until the button is pressed again, which restarts from
			// the first image.
			if (ok && !TextUtils.isEmpty(aid)) {
				aids.add(aid);
				uploadPos++;
				uploadNext();
			} else {
				showMess(jo, "图片上传失败");
			}
		} else if (url.contains("&PostFormModel_post")) {
			if (ok) {
				showMess(jo, "发帖成功");
				finish();
			} else {
				showMess(jo, "发帖失败");
			}
		} else if (url.contains("&PostFormModel_reply")) {
			if (ok) {
				showMess(jo, "回复成功");
				finish();
			} else {
				showMess(jo, "回复失败");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed pick that carries extras is read; a cancelled picker changes nothing.
		if (resultCode == RESULT_OK && requestCode == Global.MYTIBOO_LOCATION_CODE && data != null && data.getExtras() != null) {
			@SuppressWarnings("unchecked")
			ArrayList<String> picked = (ArrayList<String>) data.getExtras().getSerializable("dataList");
			if (picked != null) {
				for (String path : picked) {
					// A path already queued is neither previewed nor uploaded twice.
					if (!imageUploadList.contains(path)) {
						addImage(path);
					}
				}
			}
		}
	}

	/** Queues the image and shows a preview decoded near the preview's size (80dp, image_item). */
	private void addImage(final String path) {
		imageUploadList.add(path);
		// 80dp in pixels, so at density 2.0 the preview is decoded for 160 x 160.
		int side = (int) (80 * getResources().getDisplayMetrics().density);
		Bitmap bitmap = decode(path, side, side);
		final FrameLayout fl = new FrameLayout(mContext);
		fl.setPadding(0, 0, 5, 0);
		View view = View.inflate(getApplicationContext(), R.layout.image_item, null);
		((ImageView) view.findViewById(R.id.image_item_iv)).setImageBitmap(bitmap);
		ImageButton delete = (ImageButton) view.findViewById(R.id.image_item_ib);
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes by path, which the duplicate check keeps unique, and hides the preview
				// strip once the last image is gone.
				imageUploadList.remove(path);
				preview_area_ll.removeView(fl);
				post_form_imagelay.setVisibility(imageUploadList.isEmpty() ? View.GONE : View.VISIBLE);
			}
		});
		fl.addView(view);
		preview_area_ll.addView(fl);
		post_form_imagelay.setVisibility(View.VISIBLE);
	}

	/** Decodes path subsampled (QuanPostActivity.calculateInSampleSize) to about reqWidth x reqHeight. */
	private static Bitmap decode(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the bounds into opts, so the sample size is chosen without
		// allocating the full bitmap.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = QuanPostActivity.calculateInSampleSize(opts, reqWidth, reqHeight);
		opts.inJustDecodeBounds = false;
		// decodeFile gives null for a file it cannot decode; imageCompression turns that null into
		// an exception.
		return BitmapFactory.decodeFile(path, opts);
	}

	/** A screen-size JPEG copy (quality 75) in the cache folder, so no picked file is overwritten. */
	private File imageCompression(String path, int index) throws Exception {
		Bitmap bm = decode(path, GetDisplaySize.getDisplayWidth(this), GetDisplaySize.getDisplayzHeight(this));
		if (bm == null) {
			throw new Exception("cannot decode " + path);
		}
		// The file name uses the upload index, so a later submit overwrites the same cache files
		// instead of adding new ones.
		File out = new File(getCacheDir(), "post_image_" + index + ".jpg");
		FileOutputStream fos = new FileOutputStream(out);
		// The stream is closed and the bitmap recycled even if compress throws, and the exception
		// then reaches uploadNext, which skips this image.
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 75, fos);
		} finally {
			fos.close();
			bm.recycle();
		}
		return out;
	}
}
