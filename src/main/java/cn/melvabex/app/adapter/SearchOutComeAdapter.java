/*
 * Binds search results to rows of item_list_search through BeeBaseAdapter's hooks: createCellView
 * inflates a row, createCellHolder caches its four text views, and bindData fills them for a
 * position. Subject and content are rendered as HTML, author as plain text, and postdate is
 * reformatted by DateUtil to the pattern yyyy-MM-dd HH:mm.
 */
package cn.melvabex.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.app.util.DateUtil;

import com.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索结果列表Adapter
 * 
 */
public class SearchOutComeAdapter extends BeeBaseAdapter {

	public SearchOutComeAdapter(Context context, @SuppressWarnings("rawtypes") ArrayList dataList) {
		super(context, dataList);
	}

	@Override
	protected BeeCellHolder createCellHolder(View cellView) {
		TopicSearchHolder holder = new TopicSearchHolder();
		holder.info_title = (TextView) cellView.findViewById(R.id.info_title);
		holder.info_content = (TextView) cellView.findViewById(R.id.info_content);
		holder.author = (TextView)cellView.findViewById(R.id.author);
		holder.time = (TextView)cellView.findViewById(R.id.time);
		return holder;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected View bindData(int position, View cellView, ViewGroup parent,
			BeeCellHolder h) {
		// Every element of dataList must be a HashMap of strings holding subject, content, author
		// and postdate. Any other element type throws ClassCastException here, and a missing key
		// returns null, so the toString call after it throws NullPointerException.
		HashMap<String, String> map = (HashMap<String, String>)dataList.get(position);
		
		TopicSearchHolder holder = (TopicSearchHolder)h;
		
		holder.info_title.setText(Html.fromHtml(map.get("subject").toString()));
		holder.info_content.setText(Html.fromHtml(map.get("content").toString()));
		holder.author.setText(map.get("author").toString());
		holder.time.setText(DateUtil.formatDate(map.get("postdate").toString(), "yyyy-MM-dd HH:mm"));	
		
		return cellView;
	}
	
	public class TopicSearchHolder extends BeeCellHolder {
		public TextView info_title;
		public TextView info_content;
		public TextView author;
		public TextView time;
	}

	@Override
	public View createCellView() {
		return mInflater.inflate(R.layout.item_list_search, null);
	}
}
