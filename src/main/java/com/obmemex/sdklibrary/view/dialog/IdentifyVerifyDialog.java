/*
 * Asks the user to enter a name and an ID number and sends them to the platform for binding.
 * Whether the dialog can be closed hinges on SDKParams.AUTH_CLOSE. Only when it equals 1 is the
 * close icon shown, and only then do dismiss and the back key work. Otherwise it closes only after
 * a successful bind, which calls the base dismiss directly, or goes away when a successful logout
 * kills the process.
 */
package com.obmemex.sdklibrary.view.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obmemex.sdklibrary.callback.SDKNormalCallback;
import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.view.base.BaseDialog;

public class IdentifyVerifyDialog extends BaseDialog {
    private ImageView mIvwClose;
    private ImageView noticeImg;
    private TextView noticeText;
    private EditText mEdtUserName;
    private EditText mEdtIdentifyNum;

    private TextView mTvwBindId;

    private TextView mTvwLogout;

    private String notice_msg;

    public IdentifyVerifyDialog(@NonNull Context context, String msg) {
        super(context, TYPE.TYPE_CENTER_VERTICAL_WRAP);
        mContext = context;
        notice_msg = msg;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mIvwClose = findView("ivw_close");
        noticeImg = findView("identify_msg_image_tips");
        noticeText = findView("identify_msg_text_tips");
        mEdtUserName = findView("edt_username");
        mEdtIdentifyNum = findView("edt_identify_num");

        mTvwBindId = findView("tvw_bind_id");
        mTvwLogout = findView("tvw_logout");

        HTLog.e("AUTH_CLOSE == " + SDKParams.AUTH_CLOSE);
        mIvwClose.setVisibility(View.GONE);
        mTvwLogout.setVisibility(View.VISIBLE);
        if (SDKParams.AUTH_CLOSE == 1){
            mIvwClose.setVisibility(View.VISIBLE);
        }
        // An empty message shows the default tip image instead of the text view.
        if (TextUtils.isEmpty(notice_msg)){
            noticeImg.setVisibility(View.VISIBLE);
            noticeText.setVisibility(View.GONE);
        }else {
            noticeImg.setVisibility(View.GONE);
            noticeText.setVisibility(View.VISIBLE);
        }
        noticeText.setText(Html.fromHtml(notice_msg, null, null));
        mIvwClose.setOnClickListener(this);
        mTvwBindId.setOnClickListener(this);
        mTvwLogout.setOnClickListener(this);

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View view) {
        // Ids are looked up by resource name on each click; a view has one id, so at most one
        // branch runs.
        if (view.getId() == GetResIdUtil.getId(mContext, "id", "ivw_close")){
            dismiss();
        }
        if (view.getId() == GetResIdUtil.getId(mContext, "id", "tvw_bind_id")){
            bindId();
        }
        if (view.getId() == GetResIdUtil.getId(mContext, "id", "tvw_logout")){
            // Only a successful logout kills the app's process. On failure nothing happens and the
            // dialog stays up.
            QLGamePlatform.instance(mContext).sendLogoutRequest(mContext, new SDKNormalCallback() {
                @Override
                public void onSuccess(JSONObject extra) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }

                @Override
                public void onFailed(String msg) {

                }
            });
        }
    }

    private void bindId() {
        String username = mEdtUserName.getText().toString().trim();
        String identifynum = mEdtIdentifyNum.getText().toString().trim();
        // If either field is empty after trimming, the tap does nothing and the user gets no
        // message.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(identifynum)) {
            return;
        }else {
            mPlatform.sendBindIDCardRequest(mContext, username, identifynum, new SDKSimpleCallBack() {
                @Override
                public void onSuccess(Object extra) {
                    UserData userData = UserDataManager.instance(mContext).getCurrentUser();
                    // Marks the current user as verified and saves it before closing, so the
                    // stored user reflects the bind.
                    userData.setAuth(true);
                    UserDataManager.instance(mContext).updateUserData(userData);
                    // Bypasses the AUTH_CLOSE check in this class's dismiss()
                    IdentifyVerifyDialog.super.dismiss();
                }

                @Override
                public void onFailed(String msg) {
                    // A failed bind is only logged; the dialog stays open so the user can retry.
                    HTLog.e("reason == " + msg);
                }
            });
        }
    }

    @Override
    protected String setLayoutName() {
        return "dialog_identify_verify";
    }

    @Override
    public void show() {
        super.show();
    }


    @Override
    public void onBackPressed() {
        HTLog.e("后退");
        // When AUTH_CLOSE is not 1 the back key is swallowed.
        if (SDKParams.AUTH_CLOSE == 1) {
            super.onBackPressed();
        }

    }

    @Override
    public void dismiss() {
        HTLog.e("dismiss");
        // Every dismiss call on this dialog, including the close icon's, goes through this gate.
        // Unless AUTH_CLOSE is 1, only code that calls the base dismiss can close it.
        if (SDKParams.AUTH_CLOSE == 1){

            super.dismiss();
        }
    }
}
