/*
 * Shows and edits the signed-in user's profile. onCreateView builds the form, fills the nickname
 * from the application's stored user info, and asks MyMelvabexModel for the user record with this
 * fragment registered as its listener. OnMessageResponse tells replies apart by url: the
 * getUserInfo reply fills email, mobile, QQ, introduction and the sex buttons, and the
 * updateUserInfo reply shows the outcome. The sex field is shared state: changeSex sets it and
 * post sends it, so post sends null until a reply or a button click has run changeSex.
 */
package cn.melvabex.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvabex.CTApplication;
import cn.melvabex.R;
import cn.melvabex.app.PhoneAuthenticationActivity;
import cn.melvabex.app.RegisterActivity;
import cn.melvabex.app.base.BaseFragment;
import cn.melvabex.app.model.MyMelvabexModel;

import com.BeeFramework.model.BusinessResponse;
import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class UpdateUserInfoFragment extends BaseFragment implements BusinessResponse {

    public EditText update_phone;
    public EditText update_qq;
    public EditText update_info;
    public Button btnOk;
    public Button sex_man;
    public Button sex_woman;
    /**
     * Holds "男" or "女" once changeSex has run, and null before that.
     */
    public String sex;
    public TextView username;
    public TextView update_email;
    public MyMelvabexModel dataModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_update_user, null);
        username = (TextView) view.findViewById(R.id.update_username);
        // The nickname comes from the locally stored user info, not from the server reply, and
        // post reads it back only to validate it.
        username.setText(CTApplication.getApp().getUserInfo(getActivity()).username);

        update_email = (TextView) view.findViewById(R.id.update_email);

        update_phone = (EditText) view.findViewById(R.id.update_phone);

        update_qq = (EditText) view.findViewById(R.id.update_qq);

        update_info = (EditText) view.findViewById(R.id.update_info);
        sex_man = (Button) view.findViewById(R.id.sex_man);
        sex_woman = (Button) view.findViewById(R.id.sex_woman);
        // Each button selects its own sex.
        sex_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSex("男");
            }
        });
        sex_woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSex("女");
            }
        });
        btnOk = (Button) view.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
        // The listener is added before getUserInfo(true) is called, so the reply is delivered to
        // OnMessageResponse here.
        dataModel = new MyMelvabexModel(getActivity());
        dataModel.addResponseListener(this);
        dataModel.getUserInfo(true);
        return view;
    }

    /**
     * Checks run in order, nickname first and then phone; the first bad field shakes, takes focus
     * and shows a message, and nothing is sent. An empty field skips its check, so an empty phone
     * passes and is sent as "".
     */
    public void post() {
        String userName = username.getText().toString().trim();;
        String userphone = update_phone.getText().toString().trim();
        String userqq = update_qq.getText().toString().trim();
        String userinfo = update_info.getText().toString().trim();
        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        if (!TextUtils.isEmpty(userName) && !RegisterActivity.checkUserName(userName)) {
            username.startAnimation(shake);
            username.requestFocus();
            showMess("昵称格式不正确,3~15个字符");
        } else if (!TextUtils.isEmpty(userphone) && !PhoneAuthenticationActivity.checkMobileFormat(userphone)) {
            update_phone.startAnimation(shake);
            update_phone.requestFocus();
            showMess("手机号码格式不正确");
        } else {
            // The nickname is validated but not passed on; only sex, phone, QQ and introduction go
            // to the model.
            dataModel.updateUserInfo(sex, userphone, userqq, userinfo);
        }
    }

    /**
     * Selects the given sex and shows it picked. Null or "男" selects "男"; any other string,
     * including an empty one, selects "女".
     */
    private void changeSex(String gender) {
        if (gender == null || gender.equals("男")) {
            sex = "男";
            // The chosen button gets a blue background with white text and the other the reverse,
            // so exactly one looks selected.
            sex_woman.setBackgroundColor(getResources().getColor(R.color.white));
            sex_man.setBackgroundColor(getResources().getColor(R.color.blue));
            sex_man.setTextColor(getResources().getColor(R.color.white));
            sex_woman.setTextColor(getResources().getColor(R.color.blue));
        } else {
            sex = "女";
            sex_man.setBackgroundColor(getResources().getColor(R.color.white));
            sex_woman.setBackgroundColor(getResources().getColor(R.color.blue));
            sex_woman.setTextColor(getResources().getColor(R.color.white));
            sex_man.setTextColor(getResources().getColor(R.color.blue));
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Replies are matched by a substring of the url naming the model call, so one listener
        // serves both requests.
        if (url.contains("MyMelvabexModel_getUserInfo")) {
            // isNull is true both when "user" is absent and when it is JSON null, and either case
            // takes the else branch.
            if (jo != null && !jo.isNull("user")) {
                JSONObject json = jo.optJSONObject("user");
                // optString yields "" for missing keys, so absent fields clear the inputs rather
                // than keeping old text.
                update_email.setText(json.optString("email"));
                update_phone.setText(json.optString("mobile"));
                update_qq.setText(json.optString("oicq"));
                update_info.setText(json.optString("introduce"));
                // A missing gender becomes "" here, and changeSex("") selects "女", not "男".
                String gender = json.optString("gender");
                changeSex(gender);
            } else {
                // With no user object the selection becomes "男", the same as a null gender.
                changeSex("男");
            }
        } else if (url.contains("MyMelvabexModel_updateUserInfo")) {
            // This default stays when jo is null or when the reply fails without a non-empty msg.
            String mess = "修改失败，请稍后重试";
            if (jo != null) {
                // optInt returns 0 for a missing or non-numeric code, so such replies count as
                // failures.
                if (jo.optInt("code") == 1) {
                    mess = "修改成功";
                    // The host activity is asked to finish before the message is shown below.
                    getActivity().finish();
                } else {
                    String msg = jo.optString("msg");
                    if (!TextUtils.isEmpty(msg)) {
                        mess = msg;
                    }
                }
            }
            showMess(mess);
        }
    }
}
