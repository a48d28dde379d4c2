/*
 * Shows another user's profile page: uid and title come from the launching intent, the profile is
 * reloaded through UserpageModel on every resume, and the signed-in viewer can follow, unfollow or
 * message that user. Both models report back through OnMessageResponse, which branches on the
 * request URL, fills the header views, caches the loaded user in mUser and restyles the follow
 * button. The follow and message handlers only send a request or open a chat once mUser has been
 * filled by a profile response. Both buttons are hidden when the page belongs to the signed-in
 * user.
 */
package cn.melvabex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.melvabex.CTApplication;
import cn.melvabex.R;
import cn.melvabex.app.base.BaseActivity2;
import cn.melvabex.app.fragment.UserPageViewPagerFragment;
import cn.melvabex.app.message.Message;
import cn.melvabex.app.message.MessageChattingActivity;
import cn.melvabex.app.model.QuanModel;
import cn.melvabex.app.model.UserpageModel;
import cn.melvabex.app.protocol.UserInfo;
import cn.melvabex.app.util.UniversalImageLoaderUtil;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.CircleImageView;
import com.BeeFramework.view.MyCustomDialog;
import com.BeeFramework.view.ToastView;
import com.external.androidquery.callback.AjaxStatus;
import com.lannoria.umeng.UmengUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TA人用户个人主页
 */
