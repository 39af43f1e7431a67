/*
 * First step of the forgotten-password flow in LoginActivity: "next" swaps in
 * ForgetPwdTip2Fragment and "contact service" swaps in ContactServiceFragment. Both targets are
 * built once in initData and reused on every tap, and the casts in the click handlers require the
 * host to be LoginActivity.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.view.View;
import android.widget.TextView;

import com.obmemex.sdklibrary.view.activity.LoginActivity;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

/**
 * 类描述 :忘记密码未知手机号
 */
public class ForgetPwdTip1Fragment extends BaseV4Fragment {
    private TextView mTvwNext;
    private TextView mTvwContactService;
    private ForgetPwdTip2Fragment mNextFragment;
    private ContactServiceFragment mContactFragment;

    @Override
    protected String setLayoutName() {
        return "fragment_forget_pwd_tip1";
    }

    @Override
    protected void initData() {
        // Built here rather than on each click, so tapping "next" again passes the same instance
        // to changeView.
        mNextFragment = new ForgetPwdTip2Fragment();
        mContactFragment = new ContactServiceFragment();
    }

    @Override
    protected void initView(View view) {
        mTvwNext = findView("tvw_next");
        mTvwContactService = findView("tvw_contact_service");
    }

    @Override
    protected void initListener() {
        mTvwNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LoginActivity) getActivity()).changeView(mNextFragment);
            }
        });

        mTvwContactService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LoginActivity) getActivity()).changeView(mContactFragment);
            }
        });
    }
}
