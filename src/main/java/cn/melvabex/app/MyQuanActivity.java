/*
 * Shows MyQuanViewPagerFragment in the shared view-pager activity, with a title made from "我的" and
 * the tab_quan string.
 */
package cn.melvabex.app;

import cn.melvabex.R;
import cn.melvabex.app.base.BaseViewPageActivity;
import cn.melvabex.app.base.BaseViewPagerFragment;
import cn.melvabex.app.fragment.MyQuanViewPagerFragment;

public class MyQuanActivity extends BaseViewPageActivity {
	@Override
	public BaseViewPagerFragment getViewPagerFragment() {
		return new MyQuanViewPagerFragment();
	}

	@Override
	public void initView() {
		setTitleText("我的"+this.getResources().getString(R.string.tab_quan));
		setFinishBtn();
	}

	@Override
	public void getIntentData() {

	}
}
