/*
 * Shows a tabbed account panel: a red-dot radio group selects one of five tabs, and each tab shows
 * its own fragment in the "container" view while the shared title bar is set to match. initData
 * reads the starting tab from the intent. initListener registers the tab listener before toggling
 * that tab, so the first selection can reach the listener. changeView hides the current fragment
 * and adds or shows the chosen one, and mCurrentFragment records which is visible. The back icon
 * and menu text are used only by the gift tab, where onClick switches the gift fragment between
 * its two views.
 */
package com.obmemex.sdklibrary.view.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.SelfLog;
import com.obmemex.sdklibrary.view.base.BaseActivity;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;
import com.obmemex.sdklibrary.view.fragment.AccountGiftV4Fragment;
import com.obmemex.sdklibrary.view.fragment.AccountNotifyV4Fragment;
import com.obmemex.sdklibrary.view.fragment.AccountServiceV4Fragment;
import com.obmemex.sdklibrary.view.fragment.AccountUpdateV4Fragment;
import com.obmemex.sdklibrary.view.fragment.AccountUserV4Fragment;
import com.obmemex.sdklibrary.widget.redDot.RedDotImageRadioGroup;
import com.obmemex.sdklibrary.widget.redDot.RedDotRadioButton;

public class AccountActivity extends BaseActivity {
    private RedDotImageRadioGroup mRedDotButtonGroup;
    private RedDotRadioButton mAccountButton;
    private RedDotRadioButton mGiftButton;
    private RedDotRadioButton mNotifyButton;
    private RedDotRadioButton mServiceButton;
    private RedDotRadioButton mUpdateButton;
    //当前的默认选项
    private int mSelectItem;
    //fragment管理器
    private FragmentManager mFragmentManager;
    //当前的Fragment
    private BaseV4Fragment mCurrentFragment;

    /**
     * Each stays null until its tab is first checked, then the same instance is reused.
     */
    private AccountUpdateV4Fragment mUpdateFragment;
    private AccountGiftV4Fragment mGiftFragment;
    private AccountUserV4Fragment mUserFragment;
    private AccountNotifyV4Fragment mNotifyFragment;
    private AccountServiceV4Fragment mServiceFragment;

    private TextView mTitleView;
    private ImageView mTitleIvwBack;
    private TextView mTvwTitleMenu;

    public AccountActivity() {
        super(TYPE.TYPE_LEFT);
    }

    @Override
    protected void initData() {
        // With no "selectedItem" extra this is 0, so the account tab opens.
        mSelectItem = getIntent().getIntExtra("selectedItem", 0);
    }

