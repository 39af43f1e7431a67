/*
 * Panel that shows a web page inside the account dialog, with a progress bar while the page loads.
 * The constructor is private, so instances come from Builder.build, which creates the panel with a
 * title and URL and starts loading at once. initWebView turns on JavaScript and DOM storage,
 * disables caching and sets a wide-viewport single-column layout. initListener wires a chrome
 * client that feeds load progress into the bar and a view client that shows the bar when a page
 * starts and hides it when it finishes. getName returns the given title and isCanBack returns
 * true.
 */
package com.obmemex.sdklibrary.view.contentView;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;

public class AccountWebContent extends BaseContentView {

    /**
     * Address passed in through the Builder and loaded by loadUrl.
     */
    private String url;
    private String title;

    private WebView mWebView;
    private ProgressBar mProgressBar;

    private AccountWebContent(Context context, String title, String url) {
        super(context, LayoutInflater.from(context).inflate(GetResIdUtil.getId(context, "layout", "fragment_account_web"), null, false));
        this.title = title;
        this.url = url;
    }

    @Override
    protected void initData() {

    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public boolean isCanBack() {
        return true;
    }

    @Override
    protected void initView(View view) {

        mWebView = findView("webView");
        mProgressBar = findView("progress");

        initWebView();
    }

    @SuppressWarnings("deprecation")
    private void initWebView() {

        mWebView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = mWebView.getSettings();

        // 启用JS
        webSettings.setJavaScriptEnabled(true);
        //设置不用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setBuiltInZoomControls(false);
        // 自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, pages served over https may not load http resources; older
            // versions keep the WebView default.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    @Override
    protected void initListener() {

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress is reported in the 0 to 100 range and passed to the bar unchanged.
                mProgressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The bar is hidden when a page finishes and shown again by onPageStarted, so
                // every new load shows it again.
                mProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView the app handled the navigation; since nothing
                // else happens here, tapping a link does not leave the current page.
                return true;
            }

        });
    }

    private void imageMove(Context context) {
        Glide.with(context);
    }

    @Override
    public void onRefresh() {

    }

    public static class Builder {

        private String url;
        private String title;
        private Context mContext;

        public Builder(Context context, String title, String url) {

            this.mContext = context;
            this.url = url;
            this.title = title;
        }

        /**
         * loadUrl runs right after construction, so mWebView must already be bound from the layout
         * by then; the panel is returned with loading under way.
         */
        public AccountWebContent build() {

            return new AccountWebContent(mContext, title, url).loadUrl();
        }
    }

    /**
     * Loads the URL given at construction and returns this so build can chain the call.
     */
    public AccountWebContent loadUrl() {

        mWebView.loadUrl(url);
        return this;
    }
}
