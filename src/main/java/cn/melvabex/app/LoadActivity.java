/*
 * Chooses at launch between the first-run NavigatorActivity and a splash screen, and on the splash
 * path refreshes cached forum data at most once per day. When the "navigator" preference holds
 * anything but "start", two ad images are sized to the screen and launchMain sleeps on a worker
 * thread before posting message 112 to handler. The handler runs on the main thread, where it
 * starts loadDataThread, opens MainTabActivity and finishes.
 */
package cn.melvabex.app;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.melvabex.R;
import cn.melvabex.app.base.BaseActivity2;
import cn.melvabex.app.db.BaseDbHelper;
import cn.melvabex.app.db.CategoryDb;
import cn.melvabex.app.db.CategoryDbHepler;
import cn.melvabex.app.db.JsonHistoryDbHepler;
import cn.melvabex.app.util.DateUtil;
import cn.melvabex.app.util.ImageUtils;
import cn.melvabex.app.util.MyHttpHelper;
import cn.melvabex.app.util.PreferencesUtil;

import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序入口activity，启动时按日期检查并更新版块数据。
 */
public class LoadActivity extends BaseActivity2 implements BusinessResponse {
	private String navigator;
	Thread thread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navigator = PreferencesUtil.getStr(this, "navigator");
		// A null preference also takes the else branch.
		if (navigator != null && !(navigator.equals("start"))) {
			setContentView(R.layout.load);
			int w = ImageUtils.getDisplayWidth(this);
			int w2 = ImageUtils.getDisplayWidth(this) - 100;
			// 此处为广告图片
			ImageView im1 = (ImageView) findViewById(R.id.ad_image1);
			ImageView im2 = (ImageView) findViewById(R.id.ad_image2);

			// Multiplying before dividing keeps integer precision. On a 1080-pixel-wide screen, h1
			// = 1080*721/720 = 1081, and with w2 = 980, h2 = 980*62/484 = 125 after truncation.
			int h1 = w * 721 / 720;
			int h2 = w2 * 62 / 484;
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) im1.getLayoutParams();
			lp.width = w;
			lp.height = h1;
			im1.setLayoutParams(lp);

			LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) im2.getLayoutParams();
			lp2.width = w2;
			lp2.height = h2;
			im2.setLayoutParams(lp2);
			launchMain(2000);
		} else {
			Intent intent = new Intent(this, NavigatorActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
	}

	public void stopThread() {
		try {
			if (thread != null) {
				// Blocks the caller until the sleep in launchMain ends and the message has been
				// posted.
				thread.join();
				thread = null;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void launchMain(final int min) {
		try {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The delay runs off the main thread so the splash stays responsive, and the
					// handler then brings control back to the main thread.
					SystemClock.sleep(min);
					handler.sendEmptyMessage(112);
				}
			});
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The Handler is created in a field initializer without a Looper, so it is bound to the thread
	 * that builds the activity and runs handleMessage there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
			case 112:
				// The refresh thread is started before finish() and is not tied to this activity's
				// lifetime.
				loadDataThread();
				Intent i = new Intent(LoadActivity.this, MainTabActivity.class);
				startActivity(i);
				LoadActivity.this.finish();
				break;
			}
		}
	};

	public void loadDataThread() {

		new Thread() {

			@Override
			public void run() {

				Context context = getApplicationContext();

				String lastbuntingforum = PreferencesUtil.getStr(context, "Bustling_Forum_Version");

				// The download runs only when no date is stored or the stored date differs from
				// today's DateUtil.getDate() string, which limits it to once per day.
				if (TextUtils.isEmpty(lastbuntingforum) || !lastbuntingforum.equals(DateUtil.getDate())) {
					String result = MyHttpHelper.doRequestForString(context, "http://api.forum.example/app2/?ac=newlist&b=forums", 1, null);

					try {
						if (!TextUtils.isEmpty(result)) {
							JSONObject jo = new JSONObject(result);
							if (!jo.isNull("forums")) {
								JSONArray ja = jo.optJSONArray("forums");

								// A missing or empty "forums" array leaves the old cache and date
								// untouched, so the next launch retries.
								if (ja != null && ja.length() > 0) {

									SQLiteDatabase db = BaseDbHelper.getInstance().openDatabase();
									JsonHistoryDbHepler jdh = new JsonHistoryDbHepler();
									// Deletes the previous entry under the same key before saving
									// the whole response.
									jdh.delete(db, "Bustling_Forum");
									jdh.save(db, jo.toString(), "Bustling_Forum");
									BaseDbHelper.getInstance().closeDb();
									// The date is stored only after the database write, so an
									// exception above skips it and the next launch tries again.
									PreferencesUtil.saveStr(mContext, "Bustling_Forum_Version", DateUtil.getDate());
								}

							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				String lastpostforum = PreferencesUtil.getStr(context, "fetchCategoryForumDate");
				if (TextUtils.isEmpty(lastpostforum) || !lastpostforum.equals(DateUtil.getDate())) {
					// 发帖选版
					String result = MyHttpHelper.doRequestForString(context, "http://api.forum.example/app2/?ac=forum&b=iphone_relation", 1, null);
					try {
						if (!TextUtils.isEmpty(result)) {
							JSONObject jo=new JSONObject(result);
							 if(!jo.isNull("forums")){
								 List<CategoryDb> data = new ArrayList<CategoryDb>();
								 JSONArray ja = jo.optJSONArray("forums");
								    // Each forum entry becomes a CategoryDb carrying its fid, fup
								    // and name.
								    for (int i = 0; i < ja.length(); i++) {
								    	JSONObject json1 = ja.getJSONObject(i);
										CategoryDb cb = new CategoryDb();
										cb.fid = json1.optString("fid");
										cb.fup = json1.optString("fup");
										cb.name = json1.optString("name");
										data.add(cb);
									}
								    if(data.size()>0){
								    	SQLiteDatabase db = BaseDbHelper.getInstance().openDatabase();
								    	CategoryDbHepler cd=new CategoryDbHepler();
								    	 cd.saveList(db, data);
								    	 BaseDbHelper.getInstance().closeDb();
								    	 PreferencesUtil.saveStr(mContext, "fetchCategoryForumDate",
													DateUtil.getDate());
								    }
								 // Ends run once a "forums" array has been handled, whether or not
								 // any rows were saved.
								 return;
								
							 }
							
						}	
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			}
		}.start();

	}

}
