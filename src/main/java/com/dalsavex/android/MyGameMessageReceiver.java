/*
 * Receives Xiaomi MiPush callbacks and passes each one to the handler from
 * MyGameApplication.getHandler() as an android.os.Message. Pass-through, arrived and clicked
 * messages put the raw content in msg.obj. A click first brings MyGameMainActivity to the front.
 * Command and registration results become a short status string in msg.obj, with a code in
 * msg.what: 10 for a successful register, 11 for a failed one, and 0 for everything else. The
 * private fields keep the latest topic, alias, account, registration id and accept-time window
 * these callbacks report.
 */
package com.dalsavex.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 *
 * PushMessageReceiver 是个抽象类，该类继承了 BroadcastReceiver。<br/>
 * 需要将自定义的 PushMessageReceiver 注册在 AndroidManifest.xml 文件中:<br/>
 *
 * <pre>
 * {@code
 *  <receiver android:name="com.xiaomi.mipushdemo.MiPushMessageReceiver"
 *      android:exported="true">
 *      <intent-filter>
 *          <action android:name="com.xiaomi.mipush.RECEIVE_MESSAGE" />
 *      </intent-filter>
 *      <intent-filter>
 *           <action android:name="com.xiaomi.mipush.ERROR" />
 *      </intent-filter>
 *  </receiver>
 * }</pre>
 *
 * PushMessageReceiver 的方法运行在非 UI 线程中，如需做 UI 操作需要使用 handler 等 <br/>
 * PushMessageReceiver 的作用是用来接收服务器发来的消息。消息的呈现形式有两种，通知栏消息和透传消息。<br/>
 */
public class MyGameMessageReceiver extends PushMessageReceiver {

    /**
     * Set only by a successful register result, from the first command argument.
     */
    private String mRegId;
    /**
     * Set from the first argument of a successful set-account or unset-account result.
     */
    private String mAccount;
    /**
     * Written by incoming messages that carry an alias but no topic, and by successful set-alias
     * and unset-alias results.
     */
    private String mAlias;
    /**
     * Written by incoming messages that carry a topic, and by successful topic subscribe and
     * unsubscribe results.
     */
    private String mTopic;
    /**
     * Together with mEndTime, holds the first and second arguments of a successful accept-time
     * result. Either is null when the argument list is shorter.
     */
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.v("HDtextxxPush", "onReceivePassThroughMessage is called. " + message.toString());

        // A topic takes precedence: when a message has both a topic and an alias, only mTopic
        // changes.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        // Message.obtain takes a message from the global pool. Its what stays 0, so the handler
        // sees content messages under the same code as non-register command results.
        Message msg = Message.obtain();
        msg.obj = message.getContent();
        MyGameApplication.getHandler().sendMessage(msg);

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.v("HDtextxxPush","onNotificationMessageClicked is called. " + message.toString());
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        Message msg = Message.obtain();
        msg.obj = message.getContent();

        // The receiver's context is not an Activity, so NEW_TASK is needed to start one from it.
        // SINGLE_TOP reuses the main activity when it is already on top instead of stacking a
        // copy.
        Intent mainIntent = new Intent(context, MyGameMainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);
        MyGameApplication.getHandler().sendMessage(msg);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.v("HDtextxxPush", "onNotificationMessageArrived is called. " + message.toString());
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        Message msg = Message.obtain();
        msg.obj = message.getContent();
        MyGameApplication.getHandler().sendMessage(msg);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.v("HDtextxxPush", "onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Both lookups guard against a null or short argument list and yield null instead of
        // throwing. For example, a one-element list gives cmdArg2 = null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log = null;
        // Only the register branch changes flag, so every other command is reported with what = 0.
        int flag = 0;
        if ("register".equals(command)) {
            // A result code of 0 means success in every branch. Failures put the SDK's reason text
            // into the log string.
            if (message.getResultCode() == 0L) {
                flag = 10;
                mRegId = cmdArg1;
                log = "register_success:" ;
            } else {
                flag = 11;
                log = "register_fail:" ;
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                log = "set_alias_success:" + mAlias;
            } else {
                log = "set_alias_fail:" +  message.getReason();
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                log = "unset_alias_success:" + mAlias;
            } else {
                log = "unset_alias_fail:" + message.getReason();
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                log = "set_account_success:" + mAccount;
            } else {
                log = "set_account_fail:"+ message.getReason();
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                log = "unset_account_success:"  + mAccount;
            } else {
                log = "unset_account_fail:" + message.getReason();
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                log = "subscribe_topic_success:"  + mTopic;
            } else {
                log = "subscribe_topic_fail:"  + message.getReason();
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                log = "unsubscribe_topic_success:"  + mTopic;
            } else {
                log = "unsubscribe_topic_fail:" + message.getReason();
            }
        } else if ("accept-time".equals(command)) {
            // Stores the accepted time window as two raw strings taken from the first two
            // arguments.
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                log = "set_accept_time_success:" ;
            } else {
                log = "set_accept_time_fail:"  + message.getReason();
            }
        } else {
            // Any other command passes along only the SDK's reason text.
            log = message.getReason();
        }
        // Exactly one message is posted per result, whichever branch ran.
        Message msg = Message.obtain();
        msg.what = flag;
        msg.obj = log;
        MyGameApplication.getHandler().sendMessage(msg);

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Repeats the register handling of onCommandResult: what is 10 or 11 for a register
        // command, and mRegId takes the first argument on success. Any other command posts its
        // reason with what 0.
        Log.v("HDtextxxPush", "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String log = null;
        int flag = 0;
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                flag = 10;
                mRegId = cmdArg1;
                log = "register_success:" ;
            } else {
                flag = 11;
                log = "register_fail:";
            }
        } else log = message.getReason();
        Message msg = Message.obtain();
        msg.what = flag;
        msg.obj = log;
        MyGameApplication.getHandler().sendMessage(msg);

    }

    /**
     * Formats the current time as month-day plus a 12-hour clock with no AM/PM marker, so 14:05:09
     * and 02:05:09 both come out as 02:05:09.
     */
    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }
}
