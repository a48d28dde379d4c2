/*
 * Shows the account-centre tab: a header with the signed-in user's avatar, name, group title and
 * follow and fan counts (or a login prompt when signed out), followed by a menu list whose rows
 * open other screens. The menu rows live in list, are rebuilt by initData and are drawn by
 * MyListAdapter; three optional rows depend on flags from the account reply. Each resume calls
 * onRefresh, which, when logged in, asks MyMelvabexModel for the account. The reply reaches
 * OnMessageResponse, which fills the header, rebuilds the menu and saves the avatar to the local
 * database on a background thread. Unread counts arrive as EventBus events and become badges on
 * matching rows.
 */
package cn.melvabex.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.app.AttentionFunsListsActivity;
import cn.melvabex.app.ChangeAcountActivity;
import cn.melvabex.app.Global;
import cn.melvabex.app.LoginActivity;
import cn.melvabex.app.MessageActivity;
import cn.melvabex.app.MyCollectActivity;
import cn.melvabex.app.MyQuanActivity;
import cn.melvabex.app.NoticeMeActivity;
import cn.melvabex.app.PostReplyListsActivity;
import cn.melvabex.app.ScanHistoryActivity;
import cn.melvabex.app.SettingsActivity;
import cn.melvabex.app.UserSettingActivity;
import cn.melvabex.app.WebViewActivity;
import cn.melvabex.app.base.BaseTabFragment;
import cn.melvabex.app.db.BaseDbHelper;
import cn.melvabex.app.db.UserDbHepler;
import cn.melvabex.app.event.NoticeNumberEvent;
import cn.melvabex.app.model.MyMelvabexModel;
import cn.melvabex.app.util.UniversalImageLoaderUtil;

