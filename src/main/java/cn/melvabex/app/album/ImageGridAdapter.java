/*
 * Shows one album's photos in item_image_grid cells and keeps the selection in two places: the
 * isSelected flag on each ImageItem, and the public map from image id to path. A tap flips the
 * flag, adds or removes the map entry, redraws the check mark and reports the new map size to the
 * TextCallback.
 */
package cn.melvabex.app.album;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.melvabex.R;
import cn.melvabex.app.util.UniversalImageLoaderUtil;

/**
 * Photos of one album. A tap on a photo selects or deselects it; map holds the selected file
 * paths by image id, in the order picked.
 */
public class ImageGridAdapter extends BaseAdapter {

	public static interface TextCallback {
		public void onListen(int count);
	}

	/**
	 * Keyed by image id, so a photo cannot be selected twice. LinkedHashMap keeps the order of
	 * first selection, and deselecting then reselecting a photo moves it to the end.
	 */
	public Map<String, String> map = new LinkedHashMap<String, String>();

	private final Activity mAct;
	private final List<ImageItem> mList;
	private TextCallback mTextCallback;

	public ImageGridAdapter(Activity act, List<ImageItem> list) {
		mAct = act;
		mList = list;
		// Photos still marked from an earlier visit to this album count as picked again.
		for (int i = 0; list != null && i < list.size(); i++) {
			if (list.get(i).isSelected) {
				map.put(list.get(i).imageId, list.get(i).imagePath);
			}
		}
	}

	public void setTextCallback(TextCallback callback) {
		mTextCallback = callback;
		// Reports the current count at once, so a label is right even before the first tap; the
		// callback must not be null.
		callback.onListen(map.size());
	}

	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(mAct).inflate(R.layout.item_image_grid, parent, false);
		}
		final ImageItem item = mList.get(position);
		final ImageView check = (ImageView) convertView.findViewById(R.id.check_iv);
		UniversalImageLoaderUtil.showUserSImg3("file://" + item.imagePath,
				(ImageView) convertView.findViewById(R.id.image_item_iv));
		showCheck(check, item.isSelected);
		// A new listener is set on every bind because a recycled cell shows a different item; the
		// captured item and check view belong to this position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.isSelected = !item.isSelected;
				if (item.isSelected) {
					map.put(item.imageId, item.imagePath);
				} else {
					map.remove(item.imageId);
				}
				showCheck(check, item.isSelected);
				if (mTextCallback != null) {
					mTextCallback.onListen(map.size());
				}
			}
		});
		return convertView;
	}

	private void showCheck(ImageView check, boolean selected) {
		check.setImageResource(selected ? R.drawable.check_box_press : R.drawable.check_box_normal);
	}
}
