/*
 * Xiaomi push receiver that passes every event to the PushMessageReceiver base. For register
 * results it also forwards the first string of the result's d list to Pusher with code 1.
 */
package com.android.pusher.receiver;

import android.content.Context;

import com.android.pusher.Pusher;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class XiaomiPushReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage result) {
        super.onReceiveRegisterResult(context, result);
        // A null result, a null d list or an empty one ends here without calling Pusher; only
        // index 0 is forwarded, so extra entries are dropped.
        if (result == null || result.d == null || result.d.isEmpty()) {
            return;
        }
        Pusher.getInstance().onTokenReceived(1, result.d.get(0));
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage commandResult) {
        super.onCommandResult(context, commandResult);
    }

    /*
     *  透传消息的回调
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
    }
}
