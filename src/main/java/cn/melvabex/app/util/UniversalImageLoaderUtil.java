package cn.melvabex.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import cn.melvabex.R;

/**
 * The app's wrapper around Universal Image Loader. The loader is set up once, on the first
 * display, with the context given to initImageLoader (or the view's own before that). A null or
 * empty url shows the placeholder.
 */
public class UniversalImageLoaderUtil {

	/**
	 * Used only if set before the first display, because the loader is set up just once.
	 */
	private static Context sContext;

	/** Avatars, small list thumbnails, and post and grid images sized by the caller. */
	private static final DisplayImageOptions AVATAR = options(R.drawable.nopic, ImageScaleType.EXACTLY);
	/** Ad banners and waterfall covers whose height follows the picture. */
	private static final DisplayImageOptions BANNER = options(R.drawable.hot_bbs_default, ImageScaleType.IN_SAMPLE_INT);
	/** The full picture for the zoom viewer. */
	private static final DisplayImageOptions FULL = options(R.drawable.no_photo, ImageScaleType.NONE_SAFE);

	public static void initImageLoader(Context context) {
		// Calling this after the first display leaves the running loader as it is.
		sContext = context.getApplicationContext();
	}

	public static void showUserSImg(String url, ImageView iv) {
		show(url, iv, AVATAR);
	}

	public static void showUserSImg2(String url, ImageView iv) {
		show(url, iv, BANNER);
	}

	public static void showUserSImg3(String url, ImageView iv) {
		// Same options as showUserSImg.
		show(url, iv, AVATAR);
	}

	public static void showUserCImg(String url, ImageView iv) {
		show(url, iv, FULL);
	}

	private static void show(String url, ImageView iv, DisplayImageOptions o) {
		if (iv == null) {
			return;
		}
		ensureInit(iv.getContext());
		// A null url becomes "", which the loader treats as an empty URI and answers with the
		// placeholder.
		ImageLoader.getInstance().displayImage(url == null ? "" : url.trim(), iv, o);
	}

	/** Sets the loader up once; also used by the picture pager (UrlPagerAdapter). */
	public static synchronized void ensureInit(Context viewContext) {
		ImageLoader loader = ImageLoader.getInstance();
		if (loader.isInited()) {
			return;
		}
		// getApplicationContext can return null, for example in layout previews, so the view's own
		// context is the last fallback.
		Context c = sContext != null ? sContext : viewContext.getApplicationContext();
		if (c == null) {
			c = viewContext;
		}
		// LIFO loads the newest requests first, so rows on screen after a fast fling come before
		// rows already scrolled past. Memory takes 15% of the app heap, and the disk cache is 50
		// MB.
		loader.init(new ImageLoaderConfiguration.Builder(c)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSizePercentage(15)
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build());
	}

	private static DisplayImageOptions options(int placeholder, ImageScaleType scale) {
		// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha. EXIF orientation is
		// applied when decoding.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(scale)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
