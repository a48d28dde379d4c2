/*
 * Shows the app name with the installed version and offers two shortcuts, one that dials a phone
 * number and one that opens a web page inside the app.
 */
package cn.melvabex.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.app.base.BaseActivity2;
import cn.melvabex.app.util.Utils;

public class AboutUsActivity extends BaseActivity2 {
	private TextView version_show_tv;
	
	private LinearLayout phone_btn;
	private LinearLayout sina_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		setTitleText(getString(R.string.title_activity_about_us));
		setFinishBtn();
		version_show_tv = (TextView) findViewById(R.id.version_show_tv);
		PackageManager pm = getPackageManager();
		try{
			// The version name is read from the package manager.
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			version_show_tv.setText(getResources().getString(R.string.app_name) + " V" + packageInfo.versionName);
		}catch(PackageManager.NameNotFoundException e){
		 	// On failure the version text keeps whatever the layout sets.
		 	e.printStackTrace();
		}
		phone_btn = (LinearLayout) findViewById(R.id.phone_btn);
		sina_btn = (LinearLayout) findViewById(R.id.sina_btn);
		phone_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dials the fixed number through the shared Utils helper.
				Utils.CallPhone(AboutUsActivity.this, "tel:4000000000");
			}
		});

		sina_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WebViewActivity.launch(AboutUsActivity.this, "http://weibo.com/example", "官方微博");
			}
		});
	}
}
