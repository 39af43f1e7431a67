/*
 * Process-wide entry point that a game calls to drive the SDK. init registers a listener with the
 * event manager and sends an "operate_init" request through the platform object. The other public
 * calls (login, server and role submission, pay, float menu, logout) each wrap their argument in
 * SdkOperateParams and pass it to that same platform object. Results come back later as SDKEvent
 * objects to the events listener, which turns them into SDKCallback calls, toasts, a stored user
 * token and a socket service start. init must run before any platform call, because mPlatform is
 * only set there; the lifecycle hooks keep the view manager's activity tracking current and
 * forward to ADHelper.
 */
package com.obmemex.sdklibrary;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.obmemex.sdklibrary.callback.SDKCallback;
import com.obmemex.sdklibrary.callback.SDKEventCallBack;
import com.obmemex.sdklibrary.entity.ErrorEntity;
import com.obmemex.sdklibrary.entity.InitInfo;
import com.obmemex.sdklibrary.entity.pay.PayInfo;
import com.obmemex.sdklibrary.entity.role.SubmitRoleData;
import com.obmemex.sdklibrary.entity.userData.SubmitServerData;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.event.SDKEventManager;
import com.obmemex.sdklibrary.http.response.BaseResponse;
import com.obmemex.sdklibrary.http.response.LoginResponse;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.param.SdkOperateParams;
import com.obmemex.sdklibrary.platform.ADHelper;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.platform.QLGamePlatformHelper;
import com.obmemex.sdklibrary.service.QLSocketService;
import com.obmemex.sdklibrary.util.CommonUtil;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.util.SYSDiaLogUtils;
import com.obmemex.sdklibrary.util.SelfLog;
import com.obmemex.sdklibrary.view.SDKViewManager;
import com.obmemex.sdklibrary.view.dialog.VisitorTipsDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QLGameSDK {

    /**
     * Single shared instance, created lazily by defaultSDK; volatile so that the double-checked
     * lock there publishes a fully constructed object to other threads.
     */
    private static volatile QLGameSDK mGameSDK;
    /**
     * Context from the most recent init call; static so getCurrentContext and the event listener
     * can reach it for toasts, dialogs and the socket service, and onPaused compares activities
     * against it by reference.
     */
    private static Context mCurrentContext;
    private SDKEventManager mEventManager;
    private SDKViewManager mViewManager;
    /**
     * Formatted times of the last pause and resume, compared in onResumed to detect a new day;
     * mOnPausedTime stays null until the first onPaused.
     */
    private String mOnPausedTime;
    private String mOnResumedTime;
    /**
     * Assigned only in sdkInit, and dereferenced by every operation method, so calling those
     * before init throws a NullPointerException.
     */
    private QLGamePlatform mPlatform;
    /**
     * Game listener stored by init; while it is null the event listener drops every event.
     */
    private SDKCallback mCallback;

    /**
     * The unsynchronized first check skips the lock once the instance exists; the second check
     * inside the lock stops two threads that both saw null from building two instances.
     */
    public static QLGameSDK defaultSDK(){
        if (mGameSDK == null) {
            synchronized (QLGameSDK.class) {
                if (mGameSDK == null) {
                    mGameSDK = new QLGameSDK();
                }
            }
        }
        return mGameSDK;
    }
    private QLGameSDK(){}

    /**
     * Runs the activation check, builds the view and event managers, then registers the listener
     * before operate_init executes, so an init result event dispatched from that call already
     * finds a listener.
     */
    private void sdkInit(Context currentContext){
        QLGamePlatformHelper.instance(currentContext).checkActive(currentContext);
        mViewManager = SDKViewManager.instance(QLApplicationManager.getApplication());
        mEventManager = SDKEventManager.instance();
        mEventManager.addEventListener(QLGameSDK.class.getSimpleName(), events);
        SdkOperateParams params = new SdkOperateParams();
        // Collects the GameParams values into the init payload; if one put throws, the remaining
        // keys are skipped but the partly filled object is still sent.
        JSONObject data = new JSONObject();
        try {
            data.put("channel_id", GameParams.GAME_CHANNEL_ID);
            data.put("package_name", GameParams.GAME_PACKAGE_NAME);
            data.put("isH5", GameParams.IS_H5);
            data.put("game_id", GameParams.GAME_ID);
            data.put("package_version", GameParams.GAME_PACKAGE_VERSION);
            data.put("sdk_version", GameParams.GAME_SDK_VERSION);
            data.put("gameUrl", GameParams.H5_GAME_URL);
            data.put("channel_package", GameParams.CHANNEL_PACKAGE);
            data.put("channel_version", GameParams.CHANNEL_VERSION);
            data.put("game_key", GameParams.GAME_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The parameter key equals the operation name here and in every other wrapper below.
        params.put("operate_init", data);
        mPlatform = QLGamePlatform.instance(currentContext);
        mPlatform.execute(currentContext, "operate_init", params);
    }

    /**
     * Stores the callback and context first so later events can reach them, and applies the splash
     * theme looked up by resource name. The SDK is only started when SDKParams.PERMISSION_FLAG is
     * true, which the splash activity sets once permissions are granted; otherwise a toast is
     * shown and the process terminates.
     */
    public void init(Context currentContext,SDKCallback callback){
        this.mCallback = callback;
        mCurrentContext = currentContext;
        currentContext.setTheme(GetResIdUtil.getId(currentContext, "style", "SplashTheme"));
        if (SDKParams.PERMISSION_FLAG) {
            DevicesUtil.refreshOAID(currentContext);
            sdkInit(currentContext);
            // The ad helper is initialized after sdkInit, so the platform and managers already
            // exist.
            ADHelper.instance().init(currentContext);
        } else {
            Toast.makeText(currentContext, "必要权限被禁止，初始化失败", Toast.LENGTH_SHORT).show();
            System.exit(0);
        }

    }

    /**
     * Sends no parameters; the outcome arrives asynchronously as one of the login events handled
     * in the events listener.
     */
    public void login(Context context){
        mPlatform.execute(context, "operate_login", null);
    }

    public void submitServerData(Context context,SubmitServerData data){
        SdkOperateParams params = new SdkOperateParams();
        params.put("operate_select_server", data);
        mPlatform.execute(context, "operate_select_server", params);
    }

    public void submitRoleData(Context context,SubmitRoleData data){
        SdkOperateParams params = new SdkOperateParams();
        params.put("operate_submit", data);
        mPlatform.execute(context,"operate_submit",params);
    }

    public void logout(Context context){
        mPlatform.execute(context,"operate_logout",null);
    }

    /**
     * The context must be an Activity, since it is cast without a check. The confirm dialog is
     * posted to the UI thread; only the right button stops the ad helper and kills this process,
     * and any other choice leaves the game running.
     */
    public void exit(final Context context,boolean gameExit){
        HTLog.i("context == " + context);
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                SYSDiaLogUtils.showConfirmDialog(activity, "是否退出", " ", "确认", "取消", new SYSDiaLogUtils.ConfirmDialogListener() {

                    @Override
                    public void onClickButton(boolean isLeft, boolean isRight) {
                        if (isRight) {
                            ADHelper.instance().exit();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                });
            }
        });
        switch (0) {
            case 1:
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case 2:
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                System.exit(0);
                break;
            case 3:
                ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.killBackgroundProcesses(activity.getPackageName());
                System.exit(0);
                break;
            case 4:
                ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> info = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo rapi : info) {
                    if(rapi.pid != android.os.Process.myPid())
                        android.os.Process.killProcess(rapi.pid);
                }
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
        }
    }

    /**
     * Uses the context saved by init rather than a caller-supplied one, so it needs init to have
     * run; the dialog is built with mode 2 and shows the given message.
     */
    public void kickUser(String msg){
        VisitorTipsDialog dialog = new VisitorTipsDialog(QLGameSDK.getCurrentContext(), 2);
        dialog.setTitle("提示");
        dialog.setContent(msg);
        dialog.show();
    }

    public void pay(Context context, @NonNull PayInfo payinfo){
        SdkOperateParams params = new SdkOperateParams();
        params.put("operate_pay", payinfo);
        mPlatform.execute(context, "operate_pay", params);
    }

    /**
     * Sends a true flag under "operate_float" to ask the platform to show the floating menu.
     */
    public void showFloatMenu(Context context){
        SdkOperateParams params = new SdkOperateParams();
        params.put("operate_float", true);
        mPlatform.execute(context, "operate_float", params);
    }


    /**
     * Creates the view manager on demand so lifecycle hooks work even if they fire before init;
     * the context is cast to Activity and recorded.
     */
    public void onCreate(Context context) {
        if (mViewManager == null) {
            mViewManager = SDKViewManager.instance(QLApplicationManager.getApplication());
        }
        HTLog.e("addActivity == " + context);
        mViewManager.addActivity((Activity) context);
    }

    public void onStart(Context context) {

    }

    /**
     * Marks this activity as current, stamps the resume time and checks it against the last pause
     * time through CommonUtil.isNextDay. The logout this can trigger goes through mPlatform, so it
     * depends on init having run.
     */
    public void onResumed(Context context) {
        if (mViewManager == null) {
            mViewManager = SDKViewManager.instance(QLApplicationManager.getApplication());
        }
        mViewManager.setCurrentActivity((Activity) context);
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        mOnResumedTime = sdf.format(date);
        // a new day since the last pause logs the user out
        boolean isNextDay = CommonUtil.isNextDay(mOnPausedTime, mOnResumedTime);
        if (isNextDay) {
            logout(context);
        }
        ADHelper.instance().onResume(context);


    }

    /**
     * Clears the current activity only when the pausing activity is the very object passed to
     * init, so pausing any other activity leaves the tracking unchanged; the pause time is
     * recorded in every case.
     */
    public void onPaused(Context context) {
        if (mCurrentContext == context) {
            if (mViewManager == null) {
                mViewManager = SDKViewManager.instance(QLApplicationManager.getApplication());
            }
            mViewManager.setCurrentActivity(null);
        }
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mOnPausedTime = sdf.format(date);
        ADHelper.instance().onPaused(context);
    }

    public void onStopped(Context context) {
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {

    }

    public void onRestart(Context context) {


    }

    public void onNewIntent(Context context, Intent intent) {


    }

    /**
     * Removes the activity from the view manager's list and forwards the destroy to the ad helper.
     */
    public void onDestroyed(Context context) {
        if (mViewManager == null) {
            mViewManager = SDKViewManager.instance(QLApplicationManager.getApplication());
        }
        mViewManager.removeActivity((Activity) context);
        ADHelper.instance().onDestroy(context);
    }

    /**
     * Single dispatcher for every SDK event, keyed by the event type string; each branch maps the
     * response onto callback calls or toasts.
     */
    private SDKEventCallBack events = new SDKEventCallBack() {
        public void distribute(SDKEvent sdkEvent) {
            if(mCallback == null){
                return;
            }
            // Every event's data is cast to BaseResponse before the switch, and each branch then
            // casts it to its specific subtype, so data of another type throws here.
            BaseResponse baseResponse = (BaseResponse) sdkEvent.getmEventData();
            switch (sdkEvent.getmEventType()) {
                case "init finish":
                    InitInfo initInfo = (InitInfo) baseResponse;

                    // State "1" is treated as success and passes the InitInfo on; any other state
                    // reports failure with null info.
                    if(baseResponse.getState().equals("1")){
                        mCallback.onInit(true,initInfo);
                    }else{
                        mCallback.onInit(false,null);
                    }

                    break;
                case "visitor login":
                    break;
                // The register, mobile login and login branches behave identically. When data is
                // present, they store the token globally, start the socket service with the socket
                // address from the response, and report success with the verify URL, code as uid,
                // and sign. Null data reports failure with all nulls.
                case "register event":{
                    LoginResponse.DataBean datas = ((LoginResponse) baseResponse).getData();
                    if(datas != null){
                        String uid = datas.getCode();
                        String sign = datas.getSign();
                        String verify_url = datas.getVerify_url();
                        SDKParams.USER_TOKEN = datas.getToken();
                        startSocketService(getCurrentContext(),datas.getSocket_ip());
                        mCallback.onLogin(true,verify_url,uid,sign);
                    }else{
                        mCallback.onLogin(false,null,null,null);
                    }
                    break;
                }
                case "mobile login event":{
                    LoginResponse.DataBean datas = ((LoginResponse) baseResponse).getData();
                    if(datas != null){
                        String uid = datas.getCode();
                        String sign = datas.getSign();
                        String verify_url = datas.getVerify_url();
                        SDKParams.USER_TOKEN = datas.getToken();
                        startSocketService(getCurrentContext(),datas.getSocket_ip());
                        mCallback.onLogin(true,verify_url,uid,sign);
                    }else{
                        mCallback.onLogin(false,null,null,null);
                    }
                    break;
                }
                case "login event":{
                    LoginResponse.DataBean datas = ((LoginResponse) baseResponse).getData();
                    if(datas != null){
                        String uid = datas.getCode();
                        String verify_url = datas.getVerify_url();
                        String sign = datas.getSign();
                        SDKParams.USER_TOKEN = datas.getToken();
                        startSocketService(getCurrentContext(),datas.getSocket_ip());
                        mCallback.onLogin(true,verify_url,uid,sign);
                    }else{
                        mCallback.onLogin(false,null,null,null);
                    }
                    break;
                }
                case "pay result event":

                    break;
                // Clears the stored token and reports success without checking the response state.
                case "logout event":
                    HTLog.e("data == " + baseResponse);
                    SDKParams.USER_TOKEN = "";
                    mCallback.onLogout(true);
                    break;
                // Account-management results only produce a success toast when state is "1";
                // nothing reaches the game callback and failures are silent.
                case "change pwd event":

                    if (baseResponse.getState().equals("1")) {
                        Toast.makeText(getCurrentContext(), "密码修改成功", Toast.LENGTH_LONG).show();
                    }
                    break;
                case "bind mobile event":

                    if (baseResponse.getState().equals("1")) {
                        Toast.makeText(getCurrentContext(), "手机绑定成功", Toast.LENGTH_LONG).show();
                    }
                    break;
                case "unbind mobile event":

                    if (baseResponse.getState().equals("1")) {
                        Toast.makeText(getCurrentContext(), "手机解绑成功", Toast.LENGTH_LONG).show();
                    }
                    break;
                case "bind id event":

                    if (baseResponse.getState().equals("1")) {
                        Toast.makeText(getCurrentContext(), "身份证绑定成功", Toast.LENGTH_LONG).show();
                    }
                    break;
                case "share result event":
                    SelfLog.e("EVENT_SHARE");

                    break;

                // With a null entity or null error type, a toast is shown and the method returns
                // without calling onFailed; for a null entity the toast text is empty.
                case "error event":{
                    ErrorEntity errorEntity = (ErrorEntity) baseResponse;
                    if(errorEntity == null || errorEntity.getErrorType() == null){
                        Toast.makeText(getCurrentContext(),errorEntity == null?"":"" + errorEntity.getErrorMsg(),Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Each known error type is logged and forwarded to onFailed with its message;
                    // login and register errors also show a toast, and unknown types are only
                    // logged.
                    switch (errorEntity.getErrorType()){
                        case ERROR_INIT:{
                            HTLog.e("初始化失败");
                            mCallback.onFailed(ErrorEntity.ERROR_TYPE.ERROR_INIT,errorEntity.getErrorMsg());
                            break;
                        }
                        case ERROR_LOGIN:{
                            HTLog.e("登录失败");
                            Toast.makeText(getCurrentContext(),errorEntity.getErrorMsg(),Toast.LENGTH_LONG).show();
                            mCallback.onFailed(ErrorEntity.ERROR_TYPE.ERROR_LOGIN,errorEntity.getErrorMsg());
                            break;
                        }
                        case ERROR_PAY:{
                            HTLog.e("支付出错");
                            mCallback.onFailed(ErrorEntity.ERROR_TYPE.ERROR_PAY,errorEntity.getErrorMsg());
                            break;
                        }
                        case ERROR_REGISTER:{
                            HTLog.e("注册失败");
                            Toast.makeText(getCurrentContext(),errorEntity.getErrorMsg(),Toast.LENGTH_LONG).show();
                            mCallback.onFailed(ErrorEntity.ERROR_TYPE.ERROR_REGISTER,errorEntity.getErrorMsg());
                            break;
                        }
                        case ERROR_LOGOUT:{
                            HTLog.e("注销失败");
                            mCallback.onFailed(ErrorEntity.ERROR_TYPE.ERROR_LOGOUT,errorEntity.getErrorMsg());
                            break;
                        }
                        case ERROR_CONTEXT:{
                            HTLog.e("环境变量出错，请检查生命周期回调等");
                            mCallback.onFailed(ErrorEntity.ERROR_TYPE.ERROR_CONTEXT,errorEntity.getErrorMsg());
                            break;
                        }
                        default:
                            SelfLog.e("其他失败");
                            break;
                    }
                    break;
                }

                default:
                    break;
            }

        }
    };

    /**
     * Returns the context saved by the last init call, or null before init.
     */
    public static Context getCurrentContext() {
        return mCurrentContext;
    }


    /**
     * Passes the host-and-port string from the login response as the "targetHostAndPort" extra and
     * starts the service through the application context, so the call does not depend on an
     * activity's lifetime.
     */
    private void startSocketService(Context context,String socket_ip) {
        Intent intent = new Intent(context, QLSocketService.class);
        intent.putExtra("targetHostAndPort",socket_ip);
        context.getApplicationContext().startService(intent);
    }
}
