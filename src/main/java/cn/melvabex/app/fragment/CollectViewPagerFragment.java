/*
 * Hosts a two-tab pager for the user's collected threads and collected circles. Each tab's
 * fragment gets a SearchParams bundle naming its type, starting at page 1. The fragment is
 * registered on the default EventBus from onCreate to onDestroy. When a page is selected, it posts
 * a CollectDeleteEvent carrying that page's child fragment. Reselecting the tab is forwarded to
 * the current child if it implements OnTabReselectListener.
 */
package cn.melvabex.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.melvabex.R;
import cn.melvabex.app.MyCollectActivity;
import cn.melvabex.app.base.BaseViewPagerFragment;
import cn.melvabex.app.base.OnTabReselectListener;
import cn.melvabex.app.base.ViewPageFragmentAdapter;
import cn.melvabex.app.event.CollectDeleteEvent;
import cn.melvabex.app.protocol.SearchParams;

import de.greenrobot.event.EventBus;

/**
 * 我收藏的帖子和圈子带tab的fragment
 * 
 */
public class CollectViewPagerFragment extends BaseViewPagerFragment implements
		OnTabReselectListener {
	protected MyCollectActivity mAct;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// The host must be a MyCollectActivity, or this cast throws.
		mAct = (MyCollectActivity) getActivity();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Gives this subscriber an onEvent method, which EventBus's register requires; the event it
	 * receives needs no handling here.
	 */
	public void onEventMainThread(CollectDeleteEvent event) {
	}

	/**
	 * 用来监听滑动事件的,告诉事件总线现在到哪里了
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The child list can be null before any child is added, in which case nothing is
				// posted.
				if (getChildFragmentManager().getFragments() != null) {
					Fragment currentFragment = getChildFragmentManager()
							.getFragments().get(position);
					EventBus.getDefault().post(
							new CollectDeleteEvent(currentFragment));
				}
			}
		});
	}

	@Override
	protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
		// The tab titles are fixed in this order, and getBundle keys the tabs with the same type
		// strings.
		String title[] = new String[] { "帖子",
				getResources().getString(R.string.tab_quan) };

		adapter.addTab(title[0], "forumCollect", CollectFragment.class,
				getBundle("forumCollect"));
		adapter.addTab(title[1], "quanCollect", QuanCollectFragment.class,
				getBundle("quanCollect"));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/***
	 * 获取Bundle对象
	 */
	private Bundle getBundle(String type) {
		// An unknown type still returns a bundle, holding a default SearchParams.
		Bundle bundle = new Bundle();
		SearchParams sp = new SearchParams();
		if (type.equals("forumCollect")) {
			sp.ac = "forumCollect";
			sp.page = 1;
			sp.umengPageName = "CollectViewPagerFragment1";

		} else if (type.equals("quanCollect")) {
			sp.ac = "quanCollect";
			sp.page = 1;
			sp.umengPageName = "CollectViewPagerFragment2";
		}
		bundle.putSerializable("searchParams", sp);

		return bundle;
	}

	@Override
	protected void setScreenPageLimit() {
		// One page kept on each side means both tabs stay alive once created.
		mViewPager.setOffscreenPageLimit(1);
	}

	@Override
	public void onTabReselect() {
		try {
			// 调用当前sf的listView刷新
			int currentIndex = mViewPager.getCurrentItem();
			// Takes the child fragment at the current pager index in the child manager's list.
			Fragment fm = getChildFragmentManager().getFragments().get(
					currentIndex);
			if (fm != null && fm instanceof OnTabReselectListener) {
				OnTabReselectListener onTabReselectListener = (OnTabReselectListener) fm;
				onTabReselectListener.onTabReselect();
			}
		} catch (NullPointerException e) {

		}

	}

}
