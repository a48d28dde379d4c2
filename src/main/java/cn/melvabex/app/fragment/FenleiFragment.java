/*
 * Builds the category screen from one FenleiDataModel: a hot grid of four items per row and a
 * regular grid of two items per row. Both grids are filled from the model's lists each time a
 * getData response arrives. Pull-to-refresh calls getData, OnMessageResponse rebuilds both grids
 * through initMainDataView, and each cell opens its item url in FenleiWebView. Rows of the regular
 * grid are kept in fenlei2Views so the "more" toggle can hide or show every row after the fifth;
 * isShow holds that toggle and is reset to collapsed on every rebuild.
 */
package cn.melvabex.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.app.FenleiWebView;
import cn.melvabex.app.base.BaseTabFragment;
import cn.melvabex.app.model.FenleiDataModel;
import cn.melvabex.app.protocol.MainDataDb;
import cn.melvabex.app.util.ImageUtils;
import cn.melvabex.app.util.UniversalImageLoaderUtil;

import com.external.androidquery.callback.AjaxStatus;
import com.lannoria.app.view.swiperefreshload.SwipeRefreshLayout;
import com.lannoria.umeng.UmengUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FenleiFragment extends BaseTabFragment{
	private LinearLayout  fenlei_lay,hot_fenlei_lay,fenlei_more_lay;
	private FenleiDataModel mFenleiDataModel;
	private ImageView moreImg;
	/**
	 * Rows of the two-column grid in display order, replaced each time initFenlei2Display runs; it
	 * stays null until the first rebuild, which changeMoreView checks for.
	 */
	private View[] fenlei2Views;
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAct = getActivity();
		// Page code for this screen, set before any cell click passes a url through addClickFrom.
		CLICK_FROM_PAGE=3;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 super.onCreateView(inflater, container, savedInstanceState);
		 View view = inflater.inflate(R.layout.activity_fenlei,null);
		 setTitleText(view, "分类信息");
		 setRightBtn2(view, R.drawable.fatie, "", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FenleiWebView.launch(mAct, "http://app3.forum.example/submit.php?openNewWindow=1&needlogin=1", "发帖");
						UmengUtils.onEvent(getActivity(), "fenlei_post");
					}
		 });
		 
		 initSwipRefreshLayout(view);
		 mSwipeRefreshLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);//只允许下压刷新
		 
		 fenlei_lay = (LinearLayout)view.findViewById(R.id.fenlei_display_lay);
		 hot_fenlei_lay = (LinearLayout)view.findViewById(R.id.hot_fenlei_display_lay);
		 fenlei_more_lay = (LinearLayout)view.findViewById(R.id.fenlei_more_lay);
		 moreImg = (ImageView)view.findViewById(R.id.fenlei_more_img);
		 // Flips the expanded state and reapplies it to the rows; before any data arrives
		 // fenlei2Views is null, so only the arrow image changes.
		 fenlei_more_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  isShow = ((isShow == true)? false:true);
				  changeMoreView();
			}
	     });
		 
		 // The model is created after the views exist, and this fragment registers as its listener
		 // so responses reach OnMessageResponse.
		 mFenleiDataModel = new FenleiDataModel(mAct);
		 mFenleiDataModel.addResponseListener(this);
		 return view;
	}

	
	@Override
	public String getCacheTag() {
		return "FenleiFragment";
	}
	
	@Override
	public void onRefresh() {
		// A refresh issues one request: the count is set to 1 and the position reset to 0, and
		// OnMessageResponse advances the position when the response arrives.
		swipeRefreshCount = 1;
		swipeRefreshPos = 0;
		mFenleiDataModel.getData(false, true);
		setSwipeRefreshLoadingState(true);
	}


	/**
	 * Lays out the hot items four per row, inflating one row view per group and appending it to
	 * hot_fenlei_lay; the caller clears that layout first.
	 */
	private void initFeileiHotDisplay(List<MainDataDb> mlist){
		int count = mlist.size();
		int lie = 4;
		int hang = count/lie;
		int yushu = count%lie;
		// Rounds the row count up: for 10 items, 10/4 gives 2 rows with remainder 2, so 3 rows are
		// made.
		if(yushu > 0){
			hang ++;
		}
		for(int i = 1; i <= hang; i ++){
		    View view=LayoutInflater.from(mAct).inflate(R.layout.fenlei_grid_footer_item,new LinearLayout(mAct),false);
		    ViewGroup   ly1 = (ViewGroup)view.findViewById(R.id.lay1);
		    ImageView   img1 = (ImageView)view.findViewById(R.id.iv1);
		    TextView    tv1 = (TextView)view.findViewById(R.id.tv1);
		    ViewGroup   ly2 = (ViewGroup)view.findViewById(R.id.lay2);
		    ImageView   img2 = (ImageView)view.findViewById(R.id.iv2);
		    TextView    tv2 = (TextView)view.findViewById(R.id.tv2);
		    ViewGroup   ly3 = (ViewGroup)view.findViewById(R.id.lay3);
		    ImageView   img3 = (ImageView)view.findViewById(R.id.iv3);
		    TextView    tv3 = (TextView)view.findViewById(R.id.tv3);
		    ViewGroup   ly4 = (ViewGroup)view.findViewById(R.id.lay4);
		    ImageView   img4 = (ImageView)view.findViewById(R.id.iv4);
		    TextView    tv4 = (TextView)view.findViewById(R.id.tv4);
		    
		    // Row i, counted from 1, covers list positions 4i-4 to 4i-1, so row 3 covers 8 to 11;
		    // with 10 items only 8 and 9 are filled.
		    int pos1 = i*lie-4;
		    int pos2 = i*lie-3;
		    int pos3 = i*lie-2;
		    int pos4 = i*lie-1;
		    // A slot is filled only if its position exists; an unfilled slot is never made visible
		    // here and keeps the visibility given by the row layout.
		    if(pos1 < count){
		    	MainDataDb md = mlist.get(pos1);
		    	initHotFenleiTextView(ly1,img1,tv1,md);
		    }
		    if(pos2 < count){
		    	MainDataDb md = mlist.get(pos2);
		    	initHotFenleiTextView(ly2,img2,tv2,md);
		    }
		    if(pos3 < count){
		    	MainDataDb md = mlist.get(pos3);
		    	initHotFenleiTextView(ly3,img3,tv3,md);
		    }
		    if(pos4 < count){
		    	MainDataDb md = mlist.get(pos4);
		    	initHotFenleiTextView(ly4,img4,tv4,md);
		    }
		    
			LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
			hot_fenlei_lay.addView(view,lp);
		}
	}
	
	/**
	 * Fills one grid cell with its title, a square icon and its image, then shows the cell and
	 * attaches its click handler.
	 */
	private void initHotFenleiTextView(ViewGroup vg,ImageView iv,TextView textview,final MainDataDb md){
		textview.setText(md.title);
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)iv.getLayoutParams();
        // The icon side is a seventh of the display width, e.g. a 1080 px wide display gives a 154
        // px square.
        int w = ImageUtils.getDisplayWidth(mAct)/7;
		lp.width = w;
		lp.height = w;
		iv.setLayoutParams(lp);
		
		UniversalImageLoaderUtil.showUserSImg3(md.imageUrl, iv);
		
		vg.setVisibility(View.VISIBLE);
		vg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			  // Only items whose kind is fl_hotFenleiItemList open a page; a click on any other
			  // kind does nothing.
			  if(md.kind.equals("fl_hotFenleiItemList")){
			      // Location code 1 marks the hot grid and is set just before addClickFrom is
			      // applied to the item url.
			      CLICK_FROM_LOC = 1;
				  String url = addClickFrom(md.webUrl);
				  FenleiWebView.launch(mAct, url, md.title);
				  UmengUtils.onEvent(getActivity(), "fenlei_hot_item");
			  }
			}
		});
	}
	
	 
	/**
	 * Uses the same row scheme as the hot grid with two columns: row i covers positions 2i-2 and
	 * 2i-1, so 11 items give 5 full rows plus a sixth holding only position 10. Each row is also
	 * stored in fenlei2Views at index i-1.
	 */
	private void initFenlei2Display(List<MainDataDb> mlist){
		int count = mlist.size();
		int lie = 2;
		int hang = count/lie;
		int yushu = count%lie;
		if(yushu > 0){
			hang ++;
		}
		// Replaces the previous array, so its length always equals the current number of rows.
		fenlei2Views = new View[hang];
		for(int i = 1; i <= hang; i ++){
		    View view=LayoutInflater.from(mAct).inflate(R.layout.fenlei_grid_footer_item2,new LinearLayout(mAct),false);
		    ViewGroup   ly1 = (ViewGroup)view.findViewById(R.id.lay1);
		    ImageView   img1 = (ImageView)view.findViewById(R.id.iv1);
		    TextView    tv1 = (TextView)view.findViewById(R.id.tv1);
		    ViewGroup   ly2 = (ViewGroup)view.findViewById(R.id.lay2);
		    ImageView   img2 = (ImageView)view.findViewById(R.id.iv2);
		    TextView    tv2 = (TextView)view.findViewById(R.id.tv2);
		    
		    int pos1 = i*lie-2;
		    int pos2 = i*lie-1;
		    if(pos1 < count){
		    	MainDataDb md = mlist.get(pos1);
		    	initFeilei2TextView(ly1,img1,tv1,md);
		    }
		    if(pos2 < count){
		    	MainDataDb md = mlist.get(pos2);
		    	initFeilei2TextView(ly2,img2,tv2,md);
		    }
		    
			LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
			fenlei_lay.addView(view,lp);
			fenlei2Views[i - 1] = view;
		}
	}
	
	private void initFeilei2TextView(ViewGroup vg,ImageView iv,TextView textview,final MainDataDb md){
		textview.setText(md.title);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		// Icons here are a ninth of the display width, e.g. 1080 px gives 120 px, smaller than in
		// the hot grid.
		int w = ImageUtils.getDisplayWidth(mAct)/9;
		lp.width = w;
		lp.height = w;
		iv.setLayoutParams(lp);
		
		UniversalImageLoaderUtil.showUserSImg3(md.imageUrl, iv);
		
		vg.setVisibility(View.VISIBLE);
		vg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			  if(md.kind.equals("fl_fenleiItemList")){
			      // Location code 2 marks the two-column grid.
			      CLICK_FROM_LOC = 2;
				  String url = addClickFrom(md.webUrl);
				  FenleiWebView.launch(mAct, url, md.title);
				  UmengUtils.onEvent(getActivity(), "fenlei_hot_item2");
			  }
			}
		});
	}
	
	private boolean isShow = false;
	/**
	 * Applies isShow to the two-column grid. Rows at index 5 and above are shown when it is true
	 * and hidden when it is false, while the first five rows, which hold up to ten items, are
	 * never touched. With five rows or fewer, only the arrow image changes.
	 */
	public void changeMoreView(){
		if(isShow){
			   moreImg.setBackgroundResource(R.drawable.fenlei_more_shang);
			   if(fenlei2Views != null && fenlei2Views.length > 5){
				   for(int i = 5; i < fenlei2Views.length; i ++){
					   fenlei2Views[i].setVisibility(View.VISIBLE);
				   }
			   }
		}else{
			   moreImg.setBackgroundResource(R.drawable.fenlei_more_xia);
			   if(fenlei2Views != null && fenlei2Views.length > 5){
				   for(int i = 5; i < fenlei2Views.length; i ++){
					   fenlei2Views[i].setVisibility(View.GONE);
				   }
			   }
		}
	}
	
	public void initMainDataView(){
		// Each list is rebuilt only when it has items; an empty list leaves its previous rows in
		// place.
		if(mFenleiDataModel.mFenleiMainDataList.getHotFenleiItemList().size() > 0){
			hot_fenlei_lay.removeAllViews();
			initFeileiHotDisplay(mFenleiDataModel.mFenleiMainDataList.getHotFenleiItemList());
		}
		if(mFenleiDataModel.mFenleiMainDataList.getFenleiItemList().size() > 0){
			fenlei_lay.removeAllViews();
			initFenlei2Display(mFenleiDataModel.mFenleiMainDataList.getFenleiItemList());
			// The toggle appears only above ten items, which is exactly when a sixth row exists
			// for changeMoreView to hide.
			if(mFenleiDataModel.mFenleiMainDataList.getFenleiItemList().size() > 10){
				fenlei_more_lay.setVisibility(View.VISIBLE);
			}else{
				fenlei_more_lay.setVisibility(View.GONE);
			}
		}
		// Every rebuild starts collapsed, hiding the rows beyond the fifth.
		isShow = false;
		changeMoreView();
	}
	
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Only getData responses rebuild the screen; other urls reaching this listener are
		// ignored.
		if (url.contains("FenleiDataModel_getData")) {
			initMainDataView();
			swipeRefreshPos++;
			setSwipeRefreshLoadedState();//刷新与加载 成功 结束时会回调
		} 
	}

	
	
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	
	
}
