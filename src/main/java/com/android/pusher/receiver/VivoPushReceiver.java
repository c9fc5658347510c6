/*
 * Vivo push receiver whose only effect is forwarding each registration id to Pusher with code 4;
 * notification clicks are ignored.
 */
package com.android.pusher.receiver;

import android.content.Context;

import com.android.pusher.Pusher;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) { }

    @Override
    public void onReceiveRegId(Context context, String s) {
        Pusher.getInstance().onTokenReceived(4, s);
    }
}
