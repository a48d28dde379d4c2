package cn.melvabex.app.fragment;

import android.annotation.SuppressLint;
import android.widget.BaseAdapter;

import cn.melvabex.app.adapter.QuanMyReplyAdapter;
import cn.melvabex.app.util.ImageUtils;

/**
 * Same list as QuanListFragment2, shown with the reply-item adapter instead.
 */
@SuppressLint({"ValidFragment", "ClickableViewAccessibility"})
public class QuanMyReplyFragment extends QuanListFragment2 {
	
	// This field hides the parent's adapter field, so the parent's own field stays null here.
	public QuanMyReplyAdapter adapter;

	@Override
	public BaseAdapter getAdapter() {
		adapter = new QuanMyReplyAdapter(getActivity(),
				listModel.mQuanList.getList());
		adapter.setDisplyWidth(ImageUtils.getDisplayWidth(getActivity()));

		return adapter;
	}

}
