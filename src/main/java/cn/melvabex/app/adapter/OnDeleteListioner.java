/*
 * Callback given a row's delete layout, its icon, its position and its item id.
 */
package cn.melvabex.app.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;

public interface OnDeleteListioner {
    public void onDelete(LinearLayout deleta_lay, ImageView image, int position, String id);
}
