/*
 * Decides whether a full-package update should be offered and reports the outcome to the
 * CheckUpdateCallback given at construction. checkUpdate compares the full-package entry's
 * sdk_version with the "sdk_version" in the self-upgrade JSON. A differing version reaches
 * onNeedUpdate only if the entry is of type 2 or it has been cancelled fewer than three times,
 * counted in shared preferences. Every other outcome, including a missing full-package entry or a
 * missing "sdk_version" key, reports onNoNeedUpdate, and the hot-update entry is handed on
 * separately when present.
 */
package com.obmemex.sdklibrary.platform;

import android.content.Context;

import com.obmemex.sdklibrary.http.response.InitResponse;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.util.SharedPreferenceUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckHelper {

    private CheckUpdateCallback mCallback;

    private Context mContext;

    private String updateFilePath;

    public interface CheckUpdateCallback {
        void onNeedUpdate(InitResponse.DataBean.UpdateBean.FullBean bean);

        void onNoNeedUpdate();
    }

    public UpdateCheckHelper(Context context, CheckUpdateCallback callback) {
        this.mCallback = callback;
        this.mContext = context;
        // The trailing slash lets a bare file name be appended directly, as resetConfig does.
        updateFilePath = DevicesUtil.getFilePath(context,"/QLGAME/downloads/")+"/";
    }

    /**
     * 检查整包及热更新信息。
     */
    public void checkUpdate(InitResponse.DataBean.UpdateBean updateBean, JSONObject selfUpgradeMsg) {
        InitResponse.DataBean.UpdateBean.FullBean fullBean = updateBean.getFull();
        InitResponse.DataBean.UpdateBean.HotBean hotBean = updateBean.getHot();
        // The full-package outcome is reported once either way, and the hot-update check below
        // runs regardless of that outcome.
        if (fullBean != null) {
            checkApkUpdate(mContext, fullBean, selfUpgradeMsg);
        } else {
            if (mCallback != null) {
                mCallback.onNoNeedUpdate();
            }
        }
        if (hotBean != null) {
            checkHotUpdate(mContext, hotBean, selfUpgradeMsg);
        }
    }

    /**
     * 检查整包更新
     */
    private void checkApkUpdate(final Context context, final InitResponse.DataBean.UpdateBean.FullBean bean,JSONObject selfUpgradeMsg) {
        try {
            // JSONObject.get throws JSONException when "sdk_version" is absent, which the catch
            // below turns into onNoNeedUpdate.
            if (selfUpgradeMsg.get("sdk_version").equals(bean.getSdk_version())) {
                if (mCallback != null) {
                    mCallback.onNoNeedUpdate();
                }
            } else {
                if (checkUpdateDialogEnable(bean)) {
                    if (mCallback != null) {
                        mCallback.onNeedUpdate(bean);
                    }
                } else {
                    if (mCallback != null) {
                        mCallback.onNoNeedUpdate();
                    }
                }
            }
        }catch (JSONException e){
            if (mCallback != null) {
                mCallback.onNoNeedUpdate();
            }
        }
    }

    // 强制更新（type 为 2）或取消次数少于 3 次时才提示
    private boolean checkUpdateDialogEnable(InitResponse.DataBean.UpdateBean.FullBean bean) {
        // The count is kept per version under "cancelTimes" plus sdk_version, so a new version
        // starts again from the default 0; for example, a stored 3 suppresses the prompt unless
        // the type is 2.
        int times = (Integer) SharedPreferenceUtil.getPreference(mContext, "cancelTimes"+bean.getSdk_version(), 0);
        return bean.getType() == 2 || times < 3;
    }

    private void resetConfig() {
        File file = new File(updateFilePath + "QLGAMEUpdateInfo");
        if (file.exists()) {
            file.delete();
        }
    }

    private void checkHotUpdate(final Context context, final InitResponse.DataBean.UpdateBean.HotBean bean,JSONObject selfUpgradeMsg) {
    }
}
