/*
 * Lists threads, one row per string map holding the title, last-post time, reply count and view
 * count. getView reuses a recycled row when one is passed in, finding its four text views only on
 * first inflation and keeping them in a holder stored as the tag. initholderViewNormal then
 * overwrites all four for the row's position, so no text is left over from a previous item.
 */
package cn.melvabex.app.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melvabex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的回复适配器
 * 
 */
public class PostreplyAdapter extends BaseAdapter {
	public List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

	private Context mContext;

	private LayoutInflater mLayoutInflater;

	public PostreplyAdapter(Context c, List<HashMap<String, String>> dataList) {
		mContext = c;
		// Stores the caller's list itself, so changes made through it show up after the adapter is
		// notified.
		this.dataList = dataList;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class holderViewNormal {

		TextView info_title;
		TextView reply_count;
		TextView look_count;
		TextView time;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		holderViewNormal hvn;
		if (convertView == null) {
			hvn = new holderViewNormal();
			convertView = mLayoutInflater.inflate(R.layout.item_list_postreply,
					null);

			hvn.info_title = (TextView) convertView
					.findViewById(R.id.info_title);
			hvn.reply_count = (TextView) convertView
					.findViewById(R.id.reply_count);
			hvn.look_count = (TextView) convertView
					.findViewById(R.id.look_count);
			hvn.time = (TextView) convertView.findViewById(R.id.time);

			convertView.setTag(hvn);
		} else {
			hvn = (holderViewNormal) convertView.getTag();
		}

		initholderViewNormal(hvn, position);

		return convertView;
	}

	/**
	 * Missing keys map to "", so an absent count or time shows as empty text.
	 */
	private String getMapValue(HashMap<String, String> map, String key) {
		return !map.containsKey(key) ? "" : map.get(key);
	}

	private void initholderViewNormal(holderViewNormal hvn, int position) {
		HashMap<String, String> map = dataList.get(position);
		String temp_title = getMapValue(map, "title");
		String lstptime = getMapValue(map, "lstptime");
		String replycount = getMapValue(map, "replyCount");
		String lookcount = getMapValue(map, "lookCount");

		// The title is parsed as HTML, so markup in it is rendered.
		hvn.info_title.setText(Html.fromHtml(temp_title));
		hvn.reply_count.setText(replycount);
		// With no view count the text is cleared, so a recycled row shows no previous count.
		if (!TextUtils.isEmpty(lookcount)) {
			// The view count is prefixed with a slash. For example, a replyCount of "5" and a
			// lookCount of "120" display as "5" and "/120".
			hvn.look_count.setText("/" + lookcount);
		} else {
			hvn.look_count.setText("");
		}
		hvn.time.setText(lstptime);
	}

}
