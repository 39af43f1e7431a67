/*
 * Keeps a line-based TCP connection to the "host:port" given in the intent and dispatches the
 * server's JSON messages. Each InitThread schedules a 30-second heartbeat check and then connects;
 * startSocket starts a ReadThread and sends a login message. The ReadThread parses each line and
 * acts on its "type". A "ping" is echoed and stamps sendTime, a successful "login" sends device
 * data, "notice", "kick" and "real" open dialogs on the main thread, and "pay" goes to ad-platform
 * reporting. A heartbeat check finding no ping for 30 s, or a read failure other than "Socket
 * closed", releases the reader and reconnects through a new InitThread; a logout event only
 * releases it.
 */
package com.obmemex.sdklibrary.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obmemex.sdklibrary.QLApplicationManager;
import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.callback.SDKEventCallBack;
import com.obmemex.sdklibrary.entity.userData.UserData;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.event.SDKEventManager;
import com.obmemex.sdklibrary.manager.UserDataManager;
import com.obmemex.sdklibrary.param.GameParams;
import com.obmemex.sdklibrary.param.SDKParams;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.util.HTLog;
import com.obmemex.sdklibrary.util.ROMUtil;
import com.obmemex.sdklibrary.util.SelfLog;
import com.obmemex.sdklibrary.view.SDKViewManager;
import com.obmemex.sdklibrary.view.base.BaseDialog;
import com.obmemex.sdklibrary.view.dialog.IdentifyVerifyDialog;
import com.obmemex.sdklibrary.view.dialog.VisitorTipsDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QLSocketService extends IntentService {
    /**
     * Holds the latest connection that sendMsg writes to; each successful connect replaces it.
     */
    private WeakReference<Socket> mSocket;
    private ReadThread mReadThread;
    private String TAG = "QLSocketService";

    /**
     * Time of the last ping answered, or 0 before any; for example, a ping at T+10 survives the
     * check at T+30 (20 s elapsed), but with no further ping the check at T+60 (50 s) reconnects.
     */
    private long sendTime = 0;

    private String host;
    private int port;
    private UserData mCurrentUser;

    private Runnable mHeartRunnable = new Runnable() {//heart runnable : 每30秒循环一次
        @Override
        public void run() {
            if (System.currentTimeMillis() - sendTime >= 30 * 1000) {//if time longer than 30 seconds , heartBeat was broke
                // Release closes the socket and removes the pending heartbeat, so the new
                // InitThread's fresh heartbeat is the only one left.
                if (mReadThread != null) {
                    mReadThread.release();
                }
                //重连
                InitThread initThread = new InitThread();
                initThread.start();
            } else {
                // Re-arms itself only while pings keep arriving within 30 s.
                mHeartHandler.postDelayed(this, 30 * 1000);
            }
        }
    };

    private SDKEventManager mEventManager = SDKEventManager.instance();
    private SDKViewManager mViewManager = SDKViewManager.instance(QLApplicationManager.getApplication());
    private Handler mHeartHandler = new Handler();
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public QLSocketService() {
        super("htService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            // Expects exactly "host:port"; a missing extra, a missing colon or a non-numeric port
            // throws here.
            String[] hostAndPort = intent.getStringExtra("targetHostAndPort").split(":");
            host = hostAndPort[0];
            port = Integer.parseInt(hostAndPort[1]);
            // Captured before connecting because login reads uid and token from this user.
            mCurrentUser = UserDataManager.instance(this).getCurrentUser();
            mEventManager.addEventListener(this.getClass().getSimpleName(), new SDKEventCallBack() {
                @Override
                public void distribute(SDKEvent event) {

                    // Only logout is handled: release closes the socket and cancels the heartbeat,
                    // so nothing here reconnects.
                    switch (event.getmEventType()) {
                        case "logout event":
                            if (mReadThread != null) {
                                mReadThread.release();
                            }
                            break;
                    }
                }
            });


            InitThread thread = new InitThread();
            thread.start();
        }
    }

    private class InitThread extends Thread {
        @Override
        public void run() {
            super.run();
            // The check is scheduled before connecting, so a failed or skipped connect is retried
            // after 30 s, since sendTime is then at least 30 s old.
            mHeartHandler.postDelayed(mHeartRunnable, 30 * 1000);//delay 30 seconds
            startSocket(host, port);
        }
    }

    public void startSocket(String host, int port) {
        // Returns without connecting when the host is empty or the port is 0, leaving only the
        // already scheduled heartbeat to retry.
        if (TextUtils.isEmpty(host) || port == 0) {
            return;
        }
        Socket tempSocket = null;
        try {
            // The connect blocks, which is why it runs on an InitThread rather than the service's
            // worker.
            tempSocket = new Socket(host, port);
            mSocket = new WeakReference<>(tempSocket);
            mReadThread = new ReadThread(tempSocket);
            mReadThread.start();
            // Login is sent after the reader starts, so the server's "login" reply is read and can
            // trigger sendDeviceMsg.
            login();
        } catch (Exception e) {
            HTLog.e(TAG, e.toString());
        }
    }

    /**
     * 释放socket，释放前一个socket资源
     */
    private void releaseLastSocket(WeakReference<Socket> socketRef) {
        try {
            // A null reference does nothing, including leaving the heartbeat in place.
            if (null != socketRef) {
                Socket sk = socketRef.get();
                if (sk != null && !sk.isClosed()) {
                    sk.close();
                }
                if (mHeartHandler != null) {
                    mHeartHandler.removeCallbacks(mHeartRunnable);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class ReadThread extends Thread {
        private WeakReference<Socket> mWeakSocket;
        /**
         * Cleared by release and checked before each read, so a read already blocked ends only
         * when the socket closes.
         */
        private boolean isStart = true;

        public ReadThread(Socket socket) {
            mWeakSocket = new WeakReference<Socket>(socket);
        }

        public void release() {
            isStart = false;
            releaseLastSocket(mWeakSocket);
        }

        @Override
        public void run() {
            super.run();
            Socket socket = mWeakSocket.get();
            if (socket != null) {
                try {
                    InputStream is = socket.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String message;
                    // End of stream (readLine returning null) leaves the loop without an exception
                    // and so without an immediate reconnect; the pending heartbeat then reconnects
                    // once 30 s pass with no ping.
                    while (!socket.isClosed() && !socket.isInputShutdown() && isStart
                            && ((message = reader.readLine()) != null)) {
                        message = message.trim();
                        if (message.length() > 0) {
                            HTLog.e(TAG, message);
                            try {
                                // A line that is not JSON is caught below, logged and skipped, and
                                // the loop goes on.
                                final JSONObject messageObj = new JSONObject(message);
                                String type = messageObj.optString("type");
                                int code;
                                switch (type) {
                                    case "ping":
                                        // Answering the ping is also what keeps the heartbeat from
                                        // reconnecting, through sendTime.
                                        sendHeartBeat();
                                        break;
                                    case "notice":
                                        // "data" arrives as a JSON string and is parsed a second
                                        // time; if it is invalid, the JSONException skips this
                                        // message.
                                        final JSONObject noticeData = new JSONObject(messageObj.optString("data"));
                                        // Dialogs are built on the main thread, so the UI work is
                                        // posted to mMainHandler.
                                        mMainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                openNoticyWindow(noticeData);
                                            }
                                        });
                                        break;
                                    case "login":
                                        code = messageObj.optInt("code");
                                        // Device data is sent only after the server accepts the
                                        // login with code 1.
                                        if (code == 1) {
                                            sendDeviceMsg();
                                        }
                                        break;
                                    case "data":
                                        break;
                                    case "pay":
                                        code = messageObj.optInt("code");
                                        adPayCallback(code, message, messageObj);
                                        break;
                                    case "kick":
                                        HTLog.e("kick");
                                        mMainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                kickFunction(messageObj);
                                            }
                                        });
                                        break;
                                    case "real":
                                        HTLog.e("real");
                                        mMainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                realNameNoticy(messageObj);
                                            }
                                        });
                                        break;
                                }

                            } catch (JSONException e) {
                                HTLog.e(TAG, e.toString());
                            }
                        }
                    }
                } catch (Exception e) {
                    HTLog.e(TAG, e.toString());
                    // isStart still being true means the failure did not come from release, so the
                    // socket is closed and the heartbeat removed here.
                    if (isStart) {
                        release();
                    }
                    // Any failure whose message is not exactly "Socket closed" reconnects at once;
                    // a null message also counts as different.
                    if (!TextUtils.equals(e.getMessage(), "Socket closed")) {
                        InitThread initThread = new InitThread();
                        initThread.start();
                    }
                }
            }
        }
    }

    private void sendHeartBeat() {
        JSONObject pingData = new JSONObject();
        try {
            pingData.put("type", "ping");
            sendMsg(pingData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // sendTime is stamped even when sendMsg returns false because there is no usable socket.
        sendTime = System.currentTimeMillis();
    }

    public void login() {
        JSONObject messageObj = new JSONObject();
        JSONObject itemObj = new JSONObject();
        try {
            messageObj.put("type", "login");
            // A null current user throws something other than JSONException, which startSocket's
            // catch logs after the reader has already started.
            itemObj.put("uid", mCurrentUser.getUid());
            itemObj.put("token", mCurrentUser.getToken());
            messageObj.put("data", itemObj);
            sendMsg(messageObj.toString());
        } catch (JSONException e) {
            SelfLog.e("QLSocketService login == " + e.getMessage());
        }
    }

    /**
     * Returns true once the write is handed to a new thread, not once it succeeds; write failures
     * are only logged.
     */
    public boolean sendMsg(final String msg) {
        if (null == mSocket || null == mSocket.get()) {
            return false;
        }
        final Socket soc = mSocket.get();
        if (soc.isClosed() || soc.isOutputShutdown()) {
            return false;
        }
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    OutputStream os = soc.getOutputStream();
                    // The "\r\n" terminator ends each message as a line, matching how incoming
                    // messages are read.
                    String message = msg + "\r\n";
                    os.write(message.getBytes());
                    os.flush();
                } catch (IOException e) {
                    SelfLog.e("Socket sendMsg Exception = " + e.getMessage());
                }
            }
        };
        t.start();
        return true;
    }

    private void sendDeviceMsg() {
        JSONObject messageObj = new JSONObject();
        JSONObject itemObj = new JSONObject();
        try {
            itemObj.put("channel_id", GameParams.GAME_CHANNEL_ID);
            itemObj.put("game_id", GameParams.GAME_ID);
            itemObj.put("package_name", GameParams.GAME_PACKAGE_NAME);
            itemObj.put("package_version", GameParams.GAME_PACKAGE_VERSION);
            itemObj.put("sdk_version", GameParams.GAME_SDK_VERSION);
            itemObj.put("uuid", DevicesUtil.getFinalUUID(this));
            itemObj.put("oaid", SDKParams.SDK_OAID);
            itemObj.put("device_id", DevicesUtil.getIMEI(this));
            itemObj.put("device_type", DevicesUtil.getPhoneModel());
            itemObj.put("device_version", DevicesUtil.getSysVersion());
            itemObj.put("os_flag", ROMUtil.getName() + " " + ROMUtil.getVersion());
            itemObj.put("resolution", DevicesUtil.getDisplay(this));
            itemObj.put("producer", android.os.Build.MANUFACTURER);
            itemObj.put("isp", DevicesUtil.phoneCarrierName(this));
            itemObj.put("network_type", DevicesUtil.getNetworkType(this));

            messageObj.put("type", "data");
            messageObj.put("data", itemObj);

            sendMsg(messageObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void openNoticyWindow(JSONObject noticeData) {
        // While any SDK dialog is showing, the notice is dropped rather than queued.
        if (mViewManager.getDialogMap().size() > 0) {
            for (Map.Entry<String, BaseDialog> baseDialogEntry : mViewManager.getDialogMap().entrySet()) {
                HTLog.e("key == " + baseDialogEntry.getKey() + "   ;value == " + baseDialogEntry.getValue());
                BaseDialog baseDialog = baseDialogEntry.getValue();
                if (baseDialog.isShowing()) {
                    return;
                }
            }
        }
        VisitorTipsDialog dialog = new VisitorTipsDialog(QLGameSDK.getCurrentContext(), 1);
        dialog.setTitle(noticeData.optString("title"));
        dialog.setContent(noticeData.optString("content"));
        dialog.show();
    }


    /**
     * 广告平台（头条、广点通、快手、百度、UC）支付上报
     */
    private void adPayCallback(final int code, final String message, JSONObject payMessage) {
        // Reporting happens only when at least one ad-platform flag is on, and only code 1 is
        // reported, with uid, money and order_id taken from a "data" object.
        if (SDKParams.JRTT_FLAG || SDKParams.GDT_FLAG || SDKParams.KS_FLAG || SDKParams.BD_FLAG || SDKParams.UC_FLAG) {
            SelfLog.e(TAG, "SocketService Pay = " + message);
            if (code == 1) {
                JSONObject dataObj = payMessage.optJSONObject("data");
                String uid = dataObj.optString("uid");
                String money = dataObj.optString("money");
                String order_id = dataObj.optString("order_id");
                QLGamePlatform.instance(getApplicationContext()).sendPayReport(getApplicationContext(), uid, money, order_id);
            }
        }
    }

    private void kickFunction(JSONObject messageObj) {
        // The same dialog check as notices: while an SDK dialog is showing, the kick message is
        // dropped.
        if (mViewManager.getDialogMap().size() > 0) {
            for (Map.Entry<String, BaseDialog> baseDialogEntry : mViewManager.getDialogMap().entrySet()) {
                HTLog.e("key == " + baseDialogEntry.getKey() + "   ;value == " + baseDialogEntry.getValue());
                BaseDialog baseDialog = baseDialogEntry.getValue();
                if (baseDialog.isShowing()) {
                    return;
                }
            }
        }

        int code = messageObj.optInt("code");
        String message = messageObj.optString("message");
        if (code == 1) {
            // The user is reloaded because the one captured at connect may be out of date; only
            // users who are not authenticated see the kick dialog.
            mCurrentUser = UserDataManager.instance(this).getCurrentUser();
            if (!mCurrentUser.isAuth()) {
                VisitorTipsDialog dialog = new VisitorTipsDialog(QLGameSDK.getCurrentContext(), 2);
                dialog.setTitle("提示");
                dialog.setContent(message);
                dialog.show();
            }
        }


    }


    private void realNameNoticy(JSONObject messageObj) {
        if (mViewManager.getDialogMap().size() > 0) {
            for (Map.Entry<String, BaseDialog> baseDialogEntry : mViewManager.getDialogMap().entrySet()) {
                HTLog.e("key == " + baseDialogEntry.getKey() + "   ;value == " + baseDialogEntry.getValue());
                BaseDialog baseDialog = baseDialogEntry.getValue();
                if (baseDialog.isShowing()) {
                    return;
                }
            }
        }

        int code = messageObj.optInt("code");
        String message = messageObj.optString("message");
        HTLog.e("socket 的实名认证弹窗");
        // The dialog appears only when code is 1, the message's uid matches the freshly loaded
        // current user, and that user is not yet authenticated.
        if (code == 1) {
            JSONObject dataObj = messageObj.optJSONObject("data");
            String uid = dataObj.optString("uid");
            mCurrentUser = UserDataManager.instance(this).getCurrentUser();
            if (uid.equals(mCurrentUser.getUid())) {
                if (!mCurrentUser.isAuth()) {
                    new IdentifyVerifyDialog(QLGameSDK.getCurrentContext(), message).show();
                }
            }
        }
    }

}
