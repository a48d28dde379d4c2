/*
 * Renders QuanItem posts as list rows, each showing the post text, its time, the posting user and
 * up to four thumbnails. getView inflates item_list_quan_myreplies only when no recycled row is
 * given and caches the row's child views in a holderViewNormal tag. initholderView then fills the
 * text and user fields and calls initImageView, which picks a thumbnail size from displyWidth and
 * calls initImage for each slot it shows. Tapping the avatar or the name opens the user page, and
 * tapping a thumbnail opens the image pager at that index. The passed list is kept by reference,
 * so edits to it appear once the adapter is notified.
 */
package cn.melvabex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.app.ImageViewPagerActivity;
import cn.melvabex.app.UserPageActivity;
import cn.melvabex.app.protocol.QuanItem;
import cn.melvabex.app.protocol.UserInfo;
import cn.melvabex.app.util.UniversalImageLoaderUtil;
import cn.melvabex.app.view.ZanTextView;

import com.BeeFramework.view.CircleImageView;
import com.lannoria.app.emoji.InputHelper;

import java.util.ArrayList;
import java.util.List;

public class QuanMyReplyAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	public List<QuanItem> dataList = new ArrayList<QuanItem>();
	/**
	 * Base width in pixels for thumbnail sizes. It stays 720 unless setDisplyWidth is called, and
	 * sizes are computed from it each time a row is bound, so a later change only affects rows
	 * bound after it.
	 */
	private int displyWidth = 720; // 屏幕宽度
	
	public QuanMyReplyAdapter(Context context, List<QuanItem> list) {
		super();
		this.mContext = context;
		dataList = list;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	public void setDisplyWidth(int displyWidth) {
		this.displyWidth = displyWidth;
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
		holderViewNormal hvn;
		// A null convertView means there is no recycled row to reuse. Otherwise the holder stored
		// with setTag is reused, so findViewById runs only once per row view.
		if (convertView == null) {
			hvn = new holderViewNormal();
			convertView = mLayoutInflater.inflate(R.layout.item_list_quan_myreplies, null);
			hvn.time_tv = (TextView)convertView.findViewById(R.id.time_tv);
			hvn.replyer = (ZanTextView)convertView.findViewById(R.id.replyer);
			hvn.content_tv = (TextView)convertView.findViewById(R.id.content_tv);
			hvn.image_lay = convertView.findViewById(R.id.image_lay);
			hvn.user_image = (CircleImageView)convertView.findViewById(R.id.user_image);
			// The layout has exactly four thumbnail slots, and initImageView indexes this array
			// from 0 to 3.
			hvn.images = new ImageView[4];
			hvn.images[0] = (ImageView)convertView.findViewById(R.id.image0);
			hvn.images[1] = (ImageView)convertView.findViewById(R.id.image1);
			hvn.images[2] = (ImageView)convertView.findViewById(R.id.image2);
			hvn.images[3] = (ImageView)convertView.findViewById(R.id.image3);
			convertView.setTag(hvn);
		} else {
			hvn = (holderViewNormal) convertView.getTag();
		}
		
		initholderView(hvn, position);
		return convertView;
	}
	
	private void initholderView(holderViewNormal hvn, int position) {
		final QuanItem item = dataList.get(position);
		
		InputHelper.output(hvn.content_tv, item.getContent());
		
		hvn.time_tv.setText(item.getTime());
		
		if(item.getUser() != null) {
			hvn.replyer.setText(item.getUser().username);
			UniversalImageLoaderUtil.showUserSImg(item.getUser().avatar, hvn.user_image);
			
			// user is captured as a final local so both click listeners open this row's user even
			// after the row view is rebound to another item.
			final UserInfo user = item.getUser();
			hvn.user_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserPageActivity.launch(mContext, user.uid, user.username);
				}
			});
			
			hvn.replyer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserPageActivity.launch(mContext, user.uid, user.username);
				}
			});
		}
		
		initImageView(hvn, item);
	}
	
	private void initImageView(holderViewNormal hvn, final QuanItem item) {
		// A null item, a null image list or an empty image list hides the whole image area.
		if(item!=null && item.getImages()!=null && item.getImages().size()>0){
			hvn.image_lay.setVisibility(View.VISIBLE);
			
			// A single image gets one square thumbnail a quarter of the width (720 / 4 = 180 px),
			// and the other three slots are hidden.
			if (item.getImages().size() == 1) {
				int _width = displyWidth / 4;
				int _height = _width;
				initImage(hvn.images[0], item, 0, _width, _height);
				for(int i=1; i<4; i++) {
					hvn.images[i].setVisibility(View.GONE);
				}
			} else {
				// With several images each slot is a ninth of the width, which is 720 / 9 = 80 px.
				int _width = displyWidth / 9;
				int _height = _width;
				// With two or three images only the first two slots are filled, each 80 x 160 px
				// at width 720, and slots 2 and 3 are hidden, so a third image does not appear in
				// the row.
				if(item.getImages().size()>=2 && item.getImages().size() < 4) {
					_height = _width * 2;
					for(int i=0;i<2;i++)
						initImage(hvn.images[i], item, i, _width, _height);
					for(int i=2; i<4; i++) {
						hvn.images[i].setVisibility(View.GONE);
					}
				} else if(item.getImages().size() >= 4) {
				
					// With four or more images all four slots are filled at 80 x 80 px. Images
					// past index 3 can only be reached through the pager.
					for(int i=0;i<4;i++)
						initImage(hvn.images[i], item, i, _width, _height);
				}
			}
		}else{
			hvn.image_lay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Makes the slot visible again, since an earlier bind of the recycled row may have hidden it.
	 * It then resizes the slot through LinearLayout params, so the cast fails unless the parent is
	 * a LinearLayout. Finally it loads the image at pos and sets a click that opens the pager over
	 * the full list at pos.
	 */
	private void initImage(ImageView iv, final QuanItem item, final int pos, int width, int height) {
		iv.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lp.width = width;
		lp.height = height;
		iv.setLayoutParams(lp);
		
		UniversalImageLoaderUtil.showUserSImg3(item.getImages().get(pos),iv);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageViewPagerActivity.launch(mContext, item.getImages(), pos);
			}
		});
	}

	class holderViewNormal {
		CircleImageView user_image;
		ZanTextView replyer;
		TextView time_tv;
		TextView content_tv;
		ImageView[] images;
		View image_lay;
	}
}
