/*
 * Shows a web page inside the SDK view, loaded from an address that initData builds once from
 * configured values and the current user. initView configures the WebView and starts the load, so
 * the address must already be built. initListener attaches the clients that drive the progress bar
 * and keep links inside the same WebView. doBackRedEnvelope steps back through that WebView's
 * history.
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

import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.GlobalConstance;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.view.base.BaseContentView;

/**
 * 红包对接
 */

public class AccountRedEnvelopeContentView extends BaseContentView {
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private UserData mUser;
    /**
     * Own copy of the context, set after the super constructor returns.
     */
    private Context mContext;
    private String redEnvelopeUrl;
    private String title;

    public AccountRedEnvelopeContentView(Context context) {
        super(context, LayoutInflater.from(context).inflate(GetResIdUtil.getId(context, "layout", "fragment_account_red_envelope"), null, false));
        mContext = context;
    }

    @Override
    protected void initData() {
        // The address is built only when the red envelope flag is on; otherwise redEnvelopeUrl
        // stays null. The current user must exist here, since its uid goes into the address.
        if (SDKParams.RED_ENVELOPE_FLAG) {
            mUser = UserDataManager.instance(mContext).getCurrentUser();
            HTLog.e("CurrentUser == " + mUser);
            HTLog.e("game_id == " + GameParams.GAME_ID);
            HTLog.e("uid == " + mUser.getUid());
            // A value starting with http is taken as a full address, and any other value is
            // appended to BASE_URL. Either way the extra fields are added with '&', so the
            // configured value must already contain a query string.
            if (SDKParams.RED_ENVELOPE_URL.startsWith("http")) {
                redEnvelopeUrl = SDKParams.RED_ENVELOPE_URL + "&token=" + SDKParams.USER_TOKEN + "&game_id=" + GameParams.GAME_ID + "&uid=" + mUser.getUid();
            } else {
                redEnvelopeUrl = GlobalConstance.BASE_URL + SDKParams.RED_ENVELOPE_URL + "&token=" + SDKParams.USER_TOKEN + "&game_id=" + GameParams.GAME_ID +"&uid=" + mUser.getUid();
            }
        }

    }

    @Override
    protected void initView(View view) {
        mWebView = findView("red_envelope_web_view");
        mProgressBar = findView("load_progress");
        initWebView();
    }

    @Override
    protected void initListener() {
        // When initListener runs after initView, this client replaces the plain WebChromeClient
        // set in initWebView, so load progress reaches the bar.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links starting with http, which also covers https, load in this WebView; every
                // other scheme is consumed by returning true and is not opened.
                if (url.startsWith("http") || url.startsWith("https")) {
                    mWebView.loadUrl(url);
                    return true;
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // onPageStarted shows the bar and onPageFinished hides it, so it is visible only
                // while a page loads.
                mProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    @Override
    public void onRefresh() {

    }


    @Override
    public void onDestroy() {

        super.onDestroy();
    }


    private void initWebView() {
        // Turns on script, storage and caching, fits wide pages to the screen width, and allows
        // pinch zoom without on-screen zoom buttons.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);//支持Dom  storage
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//设置体验方式为默认
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setAppCacheEnabled(true);//做缓存
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mWebView.requestFocus();  //确保界面可以响应
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadUrl(redEnvelopeUrl);

    }

    public void doBackRedEnvelope() {
        HTLog.e("doBackRedEnvelope");
        // With no history to go back to, nothing happens and the current page stays.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    @Override
    public String getName() {
        return "红包";
    }

    @Override
    public boolean isCanBack() {
        return false;
    }
}
