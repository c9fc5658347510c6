/*
 * Decides when a dialog is actually shown, deferring it while the top activity fails the
 * configured activity filters or while the app is in the background. showDialog chooses a path by
 * SDK level and passes dispatchDialog a 5000 ms delay, or on a missing task permission either
 * dispatches at once or falls back to a notification. dispatchDialog keeps at most one deferred
 * task per dialog, keyed by the dialog's hash code, in showTasks (activity filter) or hideTasks
 * (background). It restarts that timer on each call until the dialog may appear. It then finishes
 * the dialog's current activity and runs a show task. All state is static, and the three
 * synchronized methods lock on the class.
 */
package com.tencent.bugly.beta.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.tencent.bugly.beta.global.BetaGlobal;
import com.tencent.bugly.beta.global.DelayedRunnable;
import com.tencent.bugly.beta.upgrade.UpgradeController;
import com.tencent.bugly.beta.utils.TaskScheduler;
import com.tencent.bugly.crashreport.common.info.AppInfoProvider;
import com.tencent.bugly.proguard.AppStateUtils;
import com.tencent.bugly.proguard.BuglyLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * 弹框打开管理类
 *
 */
public class BetaDialogManager {

    public static final Map<Integer, BetaDialog> dialogs = new java.util.concurrent.ConcurrentHashMap<Integer, BetaDialog>();

    //延时弹框任务
    public static final Map<Integer, DelayedRunnable> showTasks = new java.util.concurrent.ConcurrentHashMap<Integer, DelayedRunnable>();

    //后台状态&未设置忽略后台时的延时弹框任务
    public static final Map<Integer, DelayedRunnable> hideTasks = new ConcurrentHashMap<Integer, DelayedRunnable>();

    //强制升级弹框的延时重弹任务
    private static DelayedRunnable pendingTask;


    //打开弹框
    public static synchronized void showDialog(final BetaDialog dialog, boolean ignoreActiveActivities) {

        // From API 14 the dialog is always dispatched with a 5 s deferral delay and with the
        // app-state check enabled.
        if(Build.VERSION.SDK_INT >= 14){
            dispatchDialog(dialog, ignoreActiveActivities, false, 5000L);
        } else {
            try{
                final ActivityManager am = (ActivityManager)BetaGlobal.instance.context.getSystemService(Context.ACTIVITY_SERVICE);

                if (am != null) {
                    // The returned list is discarded; the call only serves as a probe that throws
                    // SecurityException when the task permission is missing. When the service is
                    // null, nothing is dispatched.
                    am.getRunningTasks(1);
                    dispatchDialog(dialog, ignoreActiveActivities, false, 5000L);
                }

            } catch (SecurityException e){
                //无法获取GET_TASK权限, 交通知栏提醒
                if(ignoreActiveActivities){
                    // Without the activity filter, the dialog is dispatched with delay 0 and the
                    // foreground check skipped.
                    dispatchDialog(dialog, ignoreActiveActivities, true, 0);
                } else {
                    //打印日志, 便于排查问题
                    BuglyLog.error("\u65e0\u6cd5\u83b7\u53d6GET_TASK\u6743\u9650\uff0c\u5c06\u5728\u901a\u77e5\u680f\u63d0\u9192\u5347\u7ea7\uff0c\u5982\u9700\u5f39\u7a97\u63d0\u9192\uff0c\u8bf7\u5728AndroidManifest.xml\u4e2d\u6dfb\u52a0GET_TASKS\u6743\u9650\uff1a\n<uses-permission android:name=\"android.permission.GET_TASKS\" />\n");

                    // The notification fallback needs a latest strategy; without one this path
                    // shows nothing.
                    if(UpgradeController.instance.latestStrategy != null && UpgradeController.instance.latestStrategy.strategy != null){
                        UpgradeNotifier.instance.showNotification(UpgradeController.instance.latestStrategy.strategy, dialog);
                    }
                }
            }
        }
    }

