// Stand-in for the UC Gism SDK's config and its builder: logs each call.
package com.gism.sdk;

import android.app.Application;
import android.util.Log;

public class GismConfig {

    private static final String TAG = "GismConfig";

    public static Builder newBuilder(Application application) {
        Log.i(TAG, "newBuilder");
        return new Builder();
    }

    public static class Builder {

        public Builder appID(String appID) {
            Log.i(TAG, "appID " + appID);
            return this;
        }

        public Builder appName(String appName) {
            Log.i(TAG, "appName " + appName);
            return this;
        }

        public Builder appChannel(String appChannel) {
            Log.i(TAG, "appChannel " + appChannel);
            return this;
        }

        /**
         * Gives a config holding none of the values set, and newBuilder ignores its application.
         */
        public GismConfig build() {
            Log.i(TAG, "build");
            return new GismConfig();
        }
    }
}
