/*
 * Shows the forum list in a pull-to-refresh ListView whose adapter is bound to the ForumListsModel
 * result list. A refresh calls fetchNew, and its response only notifies the adapter, so new rows
 * appear through that shared list object. Tapping a row saves it to the forum history table on a
 * background thread and opens InfoListsActivity for the row's fid and title.
 */
package cn.melvabex.app.fragment;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melvabex.R;
import cn.melvabex.app.InfoListsActivity;
import cn.melvabex.app.adapter.ForumlistAdapter;
import cn.melvabex.app.base.BaseTabFragment;
import cn.melvabex.app.db.BaseDbHelper;
import cn.melvabex.app.db.ForumHistoryDb;
import cn.melvabex.app.db.ForumHistoryDbHepler;
import cn.melvabex.app.model.ForumListsModel;
import cn.melvabex.app.util.DateUtil;

import com.external.androidquery.callback.AjaxStatus;
import com.lannoria.app.view.swiperefreshload.SwipeRefreshLayout;
import com.lannoria.umeng.UmengUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ForumFragment extends BaseTabFragment{
	
	private ListView listview;
	
	private ForumlistAdapter listAdapter;
	private ForumListsModel dataModel;

  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAct = getActivity();
		// Page code for this screen, used by the click tracking in the base fragment.
		CLICK_FROM_PAGE=2;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 super.onCreateView(inflater, container, savedInstanceState);
		 View view = inflater.inflate(R.layout.activity_refresh_listview,null);
		 setTitleText(view, "论坛");
		 initSwipRefreshLayout(view);
		 mSwipeRefreshLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
		 listview = (ListView)view.findViewById(R.id.feed_list);	
		 listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions outside the result list are ignored, which keeps get(position) from
				// throwing.
				if((position < dataModel.mResultList.getResult().size()) && (position >= 0)){
					HashMap<String,String> map = dataModel.mResultList.getResult().get(position);
					// The history record copies fields from the row's map; any key missing from
					// the map leaves its field null.
					ForumHistoryDb fd = new ForumHistoryDb();
					fd.fid  = map.get("fid");
					fd.title= map.get("title");
					fd.addTime =DateUtil.getDateTime();   //添加时间
					fd.imageUrl = map.get("imageUrl");
					fd.kind = "forums_history";
					fd.lookCount = map.get("lookCount");
					fd.newCount = map.get("newCount");
					fd.newForum = map.get("newForum");
					fd.replyCount = map.get("replyCount");
	                // The database write runs off the UI thread, so the activity launch below does
	                // not wait for it; the helper opens the shared database, saves the record,
	                // then closes it.
	                new Thread(){
	                   public void run(){
	                	   SQLiteDatabase db = BaseDbHelper.getInstance().openDatabase();
	                	   ForumHistoryDbHepler.getInstance().save(db,fd);
	                	   BaseDbHelper.getInstance().closeDb();
	                   }
	                }.start(); 
					InfoListsActivity.launch(mAct,map.get("fid"), map.get("title"));
					UmengUtils.onEvent(mAct, "forum_item");
				}
			}
		 });
		 
		 dataModel = new ForumListsModel(mAct);
		 dataModel.addResponseListener(this);
		 
		 // The adapter holds the model's result list object itself, so it can show fetched rows
		 // only if that list is updated in place.
		 listAdapter = new ForumlistAdapter(mAct,dataModel.mResultList.getResult());
		 listview.setAdapter(listAdapter);
		 return view;
	}

	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
	    // Only fetchNew responses advance the refresh position and redraw the list.
	    if (url.contains("ForumListsModel_fetchNew")) {
			swipeRefreshPos++;
			listAdapter.notifyDataSetChanged();
			setSwipeRefreshLoadedState();//刷新与加载 成功 结束时会回调
		}
	}
	
	
	@Override
	public String getCacheTag() {
		return "ForumFragment";
	}
	
	@Override
	public void onRefresh() {
		// Each refresh makes one request: the count is 1 and the position is reset to 0, then
		// advanced when the response arrives.
		swipeRefreshCount = 1;
		swipeRefreshPos = 0;
		dataModel.fetchNew(mAct,false, true);
		setSwipeRefreshLoadingState(true);
	}
	
	
	
	
}
