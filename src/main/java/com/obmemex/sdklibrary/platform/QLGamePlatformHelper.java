/*
 * Sends the SDK's platform requests to the game server: initialization, account login and
 * registration, verification codes, phone and ID binding, gift and recharge queries, role and
 * server reporting, update checks, payment setup and one-time device activation. Most request
 * builders start from createCommonRequest, which stamps game identity from GameParams, device
 * details and a seconds timestamp, then add their own fields and finally a sign computed over all
 * fields present, before JHttpClient posts them to a GlobalConstance endpoint. init must succeed
 * first, because it fills the GameParams values that every later request reads. Results go back to
 * the caller's DataCallback or SDKSimpleCallBack.
 */
package com.obmemex.sdklibrary.platform;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.entity.InitInfo;
import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.entity.request.SubmitRequest;
import com.obmemex.sdklibrary.entity.role.SubmitRoleData;
import com.obmemex.sdklibrary.entity.userData.SubmitServerData;
import com.obmemex.sdklibrary.http.httplibrary.AsyncHttpResponseHandler;
import com.obmemex.sdklibrary.http.httplibrary.JAsyncHttpResponseHandler;
import com.obmemex.sdklibrary.http.httplibrary.RequestParams;
import com.obmemex.sdklibrary.http.response.AccountGiftListResponse;
import com.obmemex.sdklibrary.http.response.AccountNotifyListResponse;
import com.obmemex.sdklibrary.http.response.AccountReceivedGiftListResponse;
import com.obmemex.sdklibrary.http.response.AccountServiceDataResponse;
import com.obmemex.sdklibrary.http.response.BaseResponse;
import com.obmemex.sdklibrary.http.response.BindPhoneNumberResponse;
import com.obmemex.sdklibrary.http.response.InitResponse;
import com.obmemex.sdklibrary.http.response.LoginResponse;
import com.obmemex.sdklibrary.http.response.OrderResponse;
import com.obmemex.sdklibrary.http.response.RechargeListResponse;
import com.obmemex.sdklibrary.http.response.UserInfoResponse;
import com.obmemex.sdklibrary.http.work.DataCallback;
import com.obmemex.sdklibrary.http.work.JHttpClient;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.GlobalConstance;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.util.FileUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.util.Md5Util;
import com.obmemex.sdklibrary.util.ROMUtil;
import com.obmemex.sdklibrary.util.SelfLog;
import com.obmemex.sdklibrary.util.SignUtil;
import com.obmemex.sdklibrary.util.check.CheckResult;
import com.obmemex.sdklibrary.util.check.EasyProtectorLib;
import com.obmemex.sdklibrary.view.dialog.PayDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance, created through instance(Context), holds the init flag and the user
 * manager used to read the current uid and token.
 */
public class QLGamePlatformHelper implements IQLGamePlatform{
    /**
     * Set to true only after init has copied every required server value into GameParams; every
     * failure path in init sets it back to false.
     */
    public boolean isInit  = false;
    private boolean isOpen = false;
    private UserDataManager mUserManager;
    /**
     * Singleton holder; the Context passed on the first instance call builds the UserDataManager,
     * and contexts passed on later calls are ignored.
     */
    private static QLGamePlatformHelper mInstance = null;

