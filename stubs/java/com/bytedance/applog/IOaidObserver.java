// Stand-in for the Toutiao AppLog SDK's OAID observer interface.
package com.bytedance.applog;

public interface IOaidObserver {

    void onOaidLoaded(Oaid oaid);

    class Oaid {
    }
}
