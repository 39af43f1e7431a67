/*
 * Left-side personal-center dialog whose content area is a ContentViewManager container registered
 * under the class's simple name. initView registers the container with a listener that sets the
 * title and the back button's visibility. initListener maps each newly checked tab to a content
 * view, starts a fresh stack with it, and then applies mSelectItem. The title back button either
 * steps the red envelope page's own history or pops the manager's stack. onStop unregisters the
 * container, which destroys the views shown in it, and toggles the float view.
 */
package com.obmemex.sdklibrary.view.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;
import com.obmemex.sdklibrary.view.base.BaseDialog;
import com.obmemex.sdklibrary.view.contentView.AccountGiftContentView;
import com.obmemex.sdklibrary.view.contentView.AccountNotifyContentView;
import com.obmemex.sdklibrary.view.contentView.AccountRedEnvelopeContentView;
import com.obmemex.sdklibrary.view.contentView.AccountServiceContentView;
import com.obmemex.sdklibrary.view.contentView.AccountUpdateContentView;
import com.obmemex.sdklibrary.view.contentView.AccountUserContent;
import com.obmemex.sdklibrary.view.contentView.AccountVipServiceContent;
import com.obmemex.sdklibrary.view.contentView.manager.ContentViewManager;
import com.obmemex.sdklibrary.widget.redDot.RedDotImageRadioGroup;
import com.obmemex.sdklibrary.widget.redDot.RedDotRadioButton;

/**
 * 个人中心弹框：左侧面板，五个标签页，内容区由ContentViewManager以本类类名管理
 */
public class AccountDialog extends BaseDialog {

    /**
     * Shared by every AccountDialog, so only one dialog's container is registered under it at a
     * time.
     */
    private static final String KEY = AccountDialog.class.getSimpleName();

    private RedDotImageRadioGroup mRedDotButtonGroup;
    private RedDotRadioButton mAccountButton;
    private RedDotRadioButton mGiftButton;
    private RedDotRadioButton mNotifyButton;
    private RedDotRadioButton mServiceButton;
    private RedDotRadioButton mUpdateButton;
    private TextView mTitleView;
    private View mTitleBack;
    private FrameLayout mContainer;

    /**
     * 0 个人中心, 1 礼包, 2 公告, 3 客服中心, 4 关于, 6 红包
     */
    private int mSelectItem = 0;

    private ContentViewManager mContentViewManager;

    public AccountDialog(@NonNull Context context) {
        super(context, TYPE.TYPE_LEFT);
    }

    @Override
    protected String setLayoutName() {
        return "dialog_account";
    }

    @Override
    protected void initData() {
        // initView uses this field, so initData has to run first.
        mContentViewManager = ContentViewManager.instance();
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
        mTitleBack = findView("back");
        mContainer = findView("container");

        // Registered only after mTitleView and mTitleBack are found, because the listener uses
        // both on every content change.
        mContentViewManager.addContainer(KEY, mContainer, new ContentViewManager.OnContentChangeListener() {
            @Override
            public void onContentChange(BaseContentView view) {
                mTitleView.setText(view.getName());
                // The red envelope page goes back through its own web history.
                boolean canBack = view.isCanBack() || view instanceof AccountRedEnvelopeContentView;
                mTitleBack.setVisibility(canBack ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void initListener() {
        mRedDotButtonGroup.setOnCheckedListener(new RedDotImageRadioGroup.onCheckedChangeListener() {
            @Override
            public void onCheckedChange(RedDotRadioButton button, int checkedId, boolean isChecked) {
                // The group also reports buttons being unchecked; only the newly checked button
                // builds content, so one tab switch replaces the content once.
                if (!isChecked) return;
                BaseContentView content = null;
                if (button == mAccountButton) {
                    // The user and notice pages are built new each time, while the gift, service
                    // and update pages reuse their getInstance view and refresh it before it is
                    // shown.
                    content = new AccountUserContent(mContext);
                } else if (button == mGiftButton) {
                    AccountGiftContentView instance = AccountGiftContentView.getInstance(mContext);
                    instance.onRefresh();
                    content = instance;
                } else if (button == mNotifyButton) {
                    content = new AccountNotifyContentView(mContext);
                } else if (button == mServiceButton) {
                    // The page depends on the current user: a VIP gets the VIP service page, and
                    // anyone else, including no logged-in user, gets the plain one.
                    UserData user = UserDataManager.instance(mContext).getCurrentUser();
                    if (user != null && user.isVip()) {
                        content = new AccountVipServiceContent(mContext);
                    } else {
                        AccountServiceContentView instance = AccountServiceContentView.getInstance(mContext);
                        instance.onRefresh();
                        content = instance;
                    }
                } else if (button == mUpdateButton) {
                    AccountUpdateContentView instance = AccountUpdateContentView.getInstance(mContext);
                    instance.onRefresh();
                    content = instance;
                }
                // A button that matches none of the five leaves the current content as it is.
                if (content == null) return;
                // Replace instead of push: each tab starts its own back stack, so back never
                // returns to another tab's page.
                mContentViewManager.replaceContentView(KEY, content);
            }
        });
        mTitleBack.setOnClickListener(this);
        // After the listener is set, so the first tab's content is shown.
        changeSelectItem();
    }

    /**
     * May be called before show (applied when the content is built) or after it (applied at once).
     */
    public void setSelectItem(int selectItem) {
        mSelectItem = selectItem;
        if (mContainer != null) {
            changeSelectItem();
        }
    }

    /**
     * Values other than 0 to 4 and 6 reach default and change nothing.
     */
    private void changeSelectItem() {
        switch (mSelectItem) {
            case 0:
                checkButton(mAccountButton);
                break;
            case 1:
                checkButton(mGiftButton);
                break;
            case 2:
                checkButton(mNotifyButton);
                break;
            case 3:
                checkButton(mServiceButton);
                break;
            case 4:
                checkButton(mUpdateButton);
                break;
            case 6:
                // 红包没有标签页
                mAccountButton.setChecked(false);
                mGiftButton.setChecked(false);
                mNotifyButton.setChecked(false);
                mServiceButton.setChecked(false);
                mUpdateButton.setChecked(false);
                mContentViewManager.replaceContentView(KEY, new AccountRedEnvelopeContentView(mContext));
                break;
            default:
                break;
        }
    }

    /**
     * toggle on a checked button would uncheck it, so only an unchecked one is toggled.
     */
    private void checkButton(RedDotRadioButton button) {
        if (!button.isSelected()) {
            button.toggle();
        }
    }

    @Override
    public void onClick(View v) {
        // The back id is looked up by name at run time and compared with the clicked view's id.
        if (v.getId() == GetResIdUtil.getId(mContext, "id", "back")) {
            BaseContentView current = mContentViewManager.getCurrentView(KEY);
            // The manager's stack holds only this page after replaceContentView, so it is left
            // untouched here.
            if (current instanceof AccountRedEnvelopeContentView) {
                ((AccountRedEnvelopeContentView) current).doBackRedEnvelope();
            } else {
                mContentViewManager.back(KEY);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The float view was hidden when this dialog opened.
        mContentViewManager.removeContainer(KEY, mContainer);
        mViewManager.toggleFloatVisibility();
    }
}
