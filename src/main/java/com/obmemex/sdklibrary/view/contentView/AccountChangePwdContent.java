/*
 * Change-password screen with three password fields, each with an eye icon that toggles masking,
 * and a confirm button. onClick sends the confirm click to changePwd and each icon click to its
 * own field. changePwd checks the input locally and only then sends the change request, returning
 * to the account dialog's content on success.
 */
package com.obmemex.sdklibrary.view.contentView;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;
import com.obmemex.sdklibrary.view.contentView.manager.ContentViewManager;
import com.obmemex.sdklibrary.view.dialog.AccountDialog;

public class AccountChangePwdContent extends BaseContentView implements View.OnClickListener {

    private View mView;

    private TextView mTvwChangeConfirm;

    private EditText mEdtOriginalPwd, mEdtNewPwd, mEdtNewPwdConfirm;
    private ImageView mOriginalImgVisibility, mNewImgVisibility, mConfirmImgVisibility;

    public AccountChangePwdContent(Context context) {
        super(context, LayoutInflater.from(context).inflate(GetResIdUtil.getId(context, "layout", "fragment_change_pwd"), null, false));
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view) {
        mEdtOriginalPwd = findView("edt_original_pwd");
        mEdtNewPwd = findView("edt_new_pwd");
        mEdtNewPwdConfirm = findView("edt_pwd_confirm");

        mOriginalImgVisibility = findView("ivw_original_pwd_visibility");
        mNewImgVisibility = findView("ivw_new_pwd_visibility");
        mConfirmImgVisibility = findView("ivw_confirm_pwd_visibility");

        mTvwChangeConfirm = findView("tvw_confirm_change");
    }

    @Override
    protected void initListener() {
        // All four clickable views share this class as listener; onClick tells them apart by
        // comparing against ids looked up by resource name.
        mTvwChangeConfirm.setOnClickListener(this);
        mOriginalImgVisibility.setOnClickListener(this);
        mNewImgVisibility.setOnClickListener(this);
        mConfirmImgVisibility.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == GetResIdUtil.getId(mContext, "id", "back")) {
            ContentViewManager.instance().back(AccountDialog.class.getSimpleName());
        }
        // The back check is a separate if. The remaining ids form one else-if chain, so at most
        // one of them runs per click.
        if (view.getId() == GetResIdUtil.getId(mContext, "id", "tvw_confirm_change")) {
            changePwd();

        } else if (view.getId() == GetResIdUtil.getId(mContext, "id", "ivw_original_pwd_visibility")) {
            TransformationMethod transformationMethod = mEdtOriginalPwd.getTransformationMethod();
            // Each icon flips only its own field: a masked field becomes plain text, and anything
            // else becomes masked again.
            mEdtOriginalPwd.setTransformationMethod(transformationMethod instanceof PasswordTransformationMethod ?
                    HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance()
            );

        } else if (view.getId() == GetResIdUtil.getId(mContext, "id", "ivw_new_pwd_visibility")) {
            TransformationMethod transformationMethod = mEdtNewPwd.getTransformationMethod();
            mEdtNewPwd.setTransformationMethod(transformationMethod instanceof PasswordTransformationMethod ?
                    HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance()
            );

        } else if (view.getId() == GetResIdUtil.getId(mContext, "id", "ivw_confirm_pwd_visibility")) {
            TransformationMethod transformationMethod = mEdtNewPwdConfirm.getTransformationMethod();
            mEdtNewPwdConfirm.setTransformationMethod(transformationMethod instanceof PasswordTransformationMethod ?
                    HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance()
            );
        }
    }

    private void changePwd() {
        String originalPwd = mEdtOriginalPwd.getText().toString().trim();
        String newPwd = mEdtNewPwd.getText().toString().trim();
        String pwdConfirm = mEdtNewPwdConfirm.getText().toString().trim();
        // Returns without a request when the original password is blank after trimming, or when
        // CommonUtil.checkPasswordSameFormat rejects the new password and its confirmation.
        if (TextUtils.isEmpty(originalPwd) || !CommonUtil.checkPasswordSameFormat(mContext, newPwd, pwdConfirm)) {
            return;
        }
        // Only the original and new passwords are sent; the confirmation copy serves the local
        // check alone.
        mPlatform.sendChangePwdRequest(mContext, originalPwd, newPwd,
                new SDKSimpleCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        ContentViewManager.instance().back(AccountDialog.class.getSimpleName());
                    }

                    @Override
                    public void onFailed(String msg) {
                    }
                });
    }

    @Override
    public String getName() {
        return "个人中心";
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public boolean isCanBack() {
        return true;
    }
}
