/*
 * Puts a process-wide uncaught-exception handler in front of whichever handler was installed
 * before. init installs it. After that, each uncaught exception on any thread is logged through
 * HTLog with its thread name and stack trace, then passed on to the earlier handler.
 */
package com.obmemex.sdklibrary;

import android.content.Context;
import android.util.Log;

import com.obmemex.sdklibrary.util.HTLog;

/**
 * Default uncaught-exception handler: logs the crash, then hands it on to the handler that was
 * installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static volatile CrashHandler mInstance = null;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler getInstance() {
        if (mInstance == null) {
            synchronized (CrashHandler.class) {
                if (mInstance == null) {
                    mInstance = new CrashHandler();
                }
            }
        }
        return mInstance;
    }

    public void init(Context context) {
        // Read before the swap so that uncaughtException can forward to it. The context argument
        // is not used.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        HTLog.e("CrashHandler", "crash in " + thread.getName() + "\n" + Log.getStackTraceString(ex));
        // When no handler was installed before, the crash is only logged here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
