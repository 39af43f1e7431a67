/*
 * Drives an SDK's account, payment and reporting features by turning calls from the game or the
 * SDK's own screens into requests on a delegate, then sending the results back as named SDKEvent
 * objects or through caller callbacks. A single lazily created instance holds the view, user-data
 * and cache managers, plus an in-memory login flag that gates the float menu and payment. Most
 * request methods follow one pattern: read uid and token from the current user, send the request,
 * treat state "1" as success, and send everything else to onFailure. Failures usually become an
 * "error event" built by sendErrorData. Every action except init is refused until the delegate
 * reports that initialisation succeeded.
 */
package com.obmemex.sdklibrary.platform;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obmemex.sdklibrary.callback.SDKNormalCallback;
import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.entity.ErrorEntity;
import com.obmemex.sdklibrary.entity.InitInfo;
import com.obmemex.sdklibrary.entity.pay.LocalOrderInfo;
import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.entity.request.SubmitRequest;
import com.obmemex.sdklibrary.entity.role.SubmitRoleData;
import com.obmemex.sdklibrary.entity.userData.SubmitServerData;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.event.SDKEventManager;
import com.obmemex.sdklibrary.http.progress.DefaultHttpProgress;
import com.obmemex.sdklibrary.http.response.AccountGiftListResponse;
import com.obmemex.sdklibrary.http.response.AccountNotifyListResponse;
import com.obmemex.sdklibrary.http.response.AccountReceivedGiftListResponse;
import com.obmemex.sdklibrary.http.response.AccountServiceDataResponse;
import com.obmemex.sdklibrary.http.response.BaseResponse;
import com.obmemex.sdklibrary.http.response.BindPhoneNumberResponse;
import com.obmemex.sdklibrary.http.response.InitResponse;
import com.obmemex.sdklibrary.http.response.LoginResponse;
import com.obmemex.sdklibrary.http.response.RandomAccountResponse;
import com.obmemex.sdklibrary.http.response.RechargeListResponse;
import com.obmemex.sdklibrary.http.response.UserInfoResponse;
import com.obmemex.sdklibrary.http.work.DataCallback;
import com.obmemex.sdklibrary.http.work.ProgressDataCallback;
import com.obmemex.sdklibrary.manager.CacheManager;
import com.obmemex.sdklibrary.manager.OrderDataManager;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.param.SdkOperateParams;
import com.obmemex.sdklibrary.util.BitmapUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.util.SelfLog;
import com.obmemex.sdklibrary.util.SharedPreferenceUtil;
import com.obmemex.sdklibrary.view.SDKViewManager;
import com.obmemex.sdklibrary.view.activity.LoginActivity;
import com.obmemex.sdklibrary.view.floatMenu.FloatView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 平台类，表现为平台对象，真正处理各种逻辑的类，
 * 基本所有的一次性或者可重复执行的功能都从这里开始
 */
public class QLGamePlatform {

    /**
     * The instance is volatile so the double-checked locking in instance() cannot hand another
     * thread a partly built object.
     */
    private static volatile QLGamePlatform mGamePlatform = null;

    /**
     * 实际的逻辑处理类
     */
    IQLGamePlatform mHelper;
    private SDKViewManager mViewManager;//所有view的管理类，提供了显示login、float等界面的方法
    private UserDataManager mUserDataManager;
    private CacheManager mCacheManager;

    /**
     * Taken when the field is initialised, so events can be sent even before any request runs;
     * most results leave this class through its distribute method.
     */
    private SDKEventManager mEventManager = SDKEventManager.instance();
    /**
     * Held only in memory, so each process starts as logged out. Successful login, auto login,
     * register and mobile login set it to true. A successful password reset or logout sets it to
     * false.
     */
    private boolean isLogin;//用户登录状态标志位
    public static LocalOrderInfo mOrderInfo;

    /**
     * Only the Context from the first call is used to build the instance; contexts passed in later
     * calls are ignored.
     */
    public static QLGamePlatform instance(Context context) {
        if (mGamePlatform == null) {
            synchronized (QLGamePlatform.class) {
                if (mGamePlatform == null) {
                    mGamePlatform = new QLGamePlatform(context);
                }
            }
        }
        return mGamePlatform;
    }

    /**
     * The view manager gets the application context cast to Application, so any Context works
     * here, an Activity included. The delegate and the two data managers get the Context exactly
     * as it was passed.
     */
    private QLGamePlatform(Context context) {
        mViewManager = SDKViewManager.instance((Application) context.getApplicationContext());
        mHelper = QLGamePlatformHelper.instance(context);
        mUserDataManager = UserDataManager.instance(context);
        mCacheManager = CacheManager.instance(context);
    }

    /**
     * Single entry point for the game. The action string picks the branch, and params is read with
     * that same string as its key, so each action carries its own typed payload.
     */
    public void execute(Context context, String action, SdkOperateParams params) {
        // The init check is skipped only for "operate_init" itself. Any other action sent before
        // init succeeds is just logged and dropped, with no error event.
        if (!TextUtils.equals(action, "operate_init")) {
            if (!checkInit()) {
                HTLog.d("-------没有初始化或者初始化失败，请先完成初始化---------");
                return;
            }
        }

        switch (action) {
            case "operate_init":
                JSONObject initParams = params.get(action, null);
                init(context, initParams);
                break;
            case "operate_login":
                // A stored token for the last user is enough to try silent login first. Without
                // one, the login screen is opened.
                boolean autoLogin = isNeedAutoLogin();
                if (autoLogin) {
                    sendAutoLoginRequest(context);
                } else {
                    mViewManager.startActivity(LoginActivity.class);
                }
                break;
            case "operate_logout":
                sendLogoutRequest(context);
                break;
            case "operate_float":
                // Showing the float menu depends on the in-memory login flag, not on stored user
                // data. After a restart it stays blocked until a login succeeds again.
                if (checkLogin()) {
                    SDKEvent event = new SDKEvent<>("show float", null);
                    mEventManager.distribute(event);
                } else {
                    HTLog.e("请先登录");
                }
                break;
            case "operate_pay":
                // The payload is read before the login check, but it is only used when the flag is
                // set. Otherwise the user sees a long toast and the call ends.
                PayInfo payInfo = params.get(action, null);
                if (checkLogin()) {
                    pay(context, payInfo);
                } else {
                    Toast.makeText(context, "请先登录", Toast.LENGTH_LONG).show();
                    HTLog.d("请先登录");
                }
                break;
            case "operate_select_server":
                // Server selection and role submission are not gated on the login flag, only on
                // init.
                SubmitServerData serverData = params.get(action, null);
                mHelper.submitServerData(context, serverData);
                break;
            case "operate_submit":
                SubmitRoleData submitRequest = params.get(action, null);
                submitData(context, submitRequest);
                break;
            default:
                break;
        }
    }

