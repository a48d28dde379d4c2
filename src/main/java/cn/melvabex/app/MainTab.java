/*
 * Defines the five bottom tabs. Each tab ties a title string resource, an icon drawable and a
 * Fragment class, and the getters only return these values. Declaration order fixes each tab's
 * ordinal, so inserting, removing or reordering a constant shifts the index of every tab after it.
 */
package cn.melvabex.app;

import cn.melvabex.R;
import cn.melvabex.app.fragment.FenleiFragment;
import cn.melvabex.app.fragment.ForumFragment;
import cn.melvabex.app.fragment.MainTabViewPagerFragment;
import cn.melvabex.app.fragment.MelvabexFragment;
import cn.melvabex.app.fragment.QuanTabViewPagerFragment;

/**
 * The bottom tabs of MainTabActivity in display order. The badges expect quan at index 2 and the
 * "me" tab at index 4.
 */
public enum MainTab {

	/**
	 * Ordinals follow this order: MAIN 0, FORUM 1, QUAN 2, FENLEI 3, MELVABEX 4.
	 */
	MAIN(R.string.tab_main, R.drawable.tab_icon_main, MainTabViewPagerFragment.class),
	FORUM(R.string.tab_forum, R.drawable.tab_icon_forum, ForumFragment.class),
	QUAN(R.string.tab_quan, R.drawable.tab_icon_quan, QuanTabViewPagerFragment.class),
	FENLEI(R.string.tab_fenlei, R.drawable.tab_icon_fenlei, FenleiFragment.class),
	MELVABEX(R.string.tab_melvabex, R.drawable.tab_icon_melvabex, MelvabexFragment.class);

	private final int resName;
	private final int resIcon;
	private final Class<?> clz;

	MainTab(int resName, int resIcon, Class<?> clz) {
		this.resName = resName;
		this.resIcon = resIcon;
		this.clz = clz;
	}

	public int getResName() {
		return resName;
	}

	public int getResIcon() {
		return resIcon;
	}

	public Class<?> getClz() {
		return clz;
	}
}
