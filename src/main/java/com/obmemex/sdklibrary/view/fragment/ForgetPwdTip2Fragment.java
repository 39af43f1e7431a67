/*
 * Second step of the forgotten-password flow in LoginActivity, where the user says whether a phone
 * is bound. The bound choice swaps in ForgetPwdV4Fragment, while the unbound choice and the
 * contact button both swap in the one ContactServiceFragment built in initData. Every handler
 * casts the host to LoginActivity, so this fragment must run there.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.view.View;
import android.widget.TextView;

import com.obmemex.sdklibrary.view.activity.LoginActivity;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

/**
 * 类描述 :忘记密码提示手机
 */
public class ForgetPwdTip2Fragment extends BaseV4Fragment {
    private TextView mTvwBindingPhone;
    private TextView mTvwUnBindPhone;
    private TextView mTvwContactService;

    private ContactServiceFragment mContactFragment;
    private ForgetPwdV4Fragment mForgetPwdFragment;

    @Override
    protected String setLayoutName() {
        return "fragment_forget_pwd_tip2";
    }

    @Override
    protected void initData() {
        mContactFragment = new ContactServiceFragment();
        mForgetPwdFragment = new ForgetPwdV4Fragment();
    }

    @Override
    protected void initView(View view) {
        mTvwBindingPhone = findView("tvw_binding_phone");
        mTvwUnBindPhone = findView("tvw_unbind_phone");
        mTvwContactService = findView("tvw_contact_service");
    }

    @Override
    protected void initListener() {
        mTvwBindingPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LoginActivity) getActivity()).changeView(mForgetPwdFragment);
            }
        });

        // Shares mContactFragment with the contact button below, so both taps show the same
        // instance.
        mTvwUnBindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LoginActivity) getActivity()).changeView(mContactFragment);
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
