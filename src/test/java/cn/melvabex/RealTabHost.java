package cn.melvabex;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the app's tab bar run on Android's own TabHost: Robolectric's stock TabHost shadow keeps the tab
 * views out of the TabWidget, where MainTabActivity looks for them.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Android's own TabSpec, which the real TabHost reads its indicator from. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
