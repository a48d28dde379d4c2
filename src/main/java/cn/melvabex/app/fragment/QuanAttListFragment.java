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
		// Both directions pass the model's own lasttime/num cursor; the false flag is the same for
		// both.
		listModel
				.getAttenData(mParams, listModel.lasttime, listModel.num, false);
	}

	@Override
	public void onPullUp() {
		listModel
				.getAttenData(mParams, listModel.lasttime, listModel.num, false);
	}
}
