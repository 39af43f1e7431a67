/*
 * Shows the customer service page, with a QQ number and a QQ icon that opens a chat. The number is
 * first taken from CacheManager's stored copy, then replaced by the result of
 * mPlatform.getServiceData. Tapping the icon reads the number back from the TextView. It opens
 * KEFU_URL plus that number only when the QQ app is installed, and shows a toast otherwise. The
 * WeChat icon's layout is set by orientation, both at start and on every configuration change.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.http.response.AccountServiceDataResponse;
import com.obmemex.sdklibrary.manager.CacheManager;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

import java.util.List;

public class AccountServiceV4Fragment extends BaseV4Fragment {
    private TextView mTvwServiceQQ;
    private ImageView mIvwServiceQQ;
    private ImageView mIvwWeixinIcon;
    @Override
    protected void initData() {
    }

    @Override
    protected String setLayoutName() {
        return "fragment_account_service";
    }

    @Override
    protected void initView(View rootView) {
        mTvwServiceQQ = findView("tvw_service_qq");
        mIvwServiceQQ = findView("ivw_service_qq");
        mIvwWeixinIcon = findView("ivw_wexin_icon");
        // This page's QQ icon lies over the float menu's one.
        mIvwServiceQQ.setVisibility(View.VISIBLE);
        //设置本地缓存值
        AccountServiceDataResponse.DataBean bean = CacheManager.instance(getActivity()).getServiceCache();
        // With no cached data the text stays as the layout set it until the server answers.
        if (null != bean) {
            mTvwServiceQQ.setText(bean.getQq());
        }
        resetIconSize();
    }

    @Override
    protected void initListener() {
        // 客服资料
        mPlatform.getServiceData(getActivity(), new SDKSimpleCallBack<AccountServiceDataResponse.DataBean>() {
            @Override
            public void onSuccess(AccountServiceDataResponse.DataBean dataBean) {
                // Overwrites the cached value, and since clicks read the TextView, later taps use
                // this number.
                mTvwServiceQQ.setText(dataBean.getQq());
            }

            @Override
            public void onFailed(String error) {
                HTLog.d(error);
            }
        });
        mIvwServiceQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number comes from the TextView and not from a field, so the tap uses
                // whatever is on screen at that moment.
                startQQ(mTvwServiceQQ.getText().toString());
            }
        });
    }

    private void startQQ(String qq){
        // Covers taps that come before either the cache or the server has supplied a number.
        if (TextUtils.isEmpty(qq)) {
            return;
        }
        if (isQQClientAvailable(getActivity())) {
            // The number is appended as it is, with nothing encoded, so the target is
            // SDKParams.KEFU_URL immediately followed by the digits.
            String url = SDKParams.KEFU_URL + qq;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            Toast.makeText(getActivity(), "请在手机上安装QQ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断qq是否可用
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Flag 0 asks for basic package info only. The loop then checks each installed package
        // name against QQ's package name and stops at the first match.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation keeps this fragment, so the icon size must be worked out again for the new
        // orientation.
        resetIconSize();
    }

    private void resetIconSize() {
        // In landscape the icon gets height 0 with weight 1, so the parent LinearLayout sizes it
        // from its leftover space. In portrait it wraps its content.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mIvwWeixinIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                    , 0, 1));
        } else {
            mIvwWeixinIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
