/*
 * Shows two image buttons for choosing QQ or WeChat login. A tap records the choice in the shared
 * static SDKParams.LOGIN_TYPE and writes log lines, but sends no request itself.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.view.View;
import android.widget.ImageView;

import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.SelfLog;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

public class TLFragment extends BaseV4Fragment implements View.OnClickListener{

    private ImageView mIvwQQLogin;

    private ImageView mIvwWXLogin;


    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View parentView) {
        // These names must match ids in the fragment_ysdk_login layout.
        mIvwQQLogin = findView("qq_login");
        mIvwWXLogin = findView("wx_login");

    }

    @Override
    protected void initListener() {
        mIvwQQLogin.setOnClickListener(this);
        mIvwWXLogin.setOnClickListener(this);

    }

    @Override
    protected String setLayoutName() {
        return "fragment_ysdk_login";
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (GetResIdUtil.getId(getActivity(), "id", "qq_login") == viewId) {
            SelfLog.e("选择QQ登录");
            // Here 1 marks QQ and 2 marks WeChat. Because the field is global static state, the
            // last tap wins for any code that reads it.
            SDKParams.LOGIN_TYPE = 1;
            SelfLog.e("QQ登录");
        }
        else if (GetResIdUtil.getId(getActivity(), "id", "wx_login") == viewId) {
            SelfLog.e("选择微信登录");
            SDKParams.LOGIN_TYPE = 2;
            SelfLog.e("微信登录");
        }
    }
}
