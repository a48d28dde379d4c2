/*
 * Builds three InfoListFragment tabs that share one forum id and differ only in their
 * SearchParams. The forum id is read from the hosting MessageActivity. When a tab is selected
 * again, the call is passed on to the visible child if it implements OnTabReselectListener.
 */
package cn.melvabex.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.melvabex.app.MessageActivity;
import cn.melvabex.app.base.BaseViewPagerFragment;
import cn.melvabex.app.base.OnTabReselectListener;
import cn.melvabex.app.base.ViewPageFragmentAdapter;
import cn.melvabex.app.protocol.SearchParams;

public class MessageViewPagerFragment extends BaseViewPagerFragment implements OnTabReselectListener{

	@Override
	protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
		String[] title = new String[] { "最新", "赞帖", "看图" };
		adapter.addTab(title[0], "news", InfoListFragment.class, getBundle("news"));
		adapter.addTab(title[1], "zantie", InfoListFragment.class, getBundle("zantie"));
		adapter.addTab(title[2], "kantu", InfoListFragment.class, getBundle("kantu"));
	}

	private Bundle getBundle(String type) {
		Bundle bundle = new Bundle();
		SearchParams sp = new SearchParams();
		// The cast requires a MessageActivity host whose mParams is already set when the tabs are
		// built.
		sp.fid = ((MessageActivity) getActivity()).mParams.fid;
		// "news" requests lastpost with zantie 0, and "zantie" requests digtiboo with zantie 1.
		// "kantu" matches neither branch and gets only the fid.
		if (type.equals("news")) {
			sp.ac = "lastpost";
			sp.zantie = "0";
			sp.umengPageName = "InfoListsActivity_最新";
		} else if (type.equals("zantie")) {
			sp.ac = "digtiboo";
			sp.zantie = "1";
			sp.umengPageName = "InfoListsActivity_赞贴";
		}
		bundle.putSerializable("searchParams", sp);
		return bundle;
	}

	@Override
	protected void setScreenPageLimit() {// 保存的界面数量 maxscreencount
		// A limit of 2 keeps all three tabs alive.
		mViewPager.setOffscreenPageLimit(2);
	}

	@Override
	public void onTabReselect() {
		try{
			int currentIndex = mViewPager.getCurrentItem();
			Fragment currentFragment = getChildFragmentManager().getFragments().get(currentIndex);
			if (currentFragment != null && currentFragment instanceof OnTabReselectListener) {
				OnTabReselectListener listener = (OnTabReselectListener) currentFragment;
				listener.onTabReselect();
			}
		}catch(NullPointerException e){}
	}


}
