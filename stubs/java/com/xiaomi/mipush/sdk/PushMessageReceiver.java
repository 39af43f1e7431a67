// Stand-in for the Xiaomi push SDK's receiver base: turns a broadcast into its callbacks.
// Contract: action "com.xiaomi.mipush.RECEIVE_MESSAGE", extra "message_type" = "pass_through" | "arrived" | "clicked" (extra "message" a MiPushMessage) or "command" | "register" (extra "message" a MiPushCommandMessage).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("message_type");
        if ("pass_through".equals(type)) {
            onReceivePassThroughMessage(context, (MiPushMessage) intent.getSerializableExtra("message"));
        } else if ("arrived".equals(type)) {
            onNotificationMessageArrived(context, (MiPushMessage) intent.getSerializableExtra("message"));
        } else if ("clicked".equals(type)) {
            onNotificationMessageClicked(context, (MiPushMessage) intent.getSerializableExtra("message"));
        } else if ("command".equals(type)) {
            onCommandResult(context, (MiPushCommandMessage) intent.getSerializableExtra("message"));
        } else if ("register".equals(type)) {
            onReceiveRegisterResult(context, (MiPushCommandMessage) intent.getSerializableExtra("message"));
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
