/*
 * Chat screen for one conversation, which finishes at once when the user is not logged in. It
 * builds its Message from the "Message" extra or from separate author, authorid, rid and mid
 * extras, then loads conversation pages through MessageModel on every resume, refresh, load-more
 * and successful send. Replies arrive in OnMessageResponse, which binds the model's itemList to
 * the list and scrolls to the last row. The page field is shared state: onRefresh sets it to 1 and
 * onLoad advances it. Sending posts the typed text to the message author.
 */
package cn.melvabex.app.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.melvabex.R;
import cn.melvabex.app.Global;
import cn.melvabex.app.base.BaseActivity2;
import cn.melvabex.app.model.MessageModel;
import cn.melvabex.app.util.Utils;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.ToastView;
import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageChattingActivity extends BaseActivity2 implements
        BusinessResponse, View.OnClickListener {

    private Button sendBtn;
    private EditText mEditText;
    private ListView sendListView;
    private Message mMessage;
    private MessageModel mSendModel;
    private MessageChatAdapter mSendAdapter;
    /**
     * The page requested next; starts at 1, and only onLoad raises it.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_chatting);
        // finish() inside onCreate makes the system skip onStart and onResume, so getMessageDetail
        // never runs with the fields below unset.
        if (!Global.checkLogin(this)) {
            finish();
        } else {
            mMessage = (Message) getIntent().getSerializableExtra("Message");
            // Without a whole Message, one is built from the separate extras; any extra that is
            // absent leaves its field null.
            if (mMessage == null) {
                String author = getIntent().getStringExtra("author");
                String authorid = getIntent().getStringExtra("authorid");
                String rid = getIntent().getStringExtra("rid");
                String mid = getIntent().getStringExtra("mid");
                mMessage = new Message();
                mMessage.author = author;
                mMessage.authorid = authorid;
                mMessage.rid = rid;
                mMessage.mid = mid;
            }
            setTitleText((mMessage != null && !TextUtils.isEmpty(mMessage.author)) ? mMessage.author : "短消息");
            setFinishBtn();

            initSwipRefreshLayout();
            sendListView = (ListView) findViewById(R.id.feed_list);
            mEditText = (EditText) findViewById(R.id.et_sendmessage);

            sendBtn = (Button) findViewById(R.id.btn_send);

            mSendModel = new MessageModel(this);
            mSendModel.addResponseListener(this);
            sendBtn.setOnClickListener(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch-down hides the keyboard, and the event is still passed on to the views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Utils.hideInputMethod(this, mEditText);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to the screen fetches the current page again.
        getMessageDetail();
    }

    public void getMessageDetail() {
        // A conversation with a rid is fetched by rid and mid; otherwise, as when only authorid
        // was passed, it is fetched by authorid.
        if (!TextUtils.isEmpty(mMessage.rid)) {
            mSendModel.getMessageDetail(mMessage.rid, mMessage.mid, page);
        } else {
            mSendModel.getMessageDetail(mMessage.authorid, page);
        }
    }

    @Override
    public void onLoad() {
        // The base class refresh counters are reset before the request; each detail reply later
        // raises swipeRefreshPos.
        swipeRefreshCount = 1;
        swipeRefreshPos = 0;
        // Load-more asks for the next page, e.g. from 1 to 2; onRefresh sets it back to 1.
        page = page + 1;
        getMessageDetail();
        setSwipeRefreshLoadingState(false);
    }

    @Override
    public void onRefresh() {
        page = 1;
        swipeRefreshCount = 1;
        swipeRefreshPos = 0;
        getMessageDetail();
        setSwipeRefreshLoadingState(true);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        if (url.contains("MessageModel_getMessageDetail")) {
            swipeRefreshPos++;
            // The adapter is built once around mSendModel.itemList; later replies only notify it,
            // so the model has to change that same list object for new rows to show.
            if (mSendAdapter == null) {
                mSendAdapter = new MessageChatAdapter(mContext, mSendModel.itemList);
                sendListView.setAdapter(mSendAdapter);
            } else {
                mSendAdapter.notifyDataSetChanged();
            }
            //判断setSelection需要在notifyDataSetChanged()后面
            if (sendListView.getCount() > 0) {
                // Selects the last row, e.g. position 4 when the list holds 5 rows.
                sendListView.setSelection(sendListView.getCount() - 1);
            }
        } else if (url.contains("MessageModel_postMessage")) {
            // Only a code whose string form is "1" counts as sent, and the conversation is then
            // reloaded so the new message shows.
            if (jo != null && !jo.isNull("code") && jo.optString("code").equals("1")) {
                ToastView tv = new ToastView(mContext, "发送成功");
                tv.show();
                mEditText.setText("");
                getMessageDetail();
            } else {
                // The server's msg is shown when present and non-empty, otherwise "发送失败".
                ToastView tv = new ToastView(mContext, (jo != null && !jo.isNull("msg") && !jo.optString("msg").equals("")) ? jo.optString("msg") : "发送失败");
                tv.show();
            }
        }
        // Runs after every reply, including urls matched by neither branch.
        setSwipeRefreshLoadedState();
    }

    public void sendMessage() {
        String contString = mEditText.getText().toString();
        // Empty text is not sent, but text of only spaces is, since its length is above zero.
        if (contString.length() > 0) {
            // The recipient is given by the author name, not by authorid.
            mSendModel.postMessage(mMessage.author, contString);
        }
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.btn_send: {
                sendMessage();
            }
            break;
            default:
                break;
        }
    }

	/**
	 * Array replies are ignored; every request here is handled by the JSONObject overload.
	 */
	@Override
	public void OnMessageResponse(String url, JSONArray jo, AjaxStatus status)
			throws JSONException {
	}
}
