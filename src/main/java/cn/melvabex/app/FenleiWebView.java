/*
 * WebViewActivity variant that opens URLs without the tool bar and opens each new window as
 * another instance of itself.
 */
package cn.melvabex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.melvabex.CTApplication;

public class FenleiWebView extends WebViewActivity {
	public static void launch(Activity act, String url, String title) {
		Intent intent = new Intent(act, FenleiWebView.class);
		intent.putExtra("webUrl", url);
		intent.putExtra("webTitle", title);
		intent.putExtra("isShowTools", false);
		intent.putExtra("isTop", false);
		act.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With isTop true the page registers itself as the tab host's current activity and hides
		// its back button; otherwise the back button just finishes this page.
		isTop = getIntent().getBooleanExtra("isTop", false);
		if (isTop) {
			CTApplication.getApp().setTabHostCurrentAct(this);
			setFinishBtnGone();
		}else{
			setFinishBtn(0, "", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FenleiWebView.this.finish();
				}
			});
		}
	}

	@Override
	public void openNewWindows(String url) {
		// Each new window starts a separate non-top instance with an empty title.
		launch(FenleiWebView.this, url, "");
	}
}
