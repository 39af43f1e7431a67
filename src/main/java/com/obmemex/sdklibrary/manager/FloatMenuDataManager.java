/*
 * Singleton that fetches the float menu's gifts, notices and SDK update state through
 * QLGamePlatform. Each reply is reduced to a boolean and sent to every registered
 * NewMessageCallback, then, where a caller callback was given, handed to it. Notices are also
 * written to the NotifyDAOImpl store, so their unread state lasts between fetches and is computed
 * over every stored row. The callback list is a plain ArrayList shared by all three paths.
 */
package com.obmemex.sdklibrary.manager;

import android.content.Context;
import android.text.TextUtils;

import com.obmemex.sdklibrary.callback.SDKSimpleCallBack;
import com.obmemex.sdklibrary.http.response.AccountGiftListResponse;
import com.obmemex.sdklibrary.http.response.AccountNotifyListResponse;
import com.obmemex.sdklibrary.http.response.InitResponse;
import com.obmemex.sdklibrary.notify.bean.NotifyInfo;
import com.obmemex.sdklibrary.notify.db.NotifyDAOImpl;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the data behind the float menu (gifts, notices, SDK update) and tells the registered
 * NewMessageCallbacks whether each has something new.
 */
public class FloatMenuDataManager {

    private static volatile FloatMenuDataManager mManager;

    private Context mContext;
    private QLGamePlatform mPlatform;
    private NotifyDAOImpl mNotifyDao;
    /**
     * Adding or removing a listener from inside one of its own notifications throws
     * ConcurrentModificationException, since the loops iterate this list directly.
     */
    private List<NewMessageCallback> mCallbacks;

    private FloatMenuDataManager(Context context) {
        // The application context is kept so the singleton does not hold an Activity.
        mContext = context.getApplicationContext();
        mPlatform = QLGamePlatform.instance(mContext);
        mNotifyDao = NotifyDAOImpl.getInstance(mContext);
        mCallbacks = new ArrayList<>();
    }

    public static FloatMenuDataManager instance(Context context) {
        if (mManager == null) {
            synchronized (FloatMenuDataManager.class) {
                if (mManager == null) {
                    mManager = new FloatMenuDataManager(context);
                }
            }
        }
        return mManager;
    }

    public void addNewMessageCallBack(NewMessageCallback callback) {
        // Duplicates are not filtered, so a listener added twice is notified twice.
        mCallbacks.add(callback);
    }

    public void removeNewMessageCallBack(NewMessageCallback callback) {
        // Listeners stay referenced by the singleton until removed here.
        mCallbacks.remove(callback);
    }

    /**
     * 获取礼包列表，有未领取的礼包时提示
     */
    public void getGiftData(final SDKSimpleCallBack<List<AccountGiftListResponse.GiftData>> callBack) {
        mPlatform.sendGetGiftListRequest(mContext, new SDKSimpleCallBack<List<AccountGiftListResponse.GiftData>>() {
            @Override
            public void onSuccess(List<AccountGiftListResponse.GiftData> result) {
                // A null list is treated as empty: no unread badge, and the caller gets an empty
                // list rather than null.
                if (result == null) {
                    result = new ArrayList<>();
                }
                boolean isHasUnRead = false;
                for (AccountGiftListResponse.GiftData data : result) {
                    // 0 counts as not yet received; the scan stops at the first such gift.
                    if (data.isReceived() == 0) {
                        isHasUnRead = true;
                        break;
                    }
                }
                // Listeners are told before the caller's callback runs.
                for (NewMessageCallback callback : mCallbacks) {
                    callback.onCheckGiftNewMessage(isHasUnRead);
                }
                if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }

            @Override
            public void onFailed(String message) {
                if (callBack != null) {
                    callBack.onFailed(message);
                }
            }
        });
    }

