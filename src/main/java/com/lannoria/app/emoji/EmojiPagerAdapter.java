/*
 * Splits Emojis.ALL into pages of 21 (7 columns by 3 rows) and builds each page as a GridView only
 * when the pager asks for it. The page is removed when the pager destroys it. A tap on a cell
 * reports that page's Emojicon to listener, which EmojiKeyboardFragment sets.
 */
package com.lannoria.app.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

import cn.melvabex.R;

/** Pages of the emoji keyboard: a 7x3 grid of emojis each. */
class EmojiPagerAdapter extends PagerAdapter {
	private static final int COLUMNS = 7;
	private static final int PER_PAGE = COLUMNS * 3;

	private final Context mContext;
	private final List<Emojicon> mEmojis = Emojis.ALL;
	OnEmojiClickListener listener;

	EmojiPagerAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// Rounds up, so a partly filled last page still counts: 50 emojis give (50 + 20) / 21 = 3
		// pages.
		return (mEmojis.size() + PER_PAGE - 1) / PER_PAGE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Page p covers indexes p*21 up to (p+1)*21, capped at the list size. With 50 emojis, page
		// 2 holds the last 8.
		final List<Emojicon> page = mEmojis.subList(position * PER_PAGE,
				Math.min(mEmojis.size(), (position + 1) * PER_PAGE));
		GridView grid = new GridView(mContext);
		grid.setNumColumns(COLUMNS);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return page.size();
			}

			@Override
			public Object getItem(int i) {
				return page.get(i);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public View getView(int i, View convertView, ViewGroup parent) {
				// Grid cells are recycled, and the root of expression_list_item must be an
				// ImageView for this cast to work.
				ImageView iv = (ImageView) (convertView != null ? convertView
						: LayoutInflater.from(mContext).inflate(R.layout.expression_list_item, parent, false));
				iv.setImageResource(page.get(i).getResId());
				return iv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				// listener is read when the tap happens, so a listener set after the page was
				// built still receives it.
				if (listener != null) {
					listener.onEmojiClick(page.get(i));
				}
			}
		});
		container.addView(grid);
		return grid;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
