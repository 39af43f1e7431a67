/*
 * Shows customer-service contacts for QQ, WeChat, mail and phone, and lets the user open a QQ
 * chat. The rows are first filled from the service data cached in CacheManager and then refreshed
 * from platform.getServiceData; in both passes a row is shown with its text only when its value is
 * non-empty and hidden otherwise. The QQ icon stays disabled until the server returns a QQ number,
 * and tapping it builds a URL from SDKParams.KEFU_URL plus the number on screen and fires an
 * ACTION_VIEW intent.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.http.response.AccountServiceDataResponse;
import com.obmemex.sdklibrary.manager.CacheManager;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;

/**
 * 类描述 :联系客服
 */
public class ContactServiceFragment extends BaseV4Fragment {
    private TextView mTvwQQ, mTvwWX, mTvwMail, mTvwPhone;
    private ImageView mIvwServiceQQ;
    private RelativeLayout mRltQQContent, mRltWXContent, mRltMailContent, mRltTelContent;

    private QLGamePlatform platform;
    private CacheManager mCacheManager;

    @Override
    protected String setLayoutName() {
        return "fragment_contact_service";
    }

    @Override
    protected void initData() {
        // Uses getContext() without casting the host, so no particular activity type is required.
        platform = QLGamePlatform.instance(getContext());
        mCacheManager = CacheManager.instance(getContext());
    }

    @Override
    protected void initView(View view) {
        mTvwQQ = findView("tvw_service_qq");
        mTvwWX = findView("tvw_service_wx");
        mTvwMail = findView("tvw_service_mail");
        mTvwPhone = findView("tvw_service_tel");
        mIvwServiceQQ = findView("ivw_contact_qq");
        mRltQQContent = findView("rlt_qq_content");
        mRltWXContent = findView("rlt_wx_content");
        mRltMailContent = findView("rlt_mail_content");
        mRltTelContent = findView("rlt_tel_content");

        //设置本地缓存值
        setView();
    }

    /**
     * With no cached data the rows keep whatever visibility the layout gives them until the server
     * reply arrives.
     */
    private void setView() {
        AccountServiceDataResponse.DataBean bean = mCacheManager.getServiceCache();

        if (null == bean) {
            return;
        }

        // Example: cached QQ "" hides the QQ row, while a non-empty mail value shows the mail row
        // with that text.
        if (!TextUtils.isEmpty(bean.getQq())) {
            mRltQQContent.setVisibility(View.VISIBLE);
            mTvwQQ.setText(bean.getQq());
        } else {
            mRltQQContent.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(bean.getWeixin())) {
            mRltWXContent.setVisibility(View.VISIBLE);
            mTvwWX.setText(bean.getWeixin());
        } else {
            mRltWXContent.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bean.getMail())) {
            mRltMailContent.setVisibility(View.VISIBLE);
            mTvwMail.setText(bean.getMail());
        } else {
            mRltMailContent.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bean.getPhone())) {
            mRltTelContent.setVisibility(View.VISIBLE);
            mTvwPhone.setText(bean.getPhone());
        } else {
            mRltTelContent.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        // Only the server reply can enable the icon; a QQ number from the cache alone leaves it
        // disabled.
        mIvwServiceQQ.setEnabled(false);

        // 客服资料
        platform.getServiceData(getContext(), new SDKSimpleCallBack<AccountServiceDataResponse.DataBean>() {
            @Override
            public void onSuccess(AccountServiceDataResponse.DataBean dataBean) {
                // Server values overwrite what setView filled from the cache.
                if (!TextUtils.isEmpty(dataBean.getQq())) {
                    mRltQQContent.setVisibility(View.VISIBLE);
                    mTvwQQ.setText(dataBean.getQq());
                    mIvwServiceQQ.setEnabled(true);
                } else {
                    // With no QQ from the server the row is hidden and the icon stays disabled.
                    mRltQQContent.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(dataBean.getWeixin())) {
                    mRltWXContent.setVisibility(View.VISIBLE);
                    mTvwWX.setText(dataBean.getWeixin());
                } else {
                    mRltWXContent.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(dataBean.getMail())) {
                    mRltMailContent.setVisibility(View.VISIBLE);
                    mTvwMail.setText(dataBean.getMail());
                } else {
                    mRltMailContent.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(dataBean.getPhone())) {
                    mRltTelContent.setVisibility(View.VISIBLE);
                    mTvwPhone.setText(dataBean.getPhone());
                } else {
                    mRltTelContent.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(String error) {
                // On failure only a log line is written, so the cached values stay on screen.
                HTLog.d(error);
            }
        });

        // 客服qq
        mIvwServiceQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is read from the text view, so it is whatever was last displayed
                // there.
                startQQ(mTvwQQ.getText().toString());
            }
        });
    }

    /**
     * 启动qq
     */
    private void startQQ(String qqNumber) {
        // An empty number does nothing.
        if (TextUtils.isEmpty(qqNumber))
            return;
        try {
            String url = SDKParams.KEFU_URL + qqNumber;
            // startActivity throws ActivityNotFoundException when no app handles the URL; the
            // catch turns that into a toast.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Toast.makeText(getContext(), "请检查QQ是否安装，或是否开启“读取已安装应用列表”权限"
                    , Toast.LENGTH_SHORT).show();
        }
    }
}
