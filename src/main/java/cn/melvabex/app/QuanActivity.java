package cn.melvabex.app;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.melvabex.R;
import cn.melvabex.app.base.BaseViewPageActivity;
import cn.melvabex.app.base.BaseViewPagerFragment;
import cn.melvabex.app.fragment.QuanListViewPagerFragment;
import cn.melvabex.app.protocol.QuanForum;

import com.lannoria.umeng.UmengUtils;

/**
 * The posts of one quan forum, newest and hottest tabs; the forum comes in the "QuanForum" extra.
 */
public class QuanActivity extends BaseViewPageActivity {
	/** Read by QuanListViewPagerFragment; QuanListFragment updates its topid. */
	public QuanForum mQuanForum;

	public static void launch(Context ctx, QuanForum forum) {
		Intent intent = new Intent(ctx, QuanActivity.class);
		intent.putExtra("QuanForum", forum);
		ctx.startActivity(intent);
	}

	@Override
	public void getIntentData() {
		// A missing extra gives an empty QuanForum rather than null, because initView and the
		// fragments read it without checks.
		mQuanForum = (QuanForum) getIntent().getSerializableExtra("QuanForum");
		if (mQuanForum == null) {
			mQuanForum = new QuanForum();
		}
	}

	@Override
	public void initView() {
		setTitleText(mQuanForum.getName());
		setFinishBtn();
		// The post button shows only its icon.
		setRightBtn2(R.drawable.fatie, "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// QuanPostActivity checks the login itself.
				QuanPostActivity.launch(QuanActivity.this, mQuanForum);
				UmengUtils.onEvent(mContext, "quan_post");
			}
		});
	}

	@Override
	public BaseViewPagerFragment getViewPagerFragment() {
		return new QuanListViewPagerFragment();
	}
}
