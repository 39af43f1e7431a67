/*
 * Shows a centered warning with a title, a message and support contact rows, filled from a contact
 * record cached in shared preferences. initData loads that record and the default strings.
 * initView shows one row per contact value present, or a fixed default set when nothing is cached.
 * initListener wires the confirm button to dismiss and the chat icon to startQQ. startQQ opens a
 * chat link for the number in mQQ when the messaging app is installed, and otherwise shows a
 * toast.
 */
package com.obmemex.sdklibrary.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obmemex.sdklibrary.http.response.InitResponse;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.util.SharedPreferenceUtil;
import com.obmemex.sdklibrary.view.base.BaseDialog;

import java.util.List;

public class HTWarnNotifyDialog extends BaseDialog {

    private InitResponse.DataBean.KefuBean kefuBean;
    private TextView mWarnTitle;
    private TextView mWarnContent;
    private TextView mConfirmBtn;
    private TextView mWarnQQ;
    private TextView mWarnWX;
    private TextView mWarnMail;
    private TextView mWarnTel;

    private RelativeLayout mWarnQQContent;
    private RelativeLayout mWarnWXContent;
    private RelativeLayout mWarnMailContent;
    private RelativeLayout mWarnTelContent;

    private ImageView mQQCall;

    private String mTitle;
    private String mContent;
    private String mQQ;
    private String mWX;

    public HTWarnNotifyDialog(@NonNull Context context) {
        super(context, TYPE.TYPE_CENTER);
    }

    @Override
    protected void initData() {
        // Parses the JSON saved under the key "kefu". When that yields null, initView falls back
        // to the default rows instead of reading fields.
        kefuBean = JSON.toJavaObject(JSON.parseObject((String) SharedPreferenceUtil.getPreference(getContext(), "kefu","")), InitResponse.DataBean.KefuBean.class);
        mTitle = "网络连接失败！";
        mContent = "请检查网络环境或联系客服核查！";
        // This is the default chat number. initView replaces it with the cached one when that is
        // non-empty, so startQQ always uses whichever number is on screen.
        mQQ = SDKParams.KEFU_QQ;
        mWX = "星海游戏";
    }

    @Override
    protected void initView() {
        mWarnTitle = findView("warn_title");
        mWarnContent = findView("warn_message");
        mConfirmBtn = findView("warn_confirm");

        mWarnQQ = findView("warn_service_qq_text");
        mWarnWX = findView("warn_service_wx_text");
        mWarnMail = findView("warn_service_mail_text");
        mWarnTel = findView("warn_service_phone_text");
        mQQCall = findView("warn_contact_qq");

        mWarnQQContent = findView("warn_qq_content");
        mWarnMailContent = findView("warn_mail_content");
        mWarnWXContent = findView("warn_wx_content");
        mWarnTelContent = findView("warn_tel_content");

        mWarnTitle.setText(mTitle);
        mWarnContent.setText(mContent);
        // With no cached record only the chat and WX rows show, holding the defaults from
        // initData. Mail and phone stay hidden because there is no default for them.
        if (kefuBean == null) {
            HTLog.e("serviceCache 为空");
            mWarnQQContent.setVisibility(View.VISIBLE);
            mWarnWXContent.setVisibility(View.VISIBLE);
            mWarnMailContent.setVisibility(View.GONE);
            mWarnTelContent.setVisibility(View.GONE);
            mWarnQQ.setText(mQQ);
            mWarnWX.setText(mWX);
        } else {
            // Each contact row is shown only when its cached value is non-empty; null and empty
            // strings both hide it.
            if (!TextUtils.isEmpty(kefuBean.getQq())) {
                mWarnQQContent.setVisibility(View.VISIBLE);
                mQQ = kefuBean.getQq();
                mWarnQQ.setText(kefuBean.getQq());
            } else {
                mWarnQQContent.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(kefuBean.getWeixin())) {
                mWarnWXContent.setVisibility(View.VISIBLE);
                mWarnWX.setText(kefuBean.getWeixin());
            } else {
                mWarnWXContent.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(kefuBean.getMail())) {
                mWarnMailContent.setVisibility(View.VISIBLE);
                mWarnMail.setText(kefuBean.getMail());
            } else {
                mWarnMailContent.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(kefuBean.getPhone())) {
                mWarnTelContent.setVisibility(View.VISIBLE);
                mWarnTel.setText(kefuBean.getPhone());
            } else {
                mWarnTelContent.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initListener() {
        mQQCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startQQ();
            }
        });
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * initData also assigns mTitle and mContent, so whether a value set here survives depends on
     * whether it is called after initData runs.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    public void setContent(String msg) {
        mContent = msg;
    }

    private void startQQ() {
        if (isQQClientAvailable(getContext())) {
            // Appends the number to the base link; for an mQQ of "12345" the intent URI is
            // SDKParams.KEFU_URL followed by "12345".
            String qqUrl = SDKParams.KEFU_URL + mQQ;// QQ号
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl)));
        } else {
            Toast.makeText(getContext(), "请在手机上安装QQ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scans every installed package and returns true at the first one whose name matches the
     * hard-coded package. A null list counts as not installed.
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Flags 0 asks for basic package info only, which is all the name comparison needs.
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
    protected String setLayoutName() {
        return "hutao_dialog_prompt_box_view";
    }

}
