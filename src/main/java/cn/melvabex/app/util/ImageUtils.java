package cn.melvabex.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

	public static int getDisplayWidth(Context context) {
		return GetDisplaySize.getDisplayWidth(context);
	}

	/** Decodes an image file; null if it is missing, not an image or too big for memory. */
	public static Bitmap decodeFile(String path) {
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Scales src to targetWidth; height is kept in proportion, or set to height when above 0.
	 * A null src or a width below 1 gives src back.
	 */
	public static Bitmap resizeBitmapByWidth(Bitmap src, int targetWidth, int height) {
		if (src == null || targetWidth < 1 || src.getWidth() < 1) {
			return src;
		}
		// 400x300 scaled to width 200 gives 300*200/400 = 150. The max keeps a very wide image
		// from getting height 0.
		int h = height > 0 ? height : Math.max(1, src.getHeight() * targetWidth / src.getWidth());
		return Bitmap.createScaledBitmap(src, targetWidth, h, true);
	}
}
