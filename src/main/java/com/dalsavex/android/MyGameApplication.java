/*
 * Holds one main-thread Handler, created lazily and shared across the process through getHandler,
 * whose handleMessage only logs each message's what and obj values.
 */
package com.dalsavex.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obmemex.sdklibrary.QLApplicationManager;

/**
 * The game's Application: the SDK's QLApplicationManager plus the handler that the push receiver
 * reports to.
 */
public class MyGameApplication extends QLApplicationManager {

    /**
     * Volatile so that the double-checked creation in getHandler shows other threads a fully built
     * Handler, never a half-made one.
     */
    private static volatile Handler mHandler;

    public static Handler getHandler() {
        if (mHandler == null) {
            synchronized (MyGameApplication.class) {
                // Checked again inside the lock so that two threads racing past the first check
                // still create only one Handler.
                if (mHandler == null) {
                    // Bound to the main Looper, so handleMessage runs on the UI thread whichever
                    // thread first called getHandler.
                    mHandler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            Log.i("MyGameApplication", "push what=" + msg.what + " obj=" + msg.obj);
                        }
                    };
                }
            }
        }
        return mHandler;
    }
}
