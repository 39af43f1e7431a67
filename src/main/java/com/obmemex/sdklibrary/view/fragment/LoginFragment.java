/*
 * Runs the account login screen. It pre-fills the fields from the last stored user, validates them
 * and sends a login request through mPlatform, but only once the agreement box is checked. The
 * agreement and privacy texts are styled spans that open their dialogs when tapped. Other buttons
 * ask the host LoginActivity to switch to the register, password-reset or visitor views. A
 * drop-down popup of saved accounts fills both fields with the account the user picks.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.activity.LoginActivity;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;
import com.obmemex.sdklibrary.view.dialog.AgreementDialog;
import com.obmemex.sdklibrary.view.dialog.PrivacyAgreementDialog;
import com.obmemex.sdklibrary.widget.pop.MultiAccountPopupWindow;

public class LoginFragment extends BaseV4Fragment implements View.OnClickListener {
    private EditText mEdtUserName,mEdtPwd;
    private TextView mTvwLogin,mTvwRegister,mTvwForgetPwd,mTvwVisitor,mLoginAgreement,mInterval,mPrivacy;
    /**
     * Holds the last stored user for pre-filling the fields. It stays null when none is stored.
     */
    private UserData mLoginUser;
    private ImageView mIvwQQLogin,mIvwWXLogin,mIvwAccountMore,mIvwPwdVisibility;
    private CheckBox mAgreementCheckBox;
    private LinearLayout mLLThirdPlat;
    private RelativeLayout mUserNameLayout;

    @Override
    protected void initData() {
        UserData userData= UserDataManager.instance(getActivity()).getLastUserData();
        if (userData!=null){
            mLoginUser=userData;
        }
    }

    @Override
    protected String setLayoutName() {
        return "fragment_login";
    }

    @Override
    protected void initView(View view) {
        mTvwLogin=findView("tvw_login");
        mTvwRegister=findView("tvw_register");
        mTvwVisitor=findView("tvw_visitor_login");
        mEdtUserName=findView("edt_username");
        mEdtPwd=findView("et_login_password");
        mIvwPwdVisibility=findView("ivw_pwd_visibility");
        mTvwForgetPwd=findView("tvw_forget_pwd");
        mIvwAccountMore=findView("ivw_login_more");
        mUserNameLayout=findView("rlt_username");
        mIvwQQLogin=findView("ivw_login_qq");
        mIvwWXLogin=findView("ivw_login_weixin");
        mLLThirdPlat=findView("ll_third_plat");
        mLoginAgreement=findView("tvw_agreement");
        mAgreementCheckBox=findView("cbx_agreement");
        mInterval=findView("tvw_interval");
        mPrivacy=findView("tvw_privacy");
        // A null user gives null here, which leaves both fields empty.
        mEdtUserName.setText(mLoginUser==null?null:mLoginUser.getUserName());
        mEdtPwd.setText(mLoginUser==null?null:mLoginUser.getPwd());
        // Sits between the agreement text and the privacy text, which are two separate TextViews.
        mInterval.setText("&");
        setAgreement();
        setPrivacy();
        mIvwQQLogin.setVisibility(LoginActivity.isQQEnable ? View.VISIBLE : View.GONE);
        mIvwWXLogin.setVisibility(LoginActivity.isWXEnable ? View.VISIBLE : View.GONE);
        // The third-party row stays visible while at least one of QQ or WeChat login is enabled,
        // and is hidden when both are off.
        mLLThirdPlat.setVisibility(LoginActivity.isQQEnable || LoginActivity.isWXEnable ? View.VISIBLE : View.GONE);
        if (SDKParams.ONLY_MOBILE_LOGIN){
            mTvwVisitor.setVisibility(View.GONE);
        }
        mTvwVisitor.setVisibility(View.GONE);
    }

    private void setAgreement(){
        String agreement="我已同意《用户服务协议》";
        SpannableStringBuilder agreementBuilder=new SpannableStringBuilder(agreement);
        // Starting at index 4 skips the four leading characters, so only the bracketed title from
        // index 4 to the end is red.
        agreementBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(GetResIdUtil.getId(getActivity(),"color","text_red_color"))),4,agreementBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // The same range is made clickable. updateDrawState removes the underline and shadow so
        // the link looks like plain coloured text.
        agreementBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                new AgreementDialog(getActivity()).show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, 4, agreementBuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps to its ClickableSpan.
        mLoginAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the default press colour over the tapped span.
        mLoginAgreement.setHighlightColor(getResources().getColor(android.R.color.transparent));
        mLoginAgreement.setText(agreementBuilder);
    }

    private void setPrivacy(){
        String privacy="《隐私协议》";
        SpannableStringBuilder builder=new SpannableStringBuilder(privacy);
        // Unlike the agreement text, the whole string from 0 to its length is red and clickable.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(GetResIdUtil.getId(getActivity(),"color","text_red_color"))),0,builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                new PrivacyAgreementDialog(getActivity()).show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, 0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        mPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        mPrivacy.setHighlightColor(getResources().getColor(android.R.color.transparent));
        mPrivacy.setText(builder);
    }

    @Override
    protected void initListener() {
        mIvwPwdVisibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransformationMethod method=mEdtPwd.getTransformationMethod();
                mEdtPwd.setTransformationMethod(method instanceof PasswordTransformationMethod?
                        HideReturnsTransformationMethod.getInstance():PasswordTransformationMethod.getInstance());
                // method is read before the change. If it was masked, the text is now visible and
                // the enabled icon is shown; otherwise the disabled icon is shown.
                mIvwPwdVisibility.setImageResource(method instanceof PasswordTransformationMethod?GetResIdUtil.getId(getContext(),"drawable","icon_pwd_enable"):GetResIdUtil.getId(getContext(),"drawable","icon_pwd_disable"));
            }
        });
        mTvwLogin.setOnClickListener(this);
        mTvwRegister.setOnClickListener(this);
        mTvwForgetPwd.setOnClickListener(this);
        mIvwAccountMore.setOnClickListener(this);
        mIvwQQLogin.setOnClickListener(this);
        mIvwWXLogin.setOnClickListener(this);
        mTvwVisitor.setOnClickListener(this);
    }

    public void login(String username,String pws){
        // The format check runs before the agreement check, and a false result stops the method
        // before any request.
        if (!CommonUtil.checkFormat(getActivity(),username,pws)){
            return;
        }
        // The login request is sent only when the agreement box is checked, and a toast asks the
        // user to accept both agreements otherwise.
        if (!mAgreementCheckBox.isChecked()){
            Toast.makeText(getActivity(), "请阅读并同意用户服务协议&隐私协议", Toast.LENGTH_SHORT).show();
            return;
        }
        mPlatform.sendLoginRequest(getActivity(),username,pws);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==GetResIdUtil.getId(getActivity(),"id","tvw_login")){
            login(mEdtUserName.getText().toString(),mEdtPwd.getText().toString());
        }else if (v.getId()==GetResIdUtil.getId(getActivity(),"id","tvw_register")){
            LoginActivity activity=(LoginActivity)getActivity();
            // With ONLY_MOBILE_LOGIN set, register goes to the phone registration view; otherwise
            // it goes to the normal registration view.
            if (SDKParams.ONLY_MOBILE_LOGIN){
                activity.changeViewPhoneRegister();
            }else {
                activity.changeViewRegister();
            }
        }else if (v.getId()==GetResIdUtil.getId(getActivity(),"id","tvw_forget_pwd")){
            ((LoginActivity)getActivity()).changeViewPwdReset();
        }else if (v.getId()==GetResIdUtil.getId(getActivity(),"id","ivw_login_more")){
            showMultiAccount();
        }else if (v.getId()==GetResIdUtil.getId(getActivity(),"id","tvw_visitor_login")){
            ((LoginActivity)getActivity()).changeViewVisitorLogin();
        }
    }

    private void showMultiAccount(){
        // The arrow points up while the popup is open, and the dismiss listener sets it back to
        // the list icon.
        mIvwAccountMore.setImageResource(GetResIdUtil.getId(getActivity(),"drawable","icon_login_more_up"));
        // The popup takes the width of the username row so the drop-down lines up under it.
        final MultiAccountPopupWindow popupWindow=new MultiAccountPopupWindow(getActivity(),mUserNameLayout.getWidth());
        popupWindow.setOnItemClickListener(new MultiAccountPopupWindow.OnItemClickListener() {
            @Override
            public void onItemClick(UserData data) {
                // A null item is ignored and leaves both fields unchanged.
                if (data!=null){
                    mEdtUserName.setText(data.getUserName());
                    mEdtPwd.setText(data.getPwd());
                }
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIvwAccountMore.setImageResource(GetResIdUtil.getId(getActivity(),"drawable","icon_arrow_list"));
            }
        });
        // The popup is anchored below the username row, not below the arrow that opened it.
        popupWindow.showAsDropDown(mUserNameLayout);
    }
}
