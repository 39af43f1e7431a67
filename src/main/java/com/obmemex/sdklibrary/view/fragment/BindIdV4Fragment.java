/*
 * Real-name verification page. initData reads the current user and the host AccountActivity, and
 * builds the user page used for going back. initView inflates one of two layouts into the
 * ViewStub, chosen by whether the user is already verified. Only the unverified layout has the
 * name and ID number fields, and only then is the bind button wired. bindId trims both fields,
 * stops if either is empty and otherwise sends them through mPlatform.sendBindIDCardRequest.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.activity.AccountActivity;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

public class BindIdV4Fragment extends BaseV4Fragment implements View.OnClickListener {

    private TextView mTitleView, mTvwBindId;
    private EditText mEdtUserName, mEdtIdentifyNum;
    private ImageView mBackImg;
    private ViewStub mViewStub;
    private UserData mLoginUserData;

    private AccountUserV4Fragment mUserFragment;
    private AccountActivity mParent;


    @Override
    protected String setLayoutName() {
        return "fragment_identify_verify";
    }

    @Override
    protected void initData() {
        // Back goes to this new AccountUserV4Fragment, not to the page that opened this one.
        mUserFragment = new AccountUserV4Fragment();
        mLoginUserData = UserDataManager.instance(getActivity()).getCurrentUser();
        mParent = (AccountActivity) getActivity();
    }

    @Override
    protected void initView(View rootView) {
        mBackImg = findView("back");
        mTitleView = findView("tvw_title");
        mViewStub = findView("viewStub");
        mTvwBindId = findView("tvw_bind_id");
        mTitleView.setText("实名认证");
        // A ViewStub can be inflated only once, so the layout is chosen once per initView, based
        // on isAuth.
        if (!mLoginUserData.isAuth()) { //没有实名认证
            mViewStub.setLayoutResource(GetResIdUtil.getId(getActivity(), "layout",
                    "layout_identify_verify"));
            mViewStub.inflate();
            // These fields exist only in the unverified layout, so they are looked up after
            // inflate.
            mEdtUserName = findView("edt_username");
            mEdtIdentifyNum = findView("edt_identify_num");
            // Looked up again after inflation, so the reference points into the inflated layout.
            mTvwBindId = findView("tvw_bind_id");

        } else {
            mViewStub.setLayoutResource(GetResIdUtil.getId(getActivity(), "layout",
                    "layout_identify_verify_finish"));
            mViewStub.inflate();
        }

    }

    @Override
    protected void initListener() {
        mBackImg.setOnClickListener(this);
        // Ties the bind button to the same isAuth check as initView, so bindId runs only when the
        // edit fields were found.
        if (!mLoginUserData.isAuth()) {
            mTvwBindId.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Two separate ifs rather than else-if. The ids differ, so at most one branch runs per
        // tap.
        if (v.getId() == GetResIdUtil.getId(getActivity(), "id", "back")) {
            mParent.changeView(mUserFragment);

        }
        if (v.getId() == GetResIdUtil.getId(getActivity(), "id", "tvw_bind_id")) {
            bindId();
        }
    }

    /**
     * 验证并绑定实名认证
     */
    private void bindId() {
        // Trimming makes input that is only spaces count as empty.
        String userName = mEdtUserName.getText().toString().trim();
        String identifyNum = mEdtIdentifyNum.getText().toString().trim();
        // Empty input returns with no message and no request.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(identifyNum)) {

            return;
        }

        mPlatform.sendBindIDCardRequest(getActivity(), userName, identifyNum,
                new SDKSimpleCallBack() {
                    @Override
                    public void onSuccess(Object result) {


                    }

                    @Override
                    public void onFailed(String msg) {

                    }
                });
    }

    private class BindIdClass {
    }

}
