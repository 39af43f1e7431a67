/*
 * Overrides the Cocos local-push callback to post a system notification that opens
 * MyGameMainActivity when tapped. From Android 8 it registers a channel and builds against it.
 * From Jelly Bean it uses Notification.Builder. Older versions get a bare Notification with
 * default sound, vibration and lights, plus auto-cancel. mNotifManager is inherited from
 * CocosNotificationService.
 */
package com.dalsavex.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.obmemex.sdklibrary.util.GetResIdUtil;

import org.cocos2dx.lib.CocosNotificationService;

public class NotificationService extends CocosNotificationService {

    /**
     * Used both to create the channel and for the builder; the two must match for the notification
     * to land in that channel.
     */
    private static final String CHANNEL_ID = "push";

    /**
     * 推送发送时的回调方法.  override 重要！！！
     */
    @Override
    public void localPushMessage(String newTitle, String message, String url) {

        android.util.Log.w("NotificationService", "overrided localPushMessage");

        // create intent
        Intent in = new Intent(NotificationService.this, MyGameMainActivity.class);

        // SINGLE_TOP reuses the main activity when it is already on top rather than stacking a new
        // one.
        in.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent contentItent = PendingIntent.getActivity(NotificationService.this, 0, in, 0);

        Notification notification;
        // Android 8+ shows a notification only in a channel of the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists adds nothing new, so doing this on every
            // push keeps a single channel.
            mNotifManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(NotificationService.this, CHANNEL_ID)
                    : new Notification.Builder(NotificationService.this))
                    .setSmallIcon(GetResIdUtil.getId(NotificationService.this, "drawable", "xf_icon"))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setLights(Color.BLUE, 500, 1000)
                    .setAutoCancel(true)
                    .setContentTitle(message)
                    .setContentText(url)
                    .setContentIntent(contentItent)
                    .build();
        } else {
            notification = new Notification();
            notification.defaults = Notification.DEFAULT_ALL;
            notification.when = System.currentTimeMillis();
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
        // Every call uses id 1000, so a new push replaces one still on screen rather than adding
        // another.
        mNotifManager.notify(1000, notification);
    }
}
