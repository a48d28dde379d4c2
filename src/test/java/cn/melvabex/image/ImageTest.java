/*
 * Tests the picture viewers ImageViewPagerActivity and GalleryUrlActivity and the album chooser
 * ChooseImageActivity. The viewers get three server icon urls. currentPage finds the page in
 * front, and loaded treats only a 64-pixel-wide bitmap as the real picture. Each test waits on
 * both before reading the position label. The chooser test registers the in-memory Photos provider
 * under the MediaStore authority, and photo() fills it. The chooser then groups the rows into
 * albums, tracks picks across leaving and reopening an album, and returns their paths.
 */
package cn.melvabex.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvabex.AppTestRunner;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.GalleryUrlActivity;
import cn.melvabex.app.ImageViewPagerActivity;
import cn.melvabex.app.album.ChooseImageActivity;
import cn.melvabex.web.WebViewTest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The picture viewers and the photo chooser. */
@RunWith(AppTestRunner.class)
public class ImageTest {

	/** Three picture addresses the server serves (64x64 category icons). */
	private static ArrayList<String> serverPictures() throws Exception {
		// Needs at least three "index" entries and takes the first three "img" values in order.
		JSONArray index = new JSONObject(WebViewTest.fetch("http://api.classifieds.example/app2/?ac=f")).getJSONArray("index");
		ArrayList<String> urls = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			urls.add(index.getJSONObject(i).getString("img"));
		}
		return urls;
	}

	/** The pager's page in front. */
	private static ImageView currentPage(ViewPager pager) {
		// The page in front is the child ImageView whose left edge equals the pager's scroll
		// offset. With 480 px pages and scrollX 960, that is the child laid out at left 960, the
		// third page.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			if (v instanceof ImageView && v.getLeft() == pager.getScrollX()) {
				return (ImageView) v;
			}
		}
		throw new AssertionError("no page in front");
	}

	private static boolean loaded(ImageView v) {
		Drawable d = v.getDrawable();
		// Any other drawable, or a bitmap of another width, counts as not yet loaded.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64;
	}

	@Test
	public void viewerPagesThroughPicturesAndSharesOne() throws Exception {
		ArrayList<String> urls = serverPictures();
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		// The urls are joined with "_-_" and position 1 is chosen. The label shows position + 1
		// over the count, so "2/3".
		ImageViewPagerActivity.launch(page, urls.get(0) + "_-_" + urls.get(1) + "_-_" + urls.get(2), 1);
		Intent intent = shadowOf(page).getNextStartedActivity();
		ImageViewPagerActivity a = Robolectric.buildActivity(ImageViewPagerActivity.class, intent).setup().get();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.view_pager);
		TextView pos = (TextView) a.findViewById(R.id.pager_pos);
		assertEquals("2/3", pos.getText().toString());
		TestUtil.waitFor(() -> loaded(currentPage(pager)));
		// false jumps without smooth scrolling, so the new page is in front at once.
		pager.setCurrentItem(2, false);
		TestUtil.waitFor(() -> loaded(currentPage(pager)));
		assertEquals("3/3", pos.getText().toString());

		// a long press saves the picture in Downloads and offers it to share
		new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()).mkdirs();
		long now = SystemClock.uptimeMillis();
		currentPage(pager).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		// No ACTION_UP is sent. Running the looper past the long-press timeout plus 100 ms lets
		// the long press fire.
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared stream's path is the saved file. It must be non-empty and named in full in
		// the toast.
		File saved = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(saved.length() > 0);
		assertEquals("保存至: " + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

		// nothing to show closes it
		assertTrue(Robolectric.buildActivity(ImageViewPagerActivity.class, new Intent()).setup().get().isFinishing());
	}

	@Test
	public void galleryShowsItsUrls() throws Exception {
		ArrayList<String> urls = serverPictures();
		// The urls go in as a string array, and index 1 shows "2/3".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryUrlActivity.class)
				.putExtra("url", urls.toArray(new String[0])).putExtra("index", 1);
		GalleryUrlActivity a = Robolectric.buildActivity(GalleryUrlActivity.class, intent).setup().get();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.viewer);
		TestUtil.waitFor(() -> loaded(currentPage(pager)));
		assertEquals("2/3", ((TextView) a.findViewById(R.id.title_label)).getText().toString());
		pager.setCurrentItem(0, false);
		TestUtil.waitFor(() -> loaded(currentPage(pager)));
		assertEquals("1/3", ((TextView) a.findViewById(R.id.title_label)).getText().toString());

		// An intent with no urls finishes at once and shows the toast checked here.
		GalleryUrlActivity none = Robolectric.buildActivity(GalleryUrlActivity.class, new Intent()).setup().get();
		assertTrue(none.isFinishing());
		assertEquals("图片地址不正确", ShadowToast.getTextOfLatestToast());
	}

	/** The phone's photo store: rows a camera app inserts, read back newest first. */
	public static class Photos extends ContentProvider {
		/**
		 * Newest first: each insert goes to the front, so queries return rows in reverse insert
		 * order.
		 */
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(0, values);
			// The returned uri ends with the row count, so the third insert gives ".../3".
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Selection, arguments and sort are ignored. Every row is returned, with only the
			// requested columns, and a column a row lacks reads as null.
			MatrixCursor c = new MatrixCursor(projection);
			for (ContentValues v : rows) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					row[i] = v.get(projection[i]);
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			// delete and update change nothing and report 0 rows.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	private static void photo(int id, String bucket, String name) {
		// BUCKET_ID comes from bucket.hashCode(), so photos with the same bucket name share an id
		// and fall into one album. The path is /sdcard/DCIM/<bucket>/<name>.
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media._ID, id);
		v.put(MediaStore.Images.Media.DATA, "/sdcard/DCIM/" + bucket + "/" + name);
		v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		v.put(MediaStore.Images.Media.BUCKET_ID, bucket.hashCode());
		v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
	}

	@Test
	public void chooserListsAlbumsAndReturnsThePickedPhotos() {
		// Registering under MediaStore.AUTHORITY routes the resolver's EXTERNAL_CONTENT_URI calls
		// to Photos.
		Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
		photo(1, "Screenshots", "s1.png");
		// Eleven Camera photos, ids 2 to 12, are inserted after the screenshot, so they come back
		// first.
		for (int i = 2; i <= 12; i++) {
			photo(i, "Camera", "c" + i + ".jpg");
		}
		ChooseImageActivity a = Robolectric.buildActivity(ChooseImageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChooseImageActivity.class)).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		// Two albums, Camera first with 11 photos.
		assertEquals(2, grid.getAdapter().getCount());
		View album = grid.getAdapter().getView(0, null, grid);
		assertEquals("Camera", ((TextView) album.findViewById(R.id.title)).getText().toString());
		assertEquals("11", ((TextView) album.findViewById(R.id.number_text)).getText().toString());

		// Opening an album shows the photo layer with its 11 photos.
		grid.performItemClick(album, 0, 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.chooseimagelay).getVisibility());
		assertEquals(11, grid.getAdapter().getCount());
		List<String> picked = new ArrayList<String>();
		// Rows come back newest first, so position i holds c(12 - i): i = 0 is c12 and i = 8 is
		// c4.
		for (int i = 0; i < 9; i++) {
			grid.getAdapter().getView(i, null, grid).performClick();
			picked.add("/sdcard/DCIM/Camera/c" + (12 - i) + ".jpg");
		}
		// Clicking position 0 again unpicks c12, leaving 8 picks.
		grid.getAdapter().getView(0, null, grid).performClick();
		picked.remove(0);
		TextView done = (TextView) a.findViewById(R.id.chooseimagebtn);
		assertEquals("完成(8)", done.getText().toString());

		// back returns to the albums, and the picks are kept when the album is opened again
		a.onBackPressed();
		// Back hides the photo layer and the grid lists the 2 albums again.
		assertEquals(View.GONE, a.findViewById(R.id.chooseimagelay).getVisibility());
		assertEquals(2, grid.getAdapter().getCount());
		// Reopens album 0 by position alone, with no view needed. The count shows the earlier
		// picks were kept.
		grid.performItemClick(null, 0, 0);
		assertEquals("完成(8)", done.getText().toString());
		done.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The result lists the 8 paths in pick order, c11 down to c4.
		assertEquals(picked, shadowOf(a).getResultIntent().getStringArrayListExtra("dataList"));
		assertTrue(a.isFinishing());
	}
}
