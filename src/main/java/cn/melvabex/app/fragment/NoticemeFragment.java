/*
 * Lists mentions of the user, using NoticeMeModel for data and NoticeMeAdapter to show them.
 * getModel creates the model and keeps it in listModel, which getAdapter, both pulls and itemClick
 * all read. getModel must therefore run before any of them. Tapping a row opens the detail screen
 * for the row's tid and pid.
 */
package cn.melvabex.app.fragment;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.melvabex.app.Global;
import cn.melvabex.app.adapter.NoticeMeAdapter;
import cn.melvabex.app.base.BaseListFragment;
import cn.melvabex.app.model.BaseListsModel;
import cn.melvabex.app.model.NoticeMeModel;

import java.util.HashMap;

@SuppressLint("ValidFragment")
public class NoticemeFragment extends BaseListFragment {

	public NoticeMeModel listModel;

	@Override
	public BaseAdapter getAdapter() {
		// The adapter is built on the model's current result list, so a null listModel here would
		// throw.
		return new NoticeMeAdapter(getActivity(),
				listModel.mResultList.getResult());
	}

	@Override
	public BaseListsModel getModel() {
		listModel = new NoticeMeModel(getActivity());
		return listModel;
	}

	/**
	 * Both mention tabs use this class, so they share this one tag.
	 */
	public String getCacheTag() {
		return "NoticemeFragment";
	}

	@Override
	public void onPullDown() {
		// Both pull directions pass the whole mParams, so the tab's ac selects the circle or forum
		// mentions; advancing or resetting mParams.page is left to the base class.
		listModel.fetch(mParams);
	}

	@Override
	public void onPullUp() {
		listModel.fetch(mParams);
	}

	@Override
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A negative position, or one at or past the list size (e.g. 5 in a list of 5 rows), is
		// ignored.
		if (position >= listModel.mResultList.getResult().size()
				|| position < 0)
			return;
		HashMap<String, String> map = listModel.mResultList
				.getResult().get(position);
		// Rows without a non-empty tid are skipped; pid may be missing, and is then passed as
		// null.
		if (!map.containsKey("tid") || TextUtils.isEmpty(map.get("tid")))
			return;
		Global.choseDetailActivity(getActivity(), "提到我的", map.get("tid"), null,
				map.get("pid"));
	}

}
