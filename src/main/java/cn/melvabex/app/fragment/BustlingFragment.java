/*
 * Shows a feed of forum threads for the forum id in mParams, with each row sized from its cover's
 * width-to-height ratio. Threads are fetched page by page from a JSON endpoint by a ContentTask,
 * which parses them off the UI thread into string maps and appends them to BustlingAdapter in
 * onPostExecute. The XListView's refresh and load-more callbacks and the task share mParams.page
 * and isFirst. Those two values decide whether a result fills an empty screen, replaces the list,
 * or is appended. The first load runs from onCreateView, and later loads come only from the
 * listener callbacks.
 */
package cn.melvabex.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.app.Global;
import cn.melvabex.app.base.BaseFragment;
import cn.melvabex.app.util.DateUtil;
import cn.melvabex.app.util.ImageUtils;
import cn.melvabex.app.util.UniversalImageLoaderUtil;

import com.lannoria.umeng.UmengUtils;
import com.lannoria.view.waterfall.Helper;
import com.lannoria.view.waterfall.XListView;
import com.lannoria.view.waterfall.XListViewFooter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class BustlingFragment extends BaseFragment implements XListView.IXListViewListener {
    public XListView listView;
    public BustlingAdapter listAdapter;
    /**
     * True only until the user first refreshes or loads more; while true, an empty result shows
     * the noData view instead of the list.
     */
    private boolean isFirst = true;
    /**
     * Placeholder shown in place of the list when the first load returns no threads.
     */
    public ViewGroup noData;
    
    public BustlingFragment() {
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        super.onCreateView(inflater, container, savedInstanceState);
	        View view = inflater.inflate(R.layout.layout_viewpage_bustling, null);
	        listView = (XListView)view.findViewById(R.id.feed_list);
	        noData = (ViewGroup)view.findViewById(R.id.list_no_data);
	        // Load-more stays enabled permanently; an empty page only rolls the page counter back,
	        // it never disables the footer.
	        listView.setPullLoadEnable(true);
	        listView.setRefreshTime(DateUtil.getDateTime());
	        listView.setXListViewListener(this); 
	        listAdapter = new BustlingAdapter(getActivity());
	        listView.setAdapter(listAdapter);

	        // Without params there is no forum id or page, so the list stays empty until a pull
	        // triggers a load.
	        if(mParams!=null){
	        	AddItemToContainer(mParams.fid,mParams.page);
			}
	        
			return view;
	    }
	    
	    /**
	     * Each call starts a new task, so rapid pulls can run requests in parallel, and their
	     * results arrive in completion order; each task keeps the page it asked for.
	     */
	    private void AddItemToContainer (String fid,int pageindex) {
	    	String url = "http://api.forum-app.example/app2/?ac=newlist&fid="+fid+"&page="+pageindex;
	        ContentTask task = new ContentTask(getActivity(), pageindex);
	        task.execute(url);
	    }
	    
		/**
		 * 刷新
		 */
		@Override
		public void onRefresh() {
			mParams.page = 1;
			isFirst = false;
			AddItemToContainer(mParams.fid,mParams.page);		
		}
		
		/**
		 * 加载更多
		 */
		@Override
		public void onLoadMore() {
			// The page is advanced before the request is made; a load that returns nothing (or
			// fails) rolls it back in onPostExecute, so the next load asks for the same page.
			mParams.page += 1 ;
			isFirst = false;
			AddItemToContainer(mParams.fid,mParams.page);
		}
	    
	    /**
	     * Holds the rows as string maps in a LinkedList, so rows can be prepended cheaply by
	     * addItemTop as well as appended.
	     */
	    public class BustlingAdapter extends BaseAdapter{
	    	private LinkedList<Map<String, String>> mInfos;
	    	public BustlingAdapter(Context context) {
	    		mInfos = new LinkedList<Map<String, String>>();
			}

			public void clear() {
				mInfos.clear();
			}
	    	@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final Map<String, String> map = mInfos.get(position);
				ViewHolder viewHolder;
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.item_list_bustling, null);
					viewHolder = new ViewHolder();
					viewHolder.flow_item_image = (ImageView) convertView.findViewById(R.id.flow_item_image);
					viewHolder.look_count = (TextView)convertView.findViewById(R.id.look_count);
					viewHolder.info_text = (TextView)convertView.findViewById(R.id.info_text);
					convertView.setTag(viewHolder);
				
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}			
				
				// Each image is half the screen width minus 20 px, and its height follows the
				// row's ratio: on a 1080 px screen w = 520, and ratio "1.5" gives h = 780. A
				// missing or unparsable ratio throws, is swallowed, and leaves the image square.
				int w = ImageUtils.getDisplayWidth(getActivity()) / 2 - 20;
				int h = w;
				try {
					float ratio = Float.valueOf(map.get("ratio"));
					h = (int) (w * ratio);
				} catch (Exception e) {}
				
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.flow_item_image.getLayoutParams();
				layoutParams.width = w;
				layoutParams.height = h;
				viewHolder.flow_item_image.setLayoutParams(layoutParams);
				viewHolder.look_count.setText(map.get("attnum"));
				// The subject is rendered as HTML, so markup in it shows as styled text.
				viewHolder.info_text.setText(Html.fromHtml(map.get("subject")));
				UniversalImageLoaderUtil.showUserSImg2(map.get("cover"), viewHolder.flow_item_image);
				
				// The listener is set again on every bind and captures this row's map, so a
				// recycled view opens the thread it currently shows.
				viewHolder.flow_item_image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Global.choseDetailActivity(getActivity(), map.get("subject"), map.get("tid"), null, null);
							UmengUtils.onEvent(getActivity(), "info_tuku_item");
							
						}
				});

				return convertView;
			}
	    	
			@Override
			public int getCount() {
				return mInfos.size();
			}

			@Override
			public Object getItem(int position) {
				return mInfos.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}
			public void addItemLast(List<Map<String, String>> datas) {
				mInfos.addAll(datas);
			}

			/**
			 * Items are prepended one at a time, so their order is reversed: adding [a, b] to [x]
			 * gives [b, a, x].
			 */
			public void addItemTop(List<Map<String, String>> datas) {
				for (Map<String, String> info : datas) {
					mInfos.addFirst(info);
				}
			}
			
			class ViewHolder {
				ImageView flow_item_image;
				TextView look_count;
				TextView info_text;
			}
		}
		
	    /**
	     * Runs one page request; mPage records which page it asked for, because mParams.page may
	     * have moved on by the time the result arrives.
	     */
	    private class ContentTask extends AsyncTask<String, Integer, List<Map<String, String>>> {

	    	private Context mContext;
	    	private int mPage;
	    	public ContentTask(Context context, int page) {
	    		super();
	    		mContext = context;
	    		mPage = page;
	    	}
			@Override
			protected List<Map<String, String>> doInBackground(String... params) {
				List<Map<String, String>> newsInfoLists = null;
				try {
					newsInfoLists = parseNewsJSON(params[0]);
				} catch (IOException e) {
					e.printStackTrace();
				}
				return newsInfoLists;
			}
	        @Override
	        protected void onPostExecute(List<Map<String, String>> result) {
	        	// Resets the footer that onPreExecute set to loading, whichever branch follows.
	        	listView.getFooterView().setState(XListViewFooter.STATE_NORMAL);
	        	if(isFirst){
	        		if(result.size()>0){
		        		listView.stopLoadMore();
		        		listAdapter.addItemLast(result);
		        		listAdapter.notifyDataSetChanged();
		        		listView.setVisibility(View.VISIBLE);
		        		noData.setVisibility(View.GONE);
					}else{
						listView.setVisibility(View.GONE);
						noData.setVisibility(View.VISIBLE);
					}
				}else{
					// The page-1 branch keeps the old items when the refresh returns nothing.
					if(mPage == 1){
						if(result.size()>0){
							listAdapter.clear();
							listAdapter.addItemLast(result);
							listAdapter.notifyDataSetChanged();
						}
						listView.stopRefresh();
						
					}else{
						listView.stopLoadMore();
						// The page is rolled back only if no newer load has advanced it since. For
						// example, requesting page 3 and getting nothing while mParams.page is
						// still 3 sets it to 2.
						if(result.size() == 0 && mParams.page == mPage){
							mParams.page -= 1;
						}
						listAdapter.addItemLast(result);
						listAdapter.notifyDataSetChanged();
					}
				}        	
	        }
	        
	        @Override
	        protected void onPreExecute() {
	        	listView.getFooterView().setState(XListViewFooter.STATE_LOADING);
	        }
	        
	        public List<Map<String, String>> parseNewsJSON(String url) throws IOException {
	    		// The list is returned even when fetching or parsing fails, so callers get an
	    		// empty or partial list rather than an exception.
	    		List<Map<String, String>> newsInfoLists = new ArrayList<Map<String, String>>();
	    		JSONObject jsonObject = null;
	    		String data ="";
	    		if (Helper.checkConnection(mContext)) {
					try {
						data = Helper.getStringFromUrl(url);
					} catch (IOException e) {
						e.printStackTrace();
						return newsInfoLists;
					}
				}
	    		if (data != null) {
	    			 try {
						jsonObject = new JSONObject(data);
						
						// A missing or null "threads" field yields an empty list, which the
						// callers treat as a page with no threads.
						if(jsonObject.isNull("threads")){
							return newsInfoLists;	
		    			}
						
						JSONArray blogsJson = jsonObject.optJSONArray("threads");
						for(int i=0; i<blogsJson.length();i++){
							JSONObject newsInfoLeftObject = blogsJson.getJSONObject(i);
							Map<String, String> newsInfoLeft = new HashMap<String, String>();
							// Every field is stored as a string, and a null or absent field is
							// stored as "", so the adapter never reads a null for these keys.
							newsInfoLeft.put("tid", newsInfoLeftObject.isNull("tid") ? "" : newsInfoLeftObject.optString("tid"));
							newsInfoLeft.put("fid", newsInfoLeftObject.isNull("fid") ? "" : newsInfoLeftObject.optString("fid"));
							newsInfoLeft.put("postdate", newsInfoLeftObject.isNull("postdate") ? "" : newsInfoLeftObject.optString("postdate"));
							newsInfoLeft.put("lastpost", newsInfoLeftObject.isNull("lastpost") ? "" : newsInfoLeftObject.optString("lastpost"));
							newsInfoLeft.put("digtiboo", newsInfoLeftObject.isNull("digtiboo") ? "" : newsInfoLeftObject.optString("digtiboo"));
							newsInfoLeft.put("cover", newsInfoLeftObject.isNull("cover") ? "" : newsInfoLeftObject.optString("cover"));
							newsInfoLeft.put("ratio", newsInfoLeftObject.isNull("ratio") ? "" : newsInfoLeftObject.optString("ratio"));
							newsInfoLeft.put("ifcheck",newsInfoLeftObject.isNull("ifcheck") ? "" : newsInfoLeftObject.optString("ifcheck"));
							newsInfoLeft.put("attnum", newsInfoLeftObject.isNull("attnum") ? "" : newsInfoLeftObject.optString("attnum"));
							newsInfoLeft.put("author", newsInfoLeftObject.isNull("author") ? "" : newsInfoLeftObject.optString("author"));
							newsInfoLeft.put("authorid", newsInfoLeftObject.isNull("authorid") ? "" : newsInfoLeftObject.optString("authorid"));
							newsInfoLeft.put("subject", newsInfoLeftObject.isNull("subject") ? "" : newsInfoLeftObject.optString("subject"));
							newsInfoLeft.put("replies", newsInfoLeftObject.isNull("replies") ? "" : newsInfoLeftObject.optString("replies"));
							newsInfoLists.add(newsInfoLeft);
						}

					} catch (JSONException e) {
						// If an element fails to parse, the threads already added before it are
						// kept and returned.
						e.printStackTrace();
					}
	    										
				}
	    		return newsInfoLists;
	        }
	    }
}
