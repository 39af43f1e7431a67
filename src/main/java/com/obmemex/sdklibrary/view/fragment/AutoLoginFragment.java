/*
 * Login form filled from the last saved user. initData reads that user, and initView copies the
 * name and password into the fields, leaving them empty when there is none. Tapping the login text
 * reads both fields, checks them with CommonUtil.checkFormat and, if they pass, hands them to
 * mPlatform.sendLoginRequest.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

public class AutoLoginFragment extends BaseV4Fragment implements View.OnClickListener {
    private TextView mTvwLogin;
    private EditText mEdtUserName, mEdtPwd;
    private RelativeLayout mUserNameLayout;
    private UserData mLoginUser;

    @Override
    protected void initData() {
        UserData lastUser = UserDataManager.instance(getActivity()).getLastUserData();
        if (lastUser != null) {
            // Stays null when there is no saved user, and initView checks for that.
            mLoginUser = lastUser;
        }
    }

    @Override
    protected String setLayoutName() {
        return "fragment_auto_login";
    }

    @Override
    protected void initView(View rootView) {
        mTvwLogin = findView("tvw_login");
        mEdtUserName = findView("edt_username");
        mEdtPwd = findView("et_login_password");
        mUserNameLayout = findView("rlt_username");
        // A null user writes null, which leaves the field empty.
        mEdtUserName.setText(mLoginUser == null ? null : mLoginUser.getUserName());
        mEdtPwd.setText(mLoginUser == null ? null : mLoginUser.getPwd());
   }

    @Override
    protected void initListener() {
        mTvwLogin.setOnClickListener(this);
    }

    /**
     * 输入合法性验证之后，进行服务器端验证
     */
    public void login(String userName, String password) {
        // A failed format check stops before any request is sent.
        if (!CommonUtil.checkFormat(getActivity(), userName, password)) {
            return;
        }

        // No callback is passed here, so the login result is handled by the platform.
        mPlatform.sendLoginRequest(getActivity(), userName, password);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == GetResIdUtil.getId(getActivity(),"id","tvw_login")) {
            // The values are sent as typed, with no trimming.
            login(mEdtUserName.getText().toString(), mEdtPwd.getText().toString());
        }
    }
}