    @Override
    protected void initView() {
        mRedDotButtonGroup = findView("rdrg_button_group");
        mAccountButton = findView("rdrb_account");
        mGiftButton = findView("rdrb_gift");
        mNotifyButton = findView("rdrb_notify");
        mServiceButton = findView("rdrb_service");
        mUpdateButton = findView("rdrb_update");
        mTitleView = findView("title_view");
        mTitleIvwBack = findView("back");
        mTvwTitleMenu = findView("tvw_menu");
        mFragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void initListener() {
        mRedDotButtonGroup.setOnCheckedListener(new RedDotImageRadioGroup.onCheckedChangeListener() {
            @Override
            public void onCheckedChange(RedDotRadioButton button, int checkedId, boolean isChecked) {
                // Each tab's fragment is built the first time the tab is checked and shown again,
                // with its state, on later checks.
                BaseV4Fragment fragment = null;
                if (button == mAccountButton) {
                    if (mUserFragment == null) mUserFragment = new AccountUserV4Fragment();
                    fragment = mUserFragment;
                    mTitleView.setText("个人中心");
                    mTitleIvwBack.setVisibility(View.GONE);
                    mTvwTitleMenu.setVisibility(View.GONE);
                } else if (button == mGiftButton) {
                    if (mGiftFragment == null) mGiftFragment = new AccountGiftV4Fragment();
                    fragment = mGiftFragment;
                    // isGiftList() true gives title "礼包" with the menu text shown and back hidden;
                    // false gives "我的礼包" with back shown and menu hidden.
                    mTitleView.setText(((AccountGiftV4Fragment) fragment).isGiftList() ? "礼包" : "我的礼包");
                    mTvwTitleMenu.setText("我的礼包");
                    mTitleIvwBack.setVisibility(((AccountGiftV4Fragment) fragment).isGiftList() ? View.GONE : View.VISIBLE);
                    mTvwTitleMenu.setVisibility(((AccountGiftV4Fragment) fragment).isGiftList() ? View.VISIBLE : View.GONE);
                } else if (button == mNotifyButton) {
                    if (mNotifyFragment == null) mNotifyFragment = new AccountNotifyV4Fragment();
                    fragment = mNotifyFragment;
                    mTitleView.setText("公告");
                    mTitleIvwBack.setVisibility(View.GONE);
                    mTvwTitleMenu.setVisibility(View.GONE);
                } else if (button == mServiceButton) {
                    if (mServiceFragment == null) mServiceFragment = new AccountServiceV4Fragment();
                    fragment = mServiceFragment;
                    mTitleView.setText("客服中心");
                    mTitleIvwBack.setVisibility(View.GONE);
                    mTvwTitleMenu.setVisibility(View.GONE);
                } else if (button == mUpdateButton) {
                    SelfLog.e("AccountActivity 点击");
                    if (mUpdateFragment == null) mUpdateFragment = new AccountUpdateV4Fragment();
                    fragment = mUpdateFragment;
                    mTitleView.setText("关于");
                    mTitleIvwBack.setVisibility(View.GONE);
                    mTvwTitleMenu.setVisibility(View.GONE);
                }
                // A button that matches none of the five tabs leaves fragment null, so nothing is
                // switched.
                if (fragment == null) return;
                changeView(fragment);
            }
        });
        // For example, selectedItem 1 toggles the gift button; a value outside 0 to 4 toggles
        // nothing, and no fragment is shown until the user picks a tab.
        switch (mSelectItem) {
            case 0:
                mAccountButton.toggle();
                break;
            case 1:
                mGiftButton.toggle();
                break;
            case 2:
                mNotifyButton.toggle();
                break;
            case 3:
                mServiceButton.toggle();
                break;
            case 4:
                mUpdateButton.toggle();
                break;
            default:
                break;
        }

        mTitleIvwBack.setOnClickListener(this);
        mTvwTitleMenu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Resource ids are looked up by name on each click and compared with the clicked view's
        // id.
        if (GetResIdUtil.getId(this, "id", "tvw_menu") == id) {
            // The menu click moves the gift fragment to the user's own gifts and sets the same
            // title bar that the gift tab sets when isGiftList() is false.
            mGiftFragment.changeViewToGift(false);
            mTitleView.setText("我的礼包");
            mTvwTitleMenu.setVisibility(View.GONE);
            mTitleIvwBack.setVisibility(View.VISIBLE);
        } else if (GetResIdUtil.getId(this, "id", "back") == id) {
            // Back returns the gift fragment to its list view and restores the list-mode title
            // bar.
            mGiftFragment.changeViewToGift(true);
            mTitleView.setText("礼包");
            mTvwTitleMenu.setVisibility(View.VISIBLE);
            mTitleIvwBack.setVisibility(View.GONE);
        }
    }

    /**
     * 切换fragment
     *
     * @param f 要显示的fragment
     */
    public void changeView(BaseV4Fragment f) {
        if (f == null) return;
        // Re-selecting the visible fragment does nothing.
        if (mCurrentFragment != f) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            // Hiding rather than replacing keeps each fragment's state. For example, account then
            // gift then account runs: add user; hide user and add gift; hide gift and show user.
            if (mCurrentFragment != null) {
                if (!f.isAdded()) {
                    transaction.hide(mCurrentFragment).add(GetResIdUtil.getId(this, "id", "container"), f).commit();
                } else {
                    transaction.hide(mCurrentFragment).show(f).commit();
                }
            } else {
                transaction.add(GetResIdUtil.getId(this, "id", "container"), f).commit();
            }
            // Updated even though commit() runs asynchronously, so the next call hides this
            // fragment.
            mCurrentFragment = f;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mViewManager is inherited from BaseActivity; its float visibility is toggled whenever
        // this panel is destroyed.
        mViewManager.toggleFloatVisibility();
    }

    @Override
    protected String setLayoutName() {
        return "dialog_account";
    }
}
