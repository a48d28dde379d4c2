/*
 * Drives the post-writing screen under Robolectric against the server, with image files written by
 * png() and served as one album by a fake provider that album() registers at the MediaStore
 * authority. Each test logs in, opens QuanPostActivity (with or without a QuanForum extra), fills
 * text, emoji and pictures, submits, and reads the server's copy back through QuanTest.info. The
 * album picker and camera are never really run: the intents the screen starts are captured and
 * their results handed back with receiveResult, so each button must be clicked before its result
 * is delivered. The three tests cover a full post that then heads its circle, a camera shot that
 * outlives recreation of the screen, and the topic choice a post needs when no circle was passed
 * in.
 */
package cn.melvabex.quan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import cn.melvabex.AppTestRunner;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.QuanActivity;
import cn.melvabex.app.QuanDeatilActivity;
import cn.melvabex.app.QuanPostActivity;
import cn.melvabex.app.album.ChooseImageActivity;
import cn.melvabex.app.fragment.QuanListFragment;
import cn.melvabex.app.protocol.QuanForum;
import cn.melvabex.app.protocol.QuanItem;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Writing a post with emoji, album and camera pictures and the share box. */
@RunWith(AppTestRunner.class)
public class QuanPostTest {
	/**
	 * Bytes that png() writes into every fake photo; writeAPost compares the album file with them
	 * at the end to show it was left unchanged.
	 */
	private static final byte[] PNG = Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

