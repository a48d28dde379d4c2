/*
 * Lists every quan forum from QuanModel. load expects one response, shows the spinner and asks the
 * model for the forums. OnMessageResponse redraws the list and switches between the list and the
 * no-data view. Tapping a row opens that forum in QuanActivity. Tapping the no-data view hides it
 * and forces a refresh.
 */
package cn.melvabex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melvabex.R;
import cn.melvabex.app.adapter.QuanForumlistAdapter;
import cn.melvabex.app.base.BaseActivity2;
import cn.melvabex.app.model.QuanModel;
import cn.melvabex.app.protocol.QuanForum;

import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;
import com.lannoria.app.view.swiperefreshload.SwipeRefreshLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All quan forums; a tap opens the forum's posts.
 */
public class QuanForumListsActivity extends BaseActivity2 implements BusinessResponse {
	private QuanModel dataModel;
	private QuanForumlistAdapter listAdapter;
	private ListView listview;
	private View noData;

	public static void launch(Context ctx) {
		ctx.startActivity(new Intent(ctx, QuanForumListsActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quan_forum);
		setTitleText("全部" + getResources().getString(R.string.tab_quan));
		setFinishBtn();
		initSwipRefreshLayout();
		// The list has no pages, so only pull-down refresh is offered.
		mSwipeRefreshLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
		noData = findViewById(R.id.list_no_data);
		noData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The refresh layout is shown again before reloading, because an empty result hid
				// it.
				noData.setVisibility(View.GONE);
				mSwipeRefreshLayout.setVisibility(View.VISIBLE);
				onRefresh();
			}
		});

		dataModel = new QuanModel(this);
		dataModel.addResponseListener(this);
		// The adapter shares the model's forum list, which the model refills in place.
		listAdapter = new QuanForumlistAdapter(this, dataModel.mQuanList.getQuanList());
		listview = (ListView) findViewById(R.id.feed_list);
		listview.setAdapter(listAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<QuanForum> list = dataModel.mQuanList.getQuanList();
				// Ignores a position outside the model's current list.
				if (position >= 0 && position < list.size()) {
					QuanActivity.launch(QuanForumListsActivity.this, list.get(position));
				}
			}
		});
		load(false);
	}

	/** refresh false may answer from the cache (kept 12 hours). */
	private void load(boolean refresh) {
		// One request per load; its response increments swipeRefreshPos before
		// setSwipeRefreshLoadedState is called.
		swipeRefreshCount = 1;
		swipeRefreshPos = 0;
		setSwipeRefreshLoadingState(true);
		dataModel.getQuan(false, refresh);
	}

	@Override
	public void onRefresh() {
		load(true);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// This is an exact match rather than a contains test, so only a response whose URL is
		// QUAN_TAG itself is handled.
		if (url.equals(QuanModel.QUAN_TAG)) {
			swipeRefreshPos++;
			listAdapter.notifyDataSetChanged();
			// An empty model list swaps the list for the tappable no-data view; a non-empty one
			// swaps them back.
			boolean empty = dataModel.mQuanList.getQuanList().isEmpty();
			mSwipeRefreshLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
			noData.setVisibility(empty ? View.VISIBLE : View.GONE);
			setSwipeRefreshLoadedState();
		}
	}
}
