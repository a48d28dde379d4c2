/*
 * Shows the user's message conversations in a pull-to-refresh list fed by MessageModel. A tap
 * opens MessageChattingActivity for that conversation, and a long press asks to delete it. Both
 * the page fetches and the delete result come back to OnMessageResponse, which reloads after a
 * delete that succeeds and otherwise updates the adapter.
 */
package cn.melvabex.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.melvabex.CTApplication;
import cn.melvabex.R;
import cn.melvabex.app.adapter.MessageAdapter;
import cn.melvabex.app.base.BaseActivity2;
import cn.melvabex.app.message.Message;
import cn.melvabex.app.message.MessageChattingActivity;
import cn.melvabex.app.model.MessageModel;
import cn.melvabex.app.util.MD5HU;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.MyCustomDialog;
import com.external.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity2 implements BusinessResponse{
	private MessageAdapter listAdapter;
	private ListView listview;
	private MessageModel dataModel;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refresh_listview);
		setTitleText("短消息");
		setFinishBtn();
		initSwipRefreshLayout();
		listview=(ListView) findViewById(R.id.feed_list);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions outside the model's result list are ignored, so a tap on any extra row
				// does nothing.
				if(position<dataModel.mResultList.getResult().size()&&position>=0){
					HashMap<String, String> map=dataModel.mResultList.getResult().get(position);
					Message message=new Message();
					message.fromHashMap(map);
					Intent intent=new Intent(MessageActivity.this, MessageChattingActivity.class);
					intent.putExtra("Message", message);
					startActivity(intent);
				}
			}
		});
		// 长按删除对话: delMessage signs the own uid with MD5HU.getMd5 (umd5)
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if(position>=dataModel.mResultList.getResult().size()||position<0){
					return false;
				}
				// The conversation id is taken before the dialog opens, so the delete uses the row
				// that was pressed even if the list reloads meanwhile.
				final String rid=dataModel.mResultList.getResult().get(position).get("rid");
				final MyCustomDialog dialog=new MyCustomDialog(MessageActivity.this);
				dialog.initDialog("确定要删除这个对话吗?", "删除", new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						String uid=CTApplication.getApp().getUserInfo(MessageActivity.this).uid;
						dataModel.delMessage(uid, MD5HU.getMd5(uid), rid);
					}
				}, "取消", null);
				dialog.show();
				return true;
			}
		});
		mParams.page=1;
		mParams.ac="1";
		mParams.umengPageName="MessageActivity";
		dataModel=new MessageModel(this);
		dataModel.addResponseListener(this);

		// The adapter is given the model's own result list, so notifyDataSetChanged shows whatever
		// the last fetch put into it.
		listAdapter=new MessageAdapter(this, dataModel.mResultList.getResult());
		listview.setAdapter(listAdapter);
		onRefresh();
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Delete replies are recognised by this tag in the URL. Code 1 reloads from page 1;
		// anything else shows the server's message, or the fallback text. The return keeps delete
		// replies away from the refresh counters.
		if(url.contains("MessageModel_delMessage")){
			if(jo!=null&&jo.optInt("code")==1){
				onRefresh();
			}else{
				showMess(jo, "删除失败");
			}
			return;
		}
		// Counts finished requests against swipeRefreshCount, which onRefresh and onLoad both set
		// to 1, so one reply is enough to end the loading state.
		swipeRefreshPos++;
		listAdapter.notifyDataSetChanged();
		setSwipeRefreshLoadedState();
	}
	@Override
	public void onRefresh() {
		swipeRefreshCount=1;
		swipeRefreshPos=0;
		mParams.page=1;
		dataModel.fetch(mParams);
		setSwipeRefreshLoadingState(true);
	}
	@Override
	public void onLoad() {
		// Asks for the next page: after page 1 has loaded, this fetches page 2 with the same
		// parameters.
		mParams.page=mParams.page+1;
		swipeRefreshCount=1;
		swipeRefreshPos=0;
		dataModel.fetch(mParams);
		setSwipeRefreshLoadingState(false);
	}
}
