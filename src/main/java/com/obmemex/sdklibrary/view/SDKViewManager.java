/*
 * Keeps one process-wide record of the SDK's activities, the current activity, the latest dialog
 * of each class and the float view. It turns SDK events into float-view changes. The single
 * instance comes from instance(application), whose constructor registers the event listener: "show
 * float" creates or shows the float view on the main thread, and "logout event" tears it down.
 * Callers must keep the activity list and current activity up to date through addActivity,
 * setCurrentActivity and removeActivity, because showFloatView picks its host activity from them.
 */
package com.obmemex.sdklibrary.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.obmemex.sdklibrary.callback.SDKEventCallBack;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.event.SDKEventManager;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.view.base.BaseDialog;
import com.obmemex.sdklibrary.view.dialog.AccountDialog;
import com.obmemex.sdklibrary.view.floatMenu.FloatView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有view的管理类：记录SDK所在的activity，启动界面，登记弹框，并持有悬浮窗
 */
public class SDKViewManager {

    private static volatile SDKViewManager mViewManager;

    private Application mApplication;

    private List<Activity> mActivityList;

    private Activity mCurrentActivity;

    // 弹框，以弹框类名为key
    private Map<String, BaseDialog> mDialogMap;

    private FloatView mFloatView;

    private Handler mHandler;

    private SDKViewManager(Application application) {
        mApplication = application;
        mActivityList = new ArrayList<>();
        mDialogMap = new HashMap<>();
        mHandler = new Handler(Looper.getMainLooper());
        // events is already set here, because field initializers run before the constructor body.
        // Registration happens once, when the singleton is built.
        SDKEventManager.instance().addEventListener(SDKViewManager.class.getSimpleName(), events);
    }

    public static SDKViewManager instance(Application application) {
        if (mViewManager == null) {
            synchronized (SDKViewManager.class) {
                if (mViewManager == null) {
                    mViewManager = new SDKViewManager(application);
                }
            }
        }
        // Later calls ignore their application argument and return the first instance.
        return mViewManager;
    }

    private SDKEventCallBack events = new SDKEventCallBack() {
        @Override
        public void distribute(SDKEvent sdkEvent) {
            switch (sdkEvent.getmEventType()) {
                case "show float":
                    // Posted, so that a login screen finishing in this same event round is not
                    // the activity the float view is attached to.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showFloatView();
                        }
                    });
                    break;
                case "logout event":
                    destroyFloatView();
                    break;
            }
        }
    };

    /**
     * 添加activity，同一个activity只记录一次
     */
    public void addActivity(Activity activity) {
        // Insertion order is kept, so the end of the list holds the most recently added activity,
        // which showFloatView searches first.
        if (!mActivityList.contains(activity)) {
            mActivityList.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        mActivityList.remove(activity);
        // Clearing the current activity stops startActivity and showFloatView from using an
        // activity that has been removed.
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * 启动界面：有当前activity时从它启动，否则从application以新任务启动
     */
    public void startActivity(Class<? extends Activity> clazz) {
        Context context = mCurrentActivity != null ? mCurrentActivity : mApplication;
        Intent intent = new Intent(context, clazz);
        if (mCurrentActivity == null) {
            // Starting an activity from an Application context requires FLAG_ACTIVITY_NEW_TASK;
            // without it the system throws AndroidRuntimeException.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 登记弹框，同一类弹框只保留最新的一个
     */
    public void addView(BaseDialog dialog) {
        // A later dialog of the same class replaces the earlier one in the map, and the replaced
        // dialog is not dismissed here.
        mDialogMap.put(dialog.getClass().getSimpleName(), dialog);
    }

    public Map<String, BaseDialog> getDialogMap() {
        return mDialogMap;
    }

    public void showDialog(BaseDialog dialog) {
        dialog.show();
    }

    /**
     * 显示悬浮窗：没有时在当前activity上创建，已有时显示
     */
    private void showFloatView() {
        // An existing float view is reused and shown again rather than rebuilt.
        if (mFloatView != null) {
            mFloatView.show();
            return;
        }
        Activity activity = mCurrentActivity;
        if (activity == null || activity.isFinishing()) {
            activity = null;
            // Walks back from the most recently added activity and takes the first one that is not
            // finishing.
            for (int i = mActivityList.size() - 1; i >= 0; i--) {
                if (!mActivityList.get(i).isFinishing()) {
                    activity = mActivityList.get(i);
                    break;
                }
            }
        }
        if (activity == null) {
            HTLog.e("没有可显示悬浮窗的activity");
            return;
        }
        mFloatView = new FloatView(activity);
    }

    /**
     * 注销后移除悬浮窗，并关闭它打开的个人中心
     */
    private void destroyFloatView() {
        if (mFloatView == null) {
            return;
        }
        // The account dialog is read before destroy() and dismissed afterwards, only if it is
        // still showing.
        AccountDialog accountDialog = mFloatView.mAccountDialog;
        mFloatView.destroy();
        mFloatView = null;
        if (accountDialog != null && accountDialog.isShowing()) {
            accountDialog.dismiss();
        }
    }

    public void toggleFloatVisibility() {
        if (mFloatView != null) {
            mFloatView.visibilityToggle();
        }
    }

    /**
     * 提示绑定手机
     */
    public void showPhoneHint() {
        if (mFloatView != null) {
            mFloatView.checkPromptingFlag();
        }
    }
}
