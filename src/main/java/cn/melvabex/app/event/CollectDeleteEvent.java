/*
 * Carries a single Fragment reference to whoever receives this event.
 */
package cn.melvabex.app.event;

import android.support.v4.app.Fragment;

public class CollectDeleteEvent {
	public Fragment fragment;
	public CollectDeleteEvent(Fragment fragment) {
		this.fragment = fragment;
	}
	

}
