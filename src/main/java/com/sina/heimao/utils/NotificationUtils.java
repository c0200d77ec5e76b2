/*
 * Posts a local notification. On Android O and above it first registers the channel, then builds
 * an auto-cancelling notification from the given title, text, ticker, icon and PendingIntent. The
 * notification is posted under a random id.
 */
package com.sina.heimao.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Random;

/**
 * 本地通知
 */
public class NotificationUtils {
    private static final String CHANNEL_ID = "heimao_push";//通知渠道
    private static final Random RANDOM = new Random();

    /**
     * 每条通知各用一个请求码，免得 PendingIntent 互相覆盖
     */
    public static int getRandomReqCode() {
        // nextInt(Integer.MAX_VALUE) returns 0 to MAX_VALUE-1 and is never negative. Two calls can
        // still draw the same value, though rarely.
        return RANDOM.nextInt(Integer.MAX_VALUE);
    }

    public static void showIntentNotification(Context context, String title, String content, String ticker, PendingIntent intent, int icon) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering an existing channel id again does not create a second channel, so this
            // runs on every call. It has to run before notify, because on O and above a
            // notification whose channel does not exist is not shown.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(ticker)
                .setSmallIcon(icon)
                .setContentIntent(intent)
                .setAutoCancel(true);
        // A fresh random id means each call adds a new notification instead of replacing the
        // previous one.
        manager.notify(getRandomReqCode(), builder.build());
    }
}
