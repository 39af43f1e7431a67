// Stand-in for the UC Gism SDK's event builders: logs each call; build() gives a GismEvent named after its kind.
package com.gism.sdk;

import android.util.Log;

public class GismEventBuilder {

    private static final String TAG = "GismEventBuilder";

    public static RegisterEventBuilder onRegisterEvent() {
        Log.i(TAG, "onRegisterEvent");
        return new RegisterEventBuilder();
    }

    public static RoleEventBuilder onRoleEVent() {
        Log.i(TAG, "onRoleEVent");
        return new RoleEventBuilder();
    }

    public static UpgradeEventBuilder onUpgradeEvent() {
        Log.i(TAG, "onUpgradeEvent");
        return new UpgradeEventBuilder();
    }

    public static PayEventBuilder onPayEvent() {
        Log.i(TAG, "onPayEvent");
        return new PayEventBuilder();
    }

    public static class GismEvent {

        private final String name;

        GismEvent(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static class RegisterEventBuilder {

        public RegisterEventBuilder isRegisterSuccess(boolean success) {
            Log.i(TAG, "isRegisterSuccess " + success);
            return this;
        }

        public RegisterEventBuilder registerType(String type) {
            Log.i(TAG, "registerType " + type);
            return this;
        }

        /**
         * Returns an event that carries only its kind's name. The values set on the builder are
         * dropped, whereas Gism's events carry them to onEvent.
         */
        public GismEvent build() {
            return new GismEvent("register");
        }
    }

    public static class RoleEventBuilder {

        public GismEvent build() {
            return new GismEvent("role");
        }
    }

    public static class UpgradeEventBuilder {

        public UpgradeEventBuilder level(int level) {
            Log.i(TAG, "level " + level);
            return this;
        }

        public GismEvent build() {
            return new GismEvent("upgrade");
        }
    }

    public static class PayEventBuilder {

        public PayEventBuilder isPaySuccess(boolean success) {
            Log.i(TAG, "isPaySuccess " + success);
            return this;
        }

        public PayEventBuilder payAmount(float amount) {
            Log.i(TAG, "payAmount " + amount);
            return this;
        }

        public PayEventBuilder contentType(String type) {
            Log.i(TAG, "contentType " + type);
            return this;
        }

        public PayEventBuilder contentName(String name) {
            Log.i(TAG, "contentName " + name);
            return this;
        }

        public PayEventBuilder contentID(long id) {
            Log.i(TAG, "contentID " + id);
            return this;
        }

        public PayEventBuilder contentNum(int num) {
            Log.i(TAG, "contentNum " + num);
            return this;
        }

        public PayEventBuilder payChannelName(String channel) {
            Log.i(TAG, "payChannelName " + channel);
            return this;
        }

        public PayEventBuilder moneyType(String moneyType) {
            Log.i(TAG, "moneyType " + moneyType);
            return this;
        }

        /**
         * As with register, the pay fields set above are not kept in the event.
         */
        public GismEvent build() {
            return new GismEvent("pay");
        }
    }
}
