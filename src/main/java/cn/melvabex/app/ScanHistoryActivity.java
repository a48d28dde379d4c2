/*
 * Shows the browse history in a fragment and offers a delete-all action behind a confirmation
 * dialog. onCreate sets the layout, calls initView to set the title and the right-hand delete
 * button, then places a ScanHistoryFragment configured with first-page search params into the
 * id_content container. Confirming the dialog clears the history table on a background thread and
 * closes the activity.
 */
package cn.melvabex.app;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.melvabex.R;
import cn.melvabex.app.db.BaseDbHelper;
import cn.melvabex.app.db.ScanHistoryHepler;
import cn.melvabex.app.fragment.ScanHistoryFragment;
import cn.melvabex.app.protocol.SearchParams;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.view.MyCustomDialog;

public class ScanHistoryActivity extends BaseActivity {
	private ScanHistoryFragment fragment;

	public void initView() {

		setTitleText("浏览记录");
		setFinishBtn();
		// One dialog is created per initView and reused on every tap of the delete button, being
		// reinitialised each time.
		final MyCustomDialog myDialog = new MyCustomDialog(this);

		setRightBtn2(R.drawable.normarl_btn_selector_bg, "删除",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						View.OnClickListener positiveListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								// The database work runs off the UI thread; open, delete and close
								// happen in that order on the one thread.
								new Thread() {
									public void run() {
										SQLiteDatabase db = BaseDbHelper
												.getInstance().openDatabase();

										ScanHistoryHepler.getInstance()
												.delete(db);
										BaseDbHelper.getInstance().closeDb();
									}
								}.start();

								// These run right after start(), so the success message and finish
								// do not wait for the delete to complete.
								showMess("删除成功");
								myDialog.dismiss();
								finish();
							}
						};

						View.OnClickListener negativeListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								myDialog.dismiss();
							}
						};

						String message = "您确定删除所有浏览记录";
						myDialog.initDialog(message, "删除", positiveListener,
								"取消", negativeListener);
						myDialog.show();

					}
				});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager_fragment);
		initView();

		FragmentManager fm = getSupportFragmentManager();

		FragmentTransaction tx = fm.beginTransaction();

		// fragment is always null on a fresh instance, so the params are set on each onCreate,
		// starting at page 1.
		if (fragment == null) {
			fragment = new ScanHistoryFragment();

			SearchParams sp = new SearchParams();
			sp.page = 1;
			sp.ac = "1";
			sp.umengPageName = "ScanHistoryActivity_浏览记录";
			fragment.setSearchParams(sp);
		}

		// replace removes whatever fragment already sits in the container.
		tx.replace(R.id.id_content, fragment);
		tx.commit();

	}

}
