package com.lannoria.umenglibrary.wxapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * WeChat calls this screen back after a share or sign-in. No WeChat SDK is in this build, so there
 * is no answer to read: the screen closes at once.
 */
public class WXEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is finished in onCreate, so it never shows and the calling screen comes back.
		finish();
	}
}
