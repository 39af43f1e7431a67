/*
 * Drives a phone sign-in screen: it checks the phone number, password and SMS code, then passes
 * them to mPlatform, and it runs a 60-second resend countdown on the get-code button. Clicks go
 * through one onClick that matches view ids looked up by name with GetResIdUtil, while two
 * clickable spans in the agreement and privacy texts open their dialogs. Replies arrive later
 * through the events callback, which is registered in initListener and removed in onDestroy under
 * the same simple-class-name key; only a successful verify-code event starts the countdown.
 * startCountDown, the runnable and onDestroy share the countdown state held in
 * defaultCountDownNumber, mCountDownHandler and runnable.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.sdklibrary.callback.SDKEventCallBack;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.http.response.BaseResponse;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.SelfLog;
import com.obmemex.sdklibrary.view.activity.LoginActivity;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;
import com.obmemex.sdklibrary.view.dialog.AgreementDialog;
import com.obmemex.sdklibrary.view.dialog.PrivacyAgreementDialog;

public class MobileLoginFragment extends BaseV4Fragment implements View.OnClickListener {
    /************** Views ***************/
    private TextView mTvwGetVerifyCode, mTvwLogin, mTvwRegister, mRegisterAgreement, mInterval, mPrivacy,mTvwPhoneRegister;
    private EditText mEdtVerifyCode, mEdtTel, mEdtPwd;
    private ImageView mIvwPwdVisibility;


    private TextView mTvwVisitor;
    private TextView mTvwVisitorTip;

    /************** 数据声明 ***************/
    private UserData mLoginUser;
    /**
     * Must be checked before mobileLogin sends anything; its toast names both the user agreement
     * and the privacy agreement.
     */
    private CheckBox mRegisterCheckBox;
    /**
     * Carries the countdown ticks; onDestroy sets it to null after removing the pending tick.
     */
    private Handler mCountDownHandler = new Handler();
    /**
     * Seconds left on the countdown. The runnable lowers it once per tick and sets it back to 60
     * only when it reaches zero, so a countdown restarted part-way continues from the current
     * value.
     */
    private int defaultCountDownNumber = 60;

    @Override
    protected void initData() {
        // The stored user is copied into mLoginUser only when one exists, so otherwise the field
        // keeps its default.
        UserData lastLoginUser = UserDataManager.instance(getActivity()).getLastUserData();
        if (null != lastLoginUser) {
            mLoginUser = lastLoginUser;
        }

    }

    @Override
    protected void initView(View view) {
        mEdtVerifyCode = findView("edt_verify_code");
        mEdtTel = findView("edt_tel");
        mEdtPwd = findView("et_register_password");
        mIvwPwdVisibility = findView("ivw_pwd_visibility");
        mTvwGetVerifyCode = findView("tvw_get_verify_code");
        mTvwPhoneRegister = findView("tvw_phone_register");
        mRegisterAgreement = findView("tvw_login_register");
        mRegisterCheckBox = findView("cbx_register");
        mInterval = findView("tvw_interval");
        mPrivacy = findView("tvw_privacy");
        mTvwRegister = findView("tvw_register");
        mTvwLogin = findView("tvw_login");
        mTvwVisitor = findView("tvw_visitor_login");
        mTvwVisitorTip = findView("tvw_visitor_tip");
        // The "&" sits between the agreement link and the privacy link.
        mInterval.setText("&");
        setAgreement();
        setPrivacy();

        // When the flag is set, the one-tap register entry and the visitor tip are hidden as well.
        if (SDKParams.ONLY_MOBILE_LOGIN) {//判断是一键注册还是手机登录页面
            mTvwRegister.setVisibility(View.GONE);//一键注册
            mTvwVisitorTip.setVisibility(View.GONE);
            mTvwVisitor.setVisibility(View.GONE);//游客登录
        }

        // This runs whatever the flag is, so the visitor entry is hidden in every case, although
        // initListener still gives it a click listener.
        mTvwVisitor.setVisibility(View.GONE);//游客登录
    }
    // 调整注册协议的字体颜色
    private void setAgreement() {
        String agreement = "我已同意《用户注册协议》";
	    SpannableStringBuilder builder = new SpannableStringBuilder(agreement);
	    ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(GetResIdUtil.getId(getActivity(), "color", "text_red_color")));
	    builder.setSpan(redSpan, 4, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	    //设置文字的单击事件
	    ClickableSpan clickableSpan = new ClickableSpan() {
		    @Override
		    public void onClick(View widget) {
				new AgreementDialog(getActivity()).show();
		    }

		    @Override
		    public void updateDrawState(TextPaint ds) {
			    ds.setUnderlineText(false);    //去除超链接的下划线
			    ds.clearShadowLayer();
		    }
	    };
	    builder.setSpan(clickableSpan, 4, builder.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);

	    // A ClickableSpan gets taps only when the TextView uses LinkMovementMethod.
	    mRegisterAgreement.setMovementMethod(LinkMovementMethod.getInstance());
	    mRegisterAgreement.setHighlightColor(getResources().getColor(android.R.color.transparent)); //设置点击后的颜色为透明，否则会一直出现高亮
	    //讲SpannableStringBuilder对象填充到tv中
	    mRegisterAgreement.setText(builder);
    }
    //调整隐私协议的字体颜色
    private void setPrivacy() {
        String privacy = "《隐私协议》";
	    SpannableStringBuilder builder = new SpannableStringBuilder(privacy);
	    ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(GetResIdUtil.getId(getActivity(), "color", "text_red_color")));
	    // Here the whole string, from 0 to its length, is both colored and clickable.
	    builder.setSpan(redSpan, 0, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	    // 设置文字的单击事件
	    ClickableSpan clickableSpan = new ClickableSpan() {
		    @Override
		    public void onClick(View widget) {
				new PrivacyAgreementDialog(getActivity()).show();
		    }

		    @Override
		    public void updateDrawState(TextPaint ds) {
			    ds.setUnderlineText(false);    //去除超链接的下划线
			    ds.clearShadowLayer();
		    }
	    };
	    builder.setSpan(clickableSpan, 0, builder.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		mPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
		mPrivacy.setHighlightColor(getResources().getColor(android.R.color.transparent)); //设置点击后的颜色为透明，否则会一直出现高亮
	    //讲SpannableStringBuilder对象填充到tv中
	    mPrivacy.setText(builder);
    }

    @Override
    protected void initListener() {
        // The key is the simple class name, and onDestroy removes the listener with the same key.
        mEventManager.addEventListener(getClass().getSimpleName(), events);
        mTvwGetVerifyCode.setOnClickListener(this);
        mTvwPhoneRegister.setOnClickListener(this);
        mTvwRegister.setOnClickListener(this);
        mTvwLogin.setOnClickListener(this);
        mTvwVisitor.setOnClickListener(this);
        mIvwPwdVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current method is read before it is swapped, so the icon follows the old
                // state: masked text becomes visible and shows icon_pwd_enable, and visible text
                // becomes masked and shows icon_pwd_disable.
                TransformationMethod method = mEdtPwd.getTransformationMethod();
                mEdtPwd.setTransformationMethod(method instanceof PasswordTransformationMethod ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                mIvwPwdVisibility.setImageResource(GetResIdUtil.getId(getContext(),"drawable",method instanceof PasswordTransformationMethod ? "icon_pwd_enable" : "icon_pwd_disable"));
            }
        });
    }


    /**
     * Each check in turn shows a toast and returns at the first failure. The password is not
     * checked for emptiness here; checkAvailable rejects it if CommonUtil.isPasswordCorrect fails.
     */
    public void mobileLogin() {
        String tel = mEdtTel.getText().toString();
        String pwd = mEdtPwd.getText().toString();
        String verifyCode = mEdtVerifyCode.getText().toString();
        if (TextUtils.isEmpty(tel)) {
            Toast.makeText(getActivity(), "手机号为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            Toast.makeText(getActivity(), "请先填入手机验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!mRegisterCheckBox.isChecked()) {
            Toast.makeText(getActivity(), "请阅读并同意用户服务协议&隐私协议", Toast.LENGTH_SHORT).show();
            return;
        }

        if (checkAvailable(getActivity(), tel, pwd, verifyCode)) {
            // The request is sent only after all of the checks above and in checkAvailable pass.
            mPlatform.sendMobileLoginRequest(getActivity(), tel, pwd, verifyCode);//手机登录请求接口
        }
    }

    @Override
    protected String setLayoutName() {
        return "fragment_mobile_register";
    }

    /**
     * 检查手机号、密码、验证码是否可用
     */
    private boolean checkAvailable(Context context, String username, String password, String verifyCode) {
        // Stays false unless all three checks pass. Only the first failing check shows its toast,
        // in the order phone number, then password, then code.
        boolean result = false;

        if (CommonUtil.isPhoneNumber(username)) {
            if (CommonUtil.isPasswordCorrect(password)) {
                if (!TextUtils.isEmpty(verifyCode)) {
                    result = true;
                } else {
                    Toast.makeText(context, "请输入合法的验证码", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "密码6-20位字母 数字 特殊符号", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(context, "用户名6-20位字母 数字 下划线", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     *
     * @Description 发送短信验证码请求接口
     */
    public void sendVerifyCode() {
        String tel = mEdtTel.getText().toString();
        // An empty field and a value that CommonUtil does not accept as a phone number get the
        // same toast, and no request is sent.
        if (TextUtils.isEmpty(tel) || !CommonUtil.isPhoneNumber(tel)) {
            Toast.makeText(getActivity(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        } else {
            mPlatform.sendVerifyCodeRequest(getActivity(), 0, tel);//发送手机验证码
        }
    }

    @Override
    public void onClick(View view)
    {
        // Ids are looked up by resource name on every click. Both the tvw_login_register and
        // tvw_phone_register branches lead to mobileLogin. The login, register and visitor
        // branches cast the host to LoginActivity, so this fragment has to be hosted by one.
        if (view.getId() == GetResIdUtil.getId(getActivity(), "id", "tvw_get_verify_code")) {//获取短信验证码按钮
            sendVerifyCode();
        } else if (view.getId() == GetResIdUtil.getId(getActivity(), "id", "tvw_login_register")) {
            SelfLog.e("手机注册触发");//用手机号登录接口
            mobileLogin();
        } else if (view.getId() == GetResIdUtil.getId(getActivity(), "id", "tvw_login")) {//登录按钮
            ((LoginActivity) getActivity()).changeViewLogin();//调转登录页
        } else if (view.getId() == GetResIdUtil.getId(getActivity(), "id", "tvw_register")) {//注册
		    ((LoginActivity) getActivity()).changeViewRegister();//调转注册页
	    } else if (view.getId() == GetResIdUtil.getId(getActivity(), "id", "tvw_phone_register")) {
		    SelfLog.e("手机注册");//用手机号注册接口
		    mobileLogin();
		} else if (view.getId() == GetResIdUtil.getId(getActivity(), "id", "tvw_visitor_login")) {//游客登录
            ((LoginActivity) getActivity()).changeViewVisitorLogin();//调转游客登录
        }
    }

    /**
     * Handles asynchronous replies from the event manager. A reply is ignored when its data is
     * null or when its state is anything other than "1".
     */
    private SDKEventCallBack events = new SDKEventCallBack() {

        @Override
        public void distribute(SDKEvent event) {

            // The event data is cast to BaseResponse before any check, so every event sent to this
            // key must carry one or be null.
            BaseResponse response = (BaseResponse) event.getmEventData();
            String type = event.getmEventType();
            if (response == null) {
                return;
            }
            if (!response.getState().equals("1")) {
                return;
            }

            switch (type) {
                case "verify code event":
                    // The button is locked only after the server reports success, not when the
                    // code is requested.
                    startCountDown();
                    break;
                // Success of the mobile login event leads to no action in this fragment.
                case "mobile login event":

                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        mEventManager.removeEventListener(getClass().getSimpleName());
        // Removing the pending tick stops the runnable from reaching the views after destroy. The
        // null check keeps a second onDestroy from failing.
        if (null != mCountDownHandler) {
            mCountDownHandler.removeCallbacks(runnable);
            mCountDownHandler = null;
            runnable = null;
        }
    }

    private void startCountDown() {
        // A running chain is removed first, so two requests that succeed back to back run one
        // chain.
        mCountDownHandler.removeCallbacks(runnable);
        // A delay of 0 shows the first tick right away, on the handler's thread.
        mCountDownHandler.postDelayed(runnable, 0);
    }

    /**
     * Each run updates the button and schedules the next run one second later, until the counter
     * reaches zero.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Worked example from 60: ticks show 60 down to 1, one second apart. The run after the
            // tick showing 1 finds 0, sets the counter back to 60 and unlocks the button, about 60
            // seconds after the start.
            if (defaultCountDownNumber > 0) {
                if (null != mTvwGetVerifyCode) {
                    mTvwGetVerifyCode.setClickable(false);
                    mTvwGetVerifyCode.setBackgroundResource(GetResIdUtil.getId(getActivity(), "drawable", "bg_button_gray"));
                    mTvwGetVerifyCode.setText(defaultCountDownNumber + "S后可重新发送");
                    defaultCountDownNumber--;
                    if (null != mCountDownHandler) {
                        // The callback schedules itself again and stops once onDestroy has set the
                        // handler to null.
                        mCountDownHandler.postDelayed(this, 1 * 1000);
                    }
                }
            } else {
                // 倒计时结束，重置以便下次重新计时
                defaultCountDownNumber = 60;
                if (null != mTvwGetVerifyCode) {
                    mTvwGetVerifyCode.setBackgroundResource(GetResIdUtil.getId(getActivity(), "drawable", "bg_button_blue"));
                    mTvwGetVerifyCode.setClickable(true);
                    mTvwGetVerifyCode.setText("获取验证码");
                }
            }
        }
    };
}
