/*
 * Drives the password-reset screen: the user types a phone number, asks for a verification code,
 * enters a new password and the code, then submits a reset request through mPlatform. The SDK
 * event listener registered in initListener receives responses, and only a successful "verify code
 * event" starts a 60-second countdown that disables the code button. The countdown is a Runnable
 * that reposts itself on mCountDownHandler and shares defaultCountDownNumber across ticks.
 * onDestroy removes the listener under the same key and cancels any pending tick.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.sdklibrary.callback.SDKEventCallBack;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.http.response.BaseResponse;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.activity.LoginActivity;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

public class ForgetPwdV4Fragment extends BaseV4Fragment implements View.OnClickListener {
    private TextView mTvwGetVerifyCode,mTvwRegister,mTvwContactService;
    private EditText mEdtVerifyCode,mEdtTel,mEdtPwd;
    private ImageView mIvwPwdVisibility;
    private CheckBox mRegisterCheckBox;
    private ContactServiceFragment mContactFragment;

    /**
     * Nulled in onDestroy, so the countdown Runnable checks it before reposting and a tick already
     * queued cannot start a new chain.
     */
    private Handler mCountDownHandler=new Handler();
    /**
     * Shared by all ticks of the countdown. Only the tick that finds it at 0 puts it back to 60.
     */
    private int defaultCountDownNumber=60;
    /**
     * Reacts only to responses whose state is "1"; a null payload is dropped. A successful "verify code event" starts the
     * resend countdown, and every other event type is ignored.
     */
    private SDKEventCallBack events=new SDKEventCallBack() {
        @Override
        public void distribute(SDKEvent event) {
            // The cast throws ClassCastException if an event carries a payload that is not a
            // BaseResponse.
            BaseResponse response=(BaseResponse)event.getmEventData();
            String eventType=event.getmEventType();
            if (response == null){
                return;
            }
            if (response.getState().equals("1")){
                switch (eventType){
                    case "verify code event":
                        startCountDown();
                        break;
                }
            }
        }
    };
    @Override
    protected void initData() {
        mContactFragment=new ContactServiceFragment();
    }

    @Override
    protected String setLayoutName() {
        return "fragment_forget_pwd";
    }

    @Override
    protected void initView(View view) {
        mEdtVerifyCode=findView("edt_verify_code");
        mEdtTel=findView("edt_tel");
        mEdtPwd=findView("et_register_password");
        mIvwPwdVisibility=findView("ivw_pwd_visibility");
        mTvwGetVerifyCode=findView("tvw_get_verify_code");
        mTvwRegister=findView("tvw_register");
        mTvwContactService=findView("tvw_contact_service");
        mRegisterCheckBox=findView("cbx_register");
    }

    @Override
    protected void initListener() {
        // The key is the class simple name, and onDestroy removes the listener with the same key,
        // so the two calls must stay in step.
        mEventManager.addEventListener(this.getClass().getSimpleName(),events);
        mTvwContactService.setOnClickListener(this);
        mTvwGetVerifyCode.setOnClickListener(this);
        mTvwRegister.setOnClickListener(this);
        mIvwPwdVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransformationMethod method=mEdtPwd.getTransformationMethod();
                // If the password is masked it is shown as plain text; otherwise it is masked
                // again.
                mEdtPwd.setTransformationMethod(method instanceof PasswordTransformationMethod?
                        HideReturnsTransformationMethod.getInstance():PasswordTransformationMethod.getInstance());
            }
        });
    }

    private void forgetPwd(){
        String username=mEdtTel.getText().toString();
        String pwd=mEdtPwd.getText().toString();
        String verifyCode=mEdtVerifyCode.getText().toString();
        if (TextUtils.isEmpty(verifyCode)){
            return;
        }
        // Checks run phone, then password, then code. The first one that fails shows its toast and
        // no request is sent.
        if (checkAvailable(getActivity(),username,pwd,verifyCode)){
            mPlatform.sendResetPwdRequest(getActivity(),username,pwd,verifyCode);
        }
    }

    private boolean checkAvailable(Context context,String usernmane,String pwd,String verifyCode) {
        if (!CommonUtil.isPhoneNumber(usernmane)) {
            Toast.makeText(context, "用户名6-20位字母 数字 下划线", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!CommonUtil.isPasswordCorrect(pwd)) {
            Toast.makeText(context, "密码6-20位字母 数字 特殊符号", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            Toast.makeText(context, "请输入合法的验证码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void sendVerifyCode() {
        String tel = mEdtTel.getText().toString();
        // An empty number is caught first and gets the same toast as a malformed one.
        if (TextUtils.isEmpty(tel) || !CommonUtil.isPhoneNumber(tel)) {
            Toast.makeText(getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        mPlatform.sendVerifyCodeRequest(getActivity(),1,tel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mEventManager.removeEventListener(this.getClass().getSimpleName());
        // After the handler is nulled, a tick that runs late sees null and does not repost itself.
        if (mCountDownHandler!=null) {
            mCountDownHandler.removeCallbacks(runnable);
            mCountDownHandler=null;
            runnable=null;
        }
    }

    private void startCountDown(){
        // A zero delay runs the first tick on the next message loop. A running chain is removed
        // first, so a second start adds no parallel chain of ticks.
        mCountDownHandler.removeCallbacks(runnable);
        mCountDownHandler.postDelayed(runnable,0);

    }

    /**
     * Each tick shows the current number, then decrements it and reposts itself one second later.
     * From 60 that shows 60..1 over about 60 seconds, and the tick at 0 restores the button and
     * resets the counter for the next countdown.
     */
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            if (defaultCountDownNumber>0) {
                // If the button view is gone, the tick neither decrements nor reposts, which ends
                // the chain.
                if (mTvwGetVerifyCode != null) {
                    mTvwGetVerifyCode.setClickable(false);
                    mTvwGetVerifyCode.setBackgroundResource(GetResIdUtil.getId(getActivity(), "drawable", "bg_button_gray"));
                    mTvwGetVerifyCode.setText(defaultCountDownNumber + "S后可重新发送");
                    // The counter drops after the text is set, so the first tick shows 60 and the
                    // last visible tick shows 1.
                    defaultCountDownNumber--;
                    if (mCountDownHandler!=null) {
                        mCountDownHandler.postDelayed(this, 1000);
                    }
                }
            }else{
                // The counter is reset before the button is restored, so the next startCountDown
                // begins again at 60.
                defaultCountDownNumber=60;
                if (mTvwGetVerifyCode!=null){
                    mTvwGetVerifyCode.setBackgroundResource(GetResIdUtil.getId(getActivity(),"drawable","bg_button_blue"));
                    mTvwGetVerifyCode.setClickable(true);
                    mTvwGetVerifyCode.setText("获取验证码");
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Ids are looked up by resource name at runtime, because the click handler compares
        // against names rather than R constants.
        if (v.getId()==GetResIdUtil.getId(getActivity(),"id","tvw_get_verify_code")){
            sendVerifyCode();
        }else if (v.getId()==GetResIdUtil.getId(getActivity(),"id","tvw_register")){
            forgetPwd();
        }else if (v.getId()==GetResIdUtil.getId(getActivity(),"id","tvw_contact_service")){
            ((LoginActivity)getActivity()).changeView(mContactFragment);
        }
    }
}
