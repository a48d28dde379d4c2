package cn.melvabex.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melvabex.CTApplication;
import cn.melvabex.R;
import cn.melvabex.app.QuanDeatilActivity;
import cn.melvabex.app.QuanNewMsgActivity;
import cn.melvabex.app.adapter.QuanListAdapter2;
import cn.melvabex.app.base.BaseListFragment;
import cn.melvabex.app.model.BaseListsModel;
import cn.melvabex.app.model.QuanModel;
import cn.melvabex.app.util.ImageUtils;

import com.external.androidquery.callback.AjaxStatus;
import com.lannoria.umeng.UmengUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain list of posts with only the unread-message header: no ads and no replies from the list.
 */
@SuppressLint({"ValidFragment", "ClickableViewAccessibility"})
public class QuanListFragment2 extends BaseListFragment {
	public QuanListAdapter2 adapter;
	public QuanModel listModel;
	public TextView newMsgNum;
	public View newMsgView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public void onResume() {
		super.onResume();
		
		showNoticeNumber();
	}
	
	@Override
	public BaseAdapter getAdapter() {
		adapter = new QuanListAdapter2(getActivity(),
				listModel.mQuanList.getList());
		adapter.setDisplyWidth(ImageUtils.getDisplayWidth(getActivity()));

		return adapter;
	}

	@Override
	public void preInitView(View view) {
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_quan_newmsg_notice, null);
		
		newMsgNum = (TextView) headerView.findViewById(R.id.newmsg_notice_num);
		newMsgView = headerView.findViewById(R.id.newmsg_notice_lay);
		newMsgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),QuanNewMsgActivity.class);
				getActivity().startActivity(intent);
			}
		});
		newMsgView.setVisibility(View.GONE);
		// The notice header takes list position 0, which itemClick offsets.
		listView.addHeaderView(headerView, null, false);
	}
	
	public void showNoticeNumber()
	{
		// Unlike QuanListFragment, the notice is not limited to one ac value, so it shows whenever
		// the unread count is above zero.
		if(CTApplication.getApp().getNoticeNumberEvent() != null && (CTApplication.getApp().getNoticeNumberEvent().quanNumber > 0) )
		{
			newMsgView.setVisibility(View.VISIBLE);
			newMsgNum.setText(new StringBuilder(String.valueOf(CTApplication.getApp().getNoticeNumberEvent().quanNumber)).append("条未读消息").toString());
		}else {
			newMsgView.setVisibility(View.GONE);
		}
	}

	@Override
	public BaseListsModel getModel() {
		listModel = new QuanModel(getActivity());
		return listModel;
	}


	@Override
	public void onPullDown() {

		listModel.getData(mParams, false, true);
	}

	@Override
	public void onPullUp() {
		listModel.getData(mParams, false, false);
	}

	@Override
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the list has a header view in front of the items
		position -= 1;

		if (position < listModel.mQuanList.getList().size() 
				&& position >= 0) {
			QuanDeatilActivity.launch(getActivity(),
					listModel.mQuanList.getList().get(position).get_id());
			UmengUtils.onEvent(getActivity(), "userpage_quan_item");
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Every response is treated as a page load here, because this list sends no like or reply
		// requests.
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

	// An empty list swaps the list for the no-data view, and notifyDataSetChanged runs only when
	// there are items.
	public void changeView() {
		if(listModel.mQuanList.getList().size() == 0)
		{
			mSwipeRefreshLayout.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		}else
		{
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
			listAdapter.notifyDataSetChanged();
		}
	}
	
}
