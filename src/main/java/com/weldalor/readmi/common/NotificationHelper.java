package com.weldalor.readmi.common;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Notification checks. INSTANCE exists because callers use its class name as a log tag.
 */
public final class NotificationHelper {

    public static final NotificationHelper INSTANCE = new NotificationHelper();

    private NotificationHelper() {
    }

    /** Whether the user allows this app's notifications. */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
