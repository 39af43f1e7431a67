/*
 * Polls a locally stored order from an IntentService at a widening interval. onHandleIntent reads
 * the "orderInfo" extra, registers a listener that stops polling on either logout event, and
 * starts an InitThread. Each InitThread schedules mHeartRunnable after 5 × (loopTime + 1) seconds
 * and runs startPolling, which records sendTime on the first poll only. When the runnable fires,
 * it bumps loopTime and starts another InitThread if the time since the first poll has reached the
 * current interval and is under an hour. Otherwise stopPolling removes the runnable and clears the
 * handler.
 */
package com.obmemex.sdklibrary.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.obmemex.sdklibrary.callback.SDKEventCallBack;
import com.obmemex.sdklibrary.entity.pay.LocalOrderInfo;
import com.obmemex.sdklibrary.event.SDKEvent;
import com.obmemex.sdklibrary.event.SDKEventManager;
import com.obmemex.sdklibrary.platform.QLGamePlatform;
import com.obmemex.sdklibrary.util.SelfLog;

import java.util.HashMap;
import java.util.Map;

public class OrderPollingService extends IntentService {

    private String TAG = "OrderPollingTag";

    /**
     * Stays 0 until the first poll, then marks the start that both the interval and the one-hour
     * limit are measured from.
     */
    private long sendTime = 0;

    private int loopTime = 0;
    /**
     * Starts as the intent's order and is replaced by QLGamePlatform.mOrderInfo whenever the
     * current order's status is "1".
     */
    private LocalOrderInfo mOrderInfo;
    private Runnable mHeartRunnable = new Runnable() {//heart runnable : 间隔逐次增加 5 秒，最多持续一小时
        @Override
        public void run() {
            // Elapsed time is measured from the first poll, not from the previous one; for
            // example, the first firing at about 5 s passes with loopTime 0 (≥ 5 s), and the next
            // is posted 10 s later and passes with loopTime 1 (≥ 10 s).
            if (System.currentTimeMillis() - sendTime >= 5 * (loopTime + 1) * 1000 && System.currentTimeMillis() - sendTime < 60 * 60 * 1000) {
                loopTime = loopTime + 1;
                SelfLog.e("loopTime = " + loopTime);
                InitThread initThread = new InitThread();
                initThread.start();
            } else {
                stopPolling();
            }
        }
    };

    private SDKEventManager mEventManager = SDKEventManager.instance();
    private Handler mHeartHandler = new Handler();

    public OrderPollingService() {
        super("orderService");
    }

    @Override
    public void onDestroy() {
        SelfLog.e(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent != null) {
            mOrderInfo = (LocalOrderInfo) intent.getSerializableExtra("orderInfo");
            SelfLog.e("OrderPollingService LocalOrderInfo == " + mOrderInfo);

            // The listener is keyed by this class's simple name, and both logout event types end
            // polling the same way.
            mEventManager.addEventListener(this.getClass().getSimpleName(), new SDKEventCallBack() {
                @Override
                public void distribute(SDKEvent event) {
                    switch (event.getmEventType()) {
                        case "logout event":
                            stopPolling();
                            break;
                        case "combine logout event":
                            stopPolling();
                            break;
                    }
                }
            });
            InitThread thread = new InitThread();
            thread.start();
        }
    }


    private void stopPolling() {
        SelfLog.e("stopPolling");
        if (mHeartHandler != null) {
            mHeartHandler.removeCallbacks(mHeartRunnable);
            // Clearing the handler makes any later stopPolling call do nothing, because of the
            // null guard above.
            mHeartHandler = null;
            mHeartRunnable = null;
        }
    }

    private void startPolling() {
        SelfLog.e(TAG, "startPolling");
        pollingHttpPost(mOrderInfo);
        if (sendTime == 0) {
            sendTime = System.currentTimeMillis();
        }
    }

    private class InitThread extends Thread {
        @Override
        public void run() {
            super.run();
            Looper.prepare();
            // The delay grows with loopTime, so loopTime 2 gives 15 s.
            mHeartHandler.postDelayed(mHeartRunnable, 5 * (loopTime + 1) * 1000);//delay 5 seconds more each time
            if (mOrderInfo != null) {
                startPolling();
            }
            // Quitting before loop() lets the loop return at once and the thread end; the delayed
            // runnable sits on mHeartHandler's own looper, not this thread's.
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
    }


    public void pollingHttpPost(final LocalOrderInfo orderInfo) {
        // Only status "1" proceeds; the platform's current order then replaces the stored one and
        // is checked again for status "1".
        if (orderInfo.getStatus().equals("1")) {
            mOrderInfo = QLGamePlatform.mOrderInfo;
            if (mOrderInfo != null) {
                if (mOrderInfo.getStatus().equals("1")) {
                    String orderId = mOrderInfo.getOrder_id();
                    String extra = mOrderInfo.getExt();
                    String payInfo = mOrderInfo.getData();
                    SelfLog.e("Data == " + payInfo);
                    Map<String, String> params = new HashMap<>();
                }
            }
        }

    }
}
