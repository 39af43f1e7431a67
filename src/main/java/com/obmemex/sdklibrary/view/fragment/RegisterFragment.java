/*
 * Drives the account-registration screen of the login flow. On start it asks the platform for a
 * random username and password, and the event listener writes that pair into the two input fields
 * when a response with state "1" arrives. Before a register request is sent, the agreement
 * checkbox must be ticked and CommonUtil.checkFormat must accept the input. Two styled links open
 * the registration and privacy agreement dialogs, an eye icon toggles password masking, and the
 * other text links ask the hosting LoginActivity to swap in the login, phone-registration or
 * visitor views.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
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
import com.obmemex.sdklibrary.http.response.RandomAccountResponse;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.activity.LoginActivity;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;
import com.obmemex.sdklibrary.view.dialog.AgreementDialog;
import com.obmemex.sdklibrary.view.dialog.PrivacyAgreementDialog;

public class RegisterFragment extends BaseV4Fragment implements View.OnClickListener {

    private TextView mRegisterAgreeement;
    private TextView mRegisterButton;
    private CheckBox mRegisterCheckBox;
    private EditText mEdtUsername;
    private EditText mEdtPwd;
    /**
     * Set in initData to the last stored account from UserDataManager, and only when one exists;
     * otherwise it stays null.
     */
    private UserData mLoginUser;
    private ImageView mIvwPwdVisibility;
    private TextView mTvwVisitor;
    private TextView mTvwLogin;
    private TextView mTvwMobileRegister;
    /**
     * mInterval is the separator text shown between the registration-agreement link and the
     * privacy link.
     */
    private TextView mPrivacy,mInterval;


    /**
     * Receives platform events registered under this class's simple name. The payload is cast to
     * BaseResponse, so a null payload, such as the one login() distributes, ends handling at once.
     * Only a response whose state equals "1" reaches the switch.
     */
    private SDKEventCallBack events = new SDKEventCallBack() {
        @Override
        public void distribute(SDKEvent event) {
            BaseResponse response = (BaseResponse) event.getmEventData();
            String type = event.getmEventType();

            if (response == null){
                return;
            }

            if (response.getState().equals("1")){
                switch (type){
                    // A "register event" is accepted here but changes nothing on this screen.
                    case "register event":
                        break;
                    case "register account event":
                        // The same payload is read again as a RandomAccountResponse, and its
                        // username and password overwrite whatever the user had typed in both
                        // fields.
                        RandomAccountResponse randomAccountResponse= (RandomAccountResponse) event.getmEventData();
                        mEdtUsername.setText(randomAccountResponse.getData().getUsername());
                        mEdtPwd.setText(randomAccountResponse.getData().getPassword());
                        break;
                }
            }
        }
    };



    /**
     * Loads the last stored account and then requests a random account. The result does not come
     * back as a return value; it arrives later through the events listener.
     */
    @Override
    protected void initData() {
        UserData lastAccount = UserDataManager.instance(getActivity()).getLastUserData();
        if (lastAccount != null) {
            mLoginUser = lastAccount;
        }
        //获取随机账号密码
        getRandomAccount();

    }

    @Override
    protected void initView(View view) {
        // Views are looked up by resource-name strings, so each name must match an id in the
        // fragment_register layout named by setLayoutName.
        mEdtUsername = findView("edt_username");
        mEdtPwd = findView("et_register_password");
        mIvwPwdVisibility = findView("ivw_pwd_visibility");
        mRegisterAgreeement = findView("tvw_login_register");
        mRegisterButton = findView("tvw_register");
        mRegisterCheckBox = findView("cbx_register");
        mTvwLogin = findView("tvw_login");
        mTvwMobileRegister = findView("tvw_mobile_register");
        mTvwVisitor = findView("tvw_visitor_login");
        mInterval = findView("tvw_interval");
        mPrivacy = findView("tvw_privacy");
        // The "&" joins the two separately styled links built by setAgreement and setPrivacy.
        mInterval.setText("&");
        setAgreement();
        setPrivacy();
        //隐藏游客入口
        mTvwVisitor.setVisibility(View.GONE);

    }

    private void setAgreement(){
        // The first four characters are plain prefix text, so the colour and click spans run from
        // index 4 to the end. With this 12-character string the link covers characters 4 to 11. If
        // the prefix changes length, the start index of both spans must change with it.
        String agreement = "我已同意" + "《用户注册协议》";
        SpannableStringBuilder spannableString = new SpannableStringBuilder(agreement);
        //设置部分字体颜色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(GetResIdUtil.getId(getActivity(), "color", "text_red_color")));
        spannableString.setSpan(colorSpan, 4, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        //设置部分文字点击可以打开新的页面
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Removing the underline and shadow leaves the link marked only by the red
                // foreground span.
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }

            @Override
            public void onClick(View widget) {
                // Each tap opens a new agreement dialog.
                new AgreementDialog(getActivity()).show();
            }


        };
        spannableString.setSpan(clickableSpan, 4, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        //设置LinkMovementMethod使点击生效
        mRegisterAgreeement.setMovementMethod(LinkMovementMethod.getInstance());
        // The LinkMovementMethod set above is what delivers taps to the ClickableSpan. The
        // transparent highlight colour stops the tapped text from being shaded.
        mRegisterAgreeement.setHighlightColor(getResources().getColor(
                android.R.color.transparent));
        mRegisterAgreeement.setText(spannableString);
    }

    /**
     *
     * 隐私协议
     */
    private void setPrivacy(){
        // Unlike the registration agreement, the whole string is the link here, so both spans run
        // from 0 to its length.
        String agreement ="《隐私协议》";
        SpannableStringBuilder spannableString = new SpannableStringBuilder(agreement);
        //设置部分字体颜色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(GetResIdUtil.getId(getActivity(), "color", "text_red_color")));
        spannableString.setSpan(colorSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        //设置部分文字点击可以打开新的页面
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
            @Override
            public void onClick(View widget) {
                new PrivacyAgreementDialog(getActivity()).show();
            }


        };
        spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        //设置LinkMovementMethod使点击生效
        mPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        mPrivacy.setHighlightColor(getResources().getColor(
                android.R.color.transparent));
        mPrivacy.setText(spannableString);

    }


    @Override
    protected void initListener() {
        // The random-account result requested in initData reaches the input fields only through
        // this listener.
        mEventManager.addEventListener(RegisterFragment.class.getSimpleName(), events);
        //注册监听
        mRegisterButton.setOnClickListener(this);

        mIvwPwdVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransformationMethod method = mEdtPwd.getTransformationMethod();
                // The current method is read before it is replaced. Masked text becomes visible
                // and shows icon_pwd_enable; anything else becomes masked and shows
                // icon_pwd_disable. Reading the method after the set would pick the opposite icon.
                mEdtPwd.setTransformationMethod(method instanceof PasswordTransformationMethod ?
                        HideReturnsTransformationMethod.getInstance() :
                        PasswordTransformationMethod.getInstance());
                mIvwPwdVisibility.setImageResource(
                        method instanceof PasswordTransformationMethod ?
                                GetResIdUtil.getId(getContext(), "drawable", "icon_pwd_enable") :
                                GetResIdUtil.getId(getContext(), "drawable", "icon_pwd_disable")
                );
            }
        });


        //跳转登陆界面监听
        mTvwLogin.setOnClickListener(this);

        //跳转到手机注册界面
        mTvwMobileRegister.setOnClickListener(this);

        // The visitor link was set to GONE in initView, so this listener fires only if that view
        // is made visible again.
        mTvwVisitor.setOnClickListener(this);

    }

    public void getRandomAccount()
    {

        mPlatform.sendRandomAccountRequest(getActivity());

    }

    @Override
    public void onClick(View v) {
        // Each branch resolves an id by name through GetResIdUtil at click time and compares it
        // with the clicked view. The three navigation branches cast the host to LoginActivity, so
        // the fragment must be hosted there.
        int viewId = v.getId();

        if (GetResIdUtil.getId(getActivity(), "id", "tvw_register") == viewId) {
            //监听注册
            if (!mRegisterCheckBox.isChecked()) {
                // With the box unchecked, only the toast is shown and no request is sent.
                Toast.makeText(getActivity(), "请阅读并同意用户服务协议&隐私协议", Toast.LENGTH_SHORT).show();
                return;
            }

            String password = mEdtPwd.getText().toString();
            String username = mEdtUsername.getText().toString();
            // When checkFormat returns false, no request is sent.
            if (CommonUtil.checkFormat(getActivity(), username, password)) {
                // The password field switches to plain text before the request, so the submitted
                // password is left visible on screen.
                mEdtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

                // The activity window's decor view is passed along with the credentials.
                mPlatform.sendRegisterRequest(getActivity(), username, password,
                        getActivity().getWindow().getDecorView());
            }
        } else if (v.getId() == GetResIdUtil.getId(getActivity(), "id", "tvw_login")) {
            //跳转登陆界面
            ((LoginActivity) getActivity()).changeViewLogin();
        }
        else if (v.getId() == GetResIdUtil.getId(getActivity(), "id", "tvw_mobile_register")) {
            //跳转手机注册界面
            ((LoginActivity) getActivity()).changeViewPhoneRegister();
        }
        else if (v.getId() == GetResIdUtil.getId(getActivity(), "id", "tvw_visitor_login")) {
            //跳转游客
            ((LoginActivity) getActivity()).changeViewVisitorLogin();
        }
    }

    /**
     * 登录
     */
    public void login(final String username, final String password) {
      // Returns without sending anything if the format check fails. After the login request it
      // distributes a "visitor login" event with null data, which the listeners in this document
      // drop at their null check.
      if (!CommonUtil.checkFormat(getActivity(), username, password)) {
            return;
        }
        //登录
        mPlatform.sendLoginRequest(getActivity(), username, password);

        mEventManager.distribute(new SDKEvent("visitor login", null));
    }

    @Override
    protected String setLayoutName() {
        // Layout resource name handed to the base fragment; the ids looked up in initView must
        // exist in it.
        return "fragment_register";
    }
}
