/*
 * Supplies BaseViewPageActivity with PostReplyListViewPagerFragment, the title and a back button.
 * It reads no intent extras, so getIntentData does nothing.
 */
package cn.melvabex.app;

import cn.melvabex.app.base.BaseViewPageActivity;
import cn.melvabex.app.base.BaseViewPagerFragment;
import cn.melvabex.app.fragment.PostReplyListViewPagerFragment;

/**
 * 我的帖子: the user's threads and replies in two tabs.
 */
public class PostReplyListsActivity extends BaseViewPageActivity {
	@Override
	public BaseViewPagerFragment getViewPagerFragment() {
		return new PostReplyListViewPagerFragment();
	}

	@Override
	public void initView() {
		setTitleText("我的帖子");
		setFinishBtn();
	}

	@Override
	public void getIntentData() {

	}
}