    /**
     * Init state lives in the delegate, so this class keeps no copy of it.
     */
    private boolean checkInit() {
        return mHelper.isInit();
    }

    private boolean checkLogin() {
        return isLogin;
    }

    /**
     * The delegate performs the init. On success this class marks the result and sends "init
     * finish"; on failure it sends an error event typed as an init error.
     */
    public void init(Context context, JSONObject initParams) {
        mHelper.init(context, initParams, new SDKSimpleCallBack<InitInfo>() {
            @Override
            public void onSuccess(InitInfo data) {
                // The state is forced to "1" before sending, so listeners see the same success
                // marker used by the server responses elsewhere in this class.
                data.setState("1");
                SDKEvent event = new SDKEvent<>("init finish", data);
                mEventManager.distribute(event);
            }

            @Override
            public void onFailed(String msg) {
                sendErrorData(ErrorEntity.ERROR_TYPE.ERROR_INIT, msg);
            }
        });
    }

    /**
     * Returns true only when the manager exists, it has a last user, and that user's token is
     * non-empty. A null or "" token means a normal login is needed.
     */
    public boolean isNeedAutoLogin() {
        if (mUserDataManager != null && mUserDataManager.getLastUserData() != null
                && !TextUtils.isEmpty(mUserDataManager.getLastUserData().getToken())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 发送登陆请求
     *
     * @param context
     * @param userName
     * @param password
     */
    public void sendLoginRequest(Context context, String userName, String password) {
        // Password login. On success it records the login, saves the user with name and password,
        // updates the float and auth settings, and sends "login event". Each non-success path ends
        // in onFailure, which sends a login error event.
        mHelper.login(context, userName, password
                , new ProgressDataCallback<LoginResponse>(
                        new DefaultHttpProgress(context, "正在登录...")) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, LoginResponse response) {
                        try {
                            // Only state "1" counts as success. Any other state, a null response,
                            // or an exception thrown while reading the data is sent to onFailure.
                            if (response != null && response.getState().equals("1")) {
                                LoginResponse.DataBean data = response.getData();
                                //登录完成事件
                                ADHelper.instance().login("login", data.getUid());
                                //保存用户
                                saveUser(userName, password, response);
                                isLogin = true;
                                // Here the phone hint flag is true only for the exact string
                                // "true"; any other value clears it.
                                FloatView.user_phone_hint = data.getPhone_hint().equals("true");
                                // AUTH_CLOSE changes only when the server sends the field. "1"
                                // gives 1, any other value gives 0, and a missing field leaves the
                                // previous value in place.
                                if (data.getAuth_close() != null) {
                                    if (data.getAuth_close().equals("1")) {
                                        SDKParams.AUTH_CLOSE = 1;
                                    } else {
                                        SDKParams.AUTH_CLOSE = 0;
                                    }
                                }
                                //登录事件
                                SDKEvent event = new SDKEvent<>("login event", response);
                                // Guards against a null manager before sending, since this runs
                                // later inside an asynchronous callback.
                                if (mEventManager == null) {
                                    mEventManager = SDKEventManager.instance();
                                }
                                mEventManager.distribute(event);
                            } else {
                                // Server errors are turned into an onFailure call with the state
                                // as the status code. Example: state "3" with msg "bad" gives
                                // onFailure(3, null, "bad", null), and then a login error event
                                // with message "bad" because error is null. A non-numeric state
                                // throws here and is handled by the catch below.
                                onFailure(response == null ? 1 : Integer.valueOf(response.getState())
                                        , null, response == null ? "无返回数据" : response.getMsg(), null);
                            }
                        } catch (Exception e) {
                            // Any exception in the success path, including a failed state parse or
                            // a missing field, becomes status 1 with the exception text as the
                            // message.
                            onFailure(1, null, e.toString(), null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
                        // The base class handles the failure first, then the error event follows.
                        // A non-null error adds its text to the response string.
                        super.onFailure(statusCode, headers, responseString, error);
                        //登录发生错误事件
                        sendErrorData(ErrorEntity.ERROR_TYPE.ERROR_LOGIN, error != null ? responseString + error.toString() : responseString);
                    }
                });
    }

    /**
     * 自动登录
     *
     * @param context
     */
    public void sendAutoLoginRequest(final Context context) {
        // Expects a last user to exist. execute only calls this after isNeedAutoLogin returned
        // true, which also means a token was present.
        UserData lastUserData = mUserDataManager.getLastUserData();
        final String uid = lastUserData.getUid();
        final String token = lastUserData.getToken();
        lastUserData.getUserName();

        mHelper.autoLogin(context, uid, token
                , new ProgressDataCallback<LoginResponse>(
                        new DefaultHttpProgress(context, "正在登录...")) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, LoginResponse response) {
                        try {
                            if (response != null && response.getState().equals("1")) {
                                //登录事件
                                ADHelper.instance().login("login", response.getData().getUid());
                                //保存用户
                                saveUser(null, null, response);
                                isLogin = true;
                                FloatView.user_phone_hint = response.getData().getPhone_hint().equals("true");
                                SDKEvent event = new SDKEvent<>("login event", response);
                                mEventManager.distribute(event);
                            } else {
                                onFailure(response == null ? 1 : Integer.valueOf(response.getState())
                                        , null, response == null ? "无返回数据" : response.getMsg(), null);
                            }
                        } catch (Exception e) {
                            onFailure(1, null, e.toString(), null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
                        super.onFailure(statusCode, headers, responseString, error);
                        //登录发生错误事件
                        sendErrorData(ErrorEntity.ERROR_TYPE.ERROR_LOGIN, error != null ? responseString + error.toString() : responseString);
                        //如果自动登录失败需要出现登陆界面
                        mViewManager.startActivity(LoginActivity.class);
                    }
                });
    }

    /**
     * 获取随机用户名请求处理
     *
     * @param context
     */
    public void sendRandomAccountRequest(Context context) {
        // The delegate returns this response as a raw string, so the parsing happens here instead
        // of in a typed callback.
        mHelper.getRandomAccount(context, new ProgressDataCallback<String>(
                new DefaultHttpProgress(context, "正在申请账户")) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                if (TextUtils.isEmpty(response)) {
                    onFailure(1, null, "无返回数据", null);
                } else {
                    // The string is parsed by fastjson into a RandomAccountResponse. State "1"
                    // sends "register account event" with the parsed object; any other state goes
                    // to onFailure with the state as the code.
                    RandomAccountResponse res =
                            JSON.toJavaObject(JSON.parseObject(response), RandomAccountResponse.class);
                    if (res.getState().equals("1")) {
                        SDKEvent event = new SDKEvent<>("register account event", res);
                        mEventManager.distribute(event);
                    } else {
                        onFailure(Integer.valueOf(res.getState()), null, res.getMsg(), null);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
                super.onFailure(statusCode, headers, responseString, error);
                sendErrorData(null, error != null ? responseString + error.toString() : responseString);
            }
        });
    }

    /**
     * 发送验证码请求
     *
     * @param context
     * @param type
     * @param userPhone
     */
    public void sendVerifyCodeRequest(Context context, final int type, String userPhone) {
        // The type value is passed straight through to the delegate and written to the log; this
        // method does not check it.
        HTLog.e("验证码发送请求,type = " + type + ";userPhone = " + userPhone);
        mHelper.getVerifyCode(context, type, userPhone
                , new ProgressDataCallback<BindPhoneNumberResponse>(
                        new DefaultHttpProgress(context, "正在发送验证码")) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, BindPhoneNumberResponse response) {
                        HTLog.i("sendVerifyCode", response == null ? "无返回数据" : response.getState() + " = " + response.getPhone());
                        try {
                            if (response != null && response.getState().equals("1")) {
                                SDKEvent event = new SDKEvent<>("verify code event", response);
                                mEventManager.distribute(event);
                            } else {
                                onFailure(response == null ? 1 : Integer.valueOf(response.getState())
                                        , null, response == null ? "无返回数据" : response.getMsg(), null);
                            }
                        } catch (Exception e) {
                            onFailure(1, null, e.toString(), null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
                        super.onFailure(statusCode, headers, responseString, error);
                        HTLog.e("sendVerifyCode", "statusCode is:" + statusCode + " ,responseString is:" + responseString);
                        sendErrorData(null, error != null ? responseString + error.toString() : responseString);
                    }
                });
    }

    /**
     * 注册请求处理
     *
     * @param context
     * @param userName
     * @param password
     * @param bg
     */
    public void sendRegisterRequest(final Context context, final String userName, final String password, final View bg) {
        // Registration follows the login flow: the user is saved with the given name and password
        // and the login flag is set. It also saves the background view as a photo when one is
        // given, and then sends "register event".
        mHelper.register(context, userName, password
                , new ProgressDataCallback<LoginResponse>(
                        new DefaultHttpProgress(context, "正在注册...")) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, LoginResponse response) {
                        try {
                            if (response != null && response.getState().equals("1")) {
                                //注册完成事件
                                ADHelper.instance().register("register", response.getData().getUid());
                                //保存用户
                                saveUser(userName, password, response);

                                isLogin = true;
                                //注册时的背景
                                if (bg != null) {
                                    BitmapUtil.savePhoto(context, bg);
                                }
                                //注册成功事件
                                SDKEvent event = new SDKEvent<>("register event", response);
                                mEventManager.distribute(event);
                            } else {
                                onFailure(response == null ? 1 : Integer.valueOf(response.getState())
                                        , null, response == null ? "无返回数据" : response.getMsg(), null);
                            }
                        } catch (Exception e) {
                            // Unlike the other handlers, a null response gives the "no data" text
                            // instead of the exception text.
                            onFailure(1, null, response == null ? "无返回数据" : e.toString(), null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
                        super.onFailure(statusCode, headers, responseString, error);
                        HTLog.e(responseString);
                        //注册发生错误事件

                        sendErrorData(ErrorEntity.ERROR_TYPE.ERROR_REGISTER, error != null ? responseString + error.toString() : responseString);
                    }
                });
    }

    /**
     * 手机快速登录
     *
     * @param context
     * @param userPhone
     * @param password
     * @param verifyCode
     */
    public void sendMobileLoginRequest(Context context, final String userPhone, final String password, String verifyCode) {
        // Phone login with a verify code. The phone number is saved as the user name with the
        // given password. On success it sends "mobile login event", and on failure a login error
        // event.
        mHelper.mobileLogin(context, userPhone, password, verifyCode
                , new ProgressDataCallback<LoginResponse>(
                        new DefaultHttpProgress(context, "正在登录...")) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, LoginResponse response) {
                        try {
                            if (response != null && response.getState().equals("1")) {
                                // The post-login report here goes through the register call with
                                // "mobile" as its type, not through the login call used by
                                // password login.
                                ADHelper.instance().register("mobile", response.getData().getUid());
                                //保存用户
                                saveUser(userPhone, password, response);
                                isLogin = true;
                                //手机登录成功事件
                                SDKEvent event = new SDKEvent<>("mobile login event", response);
                                mEventManager.distribute(event);
                            } else {
                                onFailure(response == null ? 1 : Integer.valueOf(response.getState())
                                        , null, response == null ? "无返回数据" : response.getMsg(), null);
                            }
                        } catch (Exception e) {
                            onFailure(1, null, e.toString(), null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
                        super.onFailure(statusCode, headers, responseString, error);
                        //登录发生错误事件
                        sendErrorData(ErrorEntity.ERROR_TYPE.ERROR_LOGIN, error != null ? responseString + error.toString() : responseString);
                    }
                });
    }

    /**
     * 发起支付
     *
     * @param payInfo
     */
    public void pay(Context context, PayInfo payInfo) {
        // Every payment field is logged before the hand-off, so payInfo must be non-null when this
        // is called.
        SelfLog.e("云帆支付，客户端传入的参数： ");
        SelfLog.e(" ;uid = " + payInfo.getUid());
        SelfLog.e(" ;serverId = " + payInfo.getServer_id());
        SelfLog.e(" ;roleId = " + payInfo.getRole_id());
        SelfLog.e(" ;roleName = " + payInfo.getRole_name());
        SelfLog.e(" ;roleLevel = " + payInfo.getRole_level());
        SelfLog.e(" ;money = " + payInfo.getTotal_fee());
        SelfLog.e(" ;cpOrderId = " + payInfo.getCp_order_num());
        SelfLog.e(" ;ext = " + payInfo.getExt());
        SelfLog.e(" ;appstoreId = " + payInfo.getAppstore_id());
        // The payment itself runs entirely in the delegate; no result or callback comes back to
        // this method.
        mHelper.pay(context, payInfo);
    }

    /**
     * 获取用户信息，这里的处理是，拿到了用户的数据以后，检查数据，
     * 有些东西需要sdk自己处理
     *
     * @param context
     */
    public void sendUserInfoRequest(final Context context) {
        // The user manager is fetched again if missing, so this can run even when the field is
        // null.
        if (mUserDataManager == null) {
            mUserDataManager = UserDataManager.instance(context);
        }
        // Without a current user no request is sent and nothing is reported.
        UserData currentUser = mUserDataManager.getCurrentUser();
        if (currentUser != null) {
            String uid = currentUser.getUid();
            String token = currentUser.getToken();
            mHelper.getUserInfo(context, uid, token
                    , new ProgressDataCallback<UserInfoResponse>(
                            new DefaultHttpProgress(context, "正在请求用户信息...")) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, UserInfoResponse response) {
                            // The base class success handler runs before the checks, and a null
                            // response is then treated as a failure with a fixed message.
                            super.onSuccess(statusCode, headers, response);
                            if (response == null) {
                                onFailure(statusCode, headers, "返回的用户信息为空！", null);
                            } else {
                                UserInfoResponse.DataBean data = response.getData();
                                if (data != null) {
                                    //手机验证提示
                                    FloatView.user_phone_hint = data.getPhone_hint().equals("1");
                                    if (FloatView.user_phone_hint) {
                                        mViewManager.showPhoneHint();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
                            super.onFailure(statusCode, headers, responseString, error);
                            HTLog.e("获取用户信息接口请求失败 == " + responseString);
                        }
                    });
        }
    }

    /**
     * @param roleData 角色信息
     */
    private void submitData(Context context, @NonNull final SubmitRoleData roleData) {
        // A role payload without uid is refused with a toast and never sent. Other fields are not
        // checked here.
        if (roleData.getUid() == null) {
            Toast.makeText(context, "传入的角色信息中uid为空，请检查！", Toast.LENGTH_SHORT).show();
            return;
        }
        mHelper.submitRoleData(context, roleData
                , new DataCallback<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        SelfLog.e("enterdata:" + response);
                        // The report is made only after the server accepts the data. createRole
                        // and levelUp are passed on with the role data; logout and any other type
                        // are only logged above.
                        switch (roleData.getDataType()) {
                            // 角色创建上报
                            case "createRole":
                                ADHelper.instance().onCreateRole(roleData);
                                break;
                            // 等级提升
                            case "levelUp":
                                ADHelper.instance().onUpdateLevel(roleData);
                                break;
                            // 登出上报
                            case "logout":
                                break;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
                    }
                }
        );
    }

    /**
     * 重置密码方法
     *
     * @param context
     * @param userPhone
     * @param password
     * @param verifyCode
     */
    public void sendResetPwdRequest(final Context context, final String userPhone, final String password, final String verifyCode) {
        // On success the user is logged in again with the phone number and new password, so the
        // stored password is updated through saveUser.
        mHelper.resetPwd(context, userPhone, password, verifyCode
                , new ProgressDataCallback<BindPhoneNumberResponse>(
                        new DefaultHttpProgress(context, "正在重置密码")) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, BindPhoneNumberResponse response) {
                        try {
                            if (response != null && response.getState().equals("1")) {
                                // The flag is cleared first, so the user counts as logged out
                                // until the new login succeeds; if that login fails, the flag
                                // stays false.
                                isLogin = false;
                                sendLoginRequest(context, userPhone, password);
                            } else {
                                onFailure(response == null ? 1 : Integer.valueOf(response.getState())
                                        , null, response == null ? "无返回数据" : response.getMsg(), null);
                            }
                        } catch (Exception e) {
                            onFailure(1, null, e.toString(), null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
                        super.onFailure(statusCode, headers, responseString, error);
                        sendErrorData(null, error != null ? responseString + error.toString() : responseString);
                    }
                });
    }

    /**
     * 绑定手机的方法
     *
     * @param context
     * @param phone
     * @param verifyCode
     * @param bindCallback
     */
    public void sendBindPhoneRequest(final Context context, final String phone, final String verifyCode, final SDKSimpleCallBack bindCallback) {
        // The current user is checked before the request, and a missing user gives an untyped
        // error event instead of a request.
        UserData currentUser = mUserDataManager.getCurrentUser();
        if (currentUser == null) {
            sendErrorData(null, "当前用户未登录或登录已失效，请重新登录");
            return;
        }
        final String uid = currentUser.getUid();
        String token = currentUser.getToken();
        mHelper.bindPhone(context, uid, token, phone, verifyCode
                , new ProgressDataCallback<BindPhoneNumberResponse>(
                        new DefaultHttpProgress(context, "正在绑定手机")) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, BindPhoneNumberResponse response) {
                        HTLog.e(response == null ? "无返回数据" : "绑定成功 = " + response.getState() + ";msg = " + response.getMsg());

                        try {
                            // The current user is read again inside the callback because it may
                            // have changed while the request was running. The stored phone flag is
                            // updated only for whoever is current now.
                            UserData currentUser = mUserDataManager.getCurrentUser();
                            // If the server returns state "1" but nobody is logged in any more,
                            // the else branch runs. Example: onFailure(1, null, msg, null), so an
                            // error event is sent and bindCallback is not called.
                            if (response != null && response.getState().equals("1") && currentUser != null) {
                                currentUser.setPhone(true);
                                mUserDataManager.updateUserData(currentUser);
                                SDKEvent event = new SDKEvent<>("bind mobile event", response);
                                mEventManager.distribute(event);
                                bindCallback.onSuccess(response);
                            } else {
                                onFailure(response == null ? 1 : Integer.valueOf(response.getState())
                                        , null, response == null ? "无返回数据" : response.getMsg(), null);
                            }
                        } catch (Exception e) {
                            onFailure(1, null, e.toString(), null);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
                        super.onFailure(statusCode, headers, responseString, error);
                        sendErrorData(null, error != null ? responseString + error.toString() : responseString);
                    }
                });
    }

    /**
     * 解绑电话方法
     *
     * @param context
     * @param phone
     * @param verifyCode
     * @param pwd
     * @param bindCallback
     */
    public void sendUnBindPhoneRequest(final Context context, final String phone, final String verifyCode, final String pwd, final SDKSimpleCallBack bindCallback) {
        // Same checks as binding. On success the stored phone flag is cleared and "unbind mobile
        // event" is sent before the caller's callback.
        UserData currentUser = mUserDataManager.getCurrentUser();
        if (currentUser == null) {
            sendErrorData(null, "当前用户未登录或登录已失效，请重新登录");
            return;
        }
        String uid = currentUser.getUid();
        String token = currentUser.getToken();
        mHelper.unBindPhone(context, uid, token, phone, verifyCode, pwd
                , new ProgressDataCallback<BindPhoneNumberResponse>(
                        new DefaultHttpProgress(context, "正在解绑手机")) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, BindPhoneNumberResponse response) {
                        HTLog.e(response == null ? "无返回数据" : "解绑成功 = " + response.getState() + ";msg = " + response.getMsg());
                        try {
                            UserData currentUser = mUserDataManager.getCurrentUser();
                            if (response != null && response.getState().equals("1") && currentUser != null) {
                                currentUser.setPhone(false);
                                mUserDataManager.updateUserData(currentUser);
                                SDKEvent event = new SDKEvent<>("unbind mobile event", response);
                                mEventManager.distribute(event);
                                bindCallback.onSuccess(response);
                            } else {
                                onFailure(response == null ? 1 : Integer.valueOf(response.getState())
                                        , null, response == null ? "无返回数据" : response.getMsg(), null);
                            }
                        } catch (Exception e) {
                            onFailure(1, null, e.toString(), null);
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
                        super.onFailure(statusCode, headers, responseString, error);
                        sendErrorData(null, error != null ? responseString + error.toString() : responseString);
                    }
                });
    }

