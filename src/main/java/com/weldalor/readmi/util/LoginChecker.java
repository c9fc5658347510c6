package com.weldalor.readmi.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.weldalor.readmi.ui.activity.MainActivity;

import java.util.List;

/**
 * Whether the app is already running: a screen opened from outside (a push, a link) is started
 * directly when it is, and with its parent stack otherwise.
 */
public final class LoginChecker {

    private LoginChecker() {
    }

    /** 判断是否有以MainActivity为根的任务在运行 */
    public static boolean isAppRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            // Matches only a task whose root activity is MainActivity.
            if (task != null && task.baseActivity.equals(new ComponentName(context, MainActivity.class))) {
                return true;
            }
        }
        return false;
    }

    /** The same check as isAppRunning (a task rooted at MainActivity), not a sign-in check. */
    public static boolean isLoggedIn(Context context) {
        return isAppRunning(context);
    }
}
