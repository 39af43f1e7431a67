package com.obmemex.sdklibrary.platform;

import android.content.Context;

/**
 * Device ids (OAID, VAID, AAID) from the vendor id service. No such service is on this host, so
 * every id is reported as null.
 */
public class MiitHelper {

    private AppIdsUpdater mListener;

    public MiitHelper(AppIdsUpdater callback) {
        mListener = callback;
    }

    public void getDeviceIds(Context context) {
        // Runs the callback synchronously, before getDeviceIds returns, with all three ids null.
        // Callers must handle null.
        mListener.OnIdsAvalid(null, null, null);
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(String oaid, String vaid, String aaid);
    }
}
