/*
 * Shows a list of ImageBucket in the album grid, inflating item_image_bucket rows or reusing
 * convertView when one is given. The list is held by reference, so changes to it appear after the
 * adapter is notified.
 */
package cn.melvabex.app.album;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.melvabex.R;
import cn.melvabex.app.util.UniversalImageLoaderUtil;

/**
 * Album grid: cover (the newest photo), name and photo count.
 */
public class ImageBucketAdapter extends BaseAdapter {

	private final Activity mAct;
	private final List<ImageBucket> mList;

	public ImageBucketAdapter(Activity act, List<ImageBucket> list) {
		mAct = act;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty grid; getItem and getView assume a non-null list but are
		// not reached while the count is 0.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mAct).inflate(R.layout.item_image_bucket, parent, false);
		}
		ImageBucket bucket = mList.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(bucket.bucketName);
		((TextView) convertView.findViewById(R.id.number_text)).setText(String.valueOf(bucket.count));
		// The first photo is the cover, its path turned into a file URI. An album without photos
		// passes null instead.
		String cover = bucket.imageList != null && bucket.imageList.size() > 0 ? "file://" + bucket.imageList.get(0).imagePath : null;
		UniversalImageLoaderUtil.showUserSImg3(cover, (ImageView) convertView.findViewById(R.id.icon));
		return convertView;
	}
}