    /**
     * Private so that instances come only from instance(Context).
     */
    private QLGamePlatformHelper(Context context) {
        mUserManager = UserDataManager.instance(context);
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops a second thread that waited on the lock from building another instance.
     */
    public static QLGamePlatformHelper instance(Context context) {
        if (mInstance == null) {
            synchronized (UserDataManager.class) {
                if (mInstance == null) {
                    mInstance = new QLGamePlatformHelper(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns the same flag as the public isInit field, boxed.
     */
    @Override
    public Boolean isInit(){
        return isInit;
    }

    /**
     * Runs InitHelper once and copies its JSON result into GameParams and SDKParams; later calls
     * after a success skip the network and answer at once from the stored GameParams values.
     * Example: a first call that succeeds sets isInit, so a second call goes straight to the else
     * branch and reports the same game_id and H5 URL.
     */
    @Override
    public void init(final Context context, JSONObject jsonObject, final SDKSimpleCallBack<InitInfo> callBack) {
        final InitInfo initInfo = new InitInfo();
        try {
            // getBoolean throws when the key is missing or not a boolean, so an input without
            // isH5, or a null jsonObject, lands in the outer catch and reports onFailed without
            // starting InitHelper.
            final boolean isH5 = jsonObject.getBoolean("isH5");
            //当初始化成功后不再执行初始化操作
            if (!isInit) {
                new InitHelper().init(context, isH5, jsonObject, new SDKSimpleCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject t) {
                        try {
                            Log.e("ish5",isH5+" = "+t.optString("gameUrl"));
                            // The H5 game URL is only taken for H5 games; otherwise H5_GAME_URL
                            // keeps whatever value it already had.
                            if (isH5) GameParams.H5_GAME_URL = t.getString("gameUrl");
                            // Each getString and getInt throws JSONException when its key is
                            // absent, so one missing field leaves earlier fields already written
                            // to GameParams but aborts before isInit is set.
                            GameParams.GAME_ID = t.getString("game_id");
                            GameParams.GAME_PACKAGE_VERSION = t.getString("package_version");
                            GameParams.GAME_SDK_VERSION = t.getString("sdk_version");
                            GameParams.GAME_KEY = t.getString("game_key");
                            GameParams.GAME_CHANNEL_ID = t.getString("channel_id");
                            GameParams.GAME_PACKAGE_NAME = t.getString("package_name");
                            SDKParams.OPEN_ADULT_SWITCH = t.getInt("is_adult");
                            // The flag is raised only after every field was read, so a partial
                            // result never counts as initialized.
                            isInit = true;

                            initInfo.setGame_id(GameParams.GAME_ID);
                            initInfo.setH5_game_url(GameParams.H5_GAME_URL);
                            callBack.onSuccess(initInfo);
                        } catch (Exception e) {
                            // Resetting the flag lets the caller retry init from scratch after a
                            // malformed server result.
                            isInit = false;
                            HTLog.e(e.toString());
                            callBack.onFailed(e.toString());
                        }
                    }

                    @Override
                    public void onFailed(String failed) {
                        isInit = false;
                        HTLog.e(failed);
                        callBack.onFailed(failed);
                    }
                });
            } else {
                // Already initialized: the answer is rebuilt from the values the earlier
                // successful init stored.
                initInfo.setGame_id(GameParams.GAME_ID);
                initInfo.setH5_game_url(GameParams.H5_GAME_URL);
                callBack.onSuccess(initInfo);
            }
        } catch (Exception e) {
            isInit = false;
            HTLog.e(e.toString());
            callBack.onFailed(e.toString());
        }
    }


    /**
     * Account-and-password login; the common fields are followed by ROM, screen, manufacturer,
     * carrier and network details, and the sign is added last so it covers all of them.
     */
    @Override
    public void login(Context context, String username, String password, DataCallback callback) {
        RequestParams requestParams = createCommonRequest(context);
        requestParams.put("username", username);
        requestParams.put("password", password);
        requestParams.put("os_flag", ROMUtil.getName() + " " + ROMUtil.getVersion());
        requestParams.put("resolution", DevicesUtil.getDisplay(context));
        requestParams.put("producer", Build.MANUFACTURER);
        requestParams.put("isp", DevicesUtil.phoneCarrierName(context));
        requestParams.put("network_type", DevicesUtil.getNetworkType(context));
        // The sign must be the last field put, since getSign computes it from the parameters
        // present at that moment; any field added after it would not be covered.
        requestParams.put("sign", getSign(requestParams));
        JHttpClient.post(
                context, GlobalConstance.LOGIN,
                requestParams,
                LoginResponse.class,
                callback);
        HTLog.e("login", "-------");

    }

    /**
     * Login for a combined platform: unlike the other login methods it builds its parameters from
     * scratch rather than from createCommonRequest, so it sends no time, oaid, ip or channel
     * package fields, and signs with SignUtil.getSignByRequestParams instead of getSign.
     */
    public void combineLogin(Context context, Map<String, String> dataMap, DataCallback callBack) {
        RequestParams params = new RequestParams();
        params.put("cp", SDKParams.GAME_PLATFORM);
        params.put("game_id", GameParams.GAME_ID);
        // dataMap is optional; when it is null the data field is left out entirely rather than
        // sent empty.
        if (dataMap != null) params.put("data", CommonUtil.getJsonToken(dataMap));
        params.put("channel_id", GameParams.GAME_CHANNEL_ID);
        params.put("package_name", GameParams.GAME_PACKAGE_NAME);

        params.put("package_version", GameParams.GAME_PACKAGE_VERSION);
        params.put("sdk_version", GameParams.GAME_SDK_VERSION);
        params.put("device_id", DevicesUtil.getIMEI(context));
        params.put("device_type", "2");
        params.put("uuid", DevicesUtil.getFinalUUID(context));
        // The simulator field carries CheckResult.EMULATOR_NAME when the emulator check reports
        // true and an empty string otherwise.
        params.put("simulator",
                EasyProtectorLib.checkIsRunningInEmulator(context, null) ? CheckResult.EMULATOR_NAME : "");
        params.put("device_name", DevicesUtil.getPhoneModel());
        params.put("device_version", DevicesUtil.getSysVersion());
        params.put("os_flag", ROMUtil.getName() + " " + ROMUtil.getVersion());
        params.put("resolution", DevicesUtil.getDisplay(context));
        params.put("producer", Build.MANUFACTURER);
        params.put("isp", DevicesUtil.phoneCarrierName(context));
        params.put("network_type", DevicesUtil.getNetworkType(context));
        // Signed after all fields are in place, using the same signing call as getQLOrderId.
        params.put("sign", SignUtil.getSignByRequestParams(params));
        JHttpClient.post(
                context,
                GlobalConstance.COMBINE_LOGIN,
                params,
                LoginResponse.class,
                callBack);
    }


    /**
     * Token login for a returning user: same device fields as login, but identifies the account by
     * uid and token instead of username and password.
     */
    @Override
    public void autoLogin(Context context, String uid, String token, DataCallback callback) {
        RequestParams requestParams = createCommonRequest(context);
        requestParams.put("uid", uid);
        requestParams.put("token", token);
        requestParams.put("os_flag", ROMUtil.getName() + " " + ROMUtil.getVersion());
        requestParams.put("resolution", DevicesUtil.getDisplay(context));
        requestParams.put("producer", Build.MANUFACTURER);
        requestParams.put("isp", DevicesUtil.phoneCarrierName(context));
        requestParams.put("network_type", DevicesUtil.getNetworkType(context));
        requestParams.put("sign", getSign(requestParams));
        JHttpClient.post(
                context, GlobalConstance.AUTO_LOGIN,
                requestParams,
                LoginResponse.class,
                callback);
    }


    /**
     * @param context
     * @param type     //0 注册 ，1找回手机短信，2绑定短信   3 解绑短信
     * @param phone
     * @param callback
     */
    @Override
    public void getVerifyCode(Context context, int type, String phone, DataCallback callback) {
        // All four cases post a BindPhoneNumberResponse request; cases 0 and 1 share
        // PHONE_LOGIN_CODE and differ only in the type value, while cases 2 and 3 use
        // BIND_PHONE_CODE and need the logged-in user.
        RequestParams requestParams = createCommonRequest(context);
        switch (type) {
            case 0://注册
                requestParams.put("phone", phone);
                requestParams.put("type", "reg");
                // Example: type 1 with a phone number sends phone, type "find" and a sign over the
                // common fields plus those two.
                requestParams.put("sign", getSign(requestParams));
                JHttpClient.post(context, GlobalConstance.PHONE_LOGIN_CODE,
                        requestParams, BindPhoneNumberResponse.class, callback);
                break;
            case 1://找回
                requestParams.put("phone", phone);
                requestParams.put("type", "find");
                requestParams.put("sign", getSign(requestParams));
                JHttpClient.post(context, GlobalConstance.PHONE_LOGIN_CODE, requestParams,
                        BindPhoneNumberResponse.class, callback);
                break;
            case 2://绑定
                // Binding needs the current session; an empty uid or token fails at once through
                // callback.onFailure with status 0 and no request is made.
                if (TextUtils.isEmpty(mUserManager.getCurrentUser().getUid()) || TextUtils.isEmpty(mUserManager.getCurrentUser().getToken())) {
                    callback.onFailure(0, null, "uid or token is null", null);
                    return;
                }
                // uid and token come from the UserDataManager's current user, not from arguments,
                // so they reflect whoever is logged in at call time.
                requestParams.put("uid", mUserManager.getCurrentUser().getUid());
                requestParams.put("token", mUserManager.getCurrentUser().getToken());
                requestParams.put("phone", phone);
                JHttpClient.post(context, GlobalConstance.BIND_PHONE_CODE,
                        requestParams, BindPhoneNumberResponse.class, callback);
                break;
            case 3://解绑
                if (TextUtils.isEmpty(mUserManager.getCurrentUser().getUid()) || TextUtils.isEmpty(mUserManager.getCurrentUser().getToken())) {
                    callback.onFailure(0, null, "uid or token is null", null);
                    return;
                }
                requestParams.put("uid", mUserManager.getCurrentUser().getUid());
                requestParams.put("token", mUserManager.getCurrentUser().getToken());
                requestParams.put("phone", phone);
                // Unbinding differs from binding only by this type value; both go to the same
                // endpoint.
                requestParams.put("type", "unbind");
                JHttpClient.post(context, GlobalConstance.BIND_PHONE_CODE,
                        requestParams, BindPhoneNumberResponse.class, callback);
                break;
            // Any other type sends nothing and never calls the callback, so the caller gets no
            // onStart, onFailure or onFinish.
            default:
                break;
        }

    }

    /**
     * Username registration; reg_type 1 marks it as an account-name registration, as opposed to
     * the phone flow in mobileLogin.
     */
    @Override
    public void register(Context context, String username, String password, DataCallback callback) {
        RequestParams requestParams = createCommonRequest(context);
        requestParams.put("reg_type", "1");
        requestParams.put("username", username);
        requestParams.put("password", password);
        requestParams.put("os_flag", ROMUtil.getName() + " " + ROMUtil.getVersion());
        requestParams.put("resolution", DevicesUtil.getDisplay(context));
        requestParams.put("producer", Build.MANUFACTURER);
        requestParams.put("isp", DevicesUtil.phoneCarrierName(context));
        requestParams.put("network_type", DevicesUtil.getNetworkType(context));
        requestParams.put("sign", getSign(requestParams));
        JHttpClient.post(
                context, GlobalConstance.REGISTER,
                requestParams,
                LoginResponse.class,
                callback);
    }


    /**
     * Phone registration or login: reg_type 2 together with the SMS code in the verity field, on
     * the PHONE_LOGIN endpoint.
     */
    @Override
    public void mobileLogin(Context context, String username, String password,
                            String code, DataCallback callback) {
        RequestParams requestParams = createCommonRequest(context);
        requestParams.put("reg_type", "2");
        requestParams.put("username", username);
        requestParams.put("password", password);
        requestParams.put("verity", code);
        requestParams.put("os_flag", ROMUtil.getName() + " " + ROMUtil.getVersion());
        requestParams.put("resolution", DevicesUtil.getDisplay(context));
        requestParams.put("producer", Build.MANUFACTURER);
        requestParams.put("isp", DevicesUtil.phoneCarrierName(context));
        requestParams.put("network_type", DevicesUtil.getNetworkType(context));
        requestParams.put("sign", getSign(requestParams));
        JHttpClient.post(
                context, GlobalConstance.PHONE_LOGIN,
                requestParams,
                LoginResponse.class,
                callback);
    }

    /**
     * Builds the order request and hands it to a PayDialog instead of posting it here; nothing is
     * returned to the caller.
     */
    @Override
    public void pay(Context context, PayInfo payInfo) {
        // A null payInfo or an empty GAME_ID or package name only logs and returns, so pay before
        // a successful init shows no dialog.
        if (payInfo == null) {
            HTLog.d("payinfo is null");
            return;
        }
        if (GameParams.GAME_ID.equals("") || GameParams.GAME_PACKAGE_NAME.equals("")) {
            HTLog.d("游戏参数 is null");
            return;
        }
        //商品信息
        String totalFee = payInfo.getTotal_fee();
        SelfLog.e("金额类型转换前；money = " + totalFee);
        // Amounts with a decimal point are truncated to whole units, not rounded. Example: "12.9"
        // parses to 12.9, casts to 12 and is sent as "12"; "30" without a point is sent unchanged.
        if (totalFee.contains(".")) {
            double fee = Double.valueOf(totalFee);
            int fees = Integer.valueOf((int) fee);
            totalFee = Integer.toString(fees);
        }
        SelfLog.e("金额类型转换后；money = " + totalFee);
        // Common fields are added after the amount is normalized; game_id, package_name and
        // package_version are put again below with the same GameParams values.
        RequestParams requestParams = createCommonRequest(context);
        //游戏在角色信息
        requestParams.put("uid", payInfo.getUid());
        requestParams.put("game_id", GameParams.GAME_ID);
        requestParams.put("package_name", GameParams.GAME_PACKAGE_NAME);
        requestParams.put("package_version", GameParams.GAME_PACKAGE_VERSION);
        requestParams.put("server_id", payInfo.getServer_id());
        requestParams.put("role_id", payInfo.getRole_id());
        requestParams.put("role_name", payInfo.getRole_name());
        requestParams.put("role_level", payInfo.getRole_level());
        requestParams.put("cp_order_num", payInfo.getCp_order_num());
        requestParams.put("total_fee", totalFee);
        requestParams.put("ext", payInfo.getExt());
        // 查询安装包名判断是否有微信
        int haswx = 2;
        boolean isExistWx = checkPackage(2, context);
        if (isExistWx) {
            haswx = 1;
        }
        requestParams.put("haswx", haswx);
        // appstore_id is optional and only sent when non-empty.
        if (!TextUtils.isEmpty(payInfo.getAppstore_id())) {
            requestParams.put("appstore_id", payInfo.getAppstore_id());
        }
        SelfLog.e("SDK请求的支付参数", requestParams.getParamString() + "");
       // The dialog receives the parameters without a sign field; this method adds none.
       new PayDialog(context, requestParams).show();
    }


    /**
     * Fetches profile data for the given uid and token, scoped to the current game.
     */
    @Override
    public void getUserInfo(Context context, String uid, String token, DataCallback callback) {
        RequestParams requestParams = createUIDRequest(context, uid, token);
        requestParams.put("game_id", GameParams.GAME_ID);
        requestParams.put("sign", getSign(requestParams));
        JHttpClient.post(context, GlobalConstance.USER_INFO,
                requestParams, UserInfoResponse.class, callback);
    }

    /*
    * 极简sdk获取订单号
    * */
    public void getQLOrderId(Context context, Map<String, String> paramMap,
                             Map<String, String> dataMap, Map<String, String> signMap,
                             DataCallback callBack) {
        // paramMap must be non-null and supply uid, cp_order_num, total_fee, server_id, role_id,
        // role_level, role_name and ext; missing keys are sent as null values. Like combineLogin,
        // this does not start from createCommonRequest.
        RequestParams requestParams = new RequestParams();
        requestParams.put("cp", CombinePlatform.PLATFORM_SDK);
        requestParams.put("uid", paramMap.get("uid"));
        requestParams.put("game_id", GameParams.GAME_ID);
        requestParams.put("package_name", GameParams.GAME_PACKAGE_NAME);
        requestParams.put("package_version", GameParams.GAME_PACKAGE_VERSION);
        requestParams.put("device_type", "2");
        requestParams.put("device_id", DevicesUtil.getIMEI(context));
        requestParams.put("uuid", DevicesUtil.getFinalUUID(context));
        requestParams.put("cp_order_num", paramMap.get("cp_order_num"));
        requestParams.put("total_fee", paramMap.get("total_fee"));
        requestParams.put("server_id", paramMap.get("server_id"));
        requestParams.put("role_id", paramMap.get("role_id"));
        requestParams.put("role_level", paramMap.get("role_level"));
        requestParams.put("role_name", paramMap.get("role_name"));
        requestParams.put("ext", paramMap.get("ext"));
        // dataMap and signMap are optional and each is serialized to its own JSON field only when
        // present.
        if (dataMap != null) {
            requestParams.put("data", CommonUtil.getJsonToken(dataMap));
        }
        if (signMap != null) {
            requestParams.put("sign_data", CommonUtil.getJsonToken(signMap));
        }
        // Signed last, after the optional fields, so the sign covers whichever of data and
        // sign_data were added.
        requestParams.put("sign", SignUtil.getSignByRequestParams(requestParams));
        JHttpClient.post(context, GlobalConstance.COMBINE_PAY,
                requestParams, OrderResponse.class, callBack);

    }

    /**
     * @param type    1 支付宝, 2 微信
     * @param context
     * @return true   indicate is Exist    反之
     */
    private boolean checkPackage(int type, Context context) {
        // Scans the full installed-package list and returns on the first name that matches the
        // fixed package for the requested type; type 1 and type 2 each compare against one name.
        // Any other type never matches and the method returns false after the loop, as it does for
        // an empty or null list.
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
        if (installedPackages != null) {
            for (int i = 0; i < installedPackages.size(); i++) {
                String packageName = installedPackages.get(i).packageName;
                if (type == 1) {
                    if (packageName.equals("com.eg.android.AlipayGphone")) {
                        return true;
                    } else {
                        continue;
                    }
                } else if (type == 2) {
                    if (packageName.equals("com.tencent.mm")) {
                        return true;
                    } else {
                        continue;
                    }

                }
            }
        }
        return false;
    }

    /**
     * Reports the selected server; the response is only logged and failures are ignored, so the
     * caller gets no result.
     */
    @Override
    public void submitServerData(Context context, SubmitServerData serverData) {
        RequestParams requestParams = createCommonRequest(context);
        String uid = serverData.getUid();
        String serverId = serverData.getServer_id();
        String serverName = serverData.getServer_name();
        String time = serverData.getTimestamp();
        requestParams.put("uid", uid);
        requestParams.put("server_id", serverId);
        requestParams.put("server_name", serverName);
        requestParams.put("timestamp", time);
        requestParams.put("sign", getSign(requestParams));
        // A local callback is used, so onStart, onFinish and onFailure do nothing.
        JHttpClient.post(context, GlobalConstance.SELECT_SERVER, requestParams, String.class, new DataCallback<String>() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                HTLog.e("SELECT_SERVER == " + s);
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Exception e) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * createRole(1)   创建角色
     * enterGame(2)    角色进入游戏
     * levelUp(3)      角色升级
     * logout(4)       退出游戏
     *
     * @param context
     * @param submitRoleData
     */
    @Override
    public void submitRoleData(Context context, SubmitRoleData submitRoleData, DataCallback callback) {
        // Maps the role event name to the numeric type the server expects. A null dataType throws
        // NullPointerException from the string switch before any request is built.
        RequestParams requestParams = createCommonRequest(context);
        String uid = submitRoleData.getUid();
        String serverId = submitRoleData.getServer_id();
        String serverName = submitRoleData.getServer_name();
        String roleId = submitRoleData.getRole_id();
        String roleName = submitRoleData.getRole_name();
        String roleLevel = submitRoleData.getRole_level();
        String createTime = submitRoleData.getCreate_time();
        String updateTime = submitRoleData.getUpdate_time();
        String dataType = submitRoleData.getDataType();
        // Unknown event names leave type at 0, and that 0 is still sent.
        int type = 0;
        switch (dataType) {
            case "createRole":
                type = 1;
                break;
            case "enterGame":
                type = 2;
                break;
            case "levelUp":
                type = 3;
                break;
            case "logout":
                type = 4;
                break;
            default:
                break;
        }

        requestParams.put("uid", uid);
        requestParams.put("server_id", serverId);
        requestParams.put("server_name", serverName);
        requestParams.put("role_id", roleId);
        requestParams.put("role_name", roleName);
        requestParams.put("role_level", roleLevel);
        // A null create time is sent as an empty string; update_time gets no such default.
        requestParams.put("create_time", createTime == null ? "" : createTime);
        requestParams.put("update_time", updateTime);
        requestParams.put("type", type);
        // Signed after type, the last business field, so the event type is covered by the sign.
        requestParams.put("sign", getSign(requestParams));
        JHttpClient.post(context, GlobalConstance.ENTER_DATA, requestParams, String.class, callback);
    }

    /**
     * Resets a password by phone and SMS code; no uid or token is needed, since the code proves
     * ownership of the phone.
     */
    @Override
    public void resetPwd(Context context, String phone, String newPwd,
                         String code, DataCallback callback) {
        RequestParams requestParams = createCommonRequest(context);
        requestParams.put("phone", phone);
        requestParams.put("password", newPwd);
        requestParams.put("verity", code);
        requestParams.put("sign", getSign(requestParams));
        JHttpClient.post(context, GlobalConstance.FIND_PASSWORD,
                requestParams, BindPhoneNumberResponse.class, callback);
    }

    /**
     * Binds a phone to the account in uid and token, confirmed by the SMS code from getVerifyCode
     * type 2.
     */
    @Override
    public void bindPhone(Context context, String uid, String token,
                          String phone, String code, DataCallback callback) {
        RequestParams requestParams = createUIDRequest(context, uid, token);
        requestParams.put("phone", phone);
        requestParams.put("code", code);
        requestParams.put("sign", getSign(requestParams));
        Log.e("bindPhone", GlobalConstance.BIND_PHONE);
        JHttpClient.post(context, GlobalConstance.BIND_PHONE,
                requestParams, BindPhoneNumberResponse.class, callback);
    }

    /**
     * Unbinding needs the SMS code and the account password as well as the session.
     */
    @Override
    public void unBindPhone(Context context, String uid, String token,
                            String phone, String code, String password, DataCallback callback) {
        RequestParams requestParams = createUIDRequest(context, uid, token);
        requestParams.put("phone", phone);
        requestParams.put("code", code);
        requestParams.put("password", password);
        requestParams.put("sign", getSign(requestParams));
        Log.e("bindPhone", GlobalConstance.UNBIND_PHONE);
        JHttpClient.post(context, GlobalConstance.UNBIND_PHONE,
                requestParams, BindPhoneNumberResponse.class, callback);
    }

    /**
     * Password change for a logged-in session; old and new passwords go in their own fields.
     */
    @Override
    public void changePwd(Context context, String uid, String token, String oldPwd, String newPwd, DataCallback callback) {
        RequestParams requestParams = createUIDRequest(context, uid, token);
        requestParams.put("old_pwd", oldPwd);
        requestParams.put("new_pwd", newPwd);
        requestParams.put("sign", getSign(requestParams));
        JHttpClient.post(context, GlobalConstance.CHANGE_PWD,
                requestParams, BindPhoneNumberResponse.class, callback);
    }

    /**
     * Submits a real-name and ID number for the account; the response is parsed as
     * BindPhoneNumberResponse like the other account edits.
     */
    @Override
    public void bindIDCard(Context context, String uid, String token,
                           String name, String id, DataCallback callback) {
        RequestParams requestParams = createUIDRequest(context, uid, token);
        requestParams.put("name", name);
        requestParams.put("id_no", id);
        requestParams.put("sign", getSign(requestParams));
        JHttpClient.post(context, GlobalConstance.BIND_ID,
                requestParams, BindPhoneNumberResponse.class, callback);
    }

    /**
     * Lists gifts available in this game for the account.
     */
    @Override
    public void getGiftList(Context context, String uid, String token, DataCallback
            callback) {
        RequestParams requestParams = createUIDRequest(context, uid, token);
        requestParams.put("game_id", GameParams.GAME_ID);
        requestParams.put("sign", getSign(requestParams));
        JHttpClient.post(context, GlobalConstance.GET_GIFT_LIST,
                requestParams, AccountGiftListResponse.class, callback);
    }

    /**
     * Lists gifts this account has already received in this game.
     */
    @Override
    public void getReceivedGiftList(Context context, String uid, String token, DataCallback
            callback) {
        RequestParams requestParams = createUIDRequest(context, uid, token);
        requestParams.put("game_id", GameParams.GAME_ID);
        requestParams.put("sign", getSign(requestParams));
        JHttpClient.post(context, GlobalConstance.GET_RECEIVED_GIFT_LIST,
                requestParams, AccountReceivedGiftListResponse.class, callback);
    }

    /**
     * Claims one gift identified by typeId; the response only carries the base status fields.
     */
    @Override
    public void receiveGift(Context context, String uid, String token, String typeId, DataCallback callback) {
        RequestParams requestParams = createUIDRequest(context, uid, token);
        requestParams.put("game_id", GameParams.GAME_ID);
        requestParams.put("type_id", typeId);
        requestParams.put("sign", getSign(requestParams));
        JHttpClient.post(context, GlobalConstance.RECEIVE_GIFT,
                requestParams, BaseResponse.class, callback);
    }

    /**
     * Paged recharge history for the account in this game.
     */
    @Override
    public void getRechargeList(Context context, String uid, String token,
                                int page, DataCallback callback) {
        RequestParams requestParams = createUIDRequest(context, uid, token);
        requestParams.put("game_id", GameParams.GAME_ID);
        requestParams.put("page", page);
        JHttpClient.post(context, GlobalConstance.RECHARGE_LIST,
                requestParams, RechargeListResponse.class, callback);
    }

    /**
     * Paged article list; type is sent as a string while page is put as an int.
     */
    @Override
    public void getArticleList(Context context, String uid, String token,
                               int type, int page, DataCallback callback) {
        RequestParams requestParams = createUIDRequest(context, uid, token);
        requestParams.put("game_id", GameParams.GAME_ID);
        requestParams.put("type", String.valueOf(type));
        requestParams.put("page", page);
        JHttpClient.post(context, GlobalConstance.ARTICLE_LIST,
                requestParams, AccountNotifyListResponse.class, callback);
    }

    /**
     * Starts from an empty RequestParams, so only game_id and its sign are sent, with no device
     * fields.
     */
    @Override
    public void getServiceData(Context context, DataCallback callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("game_id", GameParams.GAME_ID);
        requestParams.put("sign", getSign(requestParams));
        JHttpClient.post(context, GlobalConstance.SERVICE_DATA,
                requestParams, AccountServiceDataResponse.class, callback);
    }

    /**
     * Same response type as getServiceData, but sent with the common and session fields.
     */
    @Override
    public void getVipServiceData(Context context, String uid, String token, DataCallback callback) {
        RequestParams requestParams = createUIDRequest(context, uid, token);
        requestParams.put("game_id", GameParams.GAME_ID);
        JHttpClient.post(context, GlobalConstance.VIP_SERVICE_DATA,
                requestParams, AccountServiceDataResponse.class, callback);
    }

    /**
     * Posts role details to the same ENTER_DATA endpoint as submitRoleData, but without the type,
     * create_time and event mapping.
     */
    @Override
    public void sendLog(Context context, SubmitRequest submitRequest, DataCallback callback) {
        RequestParams requestParams = createCommonRequest(context);
        requestParams.put("uid", submitRequest.getUid());
        requestParams.put("server_id", submitRequest.getServer_id());
        requestParams.put("server_name", submitRequest.getServer_name());
        requestParams.put("role_id", submitRequest.getRole_id());
        requestParams.put("role_name", submitRequest.getRole_name());
        requestParams.put("role_level", submitRequest.getRole_level());
        requestParams.put("update_time", submitRequest.getUpdate_time());
        requestParams.put("sign", getSign(requestParams));
        JHttpClient.post(context, GlobalConstance.ENTER_DATA,
                requestParams, String.class, callback);
    }

    /**
     * Asks the server for a generated account; the reply is passed on as a raw string.
     */
    @Override
    public void getRandomAccount(Context context, DataCallback callback) {
        RequestParams requestParams = createCommonRequest(context);
        requestParams.put("sign", getSign(requestParams));
        JHttpClient.post(context, GlobalConstance.REGISTER_PASSWORD,
                requestParams, String.class, callback);
    }

    /**
     * Ends the session for the given uid and token on the server.
     */
    @Override
    public void logout(Context context, String uid, String token, DataCallback callback) {
        SelfLog.e("uid = " + uid);
        RequestParams requestParams = createUIDRequest(context, uid, token);
        requestParams.put("sign", getSign(requestParams));
        JHttpClient.post(context, GlobalConstance.LOGOUT,
                requestParams, BaseResponse.class, callback);
    }

    /**
     * Checks for a full-package update and turns the raw JSON reply into an UpdateBean whose H5
     * and hot parts are always null.
     */
    @Override
    public void getUpdateData(Context context, final SDKSimpleCallBack<InitResponse.DataBean.UpdateBean> callBack) {
        RequestParams requestParams = createCommonRequest(context);
        // Logged before the sign is added, so the logged string lacks the sign field.
        SelfLog.e("request == " + requestParams.getParamString());
        requestParams.put("sign", getSign(requestParams));
        JHttpClient.post(GlobalConstance.UPDATE_CHECK,
                requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // A success callback with a status other than 200 does nothing, and callBack is
                // never called in that case.
                if (statusCode == 200) {
                    try {
                        String response = new String(bytes, "UTF-8");
                        SelfLog.e("更新请求结果 = " + response);
                        InitResponse.DataBean.UpdateBean update = new InitResponse.DataBean.UpdateBean();
                        update.setH5(null);
                        update.setHot(null);
                        InitResponse.DataBean.UpdateBean.FullBean full = new InitResponse.DataBean.UpdateBean.FullBean();
                        JSONObject jsonObject = new JSONObject(response);
                        // optString returns an empty string for a missing state, which matches
                        // neither branch.
                        String state = jsonObject.optString("state");
                        // State "1" means an update exists: the download URL, MD5, size, versions
                        // and description are copied from data and the type is set to 1. A missing
                        // data object makes data null and the first optString throws, which goes
                        // to the catch below.
                        if (state.equals("1")) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            full.setDownload(data.optString("download"));
                            full.setPackage_md5(data.optString("package_md5"));
                            full.setPackage_size(data.optString("package_size"));
                            full.setPackage_version(data.optString("package_version"));
                            full.setSdk_version(data.optString("sdk_version"));
                            full.setDescription(data.optString("description"));
                            full.setType(1);
                            update.setFull(full);
                            callBack.onSuccess(update);
                        } else if (state.equals("0")) {
                            full.setDescription(jsonObject.optString("msg"));
                            full.setSdk_version(null);
                            update.setFull(full);
                            callBack.onSuccess(update);
                        }
                    } catch (Exception e) {
                        SelfLog.e(JAsyncHttpResponseHandler.class.getSimpleName(), "statusCode=" + statusCode + "---" + e.getLocalizedMessage());
                        // Parse errors are passed to onFailure, which logs them and reports them
                        // to callBack.
                        onFailure(200, headers, bytes, e);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A null body makes the String constructor throw; that is only logged, and
                // onFailed is still called below.
                try {
                    String response = new String(bytes, "UTF-8");
                    SelfLog.e("更新请求结果 = " + response);
                } catch (Exception e) {
                    SelfLog.e(JAsyncHttpResponseHandler.class.getSimpleName(), "statusCode=" + statusCode + "---" + e.getLocalizedMessage());
                }
                // The failure text combines the status code with the throwable's message, or
                // nothing after the dashes when there is no throwable.
                callBack.onFailed("statusCode=" + statusCode + "---" + (throwable == null ? "" : throwable.getLocalizedMessage()));
            }
        });
    }

    /**
     * Shared base for most requests: game identity from GameParams, device identifiers, the
     * emulator flag, IP and a seconds timestamp. It reads GameParams at call time, so requests
     * built before init carry whatever those fields held then.
     */
    private RequestParams createCommonRequest(Context context) {
        RequestParams requestParams = new RequestParams();
        // 秒级时间戳
        String sdkTime = System.currentTimeMillis() + "";
        // Keeps the first ten digits of the millisecond clock, which equals whole seconds while
        // the clock has thirteen digits. Example: "1234567890123" becomes "1234567890".
        sdkTime = sdkTime.substring(0, 10);
        requestParams.put("package_name", GameParams.GAME_PACKAGE_NAME);
        requestParams.put("package_version", GameParams.GAME_PACKAGE_VERSION);
        requestParams.put("channel_id", GameParams.GAME_CHANNEL_ID);
        requestParams.put("sdk_version", GameParams.GAME_SDK_VERSION);
        requestParams.put("game_id", GameParams.GAME_ID);
        // Channel package and version are sent only when SDKParams.JRTT_FLAG is set; otherwise
        // both fields are empty strings.
        requestParams.put("channel_package", SDKParams.JRTT_FLAG ? GameParams.CHANNEL_PACKAGE : "");
        requestParams.put("channel_version", SDKParams.JRTT_FLAG ? GameParams.CHANNEL_VERSION : "");
        requestParams.put("device_type", "2");
        requestParams.put("device_id", DevicesUtil.getIMEI(context));
        requestParams.put("oaid", SDKParams.SDK_OAID);
        requestParams.put("device_name", DevicesUtil.getPhoneModel());
        requestParams.put("device_version", DevicesUtil.getSysVersion());
        requestParams.put("uuid", DevicesUtil.getFinalUUID(context));
        requestParams.put("simulator",
                EasyProtectorLib.checkIsRunningInEmulator(context, null) ? CheckResult.EMULATOR_NAME : "");
        requestParams.put("ip", DevicesUtil.getPhoneIp());
        requestParams.put("time", sdkTime);
        return requestParams;
    }

    /**
     * Common fields plus the session pair; callers add their own fields and the sign afterwards.
     */
    private RequestParams createUIDRequest(Context context, String uid, String token) {
        RequestParams requestParams = createCommonRequest(context);
        requestParams.put("uid", uid);
        requestParams.put("token", token);
        return requestParams;
    }

    /**
     * Signs by SignUtil.getSignFromSplitStr over the parameters present at call time, so callers
     * invoke it after their last put.
     */
    private String getSign(RequestParams params) {
        return SignUtil.getSignFromSplitStr(params);
    }


    /**
     * Sends the activation request unless this device's marker file already records true for the
     * current game id; checkActive is the only gate, since deviceActive itself never checks the
     * file.
     */
    public void checkActive(Context context) {
        // One folder per game id under the SD card path, so each game keeps its own active.json.
        String filePath = DevicesUtil.getSDCardPath() + "/QLGAME/" + GameParams.GAME_ID + "/";
        String activePath = filePath + "active.json";
        File pathFile = new File(filePath);
        File file = new File(activePath);
        try {
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
            // An empty file is created when missing so the read below has something to read;
            // creation errors are only printed and the check continues.
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty or unreadable file is treated as not yet activated.
        String content = FileUtil.readString(activePath, "utf-8");
        if (TextUtils.isEmpty(content)) {
            deviceActive(context);
        } else {
            try {
                JSONObject json = new JSONObject(content);
                // getBoolean throws JSONException when the game id key is missing, and that case
                // is handled the same as false: activation is sent.
                if (!json.getBoolean(GameParams.GAME_ID)) {
                    deviceActive(context);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON in the marker file also triggers activation, so a damaged file
                // leads to reactivation rather than silence.
                deviceActive(context);
            }
        }

    }

    /**
     * Posts device details to the activation endpoint and, on HTTP 200, records the current game
     * id as activated in active.json so later checkActive calls skip the request.
     */
    public void deviceActive(Context context) {
        SelfLog.e("********************发送激活信息********************");
        RequestParams requestParams = createCommonRequest(context);
        requestParams.put("os_flag", ROMUtil.getName() + " " + ROMUtil.getVersion());
        requestParams.put("resolution", DevicesUtil.getDisplay(context));
        requestParams.put("producer", Build.MANUFACTURER);
        requestParams.put("isp", DevicesUtil.phoneCarrierName(context));
        requestParams.put("network_type", DevicesUtil.getNetworkType(context));
        requestParams.put("sign", getSign(requestParams));
        JHttpClient.post(context, GlobalConstance.DATA_ACTIVE,
                requestParams, String.class, new DataCallback<String>() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String s) {
                        if (statusCode == 200) {
                            // Same path checkActive builds, so both read and write one marker file
                            // per game id.
                            String activePath = DevicesUtil.getSDCardPath() + "/QLGAME/" + GameParams.GAME_ID + "/active.json";
                            try {
                                String content = FileUtil.readString(activePath, "utf-8");
                                JSONObject json = new JSONObject();
                                // Existing content is kept and only this game's key is set, so
                                // other keys already in the file survive the rewrite.
                                if (!TextUtils.isEmpty(content)) {
                                    json = new JSONObject(content);
                                }
                                // Writing true here is what checkActive later reads with
                                // getBoolean.
                                json.put(GameParams.GAME_ID, true);
                                FileUtil.writeString(activePath, json.toString(), "utf-8");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Failures are ignored and nothing is written, so the next checkActive call
                    // sends activation again.
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Exception e) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }
                });

    }

}
