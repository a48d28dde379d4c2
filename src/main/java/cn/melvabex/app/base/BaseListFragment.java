/*
 * Base for paged list fragments: a subclass supplies the model through getModel, the adapter
 * through getAdapter, and the requests through onPullDown and onPullUp. onCreate registers this
 * fragment as the model's response listener, and onViewCreated starts a refresh at page 1, while
 * each load-more raises the page first. Every model response passes through OnMessageResponse,
 * which picks the list or no-data view, calls the subclass hook and ends the busy state. When
 * needsLogin is true and no user is logged in, a login prompt replaces the list.
 */
package cn.melvabex.app.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.app.Global;
import cn.melvabex.app.model.BaseListsModel;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.MyAnimDialog;
import com.external.androidquery.callback.AjaxStatus;
import com.lannoria.app.view.swiperefreshload.SwipeRefreshLayout;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ValidFragment", "ResourceAsColor"})
public class BaseListFragment extends BaseFragment implements BusinessResponse, SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener, OnTabReselectListener {
	// Static, so one dialog is tracked across all instances; showLodingDialog replaces it and
	// dismissLodingDialog clears it.
	public static MyAnimDialog mMyAnimDialog = null;
	public ListView listView;
	public BaseAdapter listAdapter;
	
	public BaseListsModel dataModel;
	public int layoutId;
	
	public ViewGroup noData;
    public TextView no_data_tv1,no_data_tv2;
	
    // Static counters shared by all instances: OnMessageResponse raises swipeRefreshPos, and the
    // busy state clears only once it reaches swipeRefreshCount. With a count of 1, the first
    // response moves pos from 0 to 1 and clears it.
    protected static int swipeRefreshPos = 0;
	protected static int swipeRefreshCount = 1;
	// Subclasses override this; the list view gets whatever adapter it returns.
	public BaseAdapter getAdapter() {
		return null;
	}
	
	// Subclasses must return a non-null model, because onCreate calls addResponseListener on it at
	// once.
	public BaseListsModel getModel(){
		return null;
	}
	
	
	protected SwipeRefreshLayout mSwipeRefreshLayout;
	
   // The layout must hold the ids onCreateView looks up: swiperefreshlayout, feed_list,
   // list_no_data, no_data_tv1 and no_data_tv2.
   public int getLayoutId(){
	   return R.layout.layout_viewpage_list;
   }
   
   /**
    * 子类实现这个接口，来处理一些view事件
    * 
    * @param view
    */
   public void preInitView(View view){
	   
   }
   
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	 	super.onCreate(savedInstanceState);
	 	// The model comes before the adapter, since a subclass's getAdapter may read the model's
	 	// result list, as BaseModifyFragment does.
	 	dataModel = getModel();
	 	dataModel.addResponseListener(this);
	 	
