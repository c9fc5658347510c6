/*
 * Reacts to push-notification click broadcasts by reading the serialized a_2 message, taking its c
 * map and opening a screen chosen by the jump_type entry. Type 0 starts SplashActivity through a j
 * chain. Type 1 opens a photo album, reusing a running MainActivity task when there is one, and
 * otherwise launching the album intent through j with its resolved component added first. Any
 * parse or launch exception is logged instead of propagated.
 */
package com.weldalor.readmi.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.j;

import com.android.pusher.c.a_2;
import com.weldalor.readmi.util.AppCrashHandler;
import com.weldalor.readmi.ui.MainActivity;
import com.weldalor.readmi.ui.PhotoAlbumActivity;
import com.weldalor.readmi.ui.SplashActivity;

import java.util.List;
import java.util.Map;

public class PusherReceiver extends BroadcastReceiver {

	/** 判断是否有以MainActivity为根的任务在运行 */
	private static boolean isMainTaskRunning(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every task the system will report.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (task != null && task.baseActivity.equals(new ComponentName(context, MainActivity.class))) {
				return true;
			}
		}
		return false;
	}

	/** 消息处理回调 */
	@Override public void onReceive(Context context, Intent intent) {
		if (intent == null) {return;}
		String action = intent.getAction();
		a_2
				msg = (a_2) intent.getSerializableExtra("notification_message");
		// A missing message or map ends handling silently, whatever the action.
		if (msg == null) {return;}
		Map<String, String> extra = msg.c;
		if (extra == null) {return;}
		if ("com.android.pusher.ACTION_NOTIFICATION_MESSAGE_CLICKED".equals(action)) {
			try {
				// A missing or non-numeric jump_type throws NumberFormatException, which is caught
				// below; unknown numbers fall to default and do nothing.
				int jumpType = Integer.valueOf(extra.get("jump_type"));
				switch (jumpType) {
					case 0:  // 0打开启动页
						Intent mainIntent = new Intent(context, SplashActivity.class);
						j.a(context).a(mainIntent).a();
						break;
					case 1:  // 1打开相册
						// 跳转值
						String albumId = String.valueOf(extra.get("photo_album_id"));
						// 打开Activity
						if (isMainTaskRunning(context)) {
							// String.valueOf turns a missing photo_album_id into the text null,
							// which is passed on as the id.
							PhotoAlbumActivity.openAlbum(context, albumId, true, 0);
						} else {
							Intent albumIntent = PhotoAlbumActivity.createIntent(context, albumId, 0);
							// 通过任务栈启动相册页, 带上其父级页面
							j stackBuilder = j.a(context);
							ComponentName component = albumIntent.getComponent();
							// An intent without an explicit component is resolved through the
							// package manager before being added.
							if (component == null) {component = albumIntent.resolveActivity(stackBuilder.b.getPackageManager());}
							if (component != null) {stackBuilder.a(component);}
							stackBuilder.a(albumIntent);
							stackBuilder.a();
						}
						break;
					default:
						break;
				}
			} catch (Exception e) {
				uploadLog(e);
			}
		}
	}

	private void uploadLog(Exception e) {
		String result = Log.getStackTraceString(e);
		Log.e("PusherReceiver", result);
		AppCrashHandler.d();
	}

}
