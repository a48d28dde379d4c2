/*
 * Binds saved-post rows for a list built on BaseModifyAdapter, which supplies the holder type and
 * setDeleteAction. bindData only fills the title, the formatted date and the delete action from
 * the string map at the given position.
 */
package cn.melvabex.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import cn.melvabex.app.util.DateUtil;

import com.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的收藏-帖子收藏适配器
 *
 */
public class MyCollectAdapter extends BaseModifyAdapter {


    public MyCollectAdapter(Context c, ArrayList dataList) {
        super(c, dataList);
    }

    @Override
    protected View bindData(int position, View cellView, ViewGroup parent, BeeBaseAdapter.BeeCellHolder h) {
        BaseModifyAdapter.TopicSearchHolder holder = (BaseModifyAdapter.TopicSearchHolder) h;
        HashMap<String, String> map = (HashMap<String, String>) dataList.get(position);
        String title = map.get("title").toString();
        // The title is parsed as HTML, so markup in it is rendered.
        holder.titleView.setText(Html.fromHtml(title));

        // DateUtil.formatDate rewrites the raw "postdate" value into the "yyyy-MM-dd HH:mm"
        // pattern: four-digit year, month, day, then 24-hour hour and minute.
        String date = DateUtil.formatDate(map.get("postdate").toString(), "yyyy-MM-dd HH:mm");
        holder.dateView.setText(date);

        // The map's "id" and the row position are passed on, so a delete tap can identify which
        // saved post to remove.
        setDeleteAction(holder.delete_lay, holder.delete_action, map.get("id"), position);
        return cellView;
    }

    private String formatTypeName(String type_name) {
        return type_name;
    }

    private String formatDate(String date) {
        int index = date.indexOf("于");
        return date.substring(index + 3);
    }
}
