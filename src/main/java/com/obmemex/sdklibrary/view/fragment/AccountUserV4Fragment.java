/*
 * Acts as the account home page inside AccountActivity. It shows the current user's name and
 * routes taps on its rows either to reused sub-fragments or to logout. initData reads the current
 * user and builds the four sub-fragments once. It also takes the host activity as AccountActivity.
 * onClick matches the tapped view's id against ids looked up by name and asks the parent to change
 * view. Logout is passed to mPlatform.execute as the "operate_logout" operation.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.view.View;
import android.widget.TextView;

import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.activity.AccountActivity;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

/**
 * 个人中心页，提供给用户账号设置服务端
 */
public class AccountUserV4Fragment extends BaseV4Fragment implements View.OnClickListener{

    private TextView mTvwAccountName;
    private TextView mTvwBindPhone;
    private TextView mTvwChangePwd;
    private TextView mTvwIdVerify;
    private TextView mTvwRechargeList;
    private TextView mTvwLogout;
    /**
     * The cast in initData requires this fragment to be hosted by AccountActivity, or it throws
     * ClassCastException.
     */
    private AccountActivity mParent;

    /**
     * Created once per initData and handed to the parent on each tap, so repeated taps reuse the
     * same instances.
     */
    private BindPhoneV4Fragment mBindPhoneFragment;
    private BindIdV4Fragment mBindIdFragment;
    private ChangePwdV4Fragment mChangePwdFragment;
    private RechargeListV4Fragment mRechargeListFragment;
    private UserData mLoginAccount;
    @Override
    protected void initData() {
        // initView calls getUserName on this, so a current user must exist before the page opens.
        mLoginAccount = UserDataManager.instance(getActivity()).getCurrentUser();
        mParent = (AccountActivity) getActivity();

        mBindPhoneFragment = new BindPhoneV4Fragment();
        mBindIdFragment = new BindIdV4Fragment();
        mChangePwdFragment = new ChangePwdV4Fragment();
        mRechargeListFragment = new RechargeListV4Fragment();
    }

    @Override
    protected String setLayoutName() {
        return "fragment_account_user";
    }

    @Override
    protected void initView(View rootView) {
        mTvwAccountName = findView("tvw_account_name");
        mTvwBindPhone = findView("tvw_bind_phone");
        mTvwChangePwd = findView("tvw_change_pwd");
        mTvwIdVerify = findView("tvw_id_verify");
        mTvwRechargeList = findView("tvw_recharge_list");
        mTvwLogout = findView("tvw_logout");
        mTvwAccountName.setText("账号：" + mLoginAccount.getUserName());
    }

    @Override
    protected void initListener() {
        mTvwAccountName.setOnClickListener(this);
        mTvwBindPhone.setOnClickListener(this);
        mTvwChangePwd.setOnClickListener(this);
        mTvwIdVerify.setOnClickListener(this);
        mTvwRechargeList.setOnClickListener(this);
        mTvwLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by resource name at runtime for each check, and the branches are tried
        // in order. A tap on a view with no matching id does nothing.
        if (v.getId() == GetResIdUtil.getId(getActivity(),"id","tvw_bind_phone")) {
            mParent.changeView(mBindPhoneFragment);
        } else if (v.getId() == GetResIdUtil.getId(getActivity(),"id","tvw_change_pwd")) {
            mParent.changeView(mChangePwdFragment);
        } else if (v.getId() == GetResIdUtil.getId(getActivity(),"id","tvw_id_verify")) {
            mParent.changeView(mBindIdFragment);
        } else if (v.getId() == GetResIdUtil.getId(getActivity(),"id","tvw_recharge_list")) {
            mParent.changeView(mRechargeListFragment);
        } else if (v.getId() == GetResIdUtil.getId(getActivity(),"id","tvw_logout")) {
            logout();
        }
    }

    private void logout() {
        // Passes no extra argument, and what the logout does is left to the platform.
        mPlatform.execute(getActivity(), "operate_logout", null);
    }

}
