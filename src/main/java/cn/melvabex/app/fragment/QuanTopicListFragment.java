/*
 * Shows a list of forum topics loaded through QuanModel and opens a topic's parent forum when it
 * is tapped. getAdapter reads listModel, so getModel must have run before it. Pull down and pull
 * up both call getQuanTopics with the fragment's parameters, differing only in the last flag. Each
 * response passes through OnMessageResponse, which updates the view state and then ends the
 * loading indicators.
 */
package cn.melvabex.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.melvabex.R;
import cn.melvabex.app.QuanActivity;
import cn.melvabex.app.adapter.QuanTopicListAdapter;
import cn.melvabex.app.base.BaseListFragment;
import cn.melvabex.app.model.BaseListsModel;
import cn.melvabex.app.model.QuanModel;
import cn.melvabex.app.protocol.QuanForum;
import cn.melvabex.app.protocol.QuanTopic;
import cn.melvabex.app.util.ImageUtils;

import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ValidFragment", "ClickableViewAccessibility" })
public class QuanTopicListFragment extends BaseListFragment {

	public QuanTopicListAdapter adapter;
	public QuanModel listModel;

	@Override
	public int getLayoutId() {
		return R.layout.layout_viewpage_list_quan;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void preInitView(View view) {
		view.findViewById(R.id.emoji_keyboard_par).setVisibility(View.GONE);
		// Hides the emoji keyboard area of the shared layout and puts a 10-pixel gap between rows.
		listView.setDividerHeight(10);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onDestory() {
		super.onDestroy();
	}

	@Override
	public BaseAdapter getAdapter() {
		adapter = new QuanTopicListAdapter(getActivity(),
				listModel.mQuanList.getQuanTopics());
		adapter.setDisplyWidth(ImageUtils.getDisplayWidth(getActivity()));
		return adapter;
	}

	@Override
	public BaseListsModel getModel() {
		listModel = new QuanModel(getActivity());
		return listModel;
	}

	@Override
	public void onPullDown() {
		listModel.getQuanTopics(mParams, false, true);
	}

	@Override
	public void onPullUp() {
		listModel.getQuanTopics(mParams, false, false);
	}

	protected boolean autoRefresh() {
		return true;
	}

	@Override
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions outside the topic list, including negative ones, are ignored.
		if (position >= listModel.mQuanList.getQuanTopics().size()
				|| position < 0) {
			return;
		} else {
			QuanTopic topic = listModel.mQuanList.getQuanTopics().get(position);
			// Opens the topic's parent forum rather than the topic, built from its parent name and
			// id with top id "1".
			QuanForum qf = new QuanForum();
			qf.setName(topic.getParentname());
			qf.set_id(topic.getParentid());
			qf.setTopid("1");
			QuanActivity.launch(getActivity(), qf);
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// changeView runs before onOnMessageResponse, so visibility is decided from the topic list
		// as it stands at that moment.
		swipeRefreshPos++;
		changeView();
		onOnMessageResponse(url, jo, status);
		dismissLodingDialog();
		setSwipeRefreshLoadedState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void changeView() {
		// Zero topics hides the refresh layout and shows the no-data view; one or more shows the
		// list and refreshes the adapter.
		if (listModel.mQuanList.getQuanTopics().size() == 0) {
			mSwipeRefreshLayout.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		} else {
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
			listAdapter.notifyDataSetChanged();
		}
	}
}
