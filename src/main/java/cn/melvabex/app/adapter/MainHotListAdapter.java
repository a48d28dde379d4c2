/*
 * Binds string maps to rows showing a subject, a summary, an author, an unformatted dateline and a
 * thumbnail, reusing recycled rows through a holder kept in the view tag. initholderViewNormal
 * reads each key with getMapValue and then initImageView sizes the thumbnail from displyWidth
 * before passing the URL to UniversalImageLoaderUtil.
 */
package cn.melvabex.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.app.util.UniversalImageLoaderUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainHotListAdapter extends BaseAdapter {
	public List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private Activity mAct;
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Screen width in pixels; the thumbnail size is computed from it at bind time, so
	 * setDisplyWidth must run before rows are shown for the new width to take effect.
	 */
	private int displyWidth = 720;
	
	public void setDisplyWidth(int w) {
		displyWidth = w;
	}
	
	public MainHotListAdapter(Activity c, List<HashMap<String, String>> data) {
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
		// Child views are looked up only once per inflated row; recycled rows reuse the holder
		// from the tag.
		if( convertView == null ){
			hvn = new holderViewNormal();
			convertView = mLayoutInflater.inflate(R.layout.item_list_main_hot, null);
			
			hvn.list_main_hot_title = (TextView) convertView.findViewById(R.id.list_main_hot_title);
			hvn.list_main_hot_info = (TextView) convertView.findViewById(R.id.list_main_hot_info);
			hvn.list_main_hot_auth = (TextView) convertView.findViewById(R.id.list_main_hot_auth);
			hvn.list_main_hot_time = (TextView) convertView.findViewById(R.id.list_main_hot_time);
			hvn.list_main_hot_img = (ImageView) convertView.findViewById(R.id.list_main_hot_img);
			
			convertView.setTag(hvn);
		}else{
			hvn = (holderViewNormal) convertView.getTag();
		}
		
		initholderViewNormal(hvn, position);
		
		return convertView;
	}
	
	class holderViewNormal {
		TextView list_main_hot_title;
		TextView list_main_hot_info;
		TextView list_main_hot_auth;
		TextView list_main_hot_time;
		ImageView list_main_hot_img;
	}
	
	/**
	 * Absent keys become empty strings, so every TextView is overwritten when a recycled row is
	 * rebound.
	 */
	private String getMapValue(HashMap<String, String> hm, String key) {
		return hm.containsKey(key) ? hm.get(key) : "";
	}
	
	private void initholderViewNormal(holderViewNormal hvn, int position) {
		final HashMap<String, String> map = dataList.get(position);
		
		String subject = getMapValue(map, "subject");
		String dis = getMapValue(map, "dis");
		String dateline = getMapValue(map, "dateline");
		String auth = getMapValue(map, "author");
		
		hvn.list_main_hot_title.setText(subject);
		// The summary is indented with four leading spaces.
		hvn.list_main_hot_info.setText("    " + dis);
		hvn.list_main_hot_time.setText(dateline);
		hvn.list_main_hot_auth.setText(auth);

		initImageView(hvn.list_main_hot_img, getMapValue(map, "img"));
	}
	
	/**
	 * Width is 30% of displyWidth and height 0.535 of that width, both truncated to int: at 720
	 * this gives 216 by 115 pixels. The cast requires the image to sit in a LinearLayout.
	 */
	private void initImageView(ImageView iv, String imgUrl) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lp.width = (int) (displyWidth * 0.3);
		lp.height = (int) (lp.width * 0.535f);
		iv.setLayoutParams(lp);
		UniversalImageLoaderUtil.showUserSImg3(imgUrl, iv);
	}
}
