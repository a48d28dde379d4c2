package cn.melvabex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.melvabex.R;
import cn.melvabex.app.base.BaseActivity2;
import cn.melvabex.app.fragment.QuanDetailFragment;

import com.lannoria.app.emoji.KJEmojiFragment;
import com.lannoria.sns.ShareUtils;
import com.lannoria.umeng.UmengUtils;

/**
 * One quan post: QuanDetailFragment (post, likes and replies) with the reply bar under it; the
 * title bar carries collect and share.
 */
public class QuanDeatilActivity extends BaseActivity2 {
	/** Read by QuanDetailFragment.onCreate, so it is set before the fragments are created. */
	public String quanid;
	/**
	 * After a restore this is replaced by the restored instance, so the send listener is set on
	 * the fragment that is actually shown.
	 */
	public KJEmojiFragment emojiFragment = new KJEmojiFragment();
	public Button collectBtn;
	private QuanDetailFragment detailFragment;
	private ShareUtils mShareUtils;
	private String shareTitle, shareContent, shareTargetUrl, shareImageUrl;

	public static void launch(Context ctx, String quanid) {
		Intent intent = new Intent(ctx, QuanDeatilActivity.class);
		intent.putExtra("quanid", quanid);
		ctx.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Fragments restored from a saved state are created inside super.onCreate, so the id is
		// read first.
		quanid = getIntent().getStringExtra("quanid");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quan_detail);
		setTitleText(getResources().getString(R.string.tab_quan) + "详情");
		setFinishBtn();
		mShareUtils = new ShareUtils(this);
		setRightBtn(R.drawable.shoucanga, "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detailFragment.changeCollect();
				UmengUtils.onEvent(mContext, "quan_detail_collect");
			}
		}, R.drawable.share_btn_selector, "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
				UmengUtils.onEvent(mContext, "quan_detail_share");
			}
		});
		// Expected to be the button created by setRightBtn above.
		collectBtn = (Button) findViewById(R.id.right_post_btn);

		FragmentManager fm = getSupportFragmentManager();
		// After a restore the fragment manager already holds both fragments. Replacing them again
		// would create new instances with no saved state.
		Fragment f = fm.findFragmentById(R.id.id_content);
		if (f instanceof QuanDetailFragment) {
			detailFragment = (QuanDetailFragment) f;
			Fragment e = fm.findFragmentById(R.id.emoji_keyboard);
			if (e instanceof KJEmojiFragment) {
				emojiFragment = (KJEmojiFragment) e;
			}
		} else {
			detailFragment = new QuanDetailFragment();
			fm.beginTransaction().replace(R.id.id_content, detailFragment)
					.replace(R.id.emoji_keyboard, emojiFragment).commit();
		}
		// Runs in both branches, so a restored activity also routes sends to its detail fragment.
		emojiFragment.setOnSendClickListener(detailFragment);
	}

	/** Called by the fragment once the post has loaded; until then sharing is refused. */
	public void initShareData(String title, String content, String targetUrl, String imageUrl) {
		shareTitle = title;
		shareContent = content;
		shareTargetUrl = targetUrl;
		shareImageUrl = imageUrl;
	}

	private void share() {
		// Sharing is refused until the fragment has supplied a target url through initShareData.
		if (TextUtils.isEmpty(shareTargetUrl)) {
			showMess("获取分享信息失败");
			return;
		}
		String content = shareContent == null ? "" : shareContent;
		mShareUtils.setTitle(shareTitle);
		// The url is also appended to the text in [url] tags. A null content becomes "" rather
		// than "null".
		mShareUtils.setContent(content + "[url]" + shareTargetUrl + "[/url]");
		mShareUtils.setTargetUrl(shareTargetUrl);
		mShareUtils.setImageUrl(shareImageUrl);
		mShareUtils.shareImageText();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the emoji keyboard or drops the reply target; only then it leaves.
		if (keyCode == KeyEvent.KEYCODE_BACK && detailFragment != null && detailFragment.dismissEmojo()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
