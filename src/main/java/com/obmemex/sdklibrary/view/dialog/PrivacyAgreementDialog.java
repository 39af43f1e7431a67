/*
 * AgreementDialog with the privacy agreement title and url, loaded with the base class's plain
 * WebViewClient.
 */
package com.obmemex.sdklibrary.view.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obmemex.sdklibrary.param.SDKParams;

/**
 * 隐私协议弹框，在WebView中显示SDKParams.PRIVACY_AGREEMENT
 */
public class PrivacyAgreementDialog extends AgreementDialog {

    public PrivacyAgreementDialog(@NonNull Context context) {
        super(context, "隐私协议", SDKParams.PRIVACY_AGREEMENT);
    }
}
