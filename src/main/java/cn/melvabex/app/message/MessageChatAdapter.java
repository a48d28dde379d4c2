/*
 * Binds a list of MessageItem to chat rows. Each row's uid is compared with the logged-in user's
 * uid to pick one of two layouts. Every row then gets its avatar through the image loader, its
 * message parsed as HTML, and its dateline formatted down to the minute.
 */
package cn.melvabex.app.message;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.melvabex.CTApplication;
import cn.melvabex.R;
import cn.melvabex.app.protocol.UserInfo;
import cn.melvabex.app.util.DateUtil;
import cn.melvabex.app.util.UniversalImageLoaderUtil;

/**
 * Chat rows: my messages on the right, the other user's on the left, each with avatar, text and
 * time.
 */
public class MessageChatAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<MessageItem> mList;

	public MessageChatAdapter(Context context, List<MessageItem> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Declaring two row types makes ListView recycle a row only into a row of the same layout;
		// getItemViewType must therefore return only 0 or 1.
		return 2;
	}

	/** 1 for a message the logged-in user sent, 0 otherwise. */
	@Override
	public int getItemViewType(int position) {
		// The user is looked up again for every row. With no application instance or no logged-in
		// user, every row gets type 0.
		UserInfo me = CTApplication.getApp() == null ? null : CTApplication.getApp().getUserInfo(mContext);
		String uid = mList.get(position).uid;
		// An empty or null uid never matches, so such a message is drawn as the other user's.
		return me != null && uid != null && uid.length() > 0 && uid.equals(me.uid) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view already has the right layout, because ListView only passes back views of
		// the same type.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(getItemViewType(position) == 1
					? R.layout.message_chatting_text_right : R.layout.message_chatting_text_left, parent, false);
		}
		// All three fields are set on every call, since a recycled row still shows the previous
		// item's avatar, text and time.
		MessageItem item = mList.get(position);
		UniversalImageLoaderUtil.showUserSImg(item.avatar, (ImageView) convertView.findViewById(R.id.user_image));
		((TextView) convertView.findViewById(R.id.message)).setText(Html.fromHtml(item.message == null ? "" : item.message));
		((TextView) convertView.findViewById(R.id.time_tv)).setText(
				item.dateline == null ? "" : DateUtil.formatDate(item.dateline, "yyyy-MM-dd HH:mm"));
		return convertView;
	}
}
