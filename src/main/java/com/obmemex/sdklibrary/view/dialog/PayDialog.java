/*
 * Payment dialog that reuses AgreementDialog's layout and close button but replaces page loading.
 * loadPage posts mParams to the pay url while a progress is shown. On success it loads the
 * returned HTML into the WebView with the pay url as its base, so relative links resolve against
 * it. Http and https links keep loading in the WebView, and any other scheme is handed to Android
 * as a view intent.
 */
package com.obmemex.sdklibrary.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmemex.sdklibrary.http.httplibrary.RequestParams;
import com.obmemex.sdklibrary.http.progress.DefaultHttpProgress;
import com.obmemex.sdklibrary.http.work.JHttpClient;
import com.obmemex.sdklibrary.http.work.ProgressDataCallback;
import com.obmemex.sdklibrary.param.GlobalConstance;
import com.obmemex.sdklibrary.util.HTLog;

import org.apache.http.Header;

/**
 * 支付弹框：把下单参数提交到GlobalConstance.PAY，在WebView中显示返回的支付页面
 */
public class PayDialog extends AgreementDialog {

    private RequestParams mParams;

    public PayDialog(@NonNull Context context, RequestParams params) {
        super(context, "支付", GlobalConstance.PAY);
        mParams = params;
    }

    @Override
    protected void loadPage(final WebView webView, final String url) {
        WebSettings webSettings = webView.getSettings();
        // Set before any content is loaded, so the returned page's scripts and storage work from
        // its first load.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // startsWith("http") matches both http and https, and returning false lets the
                // WebView load the url itself.
                if (url.startsWith("http")) {
                    return false;
                }
                // The cashier hands off to WeChat / Alipay through their own url schemes.
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    HTLog.e("PayDialog: " + e.toString());
                }
                // Returns true for every non-http url, whether or not an activity was started, so
                // the WebView never tries to load it.
                return true;
            }
        });
        // Only onSuccess is overridden here.
        JHttpClient.post(mContext, url, mParams, String.class, new ProgressDataCallback<String>(
                new DefaultHttpProgress(mContext, "正在下单...")) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                webView.loadDataWithBaseURL(url, response, "text/html", "utf-8", null);
            }
        });
    }
}
