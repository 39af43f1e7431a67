/*
 * VIP customer-service panel listing QQ, WeChat, mail and phone contacts, each in its own row.
 * initView binds the rows and fills them from the cached VIP service data via setView, while
 * initListener and onRefresh both request fresh data from the platform and refill the rows in the
 * callback. Each row is shown with its text when the value is non-empty and hidden otherwise. The
 * QQ contact icon is enabled only by a non-empty QQ value, and each request disables it until its
 * response brings one. A failed request only shows its message as a toast and leaves whatever the
 * cache put on screen.
 */
package com.obmemex.sdklibrary.view.contentView;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.http.response.AccountServiceDataResponse;
import com.obmemex.sdklibrary.manager.CacheManager;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;

public class AccountVipServiceContent extends BaseContentView {

    /**
     * Source of the cached VIP contact data shown before the network request answers.
     */
    private CacheManager mCacheManager;


    private RelativeLayout mRltQQContent, mRltWXContent, mRltTelContent, mRltMailContent;
    private TextView mTvwQQ, mTvwWX, mTvwPhone, mTvwMail;
    private ImageView mIvwContactQQ;

    public AccountVipServiceContent(Context context) {
        super(context, LayoutInflater.from(context).inflate(GetResIdUtil.getId(context, "layout", "fragment_account_vip_service"), null, false));
    }

    @Override
    public String getName() {
        return "VIP客服";
    }

    @Override
    protected void initData() {

        mCacheManager = CacheManager.instance(mContext);
    }

    @Override
    protected void initView(View view) {

        mTvwQQ = findView("tvw_service_qq");
        mTvwWX = findView("tvw_service_wx");
        mTvwMail = findView("tvw_service_mail");
        mTvwPhone = findView("tvw_service_phone");

        mRltQQContent = findView("rlt_qq_content");
        mRltWXContent = findView("rlt_wx_content");
        mRltMailContent = findView("rlt_mail_content");
        mRltTelContent = findView("rlt_tel_content");

        mIvwContactQQ = findView("ivw_contact_qq");

        setView();
    }

    /**
     * Fills the rows from the cache; on a null cache it returns early and the rows keep their
     * layout defaults. For example, a cache with a non-empty qq and an empty weixin gives a
     * visible QQ row with its text and an enabled icon, and a WeChat row set to GONE.
     */
    private void setView() {

        AccountServiceDataResponse.DataBean vipServiceCache = mCacheManager.getVipServiceCache();
        if (vipServiceCache == null) {
            return;
        }

        // TextUtils.isEmpty treats both null and "" as empty, so a missing field hides its row the
        // same way an empty one does.
        if (!TextUtils.isEmpty(vipServiceCache.getQq())) {
            mRltQQContent.setVisibility(View.VISIBLE);
            mTvwQQ.setText(vipServiceCache.getQq());
            mIvwContactQQ.setEnabled(true);
        } else {
            mRltQQContent.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(vipServiceCache.getWeixin())) {
            mRltWXContent.setVisibility(View.VISIBLE);
            mTvwWX.setText(vipServiceCache.getWeixin());
        } else {
            mRltWXContent.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(vipServiceCache.getMail())) {
            mRltMailContent.setVisibility(View.VISIBLE);
            mTvwMail.setText(vipServiceCache.getMail());
        } else {
            mRltMailContent.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(vipServiceCache.getPhone())) {
            mRltTelContent.setVisibility(View.VISIBLE);
            mTvwPhone.setText(vipServiceCache.getPhone());
        } else {
            mRltTelContent.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {

        // The fetch starts as soon as the listeners are wired, so each new panel asks for fresh
        // data once, on top of the cached view.
        getVIPServiceData();
    }

    @Override
    public void onRefresh() {
        getVIPServiceData();
    }

    /**
     * The QQ icon stays disabled for the whole request; it is enabled again only if the response
     * carries a QQ value, so after a failure or an empty QQ it remains disabled.
     */
    private void getVIPServiceData() {

        mIvwContactQQ.setEnabled(false);

        // The success callback mirrors setView field by field and overwrites the cached values on
        // screen with the server's values.
        mPlatform.getVipServiceData(mContext, new SDKSimpleCallBack<AccountServiceDataResponse.DataBean>() {
            @Override
            public void onSuccess(AccountServiceDataResponse.DataBean response) {

                // Same visibility rule as setView; the two must stay in step when a contact type
                // is added or changed.
                if (!TextUtils.isEmpty(response.getQq())) {
                    mRltQQContent.setVisibility(View.VISIBLE);
                    mTvwQQ.setText(response.getQq());
                    mIvwContactQQ.setEnabled(true);
                } else {
                    mRltQQContent.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(response.getWeixin())) {
                    mRltWXContent.setVisibility(View.VISIBLE);
                    mTvwWX.setText(response.getWeixin());
                } else {
                    mRltWXContent.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(response.getMail())) {
                    mRltMailContent.setVisibility(View.VISIBLE);
                    mTvwMail.setText(response.getMail());
                } else {
                    mRltMailContent.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(response.getPhone())) {
                    mRltTelContent.setVisibility(View.VISIBLE);
                    mTvwPhone.setText(response.getPhone());
                } else {
                    mRltTelContent.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(String msg) {
                // The platform's failure message is shown unchanged; the rows keep their current
                // state.
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
