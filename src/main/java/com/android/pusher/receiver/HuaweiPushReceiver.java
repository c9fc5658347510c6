/*
 * Receiver for Huawei push events that keeps the base PushReceiver behaviour and also forwards
 * each received token to Pusher.
 */
package com.android.pusher.receiver;

import android.content.Context;
import android.os.Bundle;

import com.android.pusher.Pusher;
import com.huawei.hms.support.api.push.PushReceiver;

public class HuaweiPushReceiver extends PushReceiver {

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean push_state_code) {
        super.onPushState(context, push_state_code);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        // The base handler runs first; then the token goes to Pusher with code 2, without any null
        // check.
        Pusher.getInstance().onTokenReceived(2, token);
    }
}
