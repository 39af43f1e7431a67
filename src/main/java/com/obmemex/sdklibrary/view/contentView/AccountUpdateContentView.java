/*
 * Shows the stored SDK version and asks the platform for a newer one. The single button then
 * either opens an update dialog or shows the release description. initData seeds msgText and
 * textColor from the sdk_version preference, initView paints them and starts the check, and the
 * check's callback overwrites them when the server version differs. A single instance lives in a
 * static field; getInstance creates it lazily and onDestroy clears it.
 */
package com.obmemex.sdklibrary.view.contentView;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.http.response.InitResponse;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.SelfLog;
import com.obmemex.sdklibrary.util.SharedPreferenceUtil;
import com.obmemex.sdklibrary.view.base.BaseContentView;
import com.obmemex.sdklibrary.view.dialog.UpdateDialog;

public class AccountUpdateContentView extends BaseContentView {

    private TextView mVersionText;
    private Button mUpdateButton;
    private String updateFilePath;
    /**
     * Only updateView ever sets this, and only to true when the versions differ; refresh does not
     * clear it.
     */
    private boolean isNeedUpdate = false;
    private String sdk_version = "";
    protected QLGamePlatform mPlatform;
    private static AccountUpdateContentView mUpdateContent;
    private String msgText = "";
    /**
     * Colour int passed to setTextColor; it stays 0 until initData parses the first colour.
     */
    private int textColor = 0;
    /**
     * Last successful update reply. It is null until one arrives, and while it is null the button
     * does nothing.
     */
    private InitResponse.DataBean.UpdateBean updateBean = null;

    private AccountUpdateContentView(final Context context) {
        super(context, LayoutInflater.from(context).inflate(GetResIdUtil.getId(context, "layout", "fragment_account_update"), null, false));
    }

    /**
     * Double-checked lazy creation; the first caller's context is kept until onDestroy clears the
     * field.
     */
    public static AccountUpdateContentView getInstance(Context context) {
        if (mUpdateContent == null) {
            synchronized (AccountUpdateContentView.class) {
                if(mUpdateContent == null){
                    mUpdateContent = new AccountUpdateContentView(context);
                }
            }
        }
        return mUpdateContent;
    }

    @Override
    protected void initData() {
        SelfLog.e( "initData===========" );
        mPlatform = QLGamePlatform.instance(mContext);
        // The stored version is both the baseline that updateView compares against and the first
        // text shown.
        sdk_version = (String) SharedPreferenceUtil.getPreference(mContext,"sdk_version", "");
        msgText = sdk_version;
        textColor = Color.parseColor("#26E28B");
    }

    @Override
    protected void initView(View view) {
        mVersionText = findView("tvw_now_version");
        mUpdateButton = findView("bt_update");

        setView();
        updateView();
    }

    private void setView(){
        mVersionText.setText( msgText );
        mVersionText.setTextColor( textColor );
    }

    @Override
    protected void initListener() {
        mUpdateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // When a newer version was found, the dialog opens; otherwise the full description
                // replaces the version text in the second colour.
                if(isNeedUpdate && updateBean != null){
                    showUpdateDialog(mContext, updateBean);
                }else{
                    if(updateBean != null){
                        msgText = updateBean.getFull().getDescription();
                        textColor = Color.parseColor("#FA4E4D");
                        setView();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        SelfLog.e( "onRefresh ===============================");
        // Refresh restores the version text and colour before checking again, so any description
        // shown earlier is replaced.
        sdk_version = (String) SharedPreferenceUtil.getPreference(mContext,"sdk_version", "");
        msgText = sdk_version;
        textColor = Color.parseColor("#26E28B");
        setView();
        updateView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUpdateContent = null;
    }

    private void updateView(){
        // Covers updateView running before initData has set the platform.
        if(mPlatform == null){
            mPlatform = QLGamePlatform.instance(mContext);
        }
        mPlatform.getUpdateData(mContext, new SDKSimpleCallBack<InitResponse.DataBean.UpdateBean>() {
            @Override
            public void onSuccess(InitResponse.DataBean.UpdateBean updateBean) {
                    AccountUpdateContentView.this.updateBean = updateBean;
                    InitResponse.DataBean.UpdateBean.FullBean full = AccountUpdateContentView.this.updateBean.getFull();

                    // A reply without a version changes nothing. Example: stored "1.0.2" and reply
                    // "1.0.3" give the update prompt; an equal or empty version keeps the stored
                    // text but still repaints.
                    if(full.getSdk_version() != null){
                        String version  = full.getSdk_version();
                        if(!sdk_version.equals(version) && !version.equals("")){
                            isNeedUpdate = true;
                            msgText = "检测到新版本，请点击更新";
                            textColor = Color.parseColor("#FA4E4D");
                        }
                        setView();
                    }
            }

            @Override
            public void onFailed(String errMsg) {

            }
        });
    }

    private void showUpdateDialog(Context context, InitResponse.DataBean.UpdateBean updateBean) {
        // Example: reply version 1.0.3 gives QLGAME1.0.3.apk, saved in the downloads folder that
        // DevicesUtil resolves, with a trailing slash added.
        String apkName = "QLGAME" + updateBean.getFull().getSdk_version() + ".apk";
        updateFilePath = DevicesUtil.getFilePath(context, "/QLGAME/downloads/") + "/";
        UpdateDialog dialog = new UpdateDialog(context,updateBean.getFull(),updateFilePath,apkName,
                new UpdateDialog.OnForceStateCancelListener() {
                    @Override
                    public void onForce() {
                    }

                    @Override
                    public void onNormal() {
                    }
                });
        dialog.show();
    }

    @Override
    public String getName() {
        return "关于";
    }
}