    /**
     * 修改密码请求
     *
     * @param context
     * @param oldPwd
     * @param newPwd
     * @param refreshCallback
     */
    public void sendChangePwdRequest(final Context context, final String oldPwd, final String newPwd, final SDKSimpleCallBack refreshCallback) {
        // The user captured before the request is updated in the callback, not the current user at
        // the time of the reply.
        final UserData currentUser = mUserDataManager.getCurrentUser();
        if (currentUser == null) {
            sendErrorData(null, "当前用户未登录或登录已失效，请重新登录");
            return;
        }
        String uid = currentUser.getUid();
        String token = currentUser.getToken();
        mHelper.changePwd(context, uid, token, oldPwd, newPwd
                , new ProgressDataCallback<BindPhoneNumberResponse>(
                        new DefaultHttpProgress(context, "正在修改密码")) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, BindPhoneNumberResponse response) {
                        try {
                            if (response != null && response.getState().equals("1")) {
                                if (currentUser != null) {
                                    // The new password is stored locally only after the server
                                    // accepts the change. The event is then sent and the caller's
                                    // callback runs.
                                    currentUser.setPwd(newPwd);
                                    mUserDataManager.updateUserData(currentUser);
                                }
                                SDKEvent event = new SDKEvent<>("change pwd event", response);
                                mEventManager.distribute(event);
                                refreshCallback.onSuccess(response);
                            } else {
                                onFailure(response == null ? 1 : Integer.valueOf(response.getState())
                                        , null, response == null ? "无返回数据" : response.getMsg(), null);
                            }
                        } catch (Exception e) {
                            onFailure(1, null, e.toString(), null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
                        super.onFailure(statusCode, headers, responseString, error);
                        sendErrorData(null, error != null ? responseString + error.toString() : responseString);
                    }
                });
    }

