/*
 * Lets the current user bind or unbind a phone number. initView picks the bind or unbind layout
 * from the user's isPhone flag, records the matching request type (2 or 3), and gathers that
 * layout's widgets into a NormalBindPhoneView holder. Clicks go through onClick to send a
 * verification code, bind, or unbind. Sending a code starts a 60-second countdown, driven by a
 * Handler that reposts the same Runnable every second, and onDestroy cancels it. A successful bind
 * or unbind returns to the account dialog's content.
 */
package com.obmemex.sdklibrary.view.contentView;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;
import com.obmemex.sdklibrary.view.contentView.manager.ContentViewManager;
import com.obmemex.sdklibrary.view.dialog.AccountDialog;

public class AccountBindPhoneContent extends BaseContentView implements View.OnClickListener {

    private ViewStub mViewStub;


    /**
     * Posts the countdown runnable; created without a Looper argument, so it runs on the looper of
     * the thread that constructs this view.
     */
    private Handler mCountDownHandler = new Handler();

    /**
     * Seconds left in the countdown; startCountDown resets it to 60 and each runnable tick
     * decrements it by one.
     */
    private int defaultCountDownNumber = 60;

    private UserData mLoginUserData;

    private NormalBindPhoneView mNormalView;

    /**
     * 2 = 绑定， 3 = 解绑
     */
    private int mBindType;

    private View mView;
    private ImageView mIvwPwdVisibility;

    public AccountBindPhoneContent(Context context) {
        super(context, LayoutInflater.from(context).inflate(GetResIdUtil.getId(context, "layout", "fragment_bind_phone"), null, false));
    }

    @Override
    protected void initData() {
        mLoginUserData = UserDataManager.instance(mContext).getCurrentUser();
    }

    @Override
    protected void initView(View view) {
        mViewStub = findView("viewStub");
        if (mLoginUserData.isPhone()) {//手机已绑定
            mViewStub.setLayoutResource(GetResIdUtil.getId(mContext, "layout", "layout_bind_phone_finish"));
            mViewStub.inflate();
            // Type 3 is passed to sendVerifyCodeRequest so the code is requested for unbinding.
            // Only this layout has a password field and its visibility toggle.
            mBindType = 3;
            mNormalView = new NormalBindPhoneView();
            mNormalView.mTvwGetVerifyCode = findView("tvw_get_verify_code");
            // In this layout the action button has id rmbind_tvw_phone, so onClick sends its
            // clicks to unBindPhone rather than bindPhone.
            mNormalView.mTvwBindPhone = findView("rmbind_tvw_phone");
            mNormalView.mEdtVerifyCode = findView("edt_verify_code");
            mNormalView.mEdtUserTel = findView("edt_tel");
            mNormalView.mEdtPasswd = findView("edt_passwd");
            mIvwPwdVisibility = findView("ivw_pwd_visibility");
        } else {
            mViewStub.setLayoutResource(GetResIdUtil.getId(mContext, "layout", "layout_bind_phone"));
            mViewStub.inflate();
            // This branch leaves mEdtPasswd and mIvwPwdVisibility null, so the password toggle
            // listener below is not attached.
            mBindType = 2;
            mNormalView = new NormalBindPhoneView();
            mNormalView.mTvwGetVerifyCode = findView("tvw_get_verify_code");
            mNormalView.mTvwBindPhone = findView("tvw_bind_phone");
            mNormalView.mEdtVerifyCode = findView("edt_verify_code");
            mNormalView.mEdtUserTel = findView("edt_tel");
        }
    }

    @Override
    protected void initListener() {
        if (mNormalView != null) {
            mNormalView.mTvwGetVerifyCode.setOnClickListener(this);
            mNormalView.mTvwBindPhone.setOnClickListener(this);
        }
        if (mIvwPwdVisibility != null) {
            mIvwPwdVisibility.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TransformationMethod transformationMethod = mNormalView.mEdtPasswd.getTransformationMethod();
                    // Swaps a masking transformation for plain display; any other state, including
                    // none, goes back to masking.
                    mNormalView.mEdtPasswd.setTransformationMethod(transformationMethod instanceof PasswordTransformationMethod ?
                            HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance()
                    );
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == GetResIdUtil.getId(mContext, "id", "back")) {
            ContentViewManager.instance().back(AccountDialog.class.getSimpleName());
        } else if (view.getId() == GetResIdUtil.getId(mContext, "id", "tvw_get_verify_code")) {
            sendVerifyCode(mBindType);
        } else if (view.getId() == GetResIdUtil.getId(mContext, "id", "tvw_bind_phone")) {
            bindPhone();
        } else if (view.getId() == GetResIdUtil.getId(mContext, "id", "rmbind_tvw_phone")) {
            unBindPhone();
        }
    }

