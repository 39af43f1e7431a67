/*
 * Runs SDK start-up: it builds a signed parameter set from the caller's init data and device
 * details, posts it to the init endpoint, and reports either success with the updated init data or
 * a failure message through the stored callback. The H5 and game paths send the same request. Only
 * the H5 path resolves a game id and URL, preferring values kept in shared preferences, and
 * applies the server's H5 switch rules to them. A good reply is checked against the device clock,
 * stores kefu and red-envelope settings, and may open an update dialog or clear the download
 * folder before success is reported.
 */
package com.obmemex.sdklibrary.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.http.httplibrary.RequestParams;
import com.obmemex.sdklibrary.http.response.InitResponse;
import com.obmemex.sdklibrary.http.work.DataCallback;
import com.obmemex.sdklibrary.http.work.JHttpClient;
import com.obmemex.sdklibrary.param.GlobalConstance;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.util.FileUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.util.ROMUtil;
import com.obmemex.sdklibrary.util.SYSDiaLogUtils;
import com.obmemex.sdklibrary.util.SharedPreferenceUtil;
import com.obmemex.sdklibrary.util.SignUtil;
import com.obmemex.sdklibrary.util.check.CheckResult;
import com.obmemex.sdklibrary.util.check.EasyProtectorLib;
import com.obmemex.sdklibrary.view.dialog.HTWarnNotifyDialog;
import com.obmemex.sdklibrary.view.dialog.UpdateDialog;

import java.io.File;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state one start-up needs between the request and its asynchronous reply. init sets the
 * callback, context and download path that the reply handling reads, so calling checkInitInfo on
 * its own leaves them null.
 */
public class InitHelper
{
    /**
     * Receives the final result. Every use is null-checked, so with a null callback start-up still
     * runs and can still show dialogs, but reports nothing.
     */
    private SDKSimpleCallBack<JSONObject> mCallBack;
    private Context mContext;
    /**
     * Download folder path ending in "/". The update dialog uses it as its target, and the
     * no-update path wipes it.
     */
    private String updateFilePath;
    /**
     * Resolved only on the H5 path: set in H5Init, possibly replaced by checkH5data, then copied
     * into the init data by createSuccessData.
     */
    private int game_id;
    /**
     * H5 game URL, resolved like game_id. The field is written into the init data only when the
     * reply carries an H5 update block and no update is needed.
     */
    private String gameUrl;
    /**
     * Public handles to whichever path checkInitInfo last created; the other handle keeps its
     * earlier value.
     */
    public H5Init mH5InitModule = null;
    public GameInit mGameInit = null;

    public void init(Context context, boolean isH5, JSONObject mInitData, SDKSimpleCallBack<JSONObject> callBack)
    {
        mContext = context;
        mCallBack = callBack;
        // Computed here, before the request, because both the update dialog and the no-update
        // cleanup in the reply handler read updateFilePath.
        updateFilePath = DevicesUtil.getFilePath(mContext, "/QLGAME/downloads/") + "/";
        checkInitInfo(isH5, context, mInitData);
    }
    private void showUpdateDialog(final Context context, final InitResponse.DataBean.UpdateBean data, final JSONObject mInitData, final boolean isH5)
    {

        // The cancel count is kept per SDK version, so each new version starts again from 0; e.g.
        // version "3.1" uses the key "cancelTimes3.1". The value read here is the base that
        // onNormal increments.
        int cancelTimes = (int) SharedPreferenceUtil.getPreference(context, "cancelTimes" + data.getFull().getSdk_version(), 0);
        String apkName = "QLGAME" + data.getFull().getSdk_version() + ".apk";
        // The dialog gets the full-update block, the download folder and a file name built from
        // the SDK version; the listener receives its two outcomes.
        new UpdateDialog(context, data.getFull(), updateFilePath, apkName, new UpdateDialog.OnForceStateCancelListener()
        {
            @Override
            public void onForce()
            {

            }
            @Override
            public void onNormal()
            {
                // A normal outcome raises the stored count by one and then continues start-up as
                // if no update were needed: on the H5 path the switch rules run, and then success
                // is reported.
                SharedPreferenceUtil.savePreference(context, "cancelTimes" + data.getFull().getSdk_version(), cancelTimes + 1);

                if (isH5)
                    checkH5data(context, data);

                if (mCallBack != null)
                    mCallBack.onSuccess(createSuccessData(isH5, mInitData));
            }
        }).show();
    }

