/*
 * Hosts the login dialog's fragments (login, register, phone login, password-reset tips, visitor)
 * in the "content_view" container. It starts on login when a previous user is stored locally,
 * otherwise on register. Fragments switch screens through the public changeViewX methods, which
 * all go through changeView. changeView appends every switch to mLastFragmentList, and back()
 * steps back through it. The back icon is visible only while the list holds more than one entry.
 * The events listener is registered under the class's simple name, and onDestroy removes it under
 * the same name.
 */
package com.obmemex.sdklibrary.view.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obmemex.sdklibrary.callback.SDKEventCallBack;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.event.SDKEventManager;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseActivity;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;
import com.obmemex.sdklibrary.view.fragment.ForgetPwdTip1Fragment;
import com.obmemex.sdklibrary.view.fragment.LoginFragment;
import com.obmemex.sdklibrary.view.fragment.MobileLoginFragment;
import com.obmemex.sdklibrary.view.fragment.RegisterFragment;
import com.obmemex.sdklibrary.view.fragment.VisitorFragment;

import java.util.ArrayList;

/**
 * 登录界面的类
 */
public class LoginActivity extends BaseActivity {

    private FragmentManager mFragmentManager;

    /**
     * The fragment now visible. It is null only before the first changeView.
     */
    private BaseV4Fragment mCurrentFragment;
    // 记录显示过的fragment
    private ArrayList<BaseV4Fragment> mLastFragmentList;
    private LoginFragment mLoginFragment;
    private RegisterFragment mRegisterFragment;
    private MobileLoginFragment mMobileLoginFragment;
    private ForgetPwdTip1Fragment mForgetPwdTipsFragment;
    private VisitorFragment mVisitorFragment;
    private ImageView mIvwBack;
    private ImageView mIvwClose;
    private FrameLayout container;
    /**
     * The last logged-in user read from local storage; null chooses the register screen.
     */
    private UserData lastUserData;

    /**
     * Set in initData to this instance.
     */
    private Context mContext;

    /**
     * Show the QQ / WeChat login icons on the login screen; nothing enables them yet.
     */
    public static boolean isQQEnable;
    public static boolean isWXEnable;

    /**
     * A successful login or registration (account, visitor or phone) closes the login screen.
     */
    private SDKEventCallBack events = new SDKEventCallBack() {
        @Override
        public void distribute(SDKEvent sdkEvent) {
            switch (sdkEvent.getmEventType()) {
                case "login event":
                case "register event":
                case "mobile login event":
                    // Finishing the activity also runs onDestroy, which unregisters this listener.
                    finish();
                    break;
            }
        }
    };

    public LoginActivity() {
        super(TYPE.TYPE_CENTER);
    }

    @Override
    protected void initData() {
        mContext = this;
        mLastFragmentList = new ArrayList<>();
        lastUserData = UserDataManager.instance(this).getLastUserData();//从本地获取上次登录用户

    }

    @Override
    protected void initView() {
        mIvwClose = findView("ivw_close");
        mIvwBack = findView("ivw_back");
        container = findView("content_view");
        mFragmentManager = getSupportFragmentManager();
        // Any earlier instance has onDestroy called on it directly, and a new LoginFragment
        // replaces it.
        if (mLoginFragment == null)
            mLoginFragment = new LoginFragment();
        else {
            mLoginFragment.onDestroy();
            mLoginFragment = new LoginFragment();
        }
        mRegisterFragment = new RegisterFragment();
        mMobileLoginFragment = new MobileLoginFragment();
        mForgetPwdTipsFragment = new ForgetPwdTip1Fragment();
        mVisitorFragment = new VisitorFragment();
        changeView(lastUserData == null ? mRegisterFragment : mLoginFragment);//有记录进入LoginFragment,无记录进入RegisterFragment
    }

    @Override
    protected void initListener() {
        SDKEventManager.instance().addEventListener(LoginActivity.class.getSimpleName(), events);
        mIvwClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        mIvwBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 切换fragment
     *
     * @param f 要显示的fragment
     */
    public void changeView(BaseV4Fragment f) {
        // A request for the fragment already shown adds no history entry and changes nothing.
        if (mCurrentFragment != f) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            if (mCurrentFragment != null) {
                if (!f.isAdded()) {
                    transaction.hide(mCurrentFragment).add(GetResIdUtil.getId(this, "id", "content_view"), f).commit();
                } else {
                    transaction.hide(mCurrentFragment).show(f).commit();
                }
            } else {
                transaction.add(GetResIdUtil.getId(this, "id", "content_view"), f).commit();
            }
            // Every switch is appended, even a return to an earlier screen: register, login,
            // register leaves three entries.
            mLastFragmentList.add(f);
            mCurrentFragment = f;
            mIvwBack.setVisibility(mLastFragmentList.size() > 1 ? View.VISIBLE : View.GONE);
        }
    }

    public void changeViewPwdReset() {
        changeView(mForgetPwdTipsFragment);
    }

    public void changeViewLogin() {
        changeView(mLoginFragment);
    }

    public void changeViewRegister() {
        changeView(mRegisterFragment);
    }

    public void changeViewPhoneRegister() {
        changeView(mMobileLoginFragment);
    }

    public void changeViewVisitorLogin() {
        changeView(mVisitorFragment);
    }

    public void back() {
        // With one entry or none there is nothing to return to. The close icon also calls this
        // method, so on the first screen it does nothing.
        if (mFragmentManager == null || mLastFragmentList == null || mLastFragmentList.size() <= 1) {
            return;
        }
        // For example, with history [A, B, C] and C shown, f is B. Removing C leaves [A, B],
        // changeView shows B and appends it to give [A, B, B], and the second remove leaves [A,
        // B].
        BaseV4Fragment f = mLastFragmentList.get(mLastFragmentList.size() - 2);
        // The screen left is dropped; changeView appends f again, and that copy is dropped too.
        mLastFragmentList.remove(mLastFragmentList.size() - 1);
        changeView(f);
        mLastFragmentList.remove(mLastFragmentList.size() - 1);
        // Recomputed because changeView set the icon while the extra entry was still in the list.
        mIvwBack.setVisibility(mLastFragmentList.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * 注册
     * @param acc 用户名
     * @param pwd 密码
     */
    public void register(String acc, String pwd) {
        // A password that fails the check sends no request, and no message is shown here.
        if (CommonUtil.isPasswordCorrect(pwd)) {
            mPlatform.sendRegisterRequest(LoginActivity.this, acc, pwd, getWindow().getDecorView());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same key as initListener, so this removes the listener registered there.
        SDKEventManager.instance().removeEventListener(LoginActivity.class.getSimpleName());
    }

    @Override
    protected String setLayoutName() {
        return "dialog_login";
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
