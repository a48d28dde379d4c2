/*
 * Shows the results of the text search passed in the "search_content" intent extra as a paged
 * list, and opens a detail screen for a tapped row. SearchOutComeModel fetches the pages and
 * reports back through OnMessageResponse, which switches between the list and the empty-state
 * view. The adapter is built over the model's mResult and is redrawn after each response. The page
 * field is shared by the first load, pull-to-refresh (which resets it to 1) and load-more (which
 * increments it).
 */
package cn.melvabex.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melvabex.R;
import cn.melvabex.app.adapter.SearchOutComeAdapter;
import cn.melvabex.app.base.BaseActivity2;
import cn.melvabex.app.model.SearchOutComeModel;

import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoListSearchOutComeActivity extends BaseActivity2 implements BusinessResponse {

	private ListView feedListView;
	private SearchOutComeModel dataModel;
	private SearchOutComeAdapter listAdapter;
	/**
	 * Holds the last tapped row's map, whose "subject" and "tid" entries are passed to the detail
	 * screen.
	 */
	private HashMap<String, String> item_map;
	private ViewGroup noDataView;
	private String search_content;

	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_info_list_search_outcome);

		setFinishBtn();
		search_content = getIntent().getStringExtra("search_content");
		setTitleText(search_content);

		dataModel = new SearchOutComeModel(this);
		// Paired with removeResponseListener in onDestroy.
		dataModel.addResponseListener(this);

		initSwipRefreshLayout();

		noDataView = (ViewGroup) findViewById(R.id.list_no_data);
		feedListView = (ListView) findViewById(R.id.feed_list);
		listAdapter = new SearchOutComeAdapter(this, dataModel.mResult);
		feedListView.setAdapter(listAdapter);
		feedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions that do not index into mResult are ignored rather than read.
				if (position < dataModel.mResult.size() && position >= 0) {

					item_map = dataModel.mResult.get(position);
					String subject = item_map.get("subject").toString();
					String tid = item_map.get("tid").toString();

					Global.choseDetailActivity(InfoListSearchOutComeActivity.this, subject, tid, null, null);
				}
			}
		});

		noDataView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Tapping the empty-state view retries the search from the first page.
				page = 1;
				dataModel.fetchList(search_content, page, true);
			}
		});

		page = 1;
		dataModel.fetchList(search_content, page, true);

	}

	@Override
	public void onRefresh() {
		page = 1;
		dataModel.fetchList(search_content, page, false);
		setSwipeRefreshLoadingState(true);
	}

	@Override
	public void onLoad() {
		// The page advances before the fetch, so with page at 1 the next load requests page 2.
		page++;
		dataModel.fetchList(search_content, page, false);
		setSwipeRefreshLoadingState(false);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {

		// Only responses whose URL carries the fetch-list tag are handled, and any others are
		// ignored.
		if (url.contains("SearchOutComeModel_fetchList")) {
			if (dataModel.mResult.size() > 0) {
				listAdapter.notifyDataSetChanged();
				feedListView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
			} else {
				feedListView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			}
			setSwipeRefreshLoadedState();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dataModel.removeResponseListener(this);
	}
}
