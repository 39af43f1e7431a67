/*
 * Lets the signed-in user change the password from inside AccountActivity. Three password fields
 * each have an eye icon that switches the field between masked and plain text, and a confirm
 * button validates the input and sends the change request through the platform. A "change pwd
 * event" with state "1" reaching the listener registered under the class's simple name shows a
 * success toast. Back returns to the account user fragment, and onDestroy removes the listener.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.sdklibrary.callback.SDKEventCallBack;
import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.http.response.BaseResponse;
import com.obmemex.sdklibrary.http.response.BindPhoneNumberResponse;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.activity.AccountActivity;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

/**
 * 类描述 :修改密码界面
 */
public class ChangePwdV4Fragment extends BaseV4Fragment implements View.OnClickListener {
    private ImageView mBackImg;
    private TextView mTitleView;
    private EditText mEdtOriginalPwd, mEdtNewPwd, mEdtNewPwdConfirm;
    private ImageView mOriginalImgVisibility, mNewImgVisibility, mConfirmImgVisibility;
    private TextView mTvwChangeConfirm;
    private AccountUserV4Fragment mUserFragment;
    /**
     * Set by casting the host in initData, so this fragment must run inside AccountActivity.
     */
    private AccountActivity mParent;

    @Override
    protected String setLayoutName() {
        return "fragment_change_pwd";
    }

    @Override
    protected void initData() {
        mUserFragment = new AccountUserV4Fragment();
        mParent = ((AccountActivity) getActivity());
    }

    @Override
    protected void initView(View view) {
        mBackImg = findView("back");
        mEdtOriginalPwd = findView("edt_original_pwd");
        mEdtNewPwd = findView("edt_new_pwd");
        mEdtNewPwdConfirm = findView("edt_pwd_confirm");
        mOriginalImgVisibility = findView("ivw_original_pwd_visibility");
        mNewImgVisibility = findView("ivw_new_pwd_visibility");
        mConfirmImgVisibility = findView("ivw_confirm_pwd_visibility");
        mTvwChangeConfirm = findView("tvw_confirm_change");
        mTitleView = findView("tvw_title");
        mTitleView.setText("修改密码");
    }

    @Override
    protected void initListener() {
        mBackImg.setOnClickListener(this);
        mTvwChangeConfirm.setOnClickListener(this);
        // Keyed by the simple class name; onDestroy removes it with the same key.
        mEventManager.addEventListener(getClass().getSimpleName(), events);
        mOriginalImgVisibility.setOnClickListener(this);
        mNewImgVisibility.setOnClickListener(this);
        mConfirmImgVisibility.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // IDs are resolved by resource name through GetResIdUtil on every click.
        if (view.getId() == GetResIdUtil.getId(getActivity(), "id", "back")) {
            mParent.changeView(mUserFragment);
        } else if (view.getId() == GetResIdUtil.getId(getActivity(), "id", "tvw_confirm_change")) {
            changePwd();
        } else if (view.getId() == GetResIdUtil.getId(getActivity(), "id", "ivw_original_pwd_visibility")) {
            TransformationMethod method = mEdtOriginalPwd.getTransformationMethod();
            // If the field is masked it becomes plain text via HideReturnsTransformationMethod;
            // any other state, including none (instanceof on null is false), becomes masked.
            mEdtOriginalPwd.setTransformationMethod(method instanceof PasswordTransformationMethod ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        } else if (view.getId() == GetResIdUtil.getId(getActivity(), "id", "ivw_new_pwd_visibility")) {
            TransformationMethod method = mEdtNewPwd.getTransformationMethod();
            mEdtNewPwd.setTransformationMethod(method instanceof PasswordTransformationMethod ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        } else if (view.getId() == GetResIdUtil.getId(getActivity(), "id", "ivw_confirm_pwd_visibility")) {
            TransformationMethod method = mEdtNewPwdConfirm.getTransformationMethod();
            mEdtNewPwdConfirm.setTransformationMethod(method instanceof PasswordTransformationMethod ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * 修改密码
     */
    private void changePwd() {
        String originalPwd = mEdtOriginalPwd.getText().toString().trim();
        String newPwd = mEdtNewPwd.getText().toString().trim();
        String confirmPwd = mEdtNewPwdConfirm.getText().toString().trim();
        // 原密码为空或新密码格式不对时不发送请求
        if (TextUtils.isEmpty(originalPwd) || !CommonUtil.checkPasswordSameFormat(getActivity(), newPwd, confirmPwd)) {
            return;
        }
        // The trimmed original and new passwords are sent; the confirm value is used only in the
        // check above.
        mPlatform.sendChangePwdRequest(getActivity(), originalPwd, newPwd, new SDKSimpleCallBack() {
            @Override
            public void onSuccess(Object data) {
                // 修改成功后重新初始化数据
                initData();
            }

            @Override
            public void onFailed(String error) {

            }
        });
    }

    // 修改密码回调
    private SDKEventCallBack events = new SDKEventCallBack() {
        @Override
        public void distribute(SDKEvent event) {
            BaseResponse response = (BaseResponse) event.getmEventData();
            String eventType = event.getmEventType();
            // Events whose data is null or whose state is not "1" are dropped before the type is
            // checked.
            if (response == null || !response.getState().equals("1")) {// 获取数据失败，直接返回
                return;
            }
            switch (eventType) {
                case "change pwd event":
                    // This cast requires the change event to carry a BindPhoneNumberResponse.
                    BindPhoneNumberResponse bindPhoneNumberResponse = (BindPhoneNumberResponse) event.getmEventData();
                    if (bindPhoneNumberResponse.getState().equals("1")) {
                        Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case "verify code event":

                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        mEventManager.removeEventListener(getClass().getSimpleName());
    }
}
