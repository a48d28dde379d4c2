/*
 * Shows a swipeable full-screen gallery of image URLs with a one-based "current/total" counter.
 * Callers pass either a list or a single string joined by "_-_"; both paths put the list and start
 * position into the intent read by onCreate. Each page is a PhotoView filled by
 * UniversalImageLoaderUtil, and a long press writes the shown image to a PNG in the public
 * Downloads folder and offers it through a share intent.
 */
package cn.melvabex.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvabex.R;
import cn.melvabex.app.base.BaseActivity2;
import cn.melvabex.app.util.UniversalImageLoaderUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoView;

public class ImageViewPagerActivity extends BaseActivity2 {
	private HackyViewPager mViewPager;
	private ArrayList<String> mImages;
	private SamplePagerAdapter mSamplePagerAdapter;
	private TextView pager_pos;
	private int position;

	/**
	 * The extras "Images" and "position" are the keys onCreate reads back; pos is not
	 * range-checked here.
	 */
	public static void launch(Context context, ArrayList<String> images, int pos) {
		Intent intent = new Intent(context, ImageViewPagerActivity.class);
		intent.putExtra("position", pos);
		intent.putStringArrayListExtra("Images", images);
		context.startActivity(intent);
	}

	public static void launch(Context context, String imgUrls, int pos) {
		if (!TextUtils.isEmpty(imgUrls)) {
			// For example "a.jpg_-_b.jpg" yields two URLs; an empty string starts nothing.
			String[] urls = imgUrls.split("_-_");
			if (urls != null && urls.length > 0) {
				ArrayList<String> imgs = new ArrayList<String>();
				for (String url : urls) {
					imgs.add(url);
				}
				launch(context, imgs, pos);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImages = getIntent().getStringArrayListExtra("Images");
		position = getIntent().getIntExtra("position", 0);
		// With a missing or empty list the activity finishes before any layout is set, so the
		// adapter never runs on an empty list.
		if (mImages != null && mImages.size() > 0) {
			setContentView(R.layout.activity_image_view_pager);
			setFinishBtn();
			setTitleText("图片");
			mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
			pager_pos = (TextView) findViewById(R.id.pager_pos);
			mSamplePagerAdapter = new SamplePagerAdapter();
			mViewPager.setAdapter(mSamplePagerAdapter);
			mViewPager.setCurrentItem(position);
			// Numeric addition runs before string concatenation, so position 0 of 3 images shows
			// "1/3".
			pager_pos.setText(position + 1 + "/" + mImages.size());
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				public void onPageSelected(int index) {
					// Keeps the field in step with the shown page so the counter stays correct
					// after swipes.
					position = index;
					pager_pos.setText(position + 1 + "/" + mImages.size());
				}

				public void onPageScrolled(int arg0, float positionOffset, int positionOffsetPixels) {
				}

				public void onPageScrollStateChanged(int arg0) {
				}
			});
		} else {
			this.finish();
		}
	}

	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			final PhotoView photoView;
			photoView = new PhotoView(container.getContext());
			UniversalImageLoaderUtil.showUserCImg(mImages.get(position), photoView);
			photoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					saveImage(photoView);
					// Returning false leaves the long press unconsumed, so other handling of it
					// still runs.
					return false;
				}
			});
			container.addView(photoView, ViewPager.LayoutParams.WRAP_CONTENT, ViewPager.LayoutParams.WRAP_CONTENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are keyed by the view itself, which is why isViewFromObject compares by
			// identity.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	public void saveImage(PhotoView photoView) {
		try {
			Bitmap bitmap = photoView == null ? null : photoView.getDrawingCache();
			// Without a drawing-cache bitmap nothing is saved and no message is shown.
			if (bitmap != null) {
				// createTempFile adds its own characters to the millisecond prefix, so repeated
				// saves get distinct names; PNG is lossless, so the quality value 90 has no
				// effect.
				File tmpFile = File.createTempFile(System.currentTimeMillis() + "", ".png", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
				FileOutputStream out = new FileOutputStream(tmpFile);
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/png");
				share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tmpFile));
				startActivity(share);
				Toast.makeText(this, String.format("保存至: %s", tmpFile.getAbsolutePath()), Toast.LENGTH_SHORT).show();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}
}
