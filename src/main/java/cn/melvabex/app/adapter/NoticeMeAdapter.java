/*
 * Shows notification rows, each a single text built from the "content" entry of a string map.
 * getView inflates the row only when no recycled view is given and keeps its text view in a holder
 * stored as the tag. initholderViewNormal then sets the text for that position.
 */
package cn.melvabex.app.adapter;

import android.content.Context;
import android.text.Html;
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
 * 通知我的适配器
 *
 */
public class NoticeMeAdapter extends BaseAdapter
{
	public List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

	private Context mContext;

	private LayoutInflater mLayoutInflater;

	/**
	 * Keeps the caller's list itself, not a copy, so edits to it appear after the adapter is told
	 * the data changed.
	 */
	public NoticeMeAdapter(Context c, List<HashMap<String, String>> dataList)
	{
		mContext = c;
		this.dataList = dataList;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	public int getCount()
	{
		return dataList.size();
	}

	public Object getItem(int position)
	{
		return dataList.get(position);
	}

	public long getItemId(int position)
	{
		// The position serves as the id, so ids change when items shift.
		return position;
	}

	class holderViewNormal
	{
		TextView info_content;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		holderViewNormal hvn;
		if (convertView == null)
		{
			hvn = new holderViewNormal();
			// 加载布局文件
			convertView = mLayoutInflater.inflate(R.layout.item_list_noticeme, null);
			hvn.info_content = (TextView) convertView.findViewById(R.id.info_content);
			convertView.setTag(hvn);
		}
		else
		{
			hvn = (holderViewNormal) convertView.getTag();
		}
		
		initholderViewNormal(hvn, position);
		return convertView;
	}
	
	private String getMapValue(HashMap<String, String> map, String key)
	{
		// A missing key becomes "", so a row without "content" shows empty text rather than a
		// stale one.
		return !map.containsKey(key)?"":map.get(key);
	}

	private void initholderViewNormal(holderViewNormal hvn, int position)
	{
		HashMap<String, String> map = dataList.get(position);
		String content=getMapValue(map, "content");
		
		// Content is parsed as HTML, so tags in it are rendered instead of displayed literally.
		hvn.info_content.setText(Html.fromHtml(content));

	}

}
