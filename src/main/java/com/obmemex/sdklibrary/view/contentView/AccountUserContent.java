/*
 * Account-center panel that shows the current user's name and turns taps on its menu rows into
 * sub-panels pushed through the shared ContentViewManager under the AccountDialog key. initData
 * builds the child panels and reads the current user, initView binds the rows and fills in the
 * name, and initListener routes every row to onClick. onClick re-reads the manager and user on
 * each tap, creates fresh bind-phone, change-password and ID panels, reuses the single
 * recharge-list panel, and picks the VIP or regular service panel from the user's VIP flag.
 * onDestroy tears down the child panels still held in fields.
 */
package com.obmemex.sdklibrary.view.contentView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;
import com.obmemex.sdklibrary.view.contentView.manager.ContentViewManager;
import com.obmemex.sdklibrary.view.dialog.AccountDialog;

public class AccountUserContent extends BaseContentView implements View.OnClickListener {

    private TextView mTvwAccountName;
    private TextView mTvwBindPhone, mTvwChangePwd, mTvwIdVerify, mTvwRechargeList, mTvwGift, mTvwService;
    private TextView mTvwLogout;

    /**
     * Current user from UserDataManager, read in initData for the name label and read again on
     * each click so the VIP check in onClick sees the latest account.
     */
    private UserData mLoginAccount;

    private ContentViewManager mManager;

    /**
     * Child panels are kept in fields so onDestroy can release them; three of them are replaced on
     * each matching tap, so each field holds the most recent instance.
     */
    private AccountBindIdContent mBindIdContent;
    private AccountBindPhoneContent mBindPhoneContent;
    private AccountChangePwdContent mChangePwdContent;
    /**
     * Created once in initData and reused on every recharge-list tap, unlike the other three
     * panels.
     */
    private AccountRechargeListContent mRechargeListContent;

    public AccountUserContent(Context context) {
        super(context, LayoutInflater.from(context).inflate(GetResIdUtil.getId(context, "layout", "fragment_account_user"), null, false));
    }

    @Override
    public void onRefresh() {

    }

    @Override
    protected void initData() {

        mBindIdContent = new AccountBindIdContent(mContext);
        mBindPhoneContent = new AccountBindPhoneContent(mContext);
        mChangePwdContent = new AccountChangePwdContent(mContext);
        mRechargeListContent = new AccountRechargeListContent(mContext);

        mManager = ContentViewManager.instance();
        mLoginAccount = UserDataManager.instance(mContext).getCurrentUser();
    }

    @Override
    protected void initView(View view) {

        mTvwAccountName = findView("tvw_account_name");
        mTvwBindPhone = findView("tvw_bind_phone");
        mTvwChangePwd = findView("tvw_change_pwd");
        mTvwIdVerify = findView("tvw_id_verify");
        mTvwRechargeList = findView("tvw_recharge_list");
        mTvwLogout = findView("tvw_logout");
        mTvwGift = findView("tvw_my_gift");
        mTvwService = findView("tvw_service_center");

        // Depends on mLoginAccount having been set by initData before the view is bound.
        mTvwAccountName.setText("用户名：" + mLoginAccount.getUserName());
    }

    @Override
    protected void initListener() {

        mTvwAccountName.setOnClickListener(this);
        mTvwBindPhone.setOnClickListener(this);
        mTvwChangePwd.setOnClickListener(this);
        mTvwIdVerify.setOnClickListener(this);
        mTvwRechargeList.setOnClickListener(this);
        mTvwLogout.setOnClickListener(this);
        mTvwGift.setOnClickListener(this);
        mTvwService.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Fetched again on every tap instead of keeping the values from initData, so a change of
        // current user since creation is picked up here.
        mManager = ContentViewManager.instance();
        mLoginAccount = UserDataManager.instance(mContext).getCurrentUser();

        // Each branch compares the clicked view's id with an id resolved by name through
        // GetResIdUtil, the same way findView located the rows.
        if (v.getId() == GetResIdUtil.getId(mContext, "id", "tvw_bind_phone")) {

            mBindPhoneContent = new AccountBindPhoneContent(mContext);
            mManager.showContentIntoView(AccountDialog.class.getSimpleName(), mBindPhoneContent);

        } else if (v.getId() == GetResIdUtil.getId(mContext, "id", "tvw_change_pwd")) {

            mChangePwdContent = new AccountChangePwdContent(mContext);
            mManager.showContentIntoView(AccountDialog.class.getSimpleName(), mChangePwdContent);

        } else if (v.getId() == GetResIdUtil.getId(mContext, "id", "tvw_id_verify")) {

            mBindIdContent = new AccountBindIdContent(mContext);
            mManager.showContentIntoView(AccountDialog.class.getSimpleName(), mBindIdContent);

        } else if (v.getId() == GetResIdUtil.getId(mContext, "id", "tvw_recharge_list")) {

            // Uses the instance built in initData, so its state carries over from one opening to
            // the next.
            mManager.showContentIntoView(AccountDialog.class.getSimpleName(), mRechargeListContent);

        } else if (v.getId() == GetResIdUtil.getId(mContext, "id", "tvw_logout")) {

            logout();

        } else if (v.getId() == GetResIdUtil.getId(mContext, "id", "tvw_my_gift")) {
            // The gift panel is a shared instance from getInstance; onRefresh runs before it is
            // shown so it reloads on every opening.
            AccountGiftContentView instance = AccountGiftContentView.getInstance(mContext);
            instance.onRefresh();
            mManager.showContentIntoView(AccountDialog.class.getSimpleName(), instance);
        }else if (v.getId() == GetResIdUtil.getId(mContext, "id", "tvw_service_center") && mLoginAccount != null && mLoginAccount.isVip()) {
            mManager.showContentIntoView(AccountDialog.class.getSimpleName(), new AccountVipServiceContent(mContext));
        }else if (v.getId() == GetResIdUtil.getId(mContext, "id", "tvw_service_center")) {
            // Same pattern as the gift panel: a shared instance refreshed before it is shown.
            AccountServiceContentView instance = AccountServiceContentView.getInstance(mContext);
            instance.onRefresh();
            mManager.showContentIntoView(AccountDialog.class.getSimpleName(), instance);
        }
    }

    /**
     * Logout goes through the platform's generic execute entry with the "operate_logout" action
     * and a null argument.
     */
    private void logout() {

        mPlatform.execute(mContext, "operate_logout", null);
    }

    @Override
    public void onDestroy() {
        // Base cleanup runs first, then each child panel that exists; the null checks cover the
        // case where initData never assigned them.
        super.onDestroy();
        if (mBindIdContent != null) {
            mBindIdContent.onDestroy();
        }
        if (mBindPhoneContent != null) {
            mBindPhoneContent.onDestroy();
        }
        if (mChangePwdContent != null) {
            mChangePwdContent.onDestroy();
        }
        if (mRechargeListContent != null) {
            mRechargeListContent.onDestroy();
        }

    }

    @Override
    public String getName() {
        return "个人中心";
    }
}
