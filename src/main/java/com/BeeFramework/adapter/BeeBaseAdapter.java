/*
 * Feeds a list from dataList and reuses row views. The first time a row is needed, getView builds
 * it with createCellView and createCellHolder and keeps the holder in the row's tag; later calls
 * take the holder back from the tag. Each call stores the current position in the holder and then
 * lets bindData fill the row.
 */
package com.BeeFramework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List adapter over dataList whose rows keep a BeeCellHolder in their tag: subclasses create the
 * row view and holder once and bind each position into them.
 */
@SuppressWarnings("rawtypes")
public abstract class BeeBaseAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	public ArrayList dataList;

	public BeeBaseAdapter(Context c, ArrayList dataList) {
		mContext = c;
		mInflater = LayoutInflater.from(c);
		this.dataList = dataList;
	}

	protected abstract BeeCellHolder createCellHolder(View cellView);

	protected abstract View bindData(int position, View cellView, ViewGroup parent, BeeCellHolder h);

	public abstract View createCellView();

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		if (dataList != null && position >= 0 && position < dataList.size()) {
			return dataList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cellView = convertView;
		BeeCellHolder holder;
		// A recycled view whose tag is missing or is not a BeeCellHolder gets a fresh row, so the
		// cast in the else branch cannot fail.
		if (cellView == null || !(cellView.getTag() instanceof BeeCellHolder)) {
			cellView = createCellView();
			holder = createCellHolder(cellView);
			cellView.setTag(holder);
		} else {
			holder = (BeeCellHolder) cellView.getTag();
		}
		if (holder != null) {
			holder.position = position;
		}
		View view = bindData(position, cellView, parent, holder);
		// bindData may return null, which means the row passed in is the one to show.
		return view != null ? view : cellView;
	}

	public class BeeCellHolder {
		public int position;
	}
}
