/*
 * Search screen that lists past keywords from SQLite and sends a chosen or typed keyword to the
 * results screen. History loads on a worker thread that fills historyList and then posts
 * HISTORYDATA to a handler made on the UI thread, which builds the adapter and reveals the list.
 * Searching saves the keyword on another thread, opens the results activity and finishes this one.
 * Clearing deletes the table on a worker thread and posts 4161 to the base class's mHandler, which
 * myHandleMessage uses to empty the list. initView must run before initValue, because the handler
 * and the adapter use the views it finds.
 */
package cn.melvabex.app;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvabex.R;
import cn.melvabex.app.base.BaseActivity2;
import cn.melvabex.app.db.BaseDbHelper;
import cn.melvabex.app.db.SearchHistory;
import cn.melvabex.app.db.SearchHistoryHepler;

import java.util.ArrayList;
import java.util.List;

public class InfoListSearchActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {
	private EditText searchContent;
	private ImageButton deleteButton;
	private Button searchButton;
	private ListView listView;
	private TextView emptyTip;

	/**
	 * Message code for "history loaded", handled only by the local handler, not by
	 * myHandleMessage.
	 */
	private final int HISTORYDATA = 1;
	/**
	 * Filled by the worker thread and then read on the UI thread once HISTORYDATA arrives; the
	 * adapter and onItemClick both index into it.
	 */
	private List<SearchHistory> historyList;
	private RelativeLayout progress;
	private HistoryDataAdapter adapter;
	private Handler handler;
	private Button delete_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infolist_search_activity);

		initView();
		initValue();
		setListener();
	}

	private void setListener() {
		deleteButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		delete_btn.setOnClickListener(this);
	}

	private void initValue() {
		historyList = new ArrayList<SearchHistory>();
		// Made during onCreate on the main thread, so handleMessage runs there and may touch
		// views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HISTORYDATA:
					progress.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					adapter = new HistoryDataAdapter();
					listView.setAdapter(adapter);

					// The empty tip is hidden and the clear button shown only when at least one
					// entry exists; otherwise the layout's default visibility stays.
					if (historyList.size() > 0) {
						emptyTip.setVisibility(View.GONE);
						delete_btn.setVisibility(View.VISIBLE);
					}

					break;

				default:
					break;
				}
			}
		};

		// Started only after handler is assigned, because HistoryData.run posts through it.
		new Thread(new HistoryData()).start();

	}

	private void initView() {
		searchContent = (EditText) findViewById(R.id.searcherInputEditText);
		deleteButton = (ImageButton) findViewById(R.id.search_del_btn);
		searchButton = (Button) findViewById(R.id.catelist_searcherDoSearcherButton);
		progress = (RelativeLayout) findViewById(R.id.list_search_loading_progress);
		listView = (ListView) findViewById(R.id.searcherHistoryListView);
		emptyTip = (TextView) findViewById(R.id.empty_searcher_text);
		delete_btn = (Button) findViewById(R.id.delete_btn);

		searchContent.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					search();
					return true;
				}
				return false;
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 搜索按钮
		case R.id.catelist_searcherDoSearcherButton:
			search();
			break;
		// 删除按钮
		case R.id.search_del_btn:
			searchContent.setText("");
			break;
		// 浏览记录中清空按钮
		case R.id.delete_btn:
			new Thread() {
				@Override
				public void run() {
					SQLiteDatabase db = BaseDbHelper.getInstance().openDatabase();
					SearchHistoryHepler.getInstance().delete(db);
					BaseDbHelper.getInstance().closeDb();
					Message mess = new Message();
					// 搜索历史已清空
					mess.what = 4161;
					// This goes to the base class's mHandler, not the local handler, so it arrives
					// in myHandleMessage.
					mHandler.sendMessage(mess);
				}
			}.start();

			break;
		}
	}

	@Override
	public void myHandleMessage(Message mes) {
		switch (mes.what) {
		case 4161:
			historyList.clear();
			// adapter was created by the HISTORYDATA branch; it reads historyList, so clearing
			// that list empties the view.
			adapter.notifyDataSetChanged();
			delete_btn.setVisibility(View.GONE);
			emptyTip.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}

	/**
	 * 帖子信息搜索
	 */
	private void search() {
		// Trimmed, so a keyword of only spaces counts as empty and only shows the toast.
		final String searchStr = searchContent.getText().toString().trim();
		if (TextUtils.isEmpty(searchStr)) {
			Toast.makeText(this, "请输入您要搜索的关键字", Toast.LENGTH_SHORT).show();
		} else {
			new Thread() {
				@Override
				public void run() {
					SQLiteDatabase db = BaseDbHelper.getInstance().openDatabase();
					SearchHistoryHepler.getInstance().save(db, searchStr);
					BaseDbHelper.getInstance().closeDb();
				}
			}.start();
			Intent intent = new Intent(this, InfoListSearchOutComeActivity.class);
			intent.putExtra("search_content", searchStr);
			startActivity(intent);
			// Finishing means Back from the results screen skips this screen.
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes historyList directly, the same list the adapter shows.
		SearchHistory sh = historyList.get(position);
		Intent intent = new Intent(this, InfoListSearchOutComeActivity.class);
		intent.putExtra("search_content", sh.text);
		startActivity(intent);
		finish();
	}

	/***************************************** inner class **************************************************/

	/**
	 * 从数据库读取搜索历史
	 */
	private class HistoryData implements Runnable {

		@Override
		public void run() {
			SQLiteDatabase db = BaseDbHelper.getInstance().openDatabase();
			List<SearchHistory> list = SearchHistoryHepler.getInstance().selectList(db);
			BaseDbHelper.getInstance().closeDb();
			// A null result leaves historyList as it was, but the message is still sent so the
			// progress view goes away.
			if (list != null) {
				historyList.clear();
				historyList.addAll(list);
			}
			Message msg = new Message();
			msg.what = HISTORYDATA;
			handler.sendMessage(msg);
		}
	}

	private class HistoryDataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return historyList.size();
		}

		@Override
		public Object getItem(int position) {
			return historyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			TextView text;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				// New rows get a fresh holder; recycled rows get their holder back from the tag
				// that setTag stores below.
				convertView = View.inflate(InfoListSearchActivity.this, R.layout.infolist_search_item, null);
				holder.text = (TextView) convertView.findViewById(R.id.searcherRecommendItemTextView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SearchHistory sh = (SearchHistory) getItem(position);
			holder.text.setText(sh.text);

			// The tag is set on every call, so a recycled view always carries its holder.
			convertView.setTag(holder);
			return convertView;
		}

	}

}