import com.BeeFramework.view.CircleImageView;
import com.external.androidquery.callback.AjaxStatus;
import com.lannoria.app.view.swiperefreshload.SwipeRefreshLayout;
import com.lannoria.umeng.UmengUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MelvabexFragment extends BaseTabFragment
{

	private ViewGroup mytiboo_lay;
	private ViewGroup mytiboo_lay2;
	private CircleImageView userpic;
	private TextView username;
	private TextView loginBtn;
	private TextView grouptitle;

	public ListView lv;
	private MyListAdapter mMyListAdapter;
	
	/**
	 * Menu rows in display order; adapter position p is list index p, but list view position p+1
	 * because the header sits at position 0.
	 */
	private List<MelvabexItem> list = new ArrayList<MelvabexItem>();

	private View listHeaderView;
	private TextView attention_count;// 关注数
	private TextView funs_count;

	private Button changeAccountBtn;
	private MyMelvabexModel dataModel;
	
	/**
	 * Last unread-count event received, kept so initData can put the counts back whenever it
	 * rebuilds list; null until the first event.
	 */
	private NoticeNumberEvent mNoticeNumberEvent;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mAct = getActivity();
		CLICK_FROM_PAGE = 4;
		// Paired with the unregister call in onDestroy.
		EventBus.getDefault().register(this);
		// All three optional flags are 1 here, so every optional row shows until an account reply
		// supplies real flags.
		initData(1, 1, 1); 
		
		mMyListAdapter = new MyListAdapter();
	}

	@Override
	public String getCacheTag()
	{
		return "MelvabexFragment";
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Refreshing on every resume lets the header follow a login, logout or account switch done
		// on another screen.
		onRefresh();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.activity_refresh_listview2, null);

		setTitleText(view, "个人中心");
		
		setRightBtn2(view, R.drawable.normarl_btn_selector_bg, "设置", new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mAct, SettingsActivity.class);
				mAct.startActivity(i);
				
				UmengUtils.onEvent(getActivity(), "my_setting");
			}
		});


		setFinishBtn(view, R.drawable.daka, "", new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				WebViewActivity.launch(getActivity(), "http://app.m.portal.example/dk.php?needlogin=1","打卡");
				
				UmengUtils.onEvent(getActivity(), "my_daka");
			}
		});


		initSwipRefreshLayout(view);
		// Pull-to-refresh works only from the top of the list.
		mSwipeRefreshLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);

		lv = (ListView) view.findViewById(R.id.feed_list);
		
		listHeaderView = LayoutInflater.from(mAct).inflate(R.layout.layout_mytiboo_listview_header, null);
		
		View attenfuns = listHeaderView.findViewById(R.id.attenfuns_lay);
		attenfuns.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AttentionFunsListsActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
		mytiboo_lay = (ViewGroup) listHeaderView.findViewById(R.id.mytiboo_lay);
		mytiboo_lay2 = (ViewGroup) listHeaderView.findViewById(R.id.mytiboo_lay2);
		userpic = (CircleImageView) listHeaderView.findViewById(R.id.userpic);
		username = (TextView) listHeaderView.findViewById(R.id.username);
		loginBtn = (TextView) listHeaderView.findViewById(R.id.loginBtn);
		grouptitle = (TextView) listHeaderView.findViewById(R.id.grouptitle);
		
		attention_count = (TextView) listHeaderView.findViewById(R.id.attention_count);//关注数
		funs_count = (TextView) listHeaderView.findViewById(R.id.funs_count);//粉丝

		changeAccountBtn = (Button) listHeaderView.findViewById(R.id.changeaccont_btn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mAct, LoginActivity.class);				
				mAct.startActivity(i);
			}
		});
		
		changeAccountBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(mAct, ChangeAcountActivity.class);
				mAct.startActivity(i);
				
				UmengUtils.onEvent(getActivity(), "my_changeaccount");				

			}
		});
		

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position 0 is the list header
				int i = position-1;
				// Skips clicks outside the menu rows: the header at position 0 gives -1, and the
				// footer at list.size()+1 gives list.size().
				if(i < 0||i >= list.size()){
					return;
				}
				
				MelvabexItem item = list.get(i);
				// Dispatch is by tag, so these strings must match the tags given in initData
				// exactly. Every branch except browsing history first requires login through
				// Global.checkLogin.
				if(item.tag.equals("duanxiaoxi")){
					//私信
					if(Global.checkLogin(mAct)){
						Intent messageIntent = new Intent(mAct, MessageActivity.class);
						startActivity(messageIntent);
					}
				}else if(item.tag.equals("tidaowode")){
					//提到我的
					if(Global.checkLogin(mAct)){
						Intent noticeIntent = new Intent(mAct, NoticeMeActivity.class);
						startActivity(noticeIntent);
					}
				}else if(item.tag.equals("wodetiezi")){
					//我的帖子
					if(Global.checkLogin(mAct)){
						Intent postReplyIntent = new Intent(mAct, PostReplyListsActivity.class);
						startActivity(postReplyIntent);
					}
				}else if(item.tag.equals("wodebaoyouquan")){
					//我的宝友圈
					if(Global.checkLogin(mAct)){
						Intent quanIntent = new Intent(mAct, MyQuanActivity.class);
						startActivity(quanIntent);
					}
				}else if(item.tag.equals("wodefenlei")){
					//我的分类
					if(Global.checkLogin(mAct)){
						WebViewActivity.launch(mAct, "http://app3.m.portal.example/u.php?q=info&needlogin=1","我的分类");
					}
				}else if(item.tag.equals("wodejianli")){
					//我的简历
					if(Global.checkLogin(mAct)){
						WebViewActivity.launch(mAct, "http://app3.m.portal.example/u.php?q=resume&needlogin=1","我的简历");
					}
				}else if(item.tag.equals("wodezhaopin")){
					//我的招聘
					if(Global.checkLogin(mAct)){
						WebViewActivity.launch(mAct, "http://app3.m.portal.example/u.php?q=zhaopin&needlogin=1","我的招聘");
					}
				}else if(item.tag.equals("wodejiaoyou")){
					//我的交友
					if(Global.checkLogin(mAct)){
						WebViewActivity.launch(mAct, "http://app3.m.portal.example/u.php?q=jiaoyou&needlogin=1","我的交友");
					}
				}else if(item.tag.equals("wodeshouchang")){
					//我的收藏
					if(Global.checkLogin(mAct)){
						Intent collectIntent = new Intent(mAct, MyCollectActivity.class); 
						startActivity(collectIntent);
					}
				}else if(item.tag.equals("liulanjilu")){
					//浏览记录
					Intent historyIntent = new Intent(mAct, ScanHistoryActivity.class);
					startActivity(historyIntent);
				}else if(item.tag.equals("zhanghushezhi")){
					//账户设置
					if(Global.checkLogin(mAct)){
						Intent userIntent = new Intent(mAct, UserSettingActivity.class); 
						startActivity(userIntent);
					}
				}
			}
		});
		
		// Header and footer are added before setAdapter, which older platform versions require;
		// false for isSelectable marks them as not selectable rows.
		lv.addHeaderView(listHeaderView,null,false);

		
		View footer = new View(getActivity());
		 // A blank 40-pixel row at the end gives bottom spacing; the height is in raw pixels, not
		 // density-independent units.
		 AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				 AbsListView.LayoutParams.MATCH_PARENT,
				 40);
		footer.setLayoutParams(lp);
		lv.addFooterView(footer,null,false);
		
		lv.setAdapter(mMyListAdapter); 

		// The model exists only from here on, so onRefresh depends on onCreateView having run
		// first; onResume comes after it in the fragment lifecycle.
		dataModel = new MyMelvabexModel(mAct);
		dataModel.addResponseListener(this);
		
		changeMyMelvabexLay();
		
		return view;
	}

	
	/**
	 * Shows mytiboo_lay when logged in and mytiboo_lay2 otherwise, so exactly one of them is
	 * visible after each call.
	 */
	public void changeMyMelvabexLay(){
		if(Global.isLogin(mAct)){
			mytiboo_lay.setVisibility(View.VISIBLE);
			mytiboo_lay2.setVisibility(View.GONE);
		}else{
			mytiboo_lay.setVisibility(View.GONE);
			mytiboo_lay2.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	public void onRefresh()
	{
		// Resets the inherited refresh counters; OnMessageResponse advances swipeRefreshPos once
		// per account reply.
		swipeRefreshCount = 1;
		swipeRefreshPos = 0;
		// When logged out no request is sent and the loading state is not started, so only the
		// header layout changes.
		if(Global.isLogin(mAct)){
			dataModel.getAccount(false);
			setSwipeRefreshLoadingState(true);
		}
		changeMyMelvabexLay();
		
	}
	
	/**
	 * Named for EventBus main-thread delivery, so it can update the adapter directly; a null event
	 * is ignored.
	 */
	public void onEventMainThread(NoticeNumberEvent item)
	{
		if (item != null)
		{
			// Stored before the rows are updated so a later initData rebuild shows the same
			// counts.
			this.mNoticeNumberEvent = item;
			// The badges on the list show the new counts at once.
			for (MelvabexItem m : list)
			{
				// Only these three tags take counts; every other row keeps the number given when
				// it was added.
				if (m.tag.equals("duanxiaoxi")) m.number = item.messNumber;
				if (m.tag.equals("tidaowode")) m.number = item.noticeNumber;
				if (m.tag.equals("wodebaoyouquan")) m.number = item.quanNumber;
			}
			mMyListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * One menu row: label, tag used for click dispatch, icon resource, and badge count, where 0
	 * hides the badge.
	 */
	class MelvabexItem{
		String name;
		String tag;
		int drawId;
		int number;
	}
	
	/**
	 * Serves list directly; its positions exclude the header, unlike those passed to onItemClick.
	 */
	private class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() { 
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			 HolderView holder;
			 // A new row is inflated only when no recycled one is offered; its holder is stored as
			 // the view tag so later reuse skips the lookups.
			 if(convertView==null){
				 holder = new HolderView();
					convertView = View.inflate(mAct,
							R.layout.simple_list_row_bg, null);
					
					holder.textView = (TextView) convertView
							.findViewById(R.id.text);
					holder.numberView = (TextView) convertView
							.findViewById(R.id.number_text);
					holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
					
					convertView.setTag(holder);
			 }else{
				 holder = (HolderView) convertView.getTag();
			 }

			 MelvabexItem item = list.get(position);
			 
			 holder.textView.setText(item.name);
			 holder.imageView.setBackgroundResource(item.drawId);
			 
			 // Both branches set visibility, so a recycled row never keeps the badge of its
			 // previous item. Example: number 3 shows "3", number 0 hides the badge.
			 if(item.number == 0){
				 holder.numberView.setVisibility(View.GONE);
			 }else{
				 holder.numberView.setVisibility(View.VISIBLE);
				 holder.numberView.setText(item.number + "");
			 }
			 
			return convertView;
		}
		
		class HolderView {
			TextView textView;
			TextView numberView;
			ImageView imageView;
		}

	}
	
	

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException
	{
		// Picks out account replies by the tag the model puts in the URL; any other reply only
		// reaches setSwipeRefreshLoadedState.
		if (url.contains("MyMelvabexModel_getAccount"))
		{
			// Advanced even when the reply body is null.
			swipeRefreshPos++;
			
			if(jo != null){
				String faceurl = jo.optString("avatar");
				
				UniversalImageLoaderUtil.showUserSImg(faceurl,userpic);
				
				username.setText(jo.optString("username"));
				grouptitle.setText(jo.optString("grouptitle"));
				
				attention_count.setText(jo.optString("follows"));
				funs_count.setText(jo.optString("fans"));
				
				// optInt gives 0 for a missing key, so a missing flag hides its row; only the
				// value 1 shows it.
				int menu_jl = jo.optInt("menu_jl");
				int menu_zp = jo.optInt("menu_zp");
				int menu_jy = jo.optInt("menu_jy");
				
				// Rebuilds list from scratch, putting back any stored unread counts, before the
				// adapter redraws.
				initData(menu_jl, menu_zp, menu_jy);
				
				mMyListAdapter.notifyDataSetChanged();
				
				//保存头像
              		String un = jo.optString("username");
				 // Writes the avatar URL for this username to the local user table off the main
				 // thread; the database is opened and closed inside run, so each save stands
				 // alone.
				 Thread thread = new Thread()
		          {
		              @Override
		              public void run()
		              {
		            	  SQLiteDatabase db = BaseDbHelper.getInstance()
									.openDatabase();
		            	  UserDbHepler.getInstance()
									.updateAvater(db, un, faceurl);
		            	  BaseDbHelper.getInstance().closeDb();
		              }
		          };
		          
		          thread.start();
					
			}
			
			// Runs even for a null reply, so the header still follows the login state.
			changeMyMelvabexLay();
			
		}
		
		// Called for every reply, whatever its URL, to end the loading indicator.
		setSwipeRefreshLoadedState();
	}
	
	/**
	 * Clears and refills list in a fixed order: five rows that are always present, up to three
	 * optional rows, then three closing rows. Example: flags (1, 0, 1) give 10 rows, leaving out
	 * only 我的招聘.
	 */
	private void initData( int menu_jl, int menu_zp, int menu_jy){
		list.clear();
		
		addMelvabexItem("短消息", "duanxiaoxi", R.drawable.grzxcomment,mNoticeNumberEvent==null?0:mNoticeNumberEvent.messNumber);
		addMelvabexItem("提到我的", "tidaowode", R.drawable.grzxa, mNoticeNumberEvent==null?0:mNoticeNumberEvent.noticeNumber);
		addMelvabexItem("我的帖子", "wodetiezi", R.drawable.grzxnew, 0);
		// The label reads the tab name from resources, so getActivity() must be non-null whenever
		// initData runs.
		addMelvabexItem("我的" + getActivity().getResources().getString(R.string.tab_quan), "wodebaoyouquan", R.drawable.grzquan, mNoticeNumberEvent==null?0:mNoticeNumberEvent.quanNumber);
		addMelvabexItem("我的分类", "wodefenlei", R.drawable.grzfl, 0);
		
		if(menu_jl == 1)
		{
			addMelvabexItem("我的简历", "wodejianli", R.drawable.grzjianli,0);
		}
		if(menu_zp == 1)
		{
			addMelvabexItem("我的招聘", "wodezhaopin", R.drawable.grzzhaopin, 0);
		}
		if(menu_jy == 1)
		{
			addMelvabexItem("我的交友", "wodejiaoyou", R.drawable.grzjiaoyou, 0);
		}
		
		addMelvabexItem("我的收藏", "wodeshouchang", R.drawable.grzxcol, 0);
		
		addMelvabexItem("浏览记录", "liulanjilu", R.drawable.grzxview, 0);
		
		addMelvabexItem("账户设置", "zhanghushezhi", R.drawable.grzxsz, 0);
	}
	
	/**
	 * Appends one row at the end; the caller's call order sets the display order.
	 */
	private void addMelvabexItem(String name,String tag, int drawId,int number){
		MelvabexItem item = new MelvabexItem();
		item.name = name;
		item.tag = tag;
		item.drawId = drawId;
		item.number = number;
		
		list.add(item);
	}
	
}
