/*
 * Binds each map to one block of up to five linked entries plus a time label. Slot i reads
 * subject<i>, img<i> and link<i>; slot 0 is a wide banner and slots 1 to 4 are square thumbnails,
 * each paired with a separator view. initholderViewNormal calls initView once per slot, which
 * hides slots without a title and, for the rest, sizes the image, sets the text and installs a
 * click handler that opens the link and records an analytics event. Image sizes derive from
 * displyWidth, set through setDisplyWidth.
 */
package cn.melvabex.app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.app.Global;
import cn.melvabex.app.base.BaseFragment;
import cn.melvabex.app.util.UniversalImageLoaderUtil;

import com.lannoria.umeng.UmengUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainHotListAdapter2 extends BaseAdapter {
	public List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private Activity mAct;
	private LayoutInflater mLayoutInflater;
	
	private int displyWidth = 720;
	
	public void setDisplyWidth(int w) {
		displyWidth = w;
	}
	
	public MainHotListAdapter2(Activity c, List<HashMap<String, String>> data) {
		mAct = c;
		dataList = data;
		
		mLayoutInflater = LayoutInflater.from(mAct);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holderViewNormal hvn = null;
		// For a new row the holder caches five titles, images and containers plus four separators,
		// so later binds skip the lookups.
		if( convertView == null ){
			hvn = new holderViewNormal();
			convertView = mLayoutInflater.inflate(R.layout.item_list_main_hot, null);
			
			hvn.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			
			hvn.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			
			hvn.hot_title0 = (TextView) convertView.findViewById(R.id.hot_title0);
			hvn.hot_title1 = (TextView) convertView.findViewById(R.id.hot_title1);
			hvn.hot_title2 = (TextView) convertView.findViewById(R.id.hot_title2);
			hvn.hot_title3 = (TextView) convertView.findViewById(R.id.hot_title3);
			hvn.hot_title4 = (TextView) convertView.findViewById(R.id.hot_title4);
			
			hvn.hot_img0 = (ImageView) convertView.findViewById(R.id.hot_img0);
			hvn.hot_img1 = (ImageView) convertView.findViewById(R.id.hot_img1);
			hvn.hot_img2 = (ImageView) convertView.findViewById(R.id.hot_img2);
			hvn.hot_img3 = (ImageView) convertView.findViewById(R.id.hot_img3);
			hvn.hot_img4 = (ImageView) convertView.findViewById(R.id.hot_img4);
			
			hvn.hot_lay0 = (ViewGroup) convertView.findViewById(R.id.hot_lay0);
			hvn.hot_lay1 = (ViewGroup) convertView.findViewById(R.id.hot_lay1);
			hvn.hot_lay2 = (ViewGroup) convertView.findViewById(R.id.hot_lay2);
			hvn.hot_lay3 = (ViewGroup) convertView.findViewById(R.id.hot_lay3);
			hvn.hot_lay4 = (ViewGroup) convertView.findViewById(R.id.hot_lay4);
			
			hvn.view1 = (View) convertView.findViewById(R.id.view1);
			hvn.view2 = (View) convertView.findViewById(R.id.view2);
			hvn.view3 = (View) convertView.findViewById(R.id.view3);
			hvn.view4 = (View) convertView.findViewById(R.id.view4);
			
			convertView.setTag(hvn);
		}else{
			hvn = (holderViewNormal) convertView.getTag();
		}
		
		initholderViewNormal(hvn, position);
		
		return convertView;
	}
	
	class holderViewNormal {
		TextView time_tv;
		
		TextView hot_title0;
		TextView hot_title1;
		TextView hot_title2;
		TextView hot_title3;
		TextView hot_title4;
		
		ImageView hot_img0;
		ImageView hot_img1;
		ImageView hot_img2;
		ImageView hot_img3;
		ImageView hot_img4;
		
		ViewGroup hot_lay0;
		ViewGroup hot_lay1;
		ViewGroup hot_lay2;
		ViewGroup hot_lay3;
		ViewGroup hot_lay4;
		
		View view1;
		View view2;
		View view3;
		View view4;
	}
	
	private String getMapValue(HashMap<String, String> hm, String key) {
		return hm.containsKey(key) ? hm.get(key) : "";
	}
	
	private void initholderViewNormal(holderViewNormal hvn, int position) {
		final HashMap<String, String> map = dataList.get(position);
		
		String time = getMapValue(map, "time");
		hvn.time_tv.setText(time);
	
		// Slot 0 has no separator, so null is passed; initView touches the separator only when i
		// is not 0.
		initView(hvn.hot_title0, hvn.hot_img0, hvn.hot_lay0, null, map, 0);
		initView(hvn.hot_title1, hvn.hot_img1, hvn.hot_lay1, hvn.view1, map, 1);
		initView(hvn.hot_title2, hvn.hot_img2, hvn.hot_lay2, hvn.view2, map, 2);
		initView(hvn.hot_title3, hvn.hot_img3, hvn.hot_lay3, hvn.view3, map, 3);
		initView(hvn.hot_title4, hvn.hot_img4, hvn.hot_lay4, hvn.view4, map, 4);
	}
	
	/**
	 * Both visibility branches are required because rows are recycled: a slot hidden for one item
	 * must be shown again for the next. A slot is decided by its title alone, so an empty image
	 * URL still leaves the slot visible.
	 */
	private void initView(final TextView tv, ImageView iv, final ViewGroup vg, View view, HashMap<String, String> map, int i) {
		final String title = getMapValue(map, "subject" + i);
		String imgUrl = getMapValue(map, "img" + i);
		if(!TextUtils.isEmpty(title)) {
			if(i != 0) {
				view.setVisibility(View.VISIBLE);
				initImageView(iv, imgUrl);
			}else {
				initImageView2(iv, imgUrl);
			}
			vg.setVisibility(View.VISIBLE);
			tv.setText(title);
			setLayOnClick(vg, title, getMapValue(map, "link" + i));
		}else {
			vg.setVisibility(View.GONE);
			if(i != 0) {
				view.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Thumbnails are square at a seventh of displyWidth using integer division: 720 gives 102
	 * pixels. The image's parent must be a LinearLayout for this cast.
	 */
	private void initImageView(ImageView iv, String imgUrl) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lp.width = displyWidth / 7;
		lp.height = displyWidth / 7;
		iv.setLayoutParams(lp);
		UniversalImageLoaderUtil.showUserSImg3(imgUrl, iv);
	}
	
	/**
	 * The banner spans displyWidth minus 40 and is 0.35 as tall: 720 gives 680 by 238 pixels. Its
	 * parent must be a RelativeLayout for this cast.
	 */
	private void initImageView2(ImageView iv, String imgUrl) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		lp.width = displyWidth - 40;
		lp.height = (int) ((displyWidth - 40) * 0.35);
		iv.setLayoutParams(lp);
		UniversalImageLoaderUtil.showUserSImg3(imgUrl, iv);
	}
	
	/**
	 * A new listener replaces the previous one on each bind, so a recycled container opens the
	 * current item's link. The link goes through BaseFragment.addClickFrom with 1 and 3 before
	 * Global.choseDetailActivity receives it with the title, and then the home_hot_item event is
	 * sent.
	 */
	private void setLayOnClick(ViewGroup vg, final String title, final String weburl) {
		vg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = BaseFragment.addClickFrom(weburl, 1, 3);
				Global.choseDetailActivity(mAct, title, "", url, "");
				UmengUtils.onEvent(mAct, "home_hot_item");
			}
		});
	}
}
