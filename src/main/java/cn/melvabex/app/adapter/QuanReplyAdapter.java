/*
 * Renders QuanReplyItem replies, each row showing the replier's avatar and name, an optional
 * replied-to name, a time and the reply text, on alternating backgrounds. getView inflates
 * item_list_quan_reply only when no recycled row is given and caches the views in a
 * holderViewNormal tag. initholderView then rebinds every field for the position. Tapping the
 * avatar opens the replier's user page.
 */
package cn.melvabex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.app.UserPageActivity;
import cn.melvabex.app.protocol.QuanReplyItem;
import cn.melvabex.app.protocol.UserInfo;
import cn.melvabex.app.util.UniversalImageLoaderUtil;
import cn.melvabex.app.view.ZanTextView;

import com.BeeFramework.view.CircleImageView;
import com.lannoria.app.emoji.InputHelper;

import java.util.ArrayList;
import java.util.List;

public class QuanReplyAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	public List<QuanReplyItem> dataList = new ArrayList<QuanReplyItem>();
	
	public QuanReplyAdapter(Context context, List<QuanReplyItem> list) {
		super();
		this.mContext = context;
		dataList = list;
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
		holderViewNormal hvn;
		if (convertView == null) {
			hvn = new holderViewNormal();
			convertView = mLayoutInflater.inflate(R.layout.item_list_quan_reply, null);
			hvn.user_image = (CircleImageView)convertView.findViewById(R.id.user_image);
			hvn.replyer = (ZanTextView)convertView.findViewById(R.id.replyer);
			hvn.isreplyer = (ZanTextView)convertView.findViewById(R.id.isreplyer);
			hvn.time_tv = (TextView)convertView.findViewById(R.id.time_tv);
			hvn.reply_con = (TextView)convertView.findViewById(R.id.reply_con);
			hvn.content_tv = (TextView)convertView.findViewById(R.id.content_tv);
			hvn.item_list_quan_reply_lay = convertView.findViewById(R.id.item_list_quan_reply_lay);
			convertView.setTag(hvn);
		} else {
			hvn = (holderViewNormal) convertView.getTag();
		}
		
		initholderView(hvn, position);
		return convertView;
	}
	
	private void initholderView(holderViewNormal hvn, int position) {
		final QuanReplyItem item = dataList.get(position);
		
		// Even positions (0, 2, 4, ...) get quan_reply_bg and odd positions get white. Both
		// branches set a colour, so a recycled row never keeps the stripe of its previous
		// position.
		if(position%2==0){
			hvn.item_list_quan_reply_lay.setBackgroundColor(mContext.getResources().getColor(R.color.quan_reply_bg));
		}else{
			hvn.item_list_quan_reply_lay.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}
		
		InputHelper.output(hvn.content_tv, item.getContent());
		hvn.time_tv.setText(item.getTime());
		// getReplyer() must not return null here. A null replier throws NullPointerException at
		// this call, before the avatar and listener are set.
		hvn.replyer.setText(item.getReplyer().username);
		// When getIsReplyer() is set, its username and reply_con are shown. When it is null, both
		// are hidden and the row shows only the replier.
		if(item.getIsReplyer()!=null){
			hvn.isreplyer.setText(item.getIsReplyer().username);
			hvn.isreplyer.setVisibility(View.VISIBLE);
			hvn.reply_con.setVisibility(View.VISIBLE);
		}else{
			hvn.isreplyer.setVisibility(View.GONE);
			hvn.reply_con.setVisibility(View.GONE);
		}
		
		UniversalImageLoaderUtil.showUserSImg(item.getReplyer().avatar, hvn.user_image);
		
		// The replier is captured as a final local so the avatar click opens this row's user even
		// after the row view is rebound.
		final UserInfo user = item.getReplyer(); 
		hvn.user_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserPageActivity.launch(mContext, user.uid, user.username);
			}
		});
		
	}

	class holderViewNormal {
		CircleImageView user_image;
		ZanTextView replyer;
		ZanTextView isreplyer;
		TextView time_tv;
		TextView reply_con;
		TextView content_tv;
		View item_list_quan_reply_lay;
	}
}
