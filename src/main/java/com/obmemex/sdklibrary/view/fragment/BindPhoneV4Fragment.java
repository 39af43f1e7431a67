/*
 * Shows the phone-binding screen for the current user inside AccountActivity, choosing a finished
 * layout or an entry form from whether that user already has a phone. The entry form checks the
 * number, asks the platform to send a verification code and starts a 60-second countdown on the
 * "get code" text, then sends the bind request with number and code. Bind results arrive through
 * an event listener registered under the class's simple name; a "bind mobile event" with state "1"
 * shows a toast and swaps back to the account user fragment. onDestroy removes that listener and
 * stops the countdown.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.sdklibrary.callback.SDKEventCallBack;
import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.http.response.BaseResponse;
import com.obmemex.sdklibrary.http.response.BindPhoneNumberResponse;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.activity.AccountActivity;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

/**
 * 类描述 :绑定手机
 */
public class BindPhoneV4Fragment extends BaseV4Fragment implements View.OnClickListener {
    private ImageView mBackImg;
    /**
     * Read from UserDataManager in initData; initView calls isPhone() on it, so it must be set
     * before the view is built.
     */
    private UserData mLoginUserData;
    private TextView mTitleView;
    private ViewStub mViewStub;
    private AccountUserV4Fragment mUserFragment;
    /**
     * Stays null when the user already has a phone, so initListener and every use of the form
     * depend on the unbound branch of initView.
     */
    private NormalBindPhoneView mNormalView;
    private AccountActivity mParent;
    private Handler mCountDownHandler = new Handler();// 倒计时Handler
    /**
     * Seconds left in the resend countdown; startCountDown resets it to 60 and each tick of
     * runnable lowers it by one.
     */
    private int defaultCountDownNumber = 60;

    @Override
    protected String setLayoutName() {
        return "fragment_bind_phone";
    }

    @Override
    protected void initData() {
        mUserFragment = new AccountUserV4Fragment();
        mLoginUserData = UserDataManager.instance(getActivity()).getCurrentUser();
        // The cast requires this fragment to be hosted by AccountActivity, otherwise it throws
        // ClassCastException here.
        mParent = ((AccountActivity) getActivity());
    }

    @Override
    protected void initView(View view) {
        mViewStub = findView("viewStub");
        // The stub can be inflated only once, so exactly one of the two layouts is chosen per view
        // creation.
        if (mLoginUserData.isPhone()) {
            // 已绑定手机，显示绑定完成布局
            mViewStub.setLayoutResource(GetResIdUtil.getId(getActivity(), "layout", "layout_bind_phone_finish"));
            mViewStub.inflate();
        } else {
            mViewStub.setLayoutResource(GetResIdUtil.getId(getActivity(), "layout", "layout_bind_phone"));
            mViewStub.inflate();
            mNormalView = new NormalBindPhoneView();
            // These views live in the layout that inflate() puts in place of the stub, so the
            // lookups must come after it.
            mNormalView.mTvwGetVerifyCode = findView("tvw_get_verify_code");
            mNormalView.mTvwBindPhone = findView("tvw_bind_phone");
            mNormalView.mEdtVerifyCode = findView("edt_verify_code");
            mNormalView.mEdtUserTel = findView("edt_tel");
        }
        mBackImg = findView("back");
        mTitleView = findView("tvw_title");
        mTitleView.setText("绑定手机");
    }

    @Override
    protected void initListener() {
        mBackImg.setOnClickListener(this);
        if (mNormalView != null) {
            mNormalView.mTvwGetVerifyCode.setOnClickListener(this);
            mNormalView.mTvwBindPhone.setOnClickListener(this);
        }
        // The listener is keyed by the simple class name; onDestroy removes it with the same key.
        mEventManager.addEventListener(getClass().getSimpleName(), events);
    }

    @Override
    public void onClick(View view) {
        // IDs are looked up by resource name through GetResIdUtil on each click rather than
        // compared with generated constants.
        if (view.getId() == GetResIdUtil.getId(getActivity(), "id", "back")) {
            mParent.changeView(mUserFragment);
        } else if (view.getId() == GetResIdUtil.getId(getActivity(), "id",
                "tvw_get_verify_code")) {
            sendVerifyCode();
        } else if (view.getId() == GetResIdUtil.getId(getActivity(), "id", "tvw_bind_phone")) {
            bindPhone();
        }
    }

