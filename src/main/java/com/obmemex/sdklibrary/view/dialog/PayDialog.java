package com.obmemex.sdklibrary.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.obmemex.sdklibrary.http.httplibrary.RequestParams;
import com.obmemex.sdklibrary.http.progress.DefaultHttpProgress;
import com.obmemex.sdklibrary.http.work.JHttpClient;
import com.obmemex.sdklibrary.http.work.ProgressDataCallback;
import com.obmemex.sdklibrary.param.GlobalConstance;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.view.base.BaseDialog;

import org.apache.http.Header;

/**
 * 支付弹框：把下单参数提交到GlobalConstance.PAY，在WebView中显示返回的支付页面
 */
public class PayDialog extends BaseDialog {

    private RequestParams mParams;

    private WebView mWebView;
    private ImageView mIvwClose;

    public PayDialog(@NonNull Context context, RequestParams params) {
        super(context, TYPE.TYPE_CENTER);
        mParams = params;
    }

    @Override
    protected String setLayoutName() {
        return "dialog_pay";
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mWebView = findView("webView");
        mIvwClose = findView("ivw_close");

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http")) {
                    return false;
                }
                // The cashier hands off to WeChat / Alipay through their own url schemes.
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    HTLog.e("PayDialog: " + e.toString());
                }
                return true;
            }
        });
        JHttpClient.post(mContext, GlobalConstance.PAY, mParams, String.class, new ProgressDataCallback<String>(
                new DefaultHttpProgress(mContext, "正在下单...")) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                mWebView.loadDataWithBaseURL(GlobalConstance.PAY, response, "text/html", "utf-8", null);
            }
        });
    }

    @Override
    protected void initListener() {
        mIvwClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == GetResIdUtil.getId(mContext, "id", "ivw_close")) {
            dismiss();
        }
    }
}
