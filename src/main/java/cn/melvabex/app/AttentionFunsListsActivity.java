/*
 * Hosts a view pager with the attention and fans tabs, supplied by AttenFunsViewPagerFragment.
 */
package cn.melvabex.app;

import cn.melvabex.app.base.BaseViewPageActivity;
import cn.melvabex.app.base.BaseViewPagerFragment;
import cn.melvabex.app.fragment.AttenFunsViewPagerFragment;

public class AttentionFunsListsActivity extends BaseViewPageActivity{

	@Override
	public void getIntentData() {
		
	}

	@Override
	public BaseViewPagerFragment getViewPagerFragment() {
		return new AttenFunsViewPagerFragment();
	}

	@Override
	public void initView() {
		setFinishBtn();
		setTitleText("关注/粉丝");
	}

}