	 	listAdapter = getAdapter();
	 }
	 
	 protected void initSwipRefreshLayout(View view) {
			mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
			mSwipeRefreshLayout.setColor(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
			mSwipeRefreshLayout.setOnRefreshListener(this);
			mSwipeRefreshLayout.setOnLoadListener(this);
			mSwipeRefreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
			mSwipeRefreshLayout.setLoadNoFull(false);
		}
	 
		/**
		 * 是否刷新或者加载中
		 * 
		 * @param isRefresh
		 */
		protected void setSwipeRefreshLoadingState(boolean isRefresh) {
			if (mSwipeRefreshLayout != null) {
				if (isRefresh) {
					mSwipeRefreshLayout.setRefreshing(true);
				} else {
					mSwipeRefreshLayout.setLoading(true);
				}
				mSwipeRefreshLayout.setEnabled(false);
			}
		}
		/**
		 * 刷新或者加载完成
		 */
		protected void setSwipeRefreshLoadedState() {
			if (mSwipeRefreshLayout != null && swipeRefreshPos >= swipeRefreshCount) {
				mSwipeRefreshLayout.setRefreshing(false);
				mSwipeRefreshLayout.setLoading(false);
				mSwipeRefreshLayout.setEnabled(true);
			}
		}
		
		 @Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
		 	super.onViewCreated(view, savedInstanceState);
		 	// Runs after onCreateView, so the views onRefresh may touch already exist.
		 	onRefresh();
		}
	 
		@Override
		public void onLoad() {
			// No request and no page change here; the list hides and the no-data panel, set up as
			// a login prompt, shows.
			if(needsLogin() && !Global.isLogin(getActivity())){
				   mSwipeRefreshLayout.setVisibility(View.GONE);
			        noData.setVisibility(View.VISIBLE);
			}else{
				if (mParams != null) {
	    			// The page is raised before onPullUp so the subclass requests the next one,
	    			// e.g. 1 becomes 2.
	    			mParams.page++;
	    		}
	    		onPullUp();
	    		setSwipeRefreshLoadingState(false);
			}
			
		}
		@Override
		public void onRefresh() {
			if(needsLogin() && !Global.isLogin(getActivity())){
				   mSwipeRefreshLayout.setVisibility(View.GONE);
			        noData.setVisibility(View.VISIBLE);
			}else{
				if (mParams != null) {
	    			mParams.page = 1;
	    		}
	    		onPullDown();
	    		setSwipeRefreshLoadingState(true);
			}
			
		}
		public void itemClick(AdapterView<?> parent, View view, int position, long id){
			 
		 }
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	 	super.onCreateView(inflater,container,savedInstanceState);
	 	View v = inflater.inflate(getLayoutId(), null);
	 	
	 	initSwipRefreshLayout(v);
	 	
	 	listView = (ListView)v.findViewById(R.id.feed_list);
	 	noData = (ViewGroup)v.findViewById(R.id.list_no_data);
		no_data_tv1 = (TextView)v.findViewById(R.id.no_data_tv1);
		no_data_tv2 = (TextView)v.findViewById(R.id.no_data_tv2);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	itemClick(parent, view, position, id);
		    }

		});
		
		// Runs after the no-data views are found and before preInitView, so subclasses can still
		// change its text.
		initNoDataView();
		
		preInitView(v);
	 	
	 	// The adapter was built in onCreate, so it already exists here.
	 	listView.setAdapter(listAdapter);
	    
	 	return v;
	 }
	 
	 public void onPullDown(){
		 
	 }
	 
	 public void onPullUp(){
		 
	 }

	 @Override
	 public void onResume() {
	 	super.onResume();
	 }
	 
	 /**
	  * 需要登录才能显示数据
	  * @return  false 不需要登录
	  */
	  protected boolean needsLogin(){
		  return false;
	  }
	  
	  protected void initNoDataView(){
		  // The login branch opens login with a request code that onActivityResult handles; the
		  // other branch hides the panel and refreshes on tap.
		  if(needsLogin() && !Global.isLogin(getActivity())){
			 no_data_tv1.setText("您尚未登录");
			 no_data_tv2.setText("登录");
		    noData.setOnClickListener(new View.OnClickListener() {
	  			@Override
	  			public void onClick(View v) {
	  				Global.checkLoginForResult(getActivity(), Global.LIST_FRAGMENT_ME_LOGIN_CODE);
	  			}
	  		});
		}else{
			no_data_tv1.setText("检查网络，点击屏幕重新加载");
		    no_data_tv2.setText("暂无记录");
		    noData.setOnClickListener(new View.OnClickListener() {
	  			@Override
	  			public void onClick(View v) {
	  				noData.setVisibility(View.GONE);
	  			    onRefresh();
	  			}
	  		});
		}
	  }

	 

	 @Override
	 public void onPause() {
	 	super.onPause();
	 }

	 @Override
	 public void OnMessageResponse(String url,
			 JSONObject jo, AjaxStatus status) throws JSONException {
		 // Order matters: the view switch reads the model's results first, the subclass hook runs
		 // next, and the busy state ends last, after the counter rises.
		 changeView();
		 onOnMessageResponse(url, jo, status);
		 dismissLodingDialog();
		 swipeRefreshPos++;
		 setSwipeRefreshLoadedState();
	}

	public void changeView() {
		 // An empty result list shows the no-data panel; otherwise the list shows and the adapter
		 // redraws from the model's data.
		 if (dataModel.mResultList.getResult().size() == 0) {
			 mSwipeRefreshLayout.setVisibility(View.GONE);
		     noData.setVisibility(View.VISIBLE);
		 } else {
			 mSwipeRefreshLayout.setVisibility(View.VISIBLE);
		     noData.setVisibility(View.GONE);
			 listAdapter.notifyDataSetChanged();
		 }
	}
	 
	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if(requestCode == Global.LIST_FRAGMENT_ME_LOGIN_CODE && resultCode == Activity.RESULT_OK){
			    // After a successful login, initNoDataView switches the panel to its reload mode
			    // before the list is shown and refreshed.
			    initNoDataView();
			    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
		        noData.setVisibility(View.GONE);
			    onRefresh();
			}
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	 
	 public void onOnMessageResponse(String url,
			 JSONObject jo, AjaxStatus status) throws JSONException {	
	  }
	 
	 public void showLodingDialog() {
	        // Any earlier dialog is closed first so the static field refers to just one; nothing
	        // opens while the activity is missing or finishing.
	        if (mMyAnimDialog != null && getActivity() != null && !getActivity().isFinishing()) {
	            mMyAnimDialog.dismiss();
	            mMyAnimDialog = null;
	        }
	        if (getActivity() != null && !getActivity().isFinishing()) {
	            mMyAnimDialog = new MyAnimDialog(getActivity());
	            mMyAnimDialog.setCanceledOnTouchOutside(true);
	            mMyAnimDialog.show();
	        }

	    }
	    public void dismissLodingDialog() {
	        // Dismissed while the fragment still has its activity, finishing or not; the static field
	        // is always cleared, so it holds no window or finished activity.
	        if (mMyAnimDialog != null) {
	            if (getActivity() != null) {
	                mMyAnimDialog.dismiss();
	            }
	            mMyAnimDialog = null;
	        }

	    }

		@Override
		public void onTabReselect() {
			// Reselecting the tab reloads from page 1.
			onRefresh();
		}
		
	
}
