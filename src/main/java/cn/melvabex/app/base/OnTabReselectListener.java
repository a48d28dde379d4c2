/*
 * Lets a tab react when its already selected tab is chosen again.
 */
package cn.melvabex.app.base;

public interface OnTabReselectListener {
	/**
	 * 当tab被重新选中时会被调用
	 */
	public void onTabReselect();
}