    /**
     * 发送实名认证请求
     *
     * @param context
     * @param name
     * @param id
     * @param bindCallback
     */
    public void sendBindIDCardRequest(final Context context, String name, String id, final SDKSimpleCallBack bindCallback) {
        final UserData currentUser = mUserDataManager.getCurrentUser();
        if (currentUser == null) {
            sendErrorData(null, "当前用户未登录或登录已失效，请重新登录");
            return;
        }
        String uid = currentUser.getUid();
        String token = currentUser.getToken();
        // The name and id are sent together with the current user's uid and token; this method
        // does not check them.
        mHelper.bindIDCard(context, uid, token, name, id
                , new ProgressDataCallback<BindPhoneNumberResponse>(
                        new DefaultHttpProgress(context, "正在绑定身份证")) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, BindPhoneNumberResponse response) {
                        try {
                            if (response != null && response.getState().equals("1")) {
                                if (currentUser != null) {
                                    // A successful identity check marks the captured user as
                                    // authenticated and saves it, before "bind id event" and the
                                    // caller's callback.
                                    currentUser.setAuth(true);
                                    mUserDataManager.updateUserData(currentUser);
                                }
                                SDKEvent event = new SDKEvent<>("bind id event", response);
                                mEventManager.distribute(event);
                                bindCallback.onSuccess(response);
                            } else {
                                onFailure(response == null ? 1 : Integer.valueOf(response.getState())
                                        , null, response == null ? "无返回数据" : response.getMsg(), null);
                            }
                        } catch (Exception e) {
                            onFailure(1, null, e.toString(), null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
                        super.onFailure(statusCode, headers, responseString, error);
                        sendErrorData(null, error != null ? responseString + error.toString() : responseString);
                    }
                });
    }

