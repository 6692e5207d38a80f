/*
 * Lets the user type feedback of limited length and send it with device details as the
 * "send_comment" request. A text watcher rejects an edit that BaseUtils.strIsBeyond fails for the
 * 200 limit by putting back the text captured before that edit. Typing exactly one of three marker
 * strings switches Globe.BASE_URL, stores the choice under Globe.HOST and clears the stored user
 * data. On send, empty text gives a toast, a missing Globe.UserId opens BoundPhoneScreen, and
 * otherwise the request goes out; a reply with code 1 closes the screen.
 */
package com.rz.life.activity;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rz.life.R;
import com.rz.life.RzBaseActivity;
import com.rz.life.http.Request;
import com.rz.life.utils.BaseUtils;
import com.rz.life.utils.Globe;
import com.rz.life.utils.PreferenceHelper;
import com.rz.life.vo.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackScreen extends RzBaseActivity implements View.OnClickListener {

    private TextView custom_back;
    private TextView custom_title;
    private EditText editText_feedback;
    private TextView custom_send;

    @Override
    protected void init() {
        setContentView(R.layout.rz_feedback_layout);
        initResourse();
        setListener();
        initData();
    }

    @Override
    protected void initResourse() {
        custom_back = (TextView) findViewById(R.id.custom_back);
        custom_title = (TextView) findViewById(R.id.custom_title);
        custom_send = (TextView) findViewById(R.id.custom_send);
        editText_feedback = (EditText) findViewById(R.id.editText_feedback);
    }

    @Override
    protected void setListener() {
        custom_back.setOnClickListener(this);
        custom_send.setVisibility(View.VISIBLE);
        custom_send.setOnClickListener(this);

        editText_feedback.addTextChangedListener(new TextWatcher() {
            // Holds the whole text from just before the current edit, which afterTextChanged uses
            // to undo an edit that breaks the limit.
            private String oldText = null;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each comparison needs the whole field to match, so a marker typed inside other
                // text does nothing.
                if (s.toString().equals("@@cn@@")) {
                    Globe.BASE_URL = Globe.http_cn;
                    PreferenceHelper.putString(Globe.HOST, Globe.http_cn);
                    // Clearing user data after a host switch keeps data from the previous host
                    // from being used with the new one.
                    UserInfo.getInstance().clearAllData(FeedBackScreen.this);
                } else if (s.toString().equals("@@net@@")) {
                    Globe.BASE_URL = Globe.http_net;
                    PreferenceHelper.putString(Globe.HOST, Globe.http_net);
                    UserInfo.getInstance().clearAllData(FeedBackScreen.this);
                } else if (s.toString().equals("@@com@@")) {
                    Globe.BASE_URL = Globe.http_com;
                    PreferenceHelper.putString(Globe.HOST, Globe.http_com);
                    UserInfo.getInstance().clearAllData(FeedBackScreen.this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                oldText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When strIsBeyond(text, 200) returns false, the edit is refused with a toast and
                // the earlier text is restored.
                if (!BaseUtils.strIsBeyond(s.toString(), 200)) {
                    showShortToast(R.string.kFeedbackContent);
                    editText_feedback.setText(oldText);
                }
            }
        });

    }

    @Override
    public void initData() {
        custom_title.setText(getString(R.string.feedback));

        editText_feedback.setFocusable(true);
        editText_feedback.setFocusableInTouchMode(true);
        editText_feedback.requestFocus();

        // Focus is requested first so the soft keyboard opens already attached to the feedback
        // field.
        showSystemInputMethod(editText_feedback);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.custom_back:
            rightFinish();
            break;
        case R.id.custom_send:
            String text = editText_feedback.getText().toString();
            // The parameters are built before the checks below, though they are only sent on the
            // last branch. They combine the device model, the user's stored mobile number, the OS
            // version, the telephony device id and the text.
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            Map<String, Object> params = new HashMap<String, Object>();
            String mobile = UserInfo.getInstance().getmUserInfoVo().getMobile();
            params.put("mobile_version", android.os.Build.MODEL);
            params.put("mobile", mobile);
            params.put("os_version", BaseUtils.getSystemVersion());
            params.put("ime", tm.getDeviceId());

            params.put("content", text);
            if (TextUtils.isEmpty(text)) {
                showShortToast(R.string.kFeedbackEmpty);
            } else if (TextUtils.isEmpty(Globe.UserId)) {
                startActivity(BoundPhoneScreen.class);
            } else {
                // The Request is created on the first send and then reused for later sends.
                if (request == null) {
                    request = new Request(this, this);
                }
                request.feedbackRequest(params, "send_comment");
            }
            break;

        default:
            break;
        }

    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        if ("send_comment".equals(actionName)) {
            try {
                JSONObject obj = new JSONObject(object.toString());
                // optInt returns 0 when "code" is missing, so a reply without it counts as a
                // failure and shows error_text.
                int code = obj.optInt("code");
                if (code == 1) {
                    showShortToast(R.string.kFeedbackSuccess);
                    rightFinish();
                } else {
                    showShortToast(obj.optString("error_text"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.handleActionSuccess(actionName, object);
    }
}