    /**
     * Picks the path by isH5. Each path sends the request itself, and results come back through
     * mCallBack rather than as a return value.
     */
    public void checkInitInfo(final boolean isH5,
                              final Context context,
                              final JSONObject mInitData)
    {
        if (isH5)
        {
            mH5InitModule = new H5Init();
            mH5InitModule.init(context, mInitData);
        }
        else   //游戏初始化
        {
            mGameInit = new GameInit();
            mGameInit.init(mContext, mInitData);
        }
    }

    /**
     * H5 path. Before building the request it fills the game_id and gameUrl fields, which the
     * switch rules and createSuccessData later depend on.
     */
    private class H5Init{

        //H5初始化
        public void init(Context context, JSONObject mInitData)
        {
            try
            {
                JSONObject params = mInitData;
                // A stored id of 0 means none was saved, so the caller's "game_id" string is
                // parsed instead. For example, a stored 0 with a caller value of "105" gives 105,
                // while a stored 207 gives 207 whatever the caller sent. A non-numeric caller
                // value throws, and the catch below turns that into onFailed.
                int local_id = (int) SharedPreferenceUtil.getPreference(context, "game_id", 0);

                //H5专用
                game_id = local_id == 0 ? Integer.parseInt(params.getString("game_id")) : local_id;
                // The URL follows the same rule: an empty stored value falls back to the caller's
                // "gameUrl".
                String local_game_url = (String) SharedPreferenceUtil.getPreference(context, "game_url", "");
                gameUrl = TextUtils.isEmpty(local_game_url) ? params.getString("gameUrl") : local_game_url;
                //H5专用

                RequestParams PostParams = new RequestParams();
                String time = System.currentTimeMillis() + "";

                // Uses get rather than getString, so game_id is sent in whatever type the caller
                // stored. Like getString, get throws JSONException when the key is missing, which
                // ends in the catch below with nothing posted.
                PostParams.put("game_id", params.get("game_id"));
                PostParams.put("channel_id", params.getString("channel_id"));
                PostParams.put("package_name", params.getString("package_name"));
                PostParams.put("package_version", params.getString("package_version"));
                PostParams.put("sdk_version", params.getString("sdk_version"));
                PostParams.put("channel_package", params.getString("channel_package"));
                PostParams.put("channel_version", params.getString("channel_version"));

                PostParams.put("device_type", "2");
                PostParams.put("device_id", DevicesUtil.getIMEI(mContext));
                PostParams.put("oaid", SDKParams.SDK_OAID);
                PostParams.put("uuid", DevicesUtil.getFinalUUID(mContext));
                // Sends the emulator name constant when an emulator is detected and an empty
                // string otherwise.
                PostParams.put("simulator", EasyProtectorLib.checkIsRunningInEmulator(mContext, null) ? CheckResult.EMULATOR_NAME : "");
                PostParams.put("ip", DevicesUtil.getPhoneIp());
                // The current millisecond count as text has 13 digits, so its first 10 digits are
                // whole seconds; e.g. "1234567890123" becomes "1234567890".
                PostParams.put("time", time.substring(0, 10));
                PostParams.put("device_name", DevicesUtil.getPhoneModel());
                PostParams.put("device_version", DevicesUtil.getSysVersion());
                PostParams.put("os_flag", ROMUtil.getName() + " " + ROMUtil.getVersion());
                PostParams.put("resolution", DevicesUtil.getDisplay(mContext));
                PostParams.put("producer", Build.MANUFACTURER);
                PostParams.put("isp", DevicesUtil.phoneCarrierName(mContext));
                PostParams.put("network_type", DevicesUtil.getNetworkType(mContext));

                // The signature is computed from the parameters put so far, so it must stay the
                // last put. A parameter added after it would not be part of what was signed.
                PostParams.put("sign", SignUtil.getSignFromSplitStr(PostParams));

                sendInitRequest(context, PostParams, mInitData, true);
            }
            catch (Exception e)
            {
                // Any exception while building the request is reported as its toString text and
                // logged, and no request is sent.
                if (mCallBack != null)
                    mCallBack.onFailed(e.toString());
                HTLog.e(e.toString());
            }
        }
    }

    /**
     * Game path. It builds the same request as H5Init straight from the init data, without
     * resolving stored ids, and passes isH5 as false so no H5 switch rules run on the reply.
     */
    private class GameInit{

