/*
 * Runs a bind-phone dialog. It opens on a tips panel, and the start button swaps that panel for a
 * content panel with phone and code fields. The get-code button checks the number, asks mPlatform
 * to send a code and starts a countdown on the button. The bind button checks both fields and then
 * sends the bind request. An events callback is registered with SDKEventManager and ignores any
 * response that is null or whose state is not "1".
 */
package com.obmemex.sdklibrary.view.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.sdklibrary.callback.SDKEventCallBack;
import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.event.SDKEventManager;
import com.obmemex.sdklibrary.http.response.BaseResponse;
import com.obmemex.sdklibrary.http.response.BindPhoneNumberResponse;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseActivity;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvwStartBindPhone;
    private RelativeLayout mRltContent;
    private RelativeLayout mRltTips;
    public TextView mTvwGetVerifyCode;
    /**
     * Created on the thread that builds the activity. The countdown posts to it, and onDestroy
     * clears it.
     */
    private Handler mCountDownHandler = new Handler();
    /**
     * Seconds left on the get-code button. startCountDown resets it to 60 and each tick lowers it
     * by one.
     */
    private int defaultCountDownNumber = 60;
    public EditText mEdtVerifyCode;
    public EditText mEdtUserTel;
    public TextView mTvwBindPhone;
    protected SDKEventManager mEventManager;

    private SDKEventCallBack events = new SDKEventCallBack() {
        @Override
        public void distribute(SDKEvent sdkEvent) {
            BaseResponse response = (BaseResponse) sdkEvent.getmEventData();
            String eventType = sdkEvent.getmEventType();
            // getState() is compared with "1", so any other state, and a null response, stops
            // handling here.
            if (response == null || !response.getState().equals("1")) {
                return;
            }
            switch (eventType) {
                case "verify code event":
                    break;
                case "bind mobile event":
                    BindPhoneNumberResponse bindPhoneNumberResponse = (BindPhoneNumberResponse) sdkEvent.getmEventData();
                    if (bindPhoneNumberResponse.getState().equals("1")) {

                    }
                    break;
            }
        }
    };

    public BindPhoneActivity() {
        super(TYPE.TYPE_CENTER);
    }

    @Override
    protected void initData() {
        mEventManager = SDKEventManager.instance();
    }

    @Override
    protected void initView() {
        mTvwStartBindPhone = findView("tvw_start_bind_phone");
        mRltContent = findView("bind_phone_content");
        mRltTips = findView("bind_phone_tips");
        mTvwGetVerifyCode = findView("tvw_get_verify_code");
        mTvwBindPhone = findView("tvw_bind_phone");
        mEdtVerifyCode = findView("edt_verify_code");
        mEdtUserTel = findView("edt_tel");
        // The tips panel shows first and the input panel stays hidden until the start button is
        // tapped.
        mRltTips.setVisibility(View.VISIBLE);
        mRltContent.setVisibility(View.GONE);
    }

    @Override
    protected void initListener() {
        mTvwStartBindPhone.setOnClickListener(this);
        mTvwGetVerifyCode.setOnClickListener(this);
        mTvwBindPhone.setOnClickListener(this);
        // Registered under the key "BindPhoneActivity", the simple class name.
        mEventManager.addEventListener(getClass().getSimpleName(), events);
    }

    @Override
    protected String setLayoutName() {
        return "dialog_identify_verify";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (GetResIdUtil.getId(this, "id", "tvw_start_bind_phone") == id) {
            mRltTips.setVisibility(View.GONE);
            mRltContent.setVisibility(View.VISIBLE);
        } else if (v.getId() == GetResIdUtil.getId(this, "id", "tvw_get_verify_code")) {
            sendVerifyCode();
        } else if (v.getId() == GetResIdUtil.getId(this, "id", "tvw_bind_phone")) {
            bindPhone();
        }
    }

    private void bindPhone() {
        String strPhone = mEdtUserTel.getText().toString().trim();
        String strVerifyCode = mEdtVerifyCode.getText().toString().trim();
        // Either an invalid phone number or an empty code stops here with a toast and no request.
        if (!CommonUtil.isPhoneNumber(strPhone) || TextUtils.isEmpty(strVerifyCode)) {
            Toast.makeText(this, "请输入合法的用户名或验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        mPlatform.sendBindPhoneRequest(this, strPhone, strVerifyCode, new SDKSimpleCallBack() {
            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onFailed(String errorMsg) {

            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        String strTel = mEdtUserTel.getText().toString().trim();
        if (!CommonUtil.isPhoneNumber(strTel)) {
            Toast.makeText(this, "不是正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The phone number is read again from the field and trimmed, giving the same value that
        // was just validated.
        mPlatform.sendVerifyCodeRequest(this, 2, mEdtUserTel.getText().toString().trim());
        // The countdown starts as soon as the request is sent; it does not wait for a reply.
        startCountDown();
    }

    private void startCountDown() {
        // each new request starts a fresh countdown, in place of a running one
        mCountDownHandler.removeCallbacksAndMessages(null);
        mTvwGetVerifyCode.setClickable(false);
        defaultCountDownNumber = 60;
        // The button is unclickable at once. The first tick runs after 1 s and shows "60S". Each
        // later tick runs 1 s after the previous one and shows one less, down to "1S". The button
        // becomes clickable again on the 61st tick, about 61 s after the request.
        mCountDownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Counts 60 down to 1. When the count reaches 0, the else branch re-enables the
                // button and posts nothing more.
                if (defaultCountDownNumber > 0) {
                    mTvwGetVerifyCode.setClickable(false);
                    mTvwGetVerifyCode.setText(defaultCountDownNumber + "S后可重新发送");
                    defaultCountDownNumber--;
                    mCountDownHandler.postDelayed(this, 1000);
                } else {
                    mTvwGetVerifyCode.setClickable(true);
                    mTvwGetVerifyCode.setText("获取验证码");
                }
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so no runnable updates the button after the activity is gone.
        mCountDownHandler.removeCallbacksAndMessages(null);
    }
}
