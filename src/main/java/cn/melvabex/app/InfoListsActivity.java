/*
 * Opens a paged forum section for a forum id and a title, with a title bar and a post button.
 * launch passes both values as intent extras, and getIntentData reads them back into fields and
 * copies fid into mParams.
 */
package cn.melvabex.app;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.melvabex.R;
import cn.melvabex.app.base.BaseViewPageActivity;
import cn.melvabex.app.base.BaseViewPagerFragment;
import cn.melvabex.app.fragment.InfoViewPagerFragment;

import com.lannoria.umeng.UmengUtils;

public class InfoListsActivity extends BaseViewPageActivity {
	public String fid;
	public String title;

	public static void launch(Context act, String fid, String title) {
		Intent intent = new Intent(act, InfoListsActivity.class);
		intent.putExtra("fid", fid);
		intent.putExtra("title", title);
		act.startActivity(intent);
	}

	@Override
	public void initView() {
		setFinishBtn();
		setTitleText(title);
		setRightBtn2(R.drawable.fatie, "", new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The post form for this forum opens and an "info_post" analytics event is logged
				// only when Global.checkLogin returns true.
				if (Global.checkLogin(InfoListsActivity.this)) {
					PostFormActivity.luanch(mContext, fid);
					UmengUtils.onEvent(mContext, "info_post");
				}
			}
		});
	}

	@Override
	public void getIntentData() {
		Intent intent = getIntent();
		fid = intent.getStringExtra("fid");
		title = intent.getStringExtra("title");
		mParams.fid = fid;
	}

	@Override
	public BaseViewPagerFragment getViewPagerFragment() {
		return new InfoViewPagerFragment();
	}

}