    /**
     * 获取公告(文章类型1)，新的公告存入数据库后再回调
     */
    public void getNotifyData(final SDKSimpleCallBack<AccountNotifyListResponse.DataBeanX> callBack, int page) {
        mPlatform.getArticleList(mContext, 1, page, new SDKSimpleCallBack<AccountNotifyListResponse.DataBeanX>() {
            @Override
            public void onSuccess(AccountNotifyListResponse.DataBeanX result) {
                // Routed to this object's own onFailed, so the caller sees a failure message and
                // the badge is left unchanged.
                if (result == null) {
                    onFailed("无返回数据");
                    return;
                }
                if (result.getData() != null) {
                    for (AccountNotifyListResponse.DataBeanX.DataBean data : result.getData()) {
                        // Existing rows are skipped so a refetch does not reset their read flag.
                        if (mNotifyDao.isExists(data.getId())) {
                            continue;
                        }
                        NotifyInfo info = new NotifyInfo();
                        info.setId(data.getId());
                        // A newly seen notice always starts unread.
                        info.setIsRead(0);
                        info.setPublishTime(data.getPublish_time());
                        // Example: "1" stores 1, "" or null stores 0; non-numeric text throws and
                        // aborts the rest of the loop.
                        info.setIsStrong(TextUtils.isEmpty(data.getIsstrong()) ? 0 : Integer.parseInt(data.getIsstrong()));
                        info.setTitle(data.getTitle());
                        info.setColor(data.getColor());
                        info.setShortTitle(data.getShort_title());
                        info.setUrl(data.getUrl());
                        mNotifyDao.insertNotify(info);
                    }
                }
                // The unread state is read from the whole store, not just this page, so notices
                // read earlier still count.
                refreshNotifyState(isHasUnReadNotify());
                if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }

            @Override
            public void onFailed(String message) {
                if (callBack != null) {
                    callBack.onFailed(message);
                }
            }
        });
    }

    private boolean isHasUnReadNotify() {
        // Passes 1 and the stored count to getNotify and returns at the first row with isRead 0;
        // an empty store gives false.
        for (NotifyInfo info : mNotifyDao.getNotify(1, mNotifyDao.getNotifySize())) {
            if (info.getIsRead() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检测更新：服务器的sdk_version与本地保存的不同即为有更新
     */
    public void getUpdateData() {
        mPlatform.getUpdateData(mContext, new SDKSimpleCallBack<InitResponse.DataBean.UpdateBean>() {
            @Override
            public void onSuccess(InitResponse.DataBean.UpdateBean updateBean) {
                // The default "" means a device with no stored version treats any non-empty server
                // version as new.
                String sdk_version = (String) SharedPreferenceUtil.getPreference(mContext, "sdk_version", "");
                boolean isNeedUpdate = false;
                if (updateBean != null && updateBean.getFull() != null) {
                    String version = updateBean.getFull().getSdk_version();
                    // A null or empty server version never flags an update; equal strings, e.g.
                    // "2.0" and "2.0", give false.
                    if (version != null && !version.equals("") && !sdk_version.equals(version)) {
                        isNeedUpdate = true;
                    }
                }
                for (NewMessageCallback callback : mCallbacks) {
                    callback.onCheckSdkUpdateNewMessage(isNeedUpdate);
                }
            }

            // Failures are silent: listeners are not notified and keep their previous update
            // state.
            @Override
            public void onFailed(String message) {

            }
        });
    }

    /**
     * Public so other code can push the notice badge state after changing read flags; it touches
     * only the notice badge.
     */
    public void refreshNotifyState(boolean isHasUnRead) {
        for (NewMessageCallback callback : mCallbacks) {
            callback.onCheckNotifyNewMessage(isHasUnRead);
        }
    }

    /**
     * Each method receives true when its section has something new; all three are called through
     * the shared listener list.
     */
    public interface NewMessageCallback {
        void onCheckGiftNewMessage(boolean isHasUnRead);

        void onCheckNotifyNewMessage(boolean isHasUnRead);

        void onCheckSdkUpdateNewMessage(boolean isHasUnRead);
    }
}
