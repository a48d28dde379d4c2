/*
 * Account settings screen that sets the "账户设置" title and back button and puts a
 * UserinfoViewPagerFragment in the pager; it reads no intent data.
 */
package cn.melvabex.app;

import cn.melvabex.app.base.BaseViewPageActivity;
import cn.melvabex.app.base.BaseViewPagerFragment;
import cn.melvabex.app.fragment.UserinfoViewPagerFragment;

public class UserSettingActivity extends BaseViewPageActivity {

	@Override
	public void initView() {
		setTitleText("账户设置");
		setFinishBtn();
	}

	@Override
	public void getIntentData() {

	}

	@Override
	public BaseViewPagerFragment getViewPagerFragment() {
		return new UserinfoViewPagerFragment();
	}

}