	/**
	 * Creates missing parent folders first, because the DCIM folder and the camera's output folder
	 * need not exist in the test file system; an existing file is overwritten, and f is returned
	 * so the call can wrap a new File.
	 */
	static File png(File f) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(PNG);
		}
		return f;
	}

	/** The phone's photo store, which Robolectric lacks: one album with the given photos. */
	static void album(final File... photos) {
		// query ignores selection, arguments and order and returns one row per photo in the order
		// given; with no photos it returns an empty cursor, so the screen still gets a result.
		ContentProvider media = new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] columns, String sel, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(columns);
				for (int i = 0; i < photos.length; i++) {
					// The five values fill the requested columns by position, so the query must
					// ask for exactly five columns or addRow throws; ids are the index plus one,
					// so photos a and b get ids 1 and 2.
					c.addRow(new Object[] { i + 1, photos[i].getAbsolutePath(), photos[i].getName(), "7", "Camera" });
				}
				return c;
			}

			@Override
			public Bundle call(String method, String path, Bundle extras) { // a scanned file keeps its file Uri
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				return out;
			}

			@Override public boolean onCreate() { return true; }
			@Override public String getType(Uri uri) { return null; }
			@Override public Uri insert(Uri uri, ContentValues values) { return null; }
			@Override public int delete(Uri uri, String sel, String[] args) { return 0; }
			@Override public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		// attachInfo binds the provider to the authority before registration, and
		// registerProviderInternal makes resolver calls for MediaStore.AUTHORITY reach this object
		// instead of a real provider.
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}

	@Test
	public void writeAPost() throws Exception {
		// the phone: storage mounted, two photos in the album, one of them in DCIM's top folder
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// One photo in the app cache and one in the public DCIM folder, so the album mixes two
		// locations.
		File a = png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png"));
		File b = png(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "b.png"));
		album(a, b);
		TestUtil.login("demo", "demo123");
		QuanForum pets = new QuanForum();
		pets.set_id("3");
		pets.setName("萌宠");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuanPostActivity.class).putExtra("QuanForum", pets);
		// setup() runs the activity through create, start and resume, so its views and loads are
		// live.
		QuanPostActivity post = Robolectric.buildActivity(QuanPostActivity.class, intent).setup().get();
		ViewGroup tags = (ViewGroup) post.findViewById(R.id.flowLay);
		// The tag row fills asynchronously; waiting for its four children keeps the clicks below
		// from acting on a half-loaded screen.
		TestUtil.waitFor(() -> tags.getChildCount() == 4);

		// Submitting with no content must stop at the toast and start nothing.
		post.findViewById(R.id.right_search_btn).performClick();
		assertEquals("请填写内容", TestUtil.toast());

		// text with an emoji
		post.findViewById(R.id.post_expression_btn).performClick();
		// Gives the emoji keyboard fragment time to attach before its grid is searched for.
		TestUtil.settle(100);
		GridView emojis = QuanTest.first(post.findViewById(R.id.emoji_keyboard_fragment), GridView.class);
		// The first emoji cell is clicked; the content check near the end shows it inserts the
		// text "[微笑]".
		emojis.performItemClick(emojis.getChildAt(0), 0, 0);
		EditText text = (EditText) post.findViewById(R.id.form_content_et);
		String words = " 新宠物";
		text.append(words);

		// two photos from the album
		post.findViewById(R.id.location_img_btn).performClick();
		// The picker's intent is both the intent ChooseImageActivity is built from and the request
		// passed to receiveResult, so the post screen sees a reply to its own request.
		Intent pick = shadowOf(post).getNextStartedActivity();
		ChooseImageActivity choose = Robolectric.buildActivity(ChooseImageActivity.class, pick).setup().get();
		GridView grid = (GridView) choose.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		// Fresh cells for positions 0 and 1 are built from the adapter and clicked, selecting both
		// album photos.
		grid.getAdapter().getView(0, null, grid).performClick();
		grid.getAdapter().getView(1, null, grid).performClick();
		choose.findViewById(R.id.chooseimagebtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		// Hands the picker's own result intent to the post screen, as if returning from it.
		shadowOf(post).receiveResult(pick, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		// and one from the camera
		post.findViewById(R.id.camera_img_btn).performClick();
		Intent shot = shadowOf(post).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", shot.getAction());
		// No camera runs, so the image is written where the screen asked the camera to save it;
		// the null result data then relies on the screen remembering that path.
		png(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(post).receiveResult(shot, Activity.RESULT_OK, null);
		// Three previews: the two album picks plus the camera shot.
		assertEquals(3, ((ViewGroup) post.findViewById(R.id.preview_area_ll)).getChildCount());

		// the share box: an unbound account can't be chosen
		post.findViewById(R.id.post_share_btn).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		ViewGroup rows = (ViewGroup) share.findViewById(android.R.id.content);
		((ViewGroup) rows.getChildAt(0)).getChildAt(4).performClick();
		assertEquals("请到电脑端进行账号绑定", TestUtil.toast());
		share.dismiss();

		post.findViewById(R.id.right_search_btn).performClick();
		// Submitting is asynchronous; peeking waits without consuming the intent that the next
		// line takes.
		TestUtil.waitFor(() -> shadowOf(post).peekNextStartedActivity() != null);
		Intent shown = shadowOf(post).getNextStartedActivity();
		assertEquals(QuanDeatilActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals("发帖成功", TestUtil.toast());
		assertTrue(post.isFinishing());
		String id = shown.getStringExtra("quanid");
		JSONObject p = QuanTest.info(id);
		assertEquals("[微笑]" + words, p.getString("content"));
		assertEquals("3", p.getString("qid"));
		// The server joins picture URLs with "_-_", so three uploads split into three parts.
		assertEquals(3, p.getString("pictureurls").split("_-_").length);
		// the album's photos are posted as they are picked, not overwritten
		assertArrayEquals(PNG, Files.readAllBytes(b.toPath()));

		// it heads its circle
		QuanActivity circle = Robolectric.buildActivity(QuanActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), QuanActivity.class).putExtra("QuanForum", pets)).setup().get();
		// The circle's newest list is the fragment whose params have ac "type_new".
		QuanListFragment news = QuanTest.fragment(circle, "type_new");
		List<QuanItem> items = news.listModel.mQuanList.getList();
		TestUtil.waitFor(() -> items.size() > 0);
		assertEquals(id, items.get(0).get_id());
		// Row 1 is the row read for the new post; with its pictures, the second image slot shows
		// and the third stays gone.
		View row = TestUtil.row(news.listView, 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.image2).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.image3).getVisibility());
	}

	@Test
	public void cameraShotSurvivesTheScreenBeingRecreated() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Called with no photos, the provider answers media queries with an empty cursor.
		album();
		TestUtil.login("demo", "demo123");
		QuanForum pets = new QuanForum();
		pets.set_id("3");
		pets.setName("萌宠");
		ActivityController<QuanPostActivity> c = Robolectric.buildActivity(QuanPostActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), QuanPostActivity.class).putExtra("QuanForum", pets)).setup();
		c.get().findViewById(R.id.camera_img_btn).performClick();
		Intent shot = shadowOf(c.get()).getNextStartedActivity();
		// The file is written before recreation so it already exists when the result reaches the
		// new instance.
		png(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// the system drops the screen while the camera is in front and builds it again
		c.recreate();
		QuanPostActivity post = c.get();
		// shot was captured from the old instance and still serves as the request the result
		// answers.
		shadowOf(post).receiveResult(shot, Activity.RESULT_OK, null);
		ViewGroup tags = (ViewGroup) post.findViewById(R.id.flowLay);
		TestUtil.waitFor(() -> tags.getChildCount() == 4);
		((EditText) post.findViewById(R.id.form_content_et)).setText("camera");
		post.findViewById(R.id.right_search_btn).performClick();
		TestUtil.waitFor(() -> shadowOf(post).peekNextStartedActivity() != null);
		JSONObject p = QuanTest.info(shadowOf(post).getNextStartedActivity().getStringExtra("quanid"));
		assertEquals(1, p.getString("pictureurls").split("_-_").length);
		// "".split("_-_") also has length 1, so this length check is what proves a URL was stored.
		assertTrue(p.getString("pictureurls").length() > 0);
	}

	@Test
	public void postFromTheTabNeedsACircle() throws Exception {
		TestUtil.login("alice", "alice123");
		// Started with no QuanForum extra, so the post has no circle yet.
		QuanPostActivity post2 = TestUtil.start(QuanPostActivity.class);
		ViewGroup tags = (ViewGroup) post2.findViewById(R.id.flowLay);
		TestUtil.waitFor(() -> tags.getChildCount() == 4);
		String words = "no circle yet";
		((EditText) post2.findViewById(R.id.form_content_et)).setText(words);
		post2.findViewById(R.id.right_search_btn).performClick();
		assertEquals("请选择话题", TestUtil.toast());
		// Picking the second tag sets the circle, which the server stores as qid "2".
		tags.getChildAt(1).performClick();
		post2.findViewById(R.id.right_search_btn).performClick();
		TestUtil.waitFor(() -> shadowOf(post2).peekNextStartedActivity() != null);
		String id = shadowOf(post2).getNextStartedActivity().getStringExtra("quanid");
		JSONObject p = QuanTest.info(id);
		assertEquals(words, p.getString("content"));
		assertEquals("2", p.getString("qid"));
		// No pictures are stored as an empty string.
		assertEquals("", p.getString("pictureurls"));
	}
}
