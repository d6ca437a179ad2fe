package com.evdavan.william.service;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.evdavan.william.evdavan.R;

import java.util.Map;

/**
 * Receives the push messages MyApplication.registerPush asks the push service to hand over, and
 * shows each notification's title and summary on channel "1", the alarm channel MyApplication
 * creates. Each message gets its own notification id, so a new one does not replace the last.
 */
public class MyMessageIntentService extends AliyunMessageIntentService {
    private static final String CHANNEL_ID = "1";
    private static int notificationId;

    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.app_logo)
                .setContentTitle(title)
                .setContentText(summary)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (MyMessageIntentService.class) {
            notificationId++;
            manager.notify(notificationId, builder.build());
        }
    }
}
