/*
 * Pages through the user's new quan messages. onRefresh resets to page 1, and onLoad asks for the
 * next page. fetch records the row count and then calls QuanModel.newMsgList. The response handler
 * compares the new count with sizeBefore to spot a page that added nothing. A tap opens the post
 * whose id is that row's _id.
 */
package cn.melvabex.app;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melvabex.R;
import cn.melvabex.app.adapter.QuanNewMsgListAdapter;
import cn.melvabex.app.base.BaseActivity2;
import cn.melvabex.app.model.QuanModel;
import cn.melvabex.app.protocol.QuanItem;
import cn.melvabex.app.util.ImageUtils;

import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * New quan messages: comments and likes on my posts. Each row's _id is the post id.
 */
public class QuanNewMsgActivity extends BaseActivity2 implements BusinessResponse {
	private QuanModel dataModel;
	private QuanNewMsgListAdapter listAdapter;
	private ListView listview;
	/**
	 * 1-based page of the last request; it is lowered again when a further page adds no rows.
	 */
	private int page = 1;
	/** Row count before the current request, to tell an empty further page. */
	private int sizeBefore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Global.checkLogin(this)) {
			finish();
			return;
		}
		setContentView(R.layout.activity_refresh_listview);
		setTitleText("新消息");
		setFinishBtn();
		initSwipRefreshLayout();
		dataModel = new QuanModel(this);
		dataModel.addResponseListener(this);
		listAdapter = new QuanNewMsgListAdapter(this, dataModel.mQuanList.getList());
		listAdapter.setDisplyWidth(ImageUtils.getDisplayWidth(this));
		listview = (ListView) findViewById(R.id.feed_list);
		listview.setAdapter(listAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<QuanItem> list = dataModel.mQuanList.getList();
				if (position >= 0 && position < list.size()) {
					QuanDeatilActivity.launch(QuanNewMsgActivity.this, list.get(position).get_id());
				}
			}
		});
		onRefresh();
	}

	private void fetch(boolean isRefresh) {
		swipeRefreshCount = 1;
		swipeRefreshPos = 0;
		sizeBefore = dataModel.mQuanList.getList().size();
		// Only a refresh shows the pull-down spinner; a page load passes false.
		setSwipeRefreshLoadingState(isRefresh);
		dataModel.newMsgList(page, false);
	}

	@Override
	public void onRefresh() {
		page = 1;
		fetch(true);
	}

	@Override
	public void onLoad() {
		page++;
		fetch(false);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (url.contains(QuanModel.FETCH_NEW_MSG_LIST_TAG)) {
			swipeRefreshPos++;
			boolean ok = jo != null && jo.optString("code").equals("1");
			// Suppose there are 20 rows and page 2 was asked for. A response that leaves 20 rows
			// sets page back to 1, and it reports that there is nothing more only if the request
			// itself succeeded. Page 1 is never rolled back, even when it comes back empty.
			if (page > 1 && dataModel.mQuanList.getList().size() == sizeBefore) {
				// Nothing was added, so the next pull asks for the same page again.
				page--;
				if (ok) {
					showMess("亲，没有更多信息了");
				}
			}
			listAdapter.notifyDataSetChanged();
			setSwipeRefreshLoadedState();
		}
	}
}
