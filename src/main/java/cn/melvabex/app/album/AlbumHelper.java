package cn.melvabex.app.album;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's photos from MediaStore and groups them by album (bucket), newest first.
 */
public class AlbumHelper {

	private final Context mContext;

	public AlbumHelper(Context context) {
		mContext = context;
	}

	/**
	 * The albums with their photos, read afresh on each call (the only caller asks for a refresh).
	 * Empty when the photos can't be read (e.g. no storage permission).
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		// Insertion order keeps the albums in the order of their newest photo, so the newest album
		// comes first.
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor c = null;
		try {
			// The columns are read below by index 0 to 4, so this order must match the columns
			// array.
			c = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null,
					null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (c != null && c.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = String.valueOf(c.getLong(0));
				item.imagePath = c.getString(1);
				item.imageName = c.getString(2);
				// Rows without a file path are left out.
				if (item.imagePath == null) {
					continue;
				}
				// A null bucket id becomes "null", so all such photos fall into one album.
				String key = String.valueOf(c.getString(3));
				ImageBucket bucket = buckets.get(key);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = c.getString(4);
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(key, bucket);
				}
				bucket.imageList.add(item);
				bucket.count = bucket.imageList.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}
}
