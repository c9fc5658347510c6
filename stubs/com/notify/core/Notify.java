// Stand-in for com.notify.core.Notify, a small notification helper no registry serves: a builder
// that posts a real notification through NotificationManager (on Android O+ on the channel
// "push", created when missing). The small icon is the app's icon; a tap cancels it.
package com.notify.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

public class Notify {
    public static final String CHANNEL_ID = "push";

    private final Context context;
    private final Notification.Builder builder;

    @SuppressWarnings("deprecation")
    public Notify(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this.context, CHANNEL_ID)
                : new Notification.Builder(this.context);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
    }

    /** Uses the app's launcher icon (a system icon if the app has none). */
    public Notify setSmallIcon() {
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info);
        return this;
    }

    public Notify setContentIntent(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public Notify setTicker(CharSequence ticker) {
        builder.setTicker(ticker);
        return this;
    }

    @SuppressWarnings("deprecation")
    public Notify setSound(Uri sound) {
        builder.setSound(sound);
        return this;
    }

    /** Default lights; sound and vibration stay as set explicitly. */
    @SuppressWarnings("deprecation")
    public Notify setDefaults() {
        builder.setDefaults(Notification.DEFAULT_LIGHTS);
        return this;
    }

    @SuppressWarnings("deprecation")
    public Notify setVibrate(long[] pattern) {
        builder.setVibrate(pattern);
        return this;
    }

    /** Sets title and text and posts the notification under id. */
    public void buildAndNotify(int id, String title, String content) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        builder.setContentTitle(title).setContentText(content);
        manager.notify(id, builder.build());
    }
}
