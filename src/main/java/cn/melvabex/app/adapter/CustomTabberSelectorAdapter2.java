/*
 * Supplies one row per string in a fixed array, each row showing the string over a background that
 * alternates by position.
 */
package cn.melvabex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvabex.R;

public class CustomTabberSelectorAdapter2 extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	/**
	 * Its length is the row count, and getItem returns the string at the same index.
	 */
	private String[] filter;
	private Context mContext;

	public CustomTabberSelectorAdapter2(Context c,String[] filter) {
		mContext = c;
		this.filter = filter;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return filter.length;
	}

	public Object getItem(int position) {
		return filter[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no rows are recycled.
		View view = mLayoutInflater.inflate(R.layout.item_forum_double_filter_item2, null);
		TextView filter_item_tv = (TextView) view.findViewById(R.id.filter_item_tv);
		RelativeLayout filter_lay = (RelativeLayout) view.findViewById(R.id.filter_lay);
		String text = filter[position];
		filter_item_tv.setText(text);
		// Even positions take the first background and odd ones the second, so positions 0, 1 and
		// 2 give bg, bg2 and bg.
		int i = position % 2;
		if (i == 0) {
			filter_lay.setBackgroundResource(R.drawable.info_list_tabber_double_item_select_bg);
		} else {
			filter_lay.setBackgroundResource(R.drawable.info_list_tabber_double_item_select_bg2);
		}
		return view;
	}
    
  
    
}
