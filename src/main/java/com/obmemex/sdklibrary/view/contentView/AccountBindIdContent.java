/*
 * Shows the real-name identity verification screen for the current user. It inflates one of two
 * layouts into a stub depending on whether that user is already verified, and only for unverified
 * users wires the bind button to submit the entered name and ID number. initView and initListener
 * both read the user loaded in initData, so that must run first. A successful request returns to
 * the account dialog's content.
 */
package com.obmemex.sdklibrary.view.contentView;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;
import com.obmemex.sdklibrary.view.contentView.manager.ContentViewManager;
import com.obmemex.sdklibrary.view.dialog.AccountDialog;

public class AccountBindIdContent extends BaseContentView implements View.OnClickListener {

    /**
     * 实名认证内容，判断是否为已验证，显示对应的view
     */
    private ViewStub mViewStub;

    private TextView mTvwBindId;
    private EditText mEdtUserName, mEdtIdentifyNum;
    /**
     * Snapshot of the current user; every branch in initView and initListener reads its isAuth
     * flag, so it must be non-null by then.
     */
    private UserData mLoginUserData;

    public AccountBindIdContent(Context context) {
        super(context, LayoutInflater.from(context).inflate(GetResIdUtil.getId(context, "layout", "fragment_identify_verify"), null, false));
    }

    @Override
    protected void initData() {
        mLoginUserData = UserDataManager.instance(mContext).getCurrentUser();
    }

    @Override
    protected void initView(View view) {
        mViewStub = findView("viewStub");
        mTvwBindId = findView("tvw_bind_id");

        // The name and ID fields exist only in the unverified layout, so they are looked up after
        // inflate. In the verified branch they stay null and no click listener is attached, which
        // keeps bindId from reaching them.
        if (!mLoginUserData.isAuth()) {//如果没有绑定
            mViewStub.setLayoutResource(GetResIdUtil.getId(mContext, "layout", "layout_identify_verify"));
            mViewStub.inflate();
            mEdtUserName = findView("edt_username");
            mEdtIdentifyNum = findView("edt_identify_num");
            mTvwBindId = findView("tvw_bind_id");
        } else {
            mViewStub.setLayoutResource(GetResIdUtil.getId(mContext, "layout", "layout_identify_verify_finish"));
            mViewStub.inflate();
        }
    }

    @Override
    protected void initListener() {
        if (!mLoginUserData.isAuth()) {//如果没有绑定
            mTvwBindId.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == GetResIdUtil.getId(mContext, "id", "back")) {
            ContentViewManager.instance().back(AccountDialog.class.getSimpleName());
        }
        if (view.getId() == GetResIdUtil.getId(mContext, "id", "tvw_bind_id")) {
            bindId();
        }
    }

    private void bindId() {
        String userName = mEdtUserName.getText().toString().trim();
        String identifyNum = mEdtIdentifyNum.getText().toString().trim();

        // A field that is blank after trimming stops the submission here, with no request and no
        // message.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(identifyNum)) {
            return;
        }
        mPlatform.sendBindIDCardRequest(mContext, userName, identifyNum, new SDKSimpleCallBack() {
            @Override
            public void onSuccess(Object result) {
                // Reloads the current user so the cached snapshot reflects the new verification
                // state before navigating back.
                mLoginUserData = UserDataManager.instance(mContext).getCurrentUser();
                ContentViewManager.instance().back(AccountDialog.class.getSimpleName());

            }

            @Override
            public void onFailed(String msg) {
            }
        });
    }

    @Override
    public String getName() {
        // Title this content reports through getName; the other account screens return the same
        // title.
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
