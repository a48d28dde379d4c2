/*
 * Lists collected QuanItem entries. Each row shows the content, the time, the posting user's name
 * and avatar, up to four thumbnails and a delete control. getView inflates the row once per
 * recycled view and keeps its children, including a four-slot image array, in a holder stored as
 * the tag. initholderView fills the text and user views, passes the images to initImageView, which
 * sizes and loads each one through initImage, and wires the delete control through
 * setDeleteAction. Deletion itself is left to the OnDeleteListioner the caller sets, which
 * receives the row's views, position and item id.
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

/**
 * 问答收藏
 *
 */

public class QuanCollectAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the caller's list itself, so the caller's edits appear
     * after notification.
     */
    public List<QuanItem> dataList = new ArrayList<QuanItem>();

    private Context mContext;

    private LayoutInflater mLayoutInflater;

    /**
     * May stay null; delete taps are then ignored.
     */
    public OnDeleteListioner mOnDeleteListioner;

    /**
     * Width in pixels from which all thumbnail sizes are derived. It stays 720 until
     * setDisplyWidth is called.
     */
    private int displyWidth = 720;

    public QuanCollectAdapter(Context c, List<QuanItem> dataList) {
        this.mContext = c;
        this.dataList = dataList;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void setOnDeleteListioner(OnDeleteListioner listioner) {
        mOnDeleteListioner = listioner;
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

    public long getItemId(int position) {
        return position;
    }

    class holderViewNormal {
        TextView time_tv;
        ZanTextView replyer;
        TextView content_tv;
        CircleImageView user_image;
        View image_lay;
        ImageView[] images;
        ImageView delete_action;
        LinearLayout delete_lay;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        holderViewNormal hvn;
        if (convertView == null) {
            hvn = new holderViewNormal();
            // 加载布局文件
            convertView = mLayoutInflater.inflate(R.layout.item_list_quan_collect, null);
            hvn.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
            hvn.replyer = (ZanTextView) convertView.findViewById(R.id.replyer);
            hvn.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
            hvn.image_lay = convertView.findViewById(R.id.image_lay);
            hvn.user_image = (CircleImageView) convertView.findViewById(R.id.user_image);
            // Exactly four slots, matching the most images initImageView ever shows.
            hvn.images = new ImageView[4];
            hvn.images[0] = (ImageView) convertView.findViewById(R.id.image0);
            hvn.images[1] = (ImageView) convertView.findViewById(R.id.image1);
            hvn.images[2] = (ImageView) convertView.findViewById(R.id.image2);
            hvn.images[3] = (ImageView) convertView.findViewById(R.id.image3);
            hvn.delete_action = (ImageView) convertView.findViewById(R.id.check_iv);
            hvn.delete_lay = (LinearLayout) convertView.findViewById(R.id.checkBox);
            convertView.setTag(hvn);
        } else {
            hvn = (holderViewNormal) convertView.getTag();
        }
        initholderView(hvn, position);
        return convertView;
    }

    private void initholderView(holderViewNormal hvn, int position) {
        QuanItem item = dataList.get(position);
        InputHelper.output(hvn.content_tv, item.getContent());
        hvn.time_tv.setText(item.getTime());

        // Without a user, the name, avatar and click handlers are cleared, so a recycled row
        // shows nothing of the previous item's user.
        if (item.getUser() != null) {
            hvn.replyer.setText(item.getUser().username);
            UniversalImageLoaderUtil.showUserSImg(item.getUser().avatar, hvn.user_image);
            // The final local lets both listeners capture this bind's user, so the avatar and the
            // name open the same user page.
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
        } else {
            hvn.replyer.setText("");
            UniversalImageLoaderUtil.showUserSImg(null, hvn.user_image);
            hvn.user_image.setOnClickListener(null);
            hvn.replyer.setOnClickListener(null);
        }

        initImageView(hvn, item);

        setDeleteAction(hvn.delete_lay, hvn.delete_action, item.get_id(), position);
    }

    /**
     * Chooses a layout by image count. With displyWidth 720, one image gives a 180 by 180 square
     * (720 / 4). Two or three give the first two at 80 wide and 160 tall (720 / 9, with the height
     * doubled). Four or more give the first four at 80 by 80. Slots not used are hidden, so a
     * recycled row shows no leftover images.
     */
    private void initImageView(holderViewNormal hvn, QuanItem item) {
        if (item != null && item.getImages() != null && item.getImages().size() > 0) {
            hvn.image_lay.setVisibility(View.VISIBLE);
            int totalWidth = displyWidth;
            int w = 0;
            int h = 0;
            if (item.getImages().size() == 1) {
                w = totalWidth / 4;
                h = w;
                initImage(hvn.images[0], item, 0, w, h);
                for (int i = 1; i < 4; i++) {
                    hvn.images[i].setVisibility(View.GONE);
                }
            } else {
                w = totalWidth / 9;
                if (item.getImages().size() >= 2 && item.getImages().size() < 4) {
                    h = w * 2;
                    for (int j = 0; j < 2; j++) {
                        initImage(hvn.images[j], item, j, w, h);
                    }
                    // In this layout the third image of a three-image item is not shown.
                    for (int j = 2; j < 4; j++) {
                        hvn.images[j].setVisibility(View.GONE);
                    }
                } else if (item.getImages().size() >= 4) {
                    h = w;
                    for (int j = 0; j < 4; j++) {
                        initImage(hvn.images[j], item, j, w, h);
                    }
                }
            }
        } else {
            hvn.image_lay.setVisibility(View.GONE);
        }
    }

    private void initImage(ImageView iv, final QuanItem item, final int pos, int w, int h) {
        iv.setVisibility(View.VISIBLE);
        // The cast requires each image view to sit directly inside a LinearLayout.
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) iv.getLayoutParams();
        ll.width = w;
        ll.height = h;
        iv.setLayoutParams(ll);
        // pos must be below the image count.
        UniversalImageLoaderUtil.showUserSImg3(item.getImages().get(pos), iv);
        // A tap passes the item's whole image list and this thumbnail's index pos to
        // ImageViewPagerActivity.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageViewPagerActivity.launch(mContext, item.getImages(), pos);
            }
        });
    }

    /**
     * 删除事件
     */
    public void setDeleteAction(final LinearLayout deleta_lay, final ImageView image, final String id, final int position) {

        // The position and id are captured when the row is bound. A recycled row gets a new
        // listener on its next bind, which replaces the old one.
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                if (mOnDeleteListioner != null) {
                    mOnDeleteListioner.onDelete(deleta_lay, image, position, id);
                }
            }
        };
        // A row without the delete layout gets no handler at all.
        if (deleta_lay != null) {
            deleta_lay.setOnClickListener(mOnClickListener);
        }
    }
}
