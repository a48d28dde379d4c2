/*
 * Lists QuanItem entries, each row showing the item's content or first image, its time, and the
 * first reply's author with either that reply's text or the quan_zan_img icon. getView inflates
 * the row once per recycled view and keeps its children in a holder stored as the tag.
 * initholderView then rebinds the children from the QuanItem at that position. Thumbnail size
 * comes from displyWidth, so setDisplyWidth should be called before rows are drawn; rows already
 * on screen keep their old size until they are rebound.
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
import cn.melvabex.app.UserPageActivity;
import cn.melvabex.app.protocol.QuanItem;
import cn.melvabex.app.protocol.UserInfo;
import cn.melvabex.app.util.UniversalImageLoaderUtil;
import cn.melvabex.app.view.ZanTextView;

import com.BeeFramework.view.CircleImageView;
import com.lannoria.app.emoji.InputHelper;

import java.util.ArrayList;
import java.util.List;

public class MyAttenAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list itself, so the caller's changes appear
     * after the adapter is notified.
     */
    public List<QuanItem> dataList = new ArrayList<QuanItem>();

    private Context mContext;

    private LayoutInflater mLayoutInflater;

    /**
     * Width in pixels from which the thumbnail size is derived. It stays 720 until setDisplyWidth
     * is called.
     */
    private int displyWidth = 720;

    public MyAttenAdapter(Context c, List<QuanItem> dataList) {
        this.mContext = c;
        this.dataList = dataList;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setDisplyWidth(int displyWidth) {
        this.displyWidth = displyWidth;
    }

    public int getCount() {
        return this.dataList.size();
    }

    public Object getItem(int position) {
        return this.dataList.get(position);
    }

    /**
     * The position is returned as the id, so ids are not stable when items move.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's child views, found once at inflation and reused on every later bind of the
     * same recycled row.
     */
    class holderViewNormal {
        TextView quan_reply_tv;
        ImageView quan_zan_img;
        TextView quan_content;
        TextView time_tv;
        ZanTextView replyer;
        CircleImageView user_image;
        ImageView quan_image;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        holderViewNormal hvn;
        if (convertView == null) {
            hvn = new holderViewNormal();
            // 加载布局文件
            convertView = mLayoutInflater.inflate(R.layout.item_list_quan_newmsg, null);
            hvn.user_image = (CircleImageView) convertView.findViewById(R.id.user_image);
            hvn.replyer = (ZanTextView) convertView.findViewById(R.id.replyer);
            hvn.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
            hvn.quan_reply_tv = (TextView) convertView.findViewById(R.id.quan_reply_tv);
            hvn.quan_content = (TextView) convertView.findViewById(R.id.quan_content);
            hvn.quan_zan_img = (ImageView) convertView.findViewById(R.id.quan_zan_img);
            hvn.quan_image= (ImageView) convertView.findViewById(R.id.quan_image);
            convertView.setTag(hvn);
        } else {
            hvn = (holderViewNormal) convertView.getTag();
        }
        initholderView(hvn, position);
        return convertView;
    }

    private void initholderView(holderViewNormal hvn, int position) {
        QuanItem item = dataList.get(position);

        InputHelper.output(hvn.quan_content, item.getContent());
        hvn.time_tv.setText(item.getTime());
        // With no replies, the replier's name, avatar, click handler and reply views are cleared,
        // so a recycled row shows nothing of the previous item.
        if (null != item.getReplys() && item.getReplys().size() > 0) {
            // Only the first reply is read.
            final UserInfo user = item.getReplys().get(0).getReplyer();
            if (null != user) {
                // The name, avatar and click all belong to the first replier.
                hvn.replyer.setText(user.username);
                UniversalImageLoaderUtil.showUserSImg(user.avatar, hvn.user_image);
                // A fresh listener is set on each bind. It replaces the one from the row's
                // previous item, so a tap opens the current replier's page.
                hvn.user_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserPageActivity.launch(mContext, user.uid, user.username);
                    }
                });
            }
            // A first reply with non-empty text shows that text and hides the icon. A null or
            // empty text shows the icon instead, so exactly one of the two is visible.
            if (null != item.getReplys().get(0).getContent() && !item.getReplys().get(0).getContent().equals("")) {
                InputHelper.output(hvn.quan_reply_tv, item.getReplys().get(0).getContent());
                hvn.quan_reply_tv.setVisibility(View.VISIBLE);
                hvn.quan_zan_img.setVisibility(View.GONE);
            } else {
                hvn.quan_reply_tv.setVisibility(View.GONE);
                hvn.quan_zan_img.setVisibility(View.VISIBLE);
            }

        } else {
            hvn.replyer.setText("");
            UniversalImageLoaderUtil.showUserSImg(null, hvn.user_image);
            hvn.user_image.setOnClickListener(null);
            hvn.quan_reply_tv.setVisibility(View.GONE);
            hvn.quan_zan_img.setVisibility(View.GONE);
        }
        // When the item has any image, the thumbnail takes the place of the text content. Without
        // images, the content is shown and the thumbnail hidden.
        if (item.getImages() != null && item.getImages().size() > 0) {
            hvn.quan_content.setVisibility(View.GONE);
            hvn.quan_image.setVisibility(View.VISIBLE);
            // The cast requires quan_image to sit directly inside a LinearLayout. The thumbnail is
            // a square one sixth of displyWidth on each side; for example, 720 / 6 gives 120 by
            // 120 pixels.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hvn.quan_image.getLayoutParams();
            lp.width = displyWidth / 6;
            lp.height = displyWidth / 6;
            hvn.quan_image.setLayoutParams(lp);
            // Only the first image is shown.
            UniversalImageLoaderUtil.showUserSImg(item.getImages().get(0), hvn.quan_image);
        }else{
            InputHelper.output(hvn.quan_content, item.getContent());
            hvn.quan_content.setVisibility(View.VISIBLE);
            hvn.quan_image.setVisibility(View.GONE);
        }
    }
}