        //游戏初始化
        void init(Context context, JSONObject mInitData)
        {
            try
            {
                RequestParams PostParams = new RequestParams();
                String time = System.currentTimeMillis() + "";

                //Game专用
                PostParams.put("game_id", mInitData.get("game_id"));
                PostParams.put("channel_id", mInitData.getString("channel_id"));
                PostParams.put("package_name", mInitData.getString("package_name"));
                PostParams.put("package_version", mInitData.getString("package_version"));
                PostParams.put("sdk_version", mInitData.getString("sdk_version"));
                PostParams.put("channel_package", mInitData.getString("channel_package"));
                PostParams.put("channel_version", mInitData.getString("channel_version"));
                PostParams.put("device_type", "2");
                PostParams.put("device_id", DevicesUtil.getIMEI(mContext));
                PostParams.put("oaid", SDKParams.SDK_OAID);
                PostParams.put("uuid", DevicesUtil.getFinalUUID(mContext));
                PostParams.put("simulator", EasyProtectorLib.checkIsRunningInEmulator(mContext, null) ? CheckResult.EMULATOR_NAME : "");
                PostParams.put("ip", DevicesUtil.getPhoneIp());
                PostParams.put("time", time.substring(0, 10));
                PostParams.put("device_name", DevicesUtil.getPhoneModel());
                PostParams.put("device_version", DevicesUtil.getSysVersion());
                PostParams.put("os_flag", ROMUtil.getName() + " " + ROMUtil.getVersion());
                PostParams.put("resolution", DevicesUtil.getDisplay(mContext));
                PostParams.put("producer", Build.MANUFACTURER);
                PostParams.put("isp", DevicesUtil.phoneCarrierName(mContext));
                PostParams.put("network_type", DevicesUtil.getNetworkType(mContext));

                PostParams.put("sign", SignUtil.getSignFromSplitStr(PostParams));

                sendInitRequest(context, PostParams, mInitData, false);
            }catch (Exception e)
            {
                if (mCallBack != null)
                    mCallBack.onFailed(e.toString());
                HTLog.e(e.toString());
            }
        }
    }