    /**
     * 发送日志到http服务器
     * @param context
     * @param request
     */
    private void sendLog(Context context, SubmitRequest request) {
        // The result is ignored: every callback method here is empty, so neither the caller nor
        // the listeners hear about success or failure.
        mHelper.sendLog(context, request, new DataCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, Object response) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
            }
        });

    }

    /**
     * Logout for callers that want a direct result. On success it clears the local session and
     * calls callback.onSuccess(null) without sending "logout event"; on failure it sends an error
     * event and then callback.onFailed.
     */
    public void sendLogoutRequest(Context context, final SDKNormalCallback callback) {
        if (mUserDataManager == null) {
            mUserDataManager = UserDataManager.instance(context);
        }
        UserData currentUser = mUserDataManager.getCurrentUser();
        if (currentUser == null) {
            sendErrorData(ErrorEntity.ERROR_TYPE.ERROR_LOGOUT, "当前用户未登录或登录已失效，请重新登录");
            return;
        }
        String uid = currentUser.getUid();
        String token = currentUser.getToken();
        HTLog.e("uid = " + uid);
        // An empty uid or token stops the logout before any request is made, and both values are
        // put into the error message.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            sendErrorData(ErrorEntity.ERROR_TYPE.ERROR_LOGOUT, "uid或者token为空，uid是：" + uid + ",token是：" + token + "。");
            return;
        }
        mHelper.logout(context, uid, token, new DataCallback<BaseResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseResponse response) {
                // Only state "1" goes on; null or any other state is handed to onFailure with the
                // response message, or the "no data" text when the response is null.
                if (response == null || !"1".equals(response.getState())) {
                    onFailure(statusCode, headers, response == null ? "无返回数据" : response.getMsg(), null);
                    return;
                }
                // The login flag is cleared and the logout report made before the stored token is
                // removed by logoutUser.
                isLogin = false;
                //登出事件
                ADHelper.instance().logout();
                HTLog.e("注销成功 = " + response);
                if (response != null) {
                    HTLog.e("注销 state = " + response.getState());
                    HTLog.e("注销 msg = " + response.getMsg());
                    logoutUser();
                }
                callback.onSuccess(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
                //发送登出失败事件
                sendErrorData(ErrorEntity.ERROR_TYPE.ERROR_LOGOUT, error != null ? responseString + error.toString() : responseString);
                callback.onFailed("注销失败");
            }
        });

    }
    /**
     * Overload used by execute for "operate_logout". It performs the same checks and request as
     * the version above, but reports success as "logout event" and failure only as an error event.
     */
    private void sendLogoutRequest(Context context){
        if (mUserDataManager == null) {
            mUserDataManager = UserDataManager.instance(context);
        }
        UserData currentUser = mUserDataManager.getCurrentUser();
        if (currentUser == null) {
            sendErrorData(ErrorEntity.ERROR_TYPE.ERROR_LOGOUT, "当前用户未登录或登录已失效，请重新登录");
            return;
        }
        String uid = currentUser.getUid();
        String token = currentUser.getToken();
        HTLog.e("uid = " + uid);
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            sendErrorData(ErrorEntity.ERROR_TYPE.ERROR_LOGOUT, "uid或者token为空，uid是：" + uid + ",token是：" + token + "。");
            return;
        }
        mHelper.logout(context, uid, token, new DataCallback<BaseResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, BaseResponse response) {
                if (response == null || !"1".equals(response.getState())) {
                    onFailure(statusCode, headers, response == null ? "无返回数据" : response.getMsg(), null);
                    return;
                }
                isLogin = false;
                //登出事件
                ADHelper.instance().logout();
                HTLog.e("注销成功 = " + response);
                if (response != null) {
                    HTLog.e("注销 state = " + response.getState());
                    HTLog.e("注销 msg = " + response.getMsg());
                    logoutUser();
                    //登出事件
                    SDKEvent event = new SDKEvent<>("logout event", response);
                    mEventManager.distribute(event);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
                //发送登出失败事件
                sendErrorData(ErrorEntity.ERROR_TYPE.ERROR_LOGOUT, error != null ? responseString + error.toString() : responseString);
            }
        });
    }

    /**
     * 获取礼包列表
     *
     * @param context
     * @param callBack
     */
    public void sendGetGiftListRequest(final Context context, final SDKSimpleCallBack<List<AccountGiftListResponse.GiftData>> callBack) {
        // Gift list for the current user. A missing user gives an error event and the callback is
        // never called, so callers get no onFailed in that case.
        UserData currentUser = mUserDataManager.getCurrentUser();
        if (currentUser == null) {
            sendErrorData(null, "当前用户未登录或登录已失效，请重新登录");
            return;
        }
        String uid = currentUser.getUid();
        String token = currentUser.getToken();
        mHelper.getGiftList(context, uid, token
                , new DataCallback<AccountGiftListResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, AccountGiftListResponse response) {
                        try {
                            if (response != null && response.getState().equals("1")) {
                                // The whole response is cached before the callback gets its data
                                // list, so cache readers see the data by the time the caller does.
                                mCacheManager.setGiftCache(response);
                                callBack.onSuccess(response.getData());
                            } else {
                                onFailure(response == null ? 1 : Integer.valueOf(response.getState())
                                        , null, response == null ? "无返回数据" : response.getMsg(), null);
                            }
                        } catch (Exception e) {
                            onFailure(1, null, e.toString(), null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
                        // Failures from this request go only to the caller's callback, with no
                        // error event. The same holds for the list, recharge, article and service
                        // requests below.
                        callBack.onFailed(responseString);
                    }
                });
    }

    /**
     * 获取已经领取的礼包列表
     *
     * @param context
     * @param callBack
     */
    public void sendGetReceivedGiftListRequest(Context context, final SDKSimpleCallBack<List<AccountReceivedGiftListResponse.GiftData>> callBack) {
        UserData currentUser = mUserDataManager.getCurrentUser();
        if (currentUser == null) {
            sendErrorData(null, "当前用户未登录或登录已失效，请重新登录");
            return;
        }
        String uid = currentUser.getUid();
        String token = currentUser.getToken();
        mHelper.getReceivedGiftList(context, uid, token
                , new DataCallback<AccountReceivedGiftListResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, AccountReceivedGiftListResponse response) {
                        try {
                            // Success also requires a non-null list here. State "1" with a null
                            // list goes to onFailure with code 1 and the server message.
                            if (response != null && response.getState().equals("1") && response.getData() != null) {
                                callBack.onSuccess(response.getData());
                            } else {
                                onFailure(response == null ? 1 : Integer.valueOf(response.getState())
                                        , null, response == null ? "无返回数据" : response.getMsg(), null);
                            }
                        } catch (Exception e) {
                            // Any exception in the success path is logged with an empty-list
                            // message and then passed on as code 1 with the exception text.
                            HTLog.e("礼包列表请求成功，但GiftList为空");
                            onFailure(1, null, e.toString(), null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
                        callBack.onFailed(responseString);
                    }
                });
    }

    /**
     * 领取礼包
     *
     * @param context
     * @param giftId
     * @param callBack
     */
    public void receiveGift(final Context context, final int giftId, final SDKSimpleCallBack<BaseResponse> callBack) {
        UserData currentUser = mUserDataManager.getCurrentUser();
        if (currentUser == null) {
            sendErrorData(null, "当前用户未登录或登录已失效，请重新登录");
            return;
        }
        String uid = currentUser.getUid();
        String token = currentUser.getToken();

        // The numeric gift id is sent as its decimal string, e.g. 42 becomes "42".
        mHelper.receiveGift(context, uid, token, String.valueOf(giftId)
                , new ProgressDataCallback<BaseResponse>(
                        new DefaultHttpProgress(context, "正在获取礼包列表")) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, BaseResponse response) {
                        try {
                            if (response != null && response.getState().equals("1")) {
                                // Success carries no data; the caller only learns that the claim
                                // was accepted.
                                callBack.onSuccess(null);
                            } else {
                                onFailure(response == null ? 1 : Integer.valueOf(response.getState())
                                        , null, response == null ? "无返回数据" : response.getMsg(), null);
                            }
                        } catch (Exception e) {
                            onFailure(1, null, e.toString(), null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
                        super.onFailure(statusCode, headers, responseString, error);
                        callBack.onFailed(responseString);
                    }
                });
    }

    /**
     * 获取充值列表
     *
     * @param context
     * @param page
     * @param callBack
     */
    public void getRechargeList(Context context, int page, final SDKSimpleCallBack<RechargeListResponse.DataBeanX> callBack) {
        UserData currentUser = mUserDataManager.getCurrentUser();
        if (currentUser == null) {
            sendErrorData(null, "当前用户未登录或登录已失效，请重新登录");
            return;
        }
        String uid = currentUser.getUid();
        String token = currentUser.getToken();
        // The page number is passed straight through; this method does not check its range.
        mHelper.getRechargeList(context, uid, token, page
                , new DataCallback<RechargeListResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, RechargeListResponse response) {
                        try {
                            if (response != null && response.getState().equals("1")) {
                                callBack.onSuccess(response.getData());
                            } else {
                                onFailure(response == null ? 1 : Integer.valueOf(response.getState())
                                        , null, response == null ? "无返回数据" : response.getMsg(), null);
                            }
                        } catch (Exception e) {
                            onFailure(1, null, e.toString(), null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
                        callBack.onFailed(responseString);
                    }
                });
    }

    /**
     * 获取公告列表
     *
     * @param context
     * @param type
     * @param page
     * @param callBack
     */
    public void getArticleList(Context context, int type, int page, final SDKSimpleCallBack<AccountNotifyListResponse.DataBeanX> callBack) {
        UserData currentUser = mUserDataManager.getCurrentUser();
        if (currentUser == null) {
            sendErrorData(null, "当前用户未登录或登录已失效，请重新登录");
            return;
        }
        String uid = currentUser.getUid();
        String token = currentUser.getToken();
        // Both type and page are passed through unchecked, along with the current user's uid and
        // token.
        mHelper.getArticleList(context, uid, token, type, page
                , new DataCallback<AccountNotifyListResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, AccountNotifyListResponse response) {
                        try {
                            if (response != null && response.getState().equals("1")) {
                                callBack.onSuccess(response.getData());
                            } else {
                                onFailure(response == null ? 1 : Integer.valueOf(response.getState())
                                        , null, response == null ? "无返回数据" : response.getMsg(), null);
                            }
                        } catch (Exception e) {
                            onFailure(1, null, e.toString(), null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
                        callBack.onFailed(responseString);
                    }
                });
    }

    /**
     * 获取VIP服务页面数据
     *
     * @param context
     * @param callBack
     */
    public void getVipServiceData(Context context, final SDKSimpleCallBack<AccountServiceDataResponse.DataBean> callBack) {
        UserData currentUser = mUserDataManager.getCurrentUser();
        if (currentUser == null) {
            sendErrorData(null, "当前用户未登录或登录已失效，请重新登录");
            return;
        }
        String uid = currentUser.getUid();
        String token = currentUser.getToken();
        mHelper.getVipServiceData(context, uid, token
                , new DataCallback<AccountServiceDataResponse>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, AccountServiceDataResponse response) {
                        try {
                            if (response != null && response.getState().equals("1")) {
                                // The service data is cached before the callback, as with the gift
                                // list.
                                mCacheManager.setVipServiceCache(response.getData());
                                callBack.onSuccess(response.getData());
                            } else {
                                onFailure(response == null ? 1 : Integer.valueOf(response.getState())
                                        , null, response == null ? "无返回数据" : response.getMsg(), null);
                            }
                        } catch (Exception e) {
                            // A NullPointerException, such as data missing from the reply, is
                            // reported with the "no data" text; other exceptions keep their own
                            // text.
                            onFailure(1, null, e instanceof NullPointerException ? "无返回数据" : e.toString(), null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
                        callBack.onFailed(responseString);
                    }
                });
    }

    /**
     * 获取客服页面数据
     *
     * @param context
     * @param callBack
     */
    public void getServiceData(Context context, final SDKSimpleCallBack<AccountServiceDataResponse.DataBean> callBack) {
        // This request needs no logged-in user, so it sends no uid or token and has no user check.
        mHelper.getServiceData(context, new DataCallback<AccountServiceDataResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, AccountServiceDataResponse response) {
                try {
                    if (response != null && response.getState().equals("1")) {
                        mCacheManager.setServiceCache(response.getData());
                        callBack.onSuccess(response.getData());
                    } else {
                        onFailure(response == null ? 1 : Integer.valueOf(response.getState())
                                , null, response == null ? "无返回数据" : response.getMsg(), null);
                    }
                } catch (Exception e) {
                    onFailure(1, null, e.toString(), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception error) {
                callBack.onFailed(responseString);
            }
        });
    }

    /**
     * 检测更新
     *
     * @param context
     * @param callBack
     */
    public void getUpdateData(Context context, SDKSimpleCallBack<InitResponse.DataBean.UpdateBean> callBack) {
        // The update check is passed to the delegate with the caller's callback, unchanged.
        mHelper.getUpdateData(context, callBack);
    }

    /**
     * 用户注销
     */
    private void logoutUser() {
        // Expects a current user; both logout flows call this only after checking that one exists.
        UserData currentUser = mUserDataManager.getCurrentUser();
        HTLog.e("注销前用户 = " + currentUser.getUid() + ";username = " + currentUser.getUserName());
        // The token is cleared on the stored record and saved, so the other saved fields stay.
        // This removes the non-empty token that isNeedAutoLogin looks for in the last user's data.
        currentUser.setToken(null);
        mUserDataManager.updateUserData(currentUser);
        // Clearing the current user comes last, after its record has been written back.
        mUserDataManager.setCurrentUser(null);
    }

    /**
     * 登录成功后保存用户信息到本地。
     *
     * @param username
     * @param pwd
     * @param response
     */
    private void saveUser(String username, String pwd, LoginResponse response) {
        // Merges a login reply into the stored user list by uid and makes that record the current
        // user; every successful login, auto login, register and mobile login ends here.
        LoginResponse.DataBean data = response.getData();
        String uid = data.getUid();
        // An existing record keeps its user name and registration day. Only a new uid gets the
        // given name, which is null on auto login, and today's date.
        UserData userData = mUserDataManager.getUserData(uid);
        if (userData == null) {
            userData = new UserData();
            userData.setUserName(username);
            userData.setUid(uid);
            userData.setRegisterTime(localTime());
        }
        // A null password keeps the stored one; auto login depends on this to keep the saved
        // password.
        if (pwd != null) {
            userData.setPwd(pwd);
        }
        userData.setToken(data.getToken());
        // The server sends these flags as strings; only the exact value "true" counts as set. The
        // vip flag is already a boolean.
        userData.setAuth(data.getAuth().equals("true"));
        userData.setPhone(data.getPhone().equals("true"));
        userData.setVip(data.isVip());
        // The record is saved before it becomes current, so the current user always has a stored
        // record behind it.
        mUserDataManager.updateUserData(userData);
        mUserDataManager.setCurrentUser(userData);
    }

    private static String localTime() {
        // The registration day is the device's local date as eight digits, year then month then
        // day with zero padding, using the default locale and time zone.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
    }

    /**
     * 出现异常时统一发送该事件给上层
     *
     * @param errorType
     * @param errorMsg
     */
    private void sendErrorData(ErrorEntity.ERROR_TYPE errorType, String errorMsg) {
        // All error events share this shape: state "0", a type that may be null for untyped
        // errors, and the message. Listeners tell them apart by the type.
        ErrorEntity data = new ErrorEntity();
        data.setState("0");
        data.setErrorType(errorType);
        data.setErrorMsg(errorMsg);

        SDKEvent event = new SDKEvent<>("error event", data);
        mEventManager.distribute(event);
    }

    /**
     * 注册和登录后的回传逻辑处理（注册时需判断是否是首次注册）
     * @param context
     * @param type
     * @param data
     */
    private void sendRegisterAndLoginCallback(Context context, String type, String data) {
        // Reading the uid requires a current user. The value itself is not used in either branch
        // below.
        UserDataManager.instance(context).getCurrentUser().getUid();
        switch (type) {
            case "register":
                // The first register on this install saves the preference as true and then reads
                // it back into HAS_REGISTER_FLAG. Later registers only read the saved true value.
                SDKParams.HAS_REGISTER_FLAG = (boolean) SharedPreferenceUtil.getPreference(context, "HAS_REGISTER", false);
                if (!SDKParams.HAS_REGISTER_FLAG) {
                    SharedPreferenceUtil.savePreference(context, "HAS_REGISTER", true);
                    SDKParams.HAS_REGISTER_FLAG = (boolean) SharedPreferenceUtil.getPreference(context, "HAS_REGISTER", false);
                }
                break;
            case "login":
                //如果用户第一次安装后点了登录,判定为注册
                SDKParams.HAS_REGISTER_FLAG = (boolean) SharedPreferenceUtil.getPreference(context, "HAS_REGISTER", false);
                // A login on a first install where no register was saved is counted as a register
                // by saving the preference. HAS_REGISTER_FLAG keeps the false value read just
                // above.
                if (SDKParams.FIRST_INSTALL_FLAG && !SDKParams.HAS_REGISTER_FLAG) {
                    SharedPreferenceUtil.savePreference(context, "HAS_REGISTER", true);
                }
                break;
            default:
                HTLog.e("未知的回传方式，type == " + type);
        }
    }

    /**
     * Records a finished order once per order id and reports the payment for the logged-in user.
     * The amount string is taken as hundredths of the unit: "600" becomes 6.0.
     */
    public void sendPayReport(Context context, final String uid, final String amount, final String orderId) {
        // The amount is divided by 100 and turned back into a string only to check its sign. A
        // non-numeric amount makes Float.valueOf throw, and that is not caught here.
        String amountStr = Float.valueOf(amount) / 100 + "";
        // Zero or negative amounts stop here before any order is stored. Example: "0" gives 0.0
        // and is rejected, while "1" gives 0.01 and continues.
        if (Float.valueOf(amountStr) <= 0) {
            HTLog.e("金额应大于0");
            return;
        }
        OrderDataManager dataManager = OrderDataManager.instance(context);
        // The report is made only when the order id has no stored record yet, so a repeated call
        // with the same id does nothing after the first.
        LocalOrderInfo currentOrderPayInfo = dataManager.getOrderData(orderId);
        if (currentOrderPayInfo == null) {
            LocalOrderInfo newOrderPayInfo = new LocalOrderInfo();
            newOrderPayInfo.setOrder_id(orderId);
            // The order is stored with status "1" and the current time in milliseconds before the
            // report. It is recorded even when the report below is skipped.
            newOrderPayInfo.setStatus("1");
            //记录订单
            newOrderPayInfo.setUpdateTime(Long.toString(System.currentTimeMillis()));
            dataManager.updateOrderData(newOrderPayInfo);
            HTLog.i("order finished");
            UserData currentUser = mUserDataManager.getCurrentUser();
            //只为当前登录用户的充值回传
            if (currentUser != null && uid.equals(currentUser.getUid())) {
                // The original amount string is passed on, not the value divided by 100.
                ADHelper.instance().pay(uid, amount, orderId);
            }
        }
    }
}
