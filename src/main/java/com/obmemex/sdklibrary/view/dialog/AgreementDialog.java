/*
 * Centered dialog with a title, a close button and a WebView that loads a url. The public
 * constructor uses the user agreement title and url, and the protected one lets subclasses pass
 * their own. loadPage is the hook that subclasses override to change how the page is loaded.
 * initView calls loadPage once the views are found, and the close button dismisses the dialog.
 */
package com.obmemex.sdklibrary.view.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseDialog;

/**
 * 用户服务协议弹框，在WebView中显示SDKParams.USER_AGREEMENT
 */
public class AgreementDialog extends BaseDialog {

    private String mTitle;
    private String mUrl;

    private TextView mTvwTitle;
    private ImageView mIvwClose;
    private WebView mWebView;

    public AgreementDialog(@NonNull Context context) {
        this(context, "用户服务协议", SDKParams.USER_AGREEMENT);
    }

    protected AgreementDialog(@NonNull Context context, String title, String url) {
        super(context, TYPE.TYPE_CENTER);
        mTitle = title;
        mUrl = url;
    }

    @Override
    protected String setLayoutName() {
        return "dialog_agreement";
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        mTvwTitle = findView("tvw_title");
        mIvwClose = findView("ivw_close");
        mWebView = findView("webView");
        mTvwTitle.setText(mTitle);
        // loadPage receives the WebView found just above, so an override can configure it before
        // anything is loaded.
        loadPage(mWebView, mUrl);
    }

    /**
     * Links open inside the dialog rather than in a browser.
     */
    protected void loadPage(WebView webView, String url) {
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    protected void initListener() {
        mIvwClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The close button is matched by its id resource looked up by name.
        if (v.getId() == GetResIdUtil.getId(mContext, "id", "ivw_close")) {
            dismiss();
        }
    }
}