    private void parseResultData(Context context, JSONObject initData)
    {
        try
        {
            int local_id = (int) SharedPreferenceUtil.getPreference(context, "game_id", 0);
            int game_id = local_id == 0 ? Integer.parseInt(initData.getString("game_id")) : local_id;
            String local_game_url = (String) SharedPreferenceUtil.getPreference(context, "game_url", "");
            String gameUrl = TextUtils.isEmpty(local_game_url) ? initData.getString("gameUrl") : local_game_url;
            initData.put("game_id", game_id);
            initData.put("gameUrl", gameUrl);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        if (mCallBack != null)
            mCallBack.onSuccess(initData);
    }
    /**
     * The reply decides the outcome. An empty or rejected reply goes to onFailure, and a clock
     * mismatch shows a dialog and stops without any callback. A good reply saves settings and then
     * either hands off to the update check or reports success at once.
     */
    private void sendInitRequest(final Context context, RequestParams params, final JSONObject mInitData, final boolean isH5)
    {
        JHttpClient.post(context, GlobalConstance.DATA_INIT, params, InitResponse.class, new DataCallback<InitResponse>()
        {

            @Override
            public void onStart()
            {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, InitResponse entity)
            {
                // A null entity is routed to onFailure with a no-data message and the server
                // status code.
                if (entity == null)
                {
                    onFailure(statusCode, headers, "无返回数据", null);
                    return;
                } else
                {
                    // A null state or message becomes an empty string, so any state other than
                    // "1", including a missing one, fails with the server message appended.
                    String state = entity.getState() == null ? "" : entity.getState();
                    String msg = entity.getMsg() == null ? "" : entity.getMsg();
                    if (!state.equals("1"))
                    {
                        onFailure(statusCode, headers, "初始化失败，请核查:" + msg, null);
                        return;
                    }

                    //加入时间判断
                    String server_time=entity.getData().getServer_time();
                    HTLog.e("server_time == "+server_time);
                    // server_time is read as seconds and scaled to milliseconds. Only a device
                    // clock ahead of the server by more than one hour (3,600,000 ms) stops
                    // start-up. A device 90 minutes ahead gives 5,400,000 and the dialog, while a
                    // device clock behind the server gives a negative difference and passes.
                    long serTime = Long.valueOf(server_time)*1000;
                    long differTime=System.currentTimeMillis() - serTime;
                    HTLog.e("differTime == "+Long.toString(differTime));
                    if (System.currentTimeMillis() - serTime > 1000 * 60 * 60)
                    {
                        // The context is cast to Activity for the dialog, and this return leaves
                        // mCallBack uncalled.
                        SYSDiaLogUtils.showInfoDialog((Activity) context, "初始化失败!", "检测到您的手机时间与北京时间不一致，请设置正确后再启动游戏！", "关闭",false);
                        return;
                    }

                }

                InitResponse.DataBean data = entity.getData();
                // State is already known to be "1" here, so only a missing data block leads to
                // onFailure with the server message.
                if (data != null && entity.getState().equals("1"))
                {
                    // The value 2 is what the caller receives as is_adult when the reply has no
                    // config block.
                    int isAdult = 2;

                    if (entity.getData().getConfig() != null)
                        isAdult = entity.getData().getConfig().getIs_adult();

                    try
                    {
                        mInitData.put("is_adult", isAdult);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    // The kefu block is turned into JSON text by fastjson and reparsed with
                    // org.json. If reparsing fails, an empty string is stored under "kefu"
                    // instead.
                    if (entity.getData().getKefu() != null)
                    {
                        InitResponse.DataBean.KefuBean kefu = entity.getData().getKefu();
                        JSONObject kefu_obj = null;
                        try
                        {
                            HTLog.e("" + JSON.toJSONString(kefu));
                            kefu_obj = new JSONObject(JSON.toJSONString(kefu));
                        } catch (JSONException e)
                        {
                            HTLog.e("kefu信息转换失败 == " + e.getMessage());
                        }

                        SharedPreferenceUtil.savePreference(mContext, "kefu", kefu_obj == null ? "" : kefu_obj.toString());
                    }

                    // The red-envelope globals change only when an activity block is present. A
                    // red_packet of 1 enables them with the given URL, any other value clears
                    // them, and a missing block leaves the earlier values in place.
                    if (entity.getData().getActivity() != null)
                    {
                        if (entity.getData().getActivity().getRed_packet() == 1)
                        {
                            SDKParams.RED_ENVELOPE_FLAG = true;
                            SDKParams.RED_ENVELOPE_URL = entity.getData().getActivity().getRed_packet_url();
                        }
                        else
                        {
                            SDKParams.RED_ENVELOPE_FLAG = false;
                            SDKParams.RED_ENVELOPE_URL = "";
                        }
                    }

                    final InitResponse.DataBean.UpdateBean updateBean = entity.getData().getUpdate();
                    // With no update block there is nothing to check, and success is reported at once.
                    if (updateBean != null)
                    {
                        // The helper decides from the update block and the init data whether an
                        // update is needed, then calls one of the two methods below.
                        new UpdateCheckHelper(mContext, new UpdateCheckHelper.CheckUpdateCallback()
                        {
                            @Override
                            public void onNeedUpdate(InitResponse.DataBean.UpdateBean.FullBean content)
                            {
                                showUpdateDialog(context, updateBean, mInitData, isH5);
                            }

                            @Override
                            public void onNoNeedUpdate()
                            {
                                // With no update needed, the download folder's files and
                                // subfolders are deleted and then the folder itself, using the
                                // same recursion as deleteDirWihtFile.
                                File file = new File(updateFilePath);
                                if (file.exists())
                                {
                                    for (File f : file.listFiles())
                                    {
                                        if (f.isFile())
                                            f.delete();
                                        else if (f.isDirectory())
                                            InitHelper.deleteDirWihtFile(f);
                                    }
                                    file.delete();
                                }
                                if (isH5)
                                {
                                    // Runs the H5 switch rules, which may change game_id before
                                    // createSuccessData copies it, and gameUrl before it is put below.
                                    checkH5data(mContext, updateBean);
                                    try
                                    {
                                        InitResponse.DataBean.UpdateBean updaetInfo = data.getUpdate();
                                        if (null != updaetInfo)
                                        {
                                            InitResponse.DataBean.UpdateBean.H5Bean h5Bean = updaetInfo.getH5();
                                            if (h5Bean != null)
                                            {
                                                // With an H5 update block, the url the switch rules
                                                // leave replaces gameUrl before success is reported.
                                                mInitData.put("gameUrl", gameUrl);
                                            }
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                // Success goes out only after the H5 fields are final, because
                                // createSuccessData copies game_id at this point.
                                if (mCallBack != null)
                                    mCallBack.onSuccess(createSuccessData(isH5, mInitData));
                            }
                        }).checkUpdate(updateBean, mInitData);
                    }
                    else if (mCallBack != null)
                        mCallBack.onSuccess(createSuccessData(isH5, mInitData));
                }
                else
                {
                    onFailure(statusCode, headers, entity.getMsg(), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception e)
            {
                // Status 0 shows a warning dialog and skips the callback. Other codes send a
                // message built from the code, the response text and, when present, the exception
                // text, joined with no separator; e.g. code 500 with text "x" gives "statusCode :
                // 500 responseString : x".
                if (statusCode == 0)
                    new HTWarnNotifyDialog(mContext).show();
                else
                {
                    if (mCallBack != null)
                    {
                        String failed = "statusCode : " + statusCode + " responseString : " + responseString;
                        if (e != null)
                            failed = failed + e.toString();

                        mCallBack.onFailed(failed);
                    }
                }
            }

            @Override
            public void onFinish()
            {

            }
        });
    }


    /**
     * Mutates and returns the same init object. On the H5 path it overwrites "game_id" with the
     * resolved field, so a switch made by checkH5data reaches the caller; on the game path the
     * object comes back unchanged.
     */
    private JSONObject createSuccessData(boolean isH5, JSONObject mInitData)
    {
        if (isH5)
        {
            try
            {
                mInitData.put("game_id", game_id);
            }
            catch (JSONException e)
            {
                Log.e("初始化配置失败", "参数更新失败");
            }
        }
        return mInitData;
    }

    private void saveUpdateContent(InitResponse.DataBean.UpdateBean.FullBean content)
    {
        FileUtil.createIfNotExist(updateFilePath + "QLGAMEUpdateInfo");
        FileUtil.writeString(updateFilePath + "QLGAMEUpdateInfo", JSON.toJSONString(content), "utf-8");
    }

    /**
     * Returns true only when the current time in milliseconds is strictly past updateTime; an
     * equal value counts as not yet reached.
     */
    private boolean checkTime(long updateTime)
    {
        Date currentTime = new Date();
        long nowTime = currentTime.getTime();

        if (nowTime > updateTime)
            return true;

        return false;
    }

    /**
     * Applies the server's H5 switch rule to gameUrl and game_id and persists the result so the
     * next H5Init picks it up. A missing H5 block, or a type other than 1 or 2, changes nothing.
     */
    private void checkH5data(Context context, InitResponse.DataBean.UpdateBean updateBean)
    {
        // Read with a default of true, so the type 1 rule applies when the flag has never been
        // saved.
        boolean isNew = (boolean) SharedPreferenceUtil.getPreference(context, "isNew", true);
        InitResponse.DataBean.UpdateBean.H5Bean h5Bean = updateBean.getH5();
        if (h5Bean == null)
            return;

        int new_game_id = h5Bean.getNew_game_id();
        String new_game_url = h5Bean.getGame_url();
        long update_time = h5Bean.getUpdate_time();

        switch (h5Bean.getType())
        {
            case 1:
                // Type 1: once the switch time has passed, an empty new URL or a new id of 0 keeps
                // the current value, and the kept or new values are stored. update_time is saved
                // as 0 after a switch and as the pending time otherwise.
                if (isNew)
                {
                    boolean isChange = checkTime(update_time);
                    if (isChange) //时间戳大于他们设置的时间
                    {
                        gameUrl = TextUtils.isEmpty(new_game_url) ? gameUrl : new_game_url;
                        game_id = new_game_id == 0 ? game_id : new_game_id;
                        SharedPreferenceUtil.savePreference(context, "game_url", gameUrl);
                        SharedPreferenceUtil.savePreference(context, "game_id", game_id);
                    }
                    SharedPreferenceUtil.savePreference(context, "update_time", isChange ? 0 : update_time);
                    SharedPreferenceUtil.savePreference(context, "is_need_update", true);
                }
                break;
            case 2:
                // Type 2 ignores the isNew flag. The fields fall back to their current values as
                // in type 1, but the preferences receive the new values exactly as sent. A new id
                // of 0 therefore stores 0, which the next H5Init treats as unset, so it parses the
                // caller's game_id again.
                boolean cutChange = checkTime(update_time);
                if (cutChange)
                {
                    gameUrl = TextUtils.isEmpty(new_game_url) ? gameUrl : new_game_url;
                    game_id = new_game_id == 0 ? game_id : new_game_id;
                    SharedPreferenceUtil.savePreference(context, "game_url", new_game_url);
                    SharedPreferenceUtil.savePreference(context, "game_id", new_game_id);
                    SharedPreferenceUtil.savePreference(context, "is_need_update", true);
                }
                break;
        }
    }

    // 递归删除文件夹
    public static void deleteDirWihtFile(File dir)
    {
        // Returns at once for null, missing or non-directory input, so a plain file passed here is
        // not deleted. Otherwise the children are removed first, because a directory must be empty
        // before it can be deleted.
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles())
        {
            if (file.isFile())
                file.delete();
            else if (file.isDirectory())
                deleteDirWihtFile(file);
        }
        dir.delete();
    }

    private void dissmissGame()
    {
    }
}