public class UserPageActivity extends BaseActivity2 implements
        BusinessResponse {

    private TextView grouptitle;
    private TextView attention_count;
    private TextView funs_count;
    private Button attenBtn;
    private Button message_btn;

    private View attenfuns_lay;
    private UserPageViewPagerFragment mUserPageViewPagerFragment;
    public String uid;
    /**
     * Null until the first getUser response arrives; atten 0 means the viewer does not follow this
     * user, and it is updated locally after a successful follow or unfollow.
     */
    private UserInfo mUser;
    private CircleImageView userpic;
    private UserpageModel dataModel;
    private QuanModel quanModel;

    /**
     * The name is only the initial title; each profile response replaces it with the loaded
     * username.
     */
    public static void launch(Context from, String uid, String name) {
        Intent intent = new Intent(from, UserPageActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("title", name);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userpage);
        // uid must be read before initView, which compares it with the signed-in user's uid to
        // decide whether to hide the follow and message buttons.
        uid = getIntent().getStringExtra("uid");
        String title = getIntent().getStringExtra("title");
        setTitleText(title);
        initView();

        dataModel = new UserpageModel(this);
        // Registering this activity routes both models' replies into OnMessageResponse; onDestroy
        // removes the same two listeners.
        dataModel.addResponseListener(this);
        quanModel = new QuanModel(this);
        quanModel.addResponseListener(this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        if (mUserPageViewPagerFragment == null) {
            mUserPageViewPagerFragment = new UserPageViewPagerFragment();
        }
        tx.replace(R.id.id_content, mUserPageViewPagerFragment);
        tx.commit();

    }

    private void initView() {
        setFinishBtn();
        userpic = (CircleImageView) findViewById(R.id.userpic);
        grouptitle = (TextView) findViewById(R.id.grouptitle);
        attention_count = (TextView) findViewById(R.id.attention_count);
        funs_count = (TextView) findViewById(R.id.funs_count);
        attenBtn = (Button) findViewById(R.id.atten_btn);
        attenfuns_lay = findViewById(R.id.attenfuns_lay);
        message_btn = (Button) findViewById(R.id.message_btn);
        attenBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (Global.checkLogin(UserPageActivity.this)) {
                    // A user cannot follow themselves: a toast is shown and the handler returns
                    // before any request or analytics event.
                    if (uid.equals(CTApplication.getApp().getUserInfo(UserPageActivity.this).uid)) {
                        ToastView tv = new ToastView(UserPageActivity.this, "不能关注自己");
                        tv.show();
                        return;
                    }
                    // Taps before the profile has loaded send nothing, though the analytics event
                    // below is still logged.
                    if (mUser == null) {
                        // user data not loaded yet
                    } else if (mUser.atten == 0) {
                        // Not followed yet, so follow directly; unfollowing goes through a confirm
                        // dialog first.
                        quanModel.attenUser(uid, true);
                    } else {
                        String message = "您确定要取消关注吗?";
                        final MyCustomDialog confirmDialog = new MyCustomDialog(
                                UserPageActivity.this);
                        confirmDialog.initDialog(message, "确定",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        confirmDialog.dismiss();
                                        // The dialog is closed before the request; the outcome
                                        // arrives in the QuanModel_attenCancel branch.
                                        quanModel.attenCancel(uid, true);
                                    }
                                }, "取消", null);
                        confirmDialog.show();

                    }
                }
                // Logged on every tap that gets past the self-follow check, including when the
                // login check fails.
                UmengUtils.onEvent(mContext, "userpage_att");

            }
        });
        attenfuns_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The follows/fans list opens only when viewing one's own page; on anyone else's
                // page the tap does nothing.
                if (Global.isLogin(UserPageActivity.this) && uid.equals(CTApplication.getApp().getUserInfo(UserPageActivity.this).uid)) {
                    Intent intent = new Intent(UserPageActivity.this, AttentionFunsListsActivity.class);
                    startActivity(intent);
                }
            }
        });
        message_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (Global.checkLogin(UserPageActivity.this)) {
                    if (uid.equals(CTApplication.getApp().getUserInfo(UserPageActivity.this).uid)) {
                        ToastView tv = new ToastView(UserPageActivity.this, "不能发信息给自己");
                        tv.show();
                        return;
                    }

                    // Messaging needs the loaded username and uid, so taps before the profile
                    // arrives open no chat.
                    if (null != mUser) {
                        Message message = new Message();
                        message.author = mUser.username;
                        message.authorid = mUser.uid;
                        Intent intent = new Intent(UserPageActivity.this,
                                MessageChattingActivity.class);
                        intent.putExtra("Message", message);
                        startActivity(intent);
                    }
                }
                UmengUtils.onEvent(mContext, "userpage_message");

            }
        });
        // Checked once at creation; on one's own page neither following nor messaging applies.
        if (Global.isLogin(UserPageActivity.this) && uid.equals(CTApplication.getApp().getUserInfo(UserPageActivity.this).uid)) {
            message_btn.setVisibility(View.GONE);
            attenBtn.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataModel.removeResponseListener(this);
        quanModel.removeResponseListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume means returning to the page reloads the counts and follow
        // state.
        dataModel.getUser(uid, true);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        // The response type is chosen by a substring of the request URL, so each branch handles
        // one model call.
        if (url.contains("UserpageModel_getUser")) {
            // A missing or null "user" object leaves mUser and the views unchanged.
            if (jo != null && !jo.isNull("user")) {
                JSONObject json = jo.optJSONObject("user");
                String faceurl = json.optString("icon");
                mUser = new UserInfo();
                mUser.avatar = faceurl;
                mUser.uid = uid;
                mUser.username = json.optString("username");
                // optInt returns 0 when "att" is absent, so the button then shows the not-followed
                // style.
                mUser.atten = json.optInt("att");
                UniversalImageLoaderUtil.showUserSImg(faceurl, userpic);
                setTitleText(json.optString("username"));
                grouptitle.setText(json.optString("grouptitle"));
                attention_count.setText(json.optString("follows"));
                grouptitle.setText(json.optString("ltitle"));
                funs_count.setText(json.optString("fans"));
                changeAtten(mUser.atten);

            }
        } else if (url.contains("QuanModel_attenUser")) {
            // Only a "code" value of exactly "1" counts as success; anything else, or a null
            // reply, shows the fallback message through showMess.
            if (jo != null && jo.optString("code").equals("1")) {
                showMess("关注成功");
                // Updating mUser locally, without refetching, sends the next tap down the unfollow
                // path.
                mUser.atten = 1;
                changeAtten(1);
            } else {
                showMess(jo, "关注失败");
            }
        } else if (url.contains("QuanModel_attenCancel")) {
            if (jo != null && jo.optString("code").equals("1")) {
                showMess("取消关注成功");
                mUser.atten = 0;
                changeAtten(0);
            } else {
                showMess(jo, "取消关注失败");
            }

        }
    }

    /**
     * Only 0 selects the not-followed background; any other value, such as 1 after a follow,
     * selects the followed one.
     */
    private void changeAtten(int att) {
        if (att == 0) {
            attenBtn.setBackgroundResource(R.drawable.btn_atten1);
        } else {
            attenBtn.setBackgroundResource(R.drawable.btn_atten2);
        }

    }

}
