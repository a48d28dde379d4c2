/*
 * Binds a list of string maps to rows that show a title, a reformatted date, an optional source
 * line and a wide banner image. getView reuses recycled rows through a holder kept in the view
 * tag, then initholderViewNormal reads every field through getMapValue and sizes the image from
 * displyWidth. The constructor keeps the caller's list by reference, so the caller's later changes
 * appear on the next redraw.
 */
package cn.melvabex.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.app.util.DateUtil;
import cn.melvabex.app.util.UniversalImageLoaderUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainActivityListAdapter extends BaseAdapter {
	public List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Screen width in pixels for image sizing; 720 applies until setDisplyWidth is called, and
	 * rows already bound keep their old size until rebound.
	 */
	private int displyWidth = 720;
	
	public void setDisplyWidth(int w) {
		displyWidth = w;
	}
	
	public MainActivityListAdapter(Context c, List<HashMap<String, String>> data) {
		mContext = c;
		dataList = data;
		
		mLayoutInflater = LayoutInflater.from(mContext);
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
		// Child views are looked up only for a new row; recycled rows get their holder back from
		// the tag, so every field must be rewritten on each bind.
		if( convertView == null ){
			hvn = new holderViewNormal();
			convertView = mLayoutInflater.inflate(R.layout.item_list_main_activity, null);
			
			hvn.activity_image = (ImageView) convertView.findViewById(R.id.activity_image);
			
			hvn.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			hvn.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			hvn.from_tv = (TextView) convertView.findViewById(R.id.from_tv);
			
			convertView.setTag(hvn);
		}else{
			hvn = (holderViewNormal) convertView.getTag();
		}
		
		initholderViewNormal(hvn, position);
		
		return convertView;
	}
	
	class holderViewNormal {
		ImageView activity_image;
		
		TextView time_tv;
		TextView title_tv;
		TextView from_tv;
	}
	
	/**
	 * Absent keys yield an empty string; a key present with a null value still yields null.
	 */
	private String getMapValue(HashMap<String, String> hm, String key) {
		return hm.containsKey(key) ? hm.get(key) : "";
	}
	
	private void initholderViewNormal(holderViewNormal hvn, int position) {
		final HashMap<String, String> map = dataList.get(position);
		
		String title = getMapValue(map, "subject");
		String imageUrl = getMapValue(map, "img");
		String time = getMapValue(map, "dateline");
		String from = getMapValue(map, "from");
		
		hvn.title_tv.setText(title);
		hvn.time_tv.setText(formatDate(time));
		
		// The source line is cleared when empty, otherwise a recycled row would keep the previous
		// item's text.
		if(!TextUtils.isEmpty(from)) {
			hvn.from_tv.setText("来自 " + from);
		} else {
			hvn.from_tv.setText("");
		}
		
		// This cast requires the image's parent in the row layout to be a LinearLayout; at width
		// 720 the image becomes 700 by 245 pixels.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hvn.activity_image.getLayoutParams();
		lp.width = displyWidth - 20;
		lp.height = (int) (lp.width * 0.35);
		hvn.activity_image.setLayoutParams(lp);
		UniversalImageLoaderUtil.showUserSImg(imageUrl, hvn.activity_image);
	}
	
	/**
	 * When DateUtil finds a weekday for the yyyy-MM-dd string, the result is month-day, a space
	 * and that weekday; an empty weekday or any exception returns the input unchanged.
	 */
	private String formatDate(String time) {
		try {
			String week = DateUtil.getWeekOfDate(time);
			if (!TextUtils.isEmpty(week)) {
				Date date = DateUtil.convertStringToDate("yyyy-MM-dd", time);
				time = DateUtil.convertDateToString("MM-dd", date) + " " + week;;
			}
		} catch (Exception e) {
		}
		return time;
	}
}