    /**
     * 绑定手机
     */
    private void bindPhone() {
        String phoneNumber = mNormalView.mEdtUserTel.getText().toString().trim();
        String verifyCode = mNormalView.mEdtVerifyCode.getText().toString().trim();
        // Both fields are required: an invalid number or an empty code shows a toast and sends
        // nothing.
        if (!CommonUtil.isPhoneNumber(phoneNumber) || TextUtils.isEmpty(verifyCode)) {
            Toast.makeText(getActivity(), "请输入正确的手机号或验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        mPlatform.sendBindPhoneRequest(getActivity(), phoneNumber, verifyCode, new SDKSimpleCallBack() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFailed(String error) {

            }
        });

    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        String phoneNumber = mNormalView.mEdtUserTel.getText().toString().trim();
        if (!CommonUtil.isPhoneNumber(phoneNumber)) {
            Toast.makeText(getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // The countdown starts as soon as the request is issued, without waiting for its result.
        mPlatform.sendVerifyCodeRequest(getActivity(), 2, mNormalView.mEdtUserTel.getText()
                .toString().trim());
        startCountDown();
    }

    // 绑定手机回调
    private SDKEventCallBack events = new SDKEventCallBack() {
        @Override
        public void distribute(SDKEvent event) {
            BaseResponse response = (BaseResponse) event.getmEventData();
            String eventType = event.getmEventType();
            // Any event whose data is null or whose state is not "1" is dropped here before the
            // event type is looked at.
            if (response == null || !response.getState().equals("1")) {// 获取数据失败，直接返回
                return;
            }
            switch (eventType) {
                case "bind mobile event":
                    // This cast requires the bind event to carry a BindPhoneNumberResponse.
                    BindPhoneNumberResponse bindPhoneNumberResponse = (BindPhoneNumberResponse) event.getmEventData();
                    if (bindPhoneNumberResponse.getState().equals("1")) {
                        Toast.makeText(getActivity(), "绑定成功", Toast.LENGTH_SHORT).show();
                        mParent.changeView(mUserFragment);
                    }else {
                        Toast.makeText(getActivity(), "绑定失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "verify code event":

                    break;
            }
        }
    };

    /**
     * Holder for the four views of the unbound form, filled in initView after the stub is
     * inflated.
     */
    private class NormalBindPhoneView {
        public TextView mTvwGetVerifyCode;
        public TextView mTvwBindPhone;
        public EditText mEdtVerifyCode;
        public EditText mEdtUserTel;
    }

    /************************************** 倒计时时间 s ***************************************/
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Trace: startCountDown sets 60, the first tick shows "60S后可重新发送", lowers it to 59 and
            // reposts after 1000 ms; the tick that shows 1 leaves 0, so about 60 seconds in, the
            // next tick makes the text clickable again and restores its label.
            if (defaultCountDownNumber > 0) {
                // If the view is missing no repost happens, so the countdown stops.
                if (mNormalView.mTvwGetVerifyCode != null) {
                    mNormalView.mTvwGetVerifyCode.setClickable(false);
                    mNormalView.mTvwGetVerifyCode.setText(defaultCountDownNumber + "S" + "后可重新发送");
                    defaultCountDownNumber--;
                    mCountDownHandler.postDelayed(this, 1000);
                }
            } else {
                if (mNormalView.mTvwGetVerifyCode != null) {
                    mNormalView.mTvwGetVerifyCode.setClickable(true);
                    mNormalView.mTvwGetVerifyCode.setText("获取验证码");
                }
            }
        }
    };

    // 开始倒计时方法
    private void startCountDown() {
        // Resetting before posting makes each new request restart from 60; the zero delay runs the
        // first tick on the handler's next pass.
        defaultCountDownNumber = 60;
        mCountDownHandler.postDelayed(runnable, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mEventManager.removeEventListener(getClass().getSimpleName());
        // removeCallbacks drops any pending tick so runnable does not touch views after the
        // fragment is gone.
        if (mCountDownHandler != null) {
            mCountDownHandler.removeCallbacks(runnable);
            mCountDownHandler = null;
            runnable = null;
        }
    }
    /************************************** 倒计时时间 e ***************************************/
}