    private void bindPhone() {
        String phone = mNormalView.mEdtUserTel.getText().toString().trim();
        String verifyCode = mNormalView.mEdtVerifyCode.getText().toString().trim();
        // The phone must pass CommonUtil.isPhoneNumber and the code must be non-blank. Either
        // failure shows the same toast and sends nothing.
        if (CommonUtil.isPhoneNumber(phone) && !TextUtils.isEmpty(verifyCode)) {
            mPlatform.sendBindPhoneRequest(mContext, phone, verifyCode,
                    new SDKSimpleCallBack() {
                        @Override
                        public void onSuccess(Object result) {
                            ContentViewManager.instance().back(AccountDialog.class.getSimpleName());
                        }

                        @Override
                        public void onFailed(String msg) {
                        }
                    });
        } else {
            Toast.makeText(mContext, "请输入正确的手机号或验证码", Toast.LENGTH_SHORT).show();
        }
    }

    private void unBindPhone() {
        String phone = mNormalView.mEdtUserTel.getText().toString().trim();
        String verifyCode = mNormalView.mEdtVerifyCode.getText().toString().trim();
        String passwd = mNormalView.mEdtPasswd.getText().toString().trim();
        // Unbinding additionally needs a non-blank password. All three values are sent together
        // with the code obtained for type 3.
        if (CommonUtil.isPhoneNumber(phone) && !TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(passwd)) {
            mPlatform.sendUnBindPhoneRequest(mContext, phone, verifyCode, passwd,
                    new SDKSimpleCallBack() {
                        @Override
                        public void onSuccess(Object result) {
                            ContentViewManager.instance().back(AccountDialog.class.getSimpleName());
                        }

                        @Override
                        public void onFailed(String msg) {
                        }
                    });
        } else {
            Toast.makeText(mContext, "请输入正确的手机号或验证码或密码", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode(int bindType) {
        // The code field is revealed only for a valid number. The request is sent without a
        // callback, and the countdown starts immediately whatever the request's outcome.
        if (CommonUtil.isPhoneNumber(mNormalView.mEdtUserTel.getText().toString().trim())) {
            mNormalView.mEdtVerifyCode.setVisibility(View.VISIBLE);
            mPlatform.sendVerifyCodeRequest(mContext, bindType, mNormalView.mEdtUserTel.getText().toString().trim());
            startCountDown();
        } else {
            Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }
    }

    private void startCountDown() {
        // Each call restarts at 60 and runs the first tick at once. Example: the first tick shows
        // 60 and leaves 59; after 60 ticks one second apart the count is 0, and the next run
        // re-enables the button, so it stays disabled about 60 seconds.
        defaultCountDownNumber = 60;
        mCountDownHandler.postDelayed(runnable, 0);
    }

    /**
     * Each tick disables the code button, shows the remaining seconds and reschedules itself. At
     * zero it re-enables the button and stops reposting.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (defaultCountDownNumber > 0) {
                if (mNormalView.mTvwGetVerifyCode != null) {
                    mNormalView.mTvwGetVerifyCode.setClickable(false);
                    mNormalView.mTvwGetVerifyCode.setText("等待" + defaultCountDownNumber + "S");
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending posts before dropping the references stops a queued tick from updating
        // views after destruction.
        if (mCountDownHandler != null) {
            mCountDownHandler.removeCallbacks(runnable);
            mCountDownHandler = null;
            runnable = null;
        }
    }

    @Override
    public String getName() {
        return "个人中心";
    }

    @Override
    public boolean isCanBack() {
        return true;
    }

    @Override
    public void onRefresh() {

    }

    private class NormalBindPhoneView {
        /**
         * Holder for whichever layout was inflated. The bind layout leaves mEdtPasswd unset.
         */
        public TextView mTvwGetVerifyCode, mTvwBindPhone;
        public EditText mEdtVerifyCode, mEdtUserTel, mEdtPasswd;

    }
}
