// Stand-in for the Cocos2d-x engine's notification service: a start intent's "title", "message", "url" go to localPushMessage.
package org.cocos2dx.lib;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class CocosNotificationService extends Service {

    protected NotificationManager mNotifManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mNotifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        localPushMessage(intent.getStringExtra("title"), intent.getStringExtra("message"), intent.getStringExtra("url"));
        return START_NOT_STICKY;
    }

    public void localPushMessage(String title, String message, String url) {
    }
}
