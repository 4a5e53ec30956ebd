/*
 * Posts one custom-layout notification built from layout_notification with the launcher icon.
 * showNotification stores the activity and the notification manager in static fields, and
 * createNotificationChannel then reads them, so it must run only after showNotification. On
 * Android 8.0 and later it registers the high-importance "callPhone" channel and posts there.
 * Otherwise it builds an ongoing, max-priority notification directly. Both paths use id 111123, so
 * a later call replaces the earlier notification.
 */
package com.dorrivik.utlis;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.cesudashi.jinli.R;
import com.dorrivik.myapplication.MainActivity;

public class NotificationUtils {

    public static MainActivity mContext;
    public static NotificationManager notificationManager;

    /** 显示通知
     * @param context
     */
    public static void showNotification(MainActivity context) {
        mContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 在 Android 8.0 (API level 26) 及更高版本上使用通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel("callPhone", "callPhone",
                    NotificationManager.IMPORTANCE_HIGH);
        } else {

            RemoteViews rv = new RemoteViews(context.getPackageName(),
                    R.layout.layout_notification);

            Notification notification = new NotificationCompat.Builder(context)
                    .setCustomContentView(rv)
                    .setContent(rv)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setOngoing(true)
                    .build();
            // Without channels, max priority and the ongoing flag are what make this notification
            // prominent and stop the user swiping it away.
            notificationManager.notify(111123, notification);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createNotificationChannel(String channelId, String channelName,
                                                  int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        notificationManager.createNotificationChannel(channel);

        RemoteViews rv = new RemoteViews(mContext.getPackageName(),
                R.layout.layout_notification);

        Notification notification = new Notification.Builder(mContext)
                .setChannelId("callPhone")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setCustomContentView(rv)
                .setContent(rv)
                .setAutoCancel(false)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                .build();
        notificationManager.notify(111123, notification);
    }
}
