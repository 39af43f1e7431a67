/*
 * Shows the SDK version stored on the device and checks the server for a newer one. initData reads
 * the stored version into sdk_version and msgText. initView shows it, then updateView asks
 * mPlatform for update data. If the server version is non-empty and differs, isNeedUpdate becomes
 * true and the text asks the user to update. A button press then opens an UpdateDialog with the
 * server data and a download path. Otherwise the press replaces the text with the update
 * description.
 */
package com.obmemex.sdklibrary.view.fragment;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.http.response.InitResponse;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.util.SharedPreferenceUtil;
import com.obmemex.sdklibrary.view.base.BaseV4Fragment;
import com.obmemex.sdklibrary.view.dialog.UpdateDialog;

public class AccountUpdateV4Fragment extends BaseV4Fragment implements View.OnClickListener {
    private TextView mVersionText;
    private Button mUpdateButton;

    /**
     * Only the success callback sets it, and nothing shown sets it back to false.
     */
    private boolean isNeedUpdate = false;
    private String sdk_version = "";
    private String msgText = "";
    protected QLGamePlatform mPlatform;
    /**
     * Stays null until the update request succeeds. Until then a button press does nothing.
     */
    private InitResponse.DataBean.UpdateBean updateBean = null;
    private String updateFilePath;

    @Override
    protected String setLayoutName() {
        return "fragment_account_update";
    }

    @Override
    protected void initData() {
        mPlatform = QLGamePlatform.instance(getContext());
        // Falls back to "" when no version has been stored, and any non-empty server version then
        // counts as newer.
        sdk_version = (String) SharedPreferenceUtil.getPreference(getContext(), "sdk_version", "");
        msgText=sdk_version;

    }

    @Override
    protected void initView(View rootView) {
        mVersionText = findView("tvw_now_version");
        mUpdateButton = findView("bt_update");
        // setView first shows the local version, and updateView may replace that text once the
        // server answers.
        setView();
        updateView();
    }

    @Override
    protected void initListener() {
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果需要更新，点击之后弹出更新对话框
                if (isNeedUpdate && updateBean != null) {
                    // Shows the dialog built from the server's data.
                    showUpdateDialog(getContext(), updateBean);
                } else {
                    //如果不需要更新，显示更新说明
                    if (updateBean != null) {
                        // With no update pending, the version label is reused to show the
                        // description of the full update.
                        msgText = updateBean.getFull().getDescription();
                        setView();
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        //如果需要更新，点击之后弹出更新对话框
        if (isNeedUpdate && updateBean != null) {
            showUpdateDialog(getContext(), updateBean);
        } else {
            //如果不需要更新，显示更新说明
            if (updateBean != null) {
                msgText = updateBean.getFull().getDescription();
                setView();
            }
        }
    }

    private void setView() {
        mVersionText.setText(msgText);
    }

    private void updateView() {
        // Guards against initData not having run, so the request always has a platform.
        if (mPlatform == null) {
            mPlatform = QLGamePlatform.instance(getContext());
        }
        mPlatform.getUpdateData(getContext(), new SDKSimpleCallBack<InitResponse.DataBean.UpdateBean>() {
            @Override
            public void onSuccess(InitResponse.DataBean.UpdateBean updateBean) {
                AccountUpdateV4Fragment.this.updateBean = updateBean;
                //更新对应的状态
                InitResponse.DataBean.UpdateBean.FullBean full = updateBean.getFull();
                // A missing server version leaves the flag and text as they are and skips setView.
                if (full.getSdk_version() == null) {
                    return;
                }
                //当前服务器版本号和本地比，如果不同的话，则需要更新sdk

                String sdkNewVerison = full.getSdk_version();
                // Example: local "1.0.2" and server "1.0.3" need an update. Equal versions, or a
                // server value of "", do not, and the text keeps the local version.
                if (!sdk_version.equals(sdkNewVerison)&&!sdkNewVerison.equals("")) {
                    //版本号不一致，一定要进行更新
                    isNeedUpdate = true;
                    msgText = "检测到新版本，请点击更新";
                }
                setView();
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * 展示版本升级的Dialog
     */
    private void showUpdateDialog(Context context, final InitResponse.DataBean.UpdateBean updateBean) {
        // For server version "1.0.3" this gives "QLGAME1.0.3.apk".
        final String fileName = "QLGAME" + updateBean.getFull().getSdk_version() + ".apk";
        // The trailing "/" lets the dialog join the path and the file name directly.
        updateFilePath = DevicesUtil.getFilePath(context, "/QLGAME/downloads/") + "/";

        UpdateDialog updateDialog = new UpdateDialog(context, updateBean.getFull(), updateFilePath,
                fileName,
                new UpdateDialog.OnForceStateCancelListener() {
                    @Override
                    public void onForce() {
                    }

                    @Override
                    public void onNormal() {
                    }
                });
        updateDialog.show();
    }

}
