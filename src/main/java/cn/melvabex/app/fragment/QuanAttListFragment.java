package cn.melvabex.app.fragment;

/**
 * Followed-circle list; reuses QuanListFragment but fetches followed data and requires login.
 */
public class QuanAttListFragment extends QuanListFragment {

	@Override
	protected boolean needsLogin() {
		return true;
	}

	@Override
	public void onPullDown() {
		// A refresh starts from the newest post: with no cursor the model replaces the list.
		listModel
				.getAttenData(mParams, null, null, false);
	}

	@Override
	public void onPullUp() {
		listModel
				.getAttenData(mParams, listModel.lasttime, listModel.num, false);
	}
}
