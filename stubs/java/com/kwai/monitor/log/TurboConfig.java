// Stand-in for the Kuaishou Turbo monitor SDK's config and its builder: logs each call.
package com.kwai.monitor.log;

import android.content.Context;
import android.util.Log;

public class TurboConfig {

    private static final String TAG = "TurboConfig";

    public static class TurboConfigBuilder {

        public static TurboConfigBuilder create(Context context) {
            Log.i(TAG, "create");
            return new TurboConfigBuilder();
        }

        public TurboConfigBuilder setAppId(String appId) {
            Log.i(TAG, "setAppId " + appId);
            return this;
        }

        public TurboConfigBuilder setAppName(String appName) {
            Log.i(TAG, "setAppName " + appName);
            return this;
        }

        public TurboConfigBuilder setAppChannel(String appChannel) {
            Log.i(TAG, "setAppChannel " + appChannel);
            return this;
        }

        public TurboConfigBuilder setOAIDProxy(OAIDProxy proxy) {
            Log.i(TAG, "setOAIDProxy " + proxy);
            return this;
        }

        public TurboConfigBuilder setEnableDebug(boolean enableDebug) {
            Log.i(TAG, "setEnableDebug " + enableDebug);
            return this;
        }

        /**
         * Returns a config with none of the values set, and the OAIDProxy given is never asked.
         */
        public TurboConfig build() {
            Log.i(TAG, "build");
            return new TurboConfig();
        }
    }
}
