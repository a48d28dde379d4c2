/*
 * Lists previously viewed posts read from a local database and opens a post's detail screen on
 * tap. Pulling down starts RefreshHistoryTask, which queries every history row on a background
 * thread and maps each to a string map. Back on the main thread, a non-empty result replaces the
 * model's result list, after which the view and the refresh state are updated. The refresh layout
 * is set to pull from the start only, as history comes from one query with no further pages.
 */
package cn.melvabex.app.fragment;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.melvabex.R;
import cn.melvabex.app.Global;
import cn.melvabex.app.adapter.PostreplyAdapter;
import cn.melvabex.app.base.BaseListFragment;
import cn.melvabex.app.db.BaseDbHelper;
import cn.melvabex.app.db.ScanHistory;
import cn.melvabex.app.db.ScanHistoryHepler;
import cn.melvabex.app.model.BaseListsModel;
import cn.melvabex.app.model.MyCollectModel;

import com.lannoria.app.view.swiperefreshload.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 历史帖子list列表页
 */

@SuppressLint({ "ValidFragment", "ResourceAsColor" })
public class ScanHistoryFragment extends BaseListFragment {

    public MyCollectModel listModel;

    @Override
    public BaseAdapter getAdapter() {

        // The adapter is built over the model's result list, which the refresh task later fills.
        return new PostreplyAdapter(getActivity(), listModel.mResultList.getResult());
    }

    @Override
    public BaseListsModel getModel() {

        listModel = new MyCollectModel(getActivity());
        return listModel;
    }

    protected boolean autoRefresh() {

        return true;
    }

    @Override
    protected void initSwipRefreshLayout(View view) {

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);
        // Only pull from the top is enabled, since all history comes from a single query.
        mSwipeRefreshLayout.setColor(R.color.swiperefresh_color1, R.color.swiperefresh_color2, R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setOnLoadListener(this);
        mSwipeRefreshLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
        mSwipeRefreshLayout.setLoadNoFull(false);
    }

    @Override
    public void onPullDown() {

        refreshHistoryData();
    }

    /**
     * 刷新历史数据
     */
    private void refreshHistoryData() {

        RefreshHistoryTask task = new RefreshHistoryTask();
        task.execute();
    }

    /**
     * 刷新历史数据
     */
    private class RefreshHistoryTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            if (listModel.mResultList.getResult().size() < 0) {
                showLodingDialog();
            }
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

            ArrayList<HashMap<String, String>> history = new ArrayList<HashMap<String, String>>();
            // The database is opened and closed around the query on the worker thread, and rows
            // are converted to maps after the close.
            SQLiteDatabase db = BaseDbHelper.getInstance().openDatabase();

            List<ScanHistory> list = ScanHistoryHepler.getInstance().query(db);

            BaseDbHelper.getInstance().closeDb();

            for (ScanHistory fb : list) {
                HashMap<String, String> map = new HashMap<String, String>();
                // The last-post date is stored under the key "endtime", not its field name;
                // itemClick later reads "title" and "tid".
                map.put("fid", fb.fid);
                map.put("lookCount", fb.lookCount);
                map.put("endtime", fb.lstpdate);
                map.put("replyCount", fb.replyCount);
                map.put("tid", fb.tid);
                map.put("title", fb.title);
                map.put("userPic", fb.userPic);
                history.add(map);
            }
            return history;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> history) {

            super.onPostExecute(history);
            // An empty query result leaves the existing list unchanged, while changeView and the
            // loading state updates still run.
            if (history.size() > 0) {
                listModel.mResultList.getResult().clear();
                listModel.mResultList.getResult().addAll(history);
            }
            changeView();
            dismissLodingDialog();
            setSwipeRefreshLoadedState();
        }
    }

    @Override
    public void itemClick(AdapterView<?> parent, View view, int position, long id) {

        // Out-of-range positions, including negative ones, are ignored.
        if (position >= listModel.mResultList.getResult().size() || position < 0) {
            return;
        }

        HashMap<String, String> map = listModel.mResultList.getResult().get(position);
        // Only the title and thread id are passed to the detail screen; the other two arguments
        // are null.
        Global.choseDetailActivity(getActivity(), map.get("title"), map.get("tid"), null, null);

    }
}
