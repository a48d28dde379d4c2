/*
 * Binds posts to rows of R.layout.item_list_quan2, which show a day and month label, the post text
 * and up to four thumbnails. For each row, initholderView parses this post's time and the previous
 * post's time with getDate. The day and month are shown only when they differ from the previous
 * row's, so a run of adjacent posts from the same day shares one label. Thumbnails are sized from
 * displyWidth, which defaults to 720.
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
import cn.melvabex.app.ImageViewPagerActivity;
import cn.melvabex.app.protocol.QuanItem;
import cn.melvabex.app.util.UniversalImageLoaderUtil;

import com.lannoria.app.emoji.InputHelper;

import java.util.ArrayList;
import java.util.List;

public class QuanListAdapter2 extends BaseAdapter {
	private Context mContext;
	public List<QuanItem> dataList = new ArrayList<QuanItem>();

	private int displyWidth = 720;
	
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Keeps the caller's list rather than a copy, and reads neighbours from it when deciding date
	 * labels.
	 */
	public QuanListAdapter2(Context c, List<QuanItem> dataList) {
		this.mContext = c;
		this.dataList = dataList;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	public void setDisplyWidth(int DisplyWidth){
		this.displyWidth = DisplyWidth;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holderViewNormal hvn;
		if (convertView == null) {
			hvn = new holderViewNormal();
			convertView = mLayoutInflater.inflate(R.layout.item_list_quan2, null);

			hvn.quan_day = (TextView) convertView.findViewById(R.id.quan_day);
			hvn.quan_month = (TextView) convertView.findViewById(R.id.quan_month);
			hvn.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			hvn.image_lay = convertView.findViewById(R.id.image_lay);
			hvn.images = new ImageView[4];
			hvn.images[0] = (ImageView) convertView.findViewById(R.id.image0);
			hvn.images[1] = (ImageView) convertView.findViewById(R.id.image1);
			hvn.images[2] = (ImageView) convertView.findViewById(R.id.image2);
			hvn.images[3] = (ImageView) convertView.findViewById(R.id.image3);

			convertView.setTag(hvn);
		} else {
			hvn = (holderViewNormal) convertView.getTag();
		}
		initholderView(hvn, position);
		return convertView;
	}

	private void initholderView(holderViewNormal hvn, final int position) {
		final QuanItem item = dataList.get(position);
		try{
			String quan_day = "";
			String quan_month = "";
			// The previous post is read from the data list, not from a view, so the result does
			// not depend on which rows are on screen.
			int last_pos = position - 1;
			String[] date = getDate(item.getTime());
			quan_day = date[2];
			quan_month = date[1];
			// The first row has no predecessor and always shows its date.
			if(last_pos <0){
				hvn.quan_day.setText(quan_day);
				hvn.quan_month.setText(quan_month);
			}else{
				QuanItem last_item = dataList.get(last_pos);
				String[] last_date = getDate(last_item.getTime());
				String last_quan_day = last_date[2];
				String last_quan_month = last_date[1];
				// The null checks mean a previous post whose time could not be parsed never blanks
				// this row's label.
				if(last_quan_day != null && last_quan_month != null && last_quan_day.equals(quan_day) && last_quan_month.equals(quan_month)){
					hvn.quan_day.setText("");
					hvn.quan_month.setText("");
				}else{
					hvn.quan_day.setText(quan_day);
					hvn.quan_month.setText(quan_month);
				}
			}

			InputHelper.output(hvn.content_tv, item.getContent());
			initImageView(hvn, item);
		}catch(Exception e){
			
		}
	}

	private void initImageView(holderViewNormal hvn, QuanItem item) {
		// With no images, the whole image area is hidden and the four slots are left untouched.
		if (item == null || item.getImages() == null || item.getImages().size() <= 0) {
			hvn.image_lay.setVisibility(View.GONE);
			return;
		}else{
			hvn.image_lay.setVisibility(View.VISIBLE);
		}
		int w = this.displyWidth;
		if (item.getImages().size() == 1) {//1张图片
			// A single image is a quarter-width square, 180 for a width of 720, and the other
			// three slots are hidden.
			w = this.displyWidth /4 ;
			initImage(hvn.images[0],item,0,w,w);
			for(int i = 1; i < 4;i++){
				hvn.images[i].setVisibility(View.GONE);
			}
		}else{
			// Multi-image tiles are an eighth of the width, 90 at 720. Two or three images show
			// only the first two, as 90 wide by 180 tall. Four or more show the first four as 90
			// squares.
			w = this.displyWidth/8;
			if(item.getImages().size()>=2 && item.getImages().size()<4){
				for(int i = 0;i<2;i++){
					initImage(hvn.images[i],item,i,w,w*2);
				}
				for(int i = 2;i<4;i++){
					hvn.images[i].setVisibility(View.GONE);
				}
			}else if(item.getImages().size()>=4){
				for(int i = 0;i<4;i++){
					initImage(hvn.images[i],item,i,w,w);
				}
			}
		}
	}
	
	/**
	 * Unlike the square-only version, width and height are set separately so the two-image case
	 * can use tall tiles.
	 */
	private  void initImage(ImageView iv,final QuanItem item,final int pos,final int w, final int h){
		iv.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lp.width = w;
		lp.height = h;
		iv.setLayoutParams(lp);
		UniversalImageLoaderUtil.showUserSImg3(item.getImages().get(pos), iv);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageViewPagerActivity.launch(mContext, item.getImages(), pos);
			}
		});
	}

	class holderViewNormal {
		TextView quan_day;
		TextView quan_month;
		TextView content_tv;
		View image_lay;
		ImageView[] images;
	}
	
	
	/**
	 * 获取日期
	 * time 时间格式已yyyy-MM-dd HH:mm:ss
	 */
	private String []getDate(String time){
		// Index 0 is the year, 1 the month name and 2 the day; each stays null when the time is
		// empty or cannot be split.
		String[] temp = new String[3];
		if(!TextUtils.isEmpty(time)){
			try{
				// Keeps the part before the first space and needs exactly three dash-separated
				// pieces. A month outside 01 to 12 leaves index 1 null while the year and day are
				// still filled.
				String[] str = time.split(" ")[0].split("-");
				if(str != null && str.length == 3){

					if (str[1].equals("01")) {
						temp[1] = "一月";
					} else if (str[1].equals("02")) {
						temp[1] = "二月";
					} else if (str[1].equals("03")) {
						temp[1] = "三月";
					} else if (str[1].equals("04")) {
						temp[1] = "四月";
					} else if (str[1].equals("05")) {
						temp[1] = "五月";
					} else if (str[1].equals("06")) {
						temp[1] = "六月";
					} else if (str[1].equals("07")) {
						temp[1] = "七月";
					} else if (str[1].equals("08")) {
						temp[1] = "八月";
					} else if (str[1].equals("09")) {
						temp[1] = "九月";
					} else if (str[1].equals("10")) {
						temp[1] = "十月";
					} else if (str[1].equals("11")) {
						temp[1] = "十一月";
					} else if (str[1].equals("12")) {
						temp[1] = "十二月";
					}
					temp[0] = str[0];
					temp[2] = str[2];
				}
			}catch(Exception e){
				
			}

		}
		return temp;
	}

}