    //根据当前界面和前后台状态决定延时或立即弹框
    public static synchronized void dispatchDialog(final BetaDialog dialog, boolean ignoreActiveActivities, boolean ignoreAppState, long delay) {

        // A null or already-visible dialog is a no-op, so repeated calls do not stack a second
        // copy.
        if(dialog == null || dialog.isShowing()){
            return;
        }

        // The same dialog instance maps to the same key, so repeated calls reuse one task entry
        // and restart its timer rather than adding tasks.
        int key = dialog.hashCode();

        if (dialog instanceof UpgradeDialog) {

            // pendingTask is shared by all UpgradeDialogs, so only the most recently dispatched
            // one keeps a re-post queued.
            TaskScheduler.cancel(pendingTask);//取消上一个

            if (((UpgradeDialog) dialog).strategy.upgradeType == 2) {
                //强制弹框
                pendingTask = new DelayedRunnable(15, dialog, ignoreActiveActivities, ignoreAppState, delay);
                // This 3000 ms task is posted before the filter and background checks, so it is
                // queued even when the dialog is shown immediately below.
                TaskScheduler.postDelayed(pendingTask, 3000L);
            }

            if (!ignoreActiveActivities && !isExcludedActivity()) {
                //升级弹框做行为干扰控制

                DelayedRunnable task = showTasks.get(key);

                if (task == null) {
                    task = new DelayedRunnable(11, dialog, ignoreActiveActivities, ignoreAppState, delay);
                    showTasks.put(key, task);
                }

                // Cancelling first keeps the same runnable from being queued twice, so the delay
                // counts from the latest call.
                TaskScheduler.cancel(task);
                TaskScheduler.postDelayed(task, delay);

                return;
            } else {
                // Once the filter allows showing, any deferral left by an earlier call is dropped
                // so it cannot fire later.
                DelayedRunnable reservedTask = showTasks.remove(key);

                //取消预定的任务
                TaskScheduler.cancel(reservedTask);
            }

        }

        // Non-upgrade dialogs skip the activity filter and reach this background check directly.
        if (!ignoreAppState && !AppStateUtils.isAppForeground(BetaGlobal.instance.context)) {

            DelayedRunnable task = hideTasks.get(key);

            if (task == null) {
                task = new DelayedRunnable(11, dialog, ignoreActiveActivities, ignoreAppState, delay);
                hideTasks.put(key, task);
            }

            TaskScheduler.cancel(task);
            TaskScheduler.postDelayed(task, delay);

        } else {
            DelayedRunnable reservedTask = hideTasks.remove(key);

            //取消预定的任务
            TaskScheduler.cancel(reservedTask);

            // The show task carries the dialogs map and the key along with the dialog.
            DelayedRunnable task = new DelayedRunnable(17, dialogs, key, dialog);

            FragmentActivity activity = dialog.getActivity();

            if (activity != null) {
                // A BetaActivity receives the task through onDestroyRunnable instead of a timer;
                // any other activity gets it posted 400 ms after finish is requested.
                if (activity instanceof BetaActivity) {
                    ((BetaActivity) activity).onDestroyRunnable = task;
                } else {
                    TaskScheduler.postDelayed(task, 400);
                }
                //退出当前页面
                activity.finish();
            } else {
                //当前不存在可用的界面, 直接弹出dialog
                task.run();
            }

        }
    }

    //获取当前顶层activity的类名
    public static String getTopActivityName(){
        // Stays null when the name cannot be read, when permission is denied, or on any other
        // exception.
        String runningActivity = null;
        try{
            if(Build.VERSION.SDK_INT >= 14){

                runningActivity = AppInfoProvider.getInstance().foregroundActivity;

            } else {

                ActivityManager am = (ActivityManager)BetaGlobal.instance.context.getSystemService(Context.ACTIVITY_SERVICE);

                if(am != null){

                    List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
                    if(taskList != null && !taskList.isEmpty()){
                        // Only the top activity of the first running task is read.
                        runningActivity = taskList.get(0).topActivity.getClassName();
                    }

                }
            }
        } catch (SecurityException e){
            BuglyLog.error("\u65e0\u6cd5\u83b7\u53d6Activity\u4fe1\u606f\uff0c\u8bf7\u5728AndroidManifest.xml\u4e2d\u6dfb\u52a0GET_TASKS\u6743\u9650\uff1a\n<uses-permission android:name=\"android.permission.GET_TASKS\" />\n");
        } catch (Exception e){
            // The stack trace is printed only when the logger reports it did not record the
            // throwable.
            if(!BuglyLog.logThrowable(e)){
                e.printStackTrace();
            }

        }

        return runningActivity;
    }

    //非强制升级, 检测当前activity
    public synchronized static boolean isExcludedActivity() {

        // The result is true when the dialog may be shown now; null, "background" or "unknown"
        // yields false, which makes dispatchDialog defer.
        final String activityName = getTopActivityName();

        if(activityName != null && !activityName.equals("background") && !activityName.equals("unknown")){
            Class<?> topActivityClass = null;
            try {
                // If the class cannot be loaded, topActivityClass stays null and matching falls
                // back to exact name comparison.
                topActivityClass = Class.forName(activityName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            // A non-empty allow list takes precedence and the exclude list is then ignored.
            if(!BetaGlobal.instance.allowedActivities.isEmpty()){

                //存在允许列表, 在列表中时才弹框
                for(Class<?> excludedActivity : BetaGlobal.instance.allowedActivities){
                    // A match is an exact class name or a subclass, so allowing base class A also
                    // allows activity B extends A.
                    if(TextUtils.equals(excludedActivity.getName(), activityName) || (topActivityClass != null && excludedActivity.isAssignableFrom(topActivityClass))){
                        //在允许列表中, 能弹框
                        return true;
                    }
                }

                return false;

            } else if(!BetaGlobal.instance.excludedActivities.isEmpty()){

                //存在过滤列表, 在列表中时不弹框
                for(Class<?> excludedActivity : BetaGlobal.instance.excludedActivities){
                    // The same name-or-subclass match applies here, but a hit blocks the dialog.
                    if(TextUtils.equals(excludedActivity.getName(), activityName) || (topActivityClass != null && excludedActivity.isAssignableFrom(topActivityClass))){
                        //在过滤列表中, 不能弹框
                        return false;
                    }
                }
                return true;
            } else {
                //不存在过滤列表
                return true;
            }
        }

        //无法获取界面信息, 默认不弹框
        return false;
    }
}
