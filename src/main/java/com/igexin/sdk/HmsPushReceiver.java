/*
 * Receives push data and tokens from the Huawei push service and queues each non-empty one as a
 * MessageBean with the MessageManger singleton. Payloads are decoded from raw bytes and tagged
 * with the source "HW_"; tokens get that prefix written into the value itself. Any exception,
 * including a failed decode, is caught and dropped silently, so the service never sees an error.
 */
package com.igexin.sdk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.assist.MessageBean;
import com.igexin.assist.action.MessageManger;

public class HmsPushReceiver extends com.huawei.hms.support.api.push.PushReceiver {
    public static final String TAG = "Assist_HW";

    public static final String MSG_KEY_PAYLOAD = "gt_payload";

    @Override
    public boolean onPushMsg(Context context, byte[] bytes, Bundle bundle) {
        try {
            // A null byte array throws here and is swallowed by the catch, so nothing is queued;
            // an empty array gives "" and is skipped by the isEmpty check below.
            String payload = new String(bytes, "UTF-8");
            Log.d(TAG, "onPushMsg payload ...");
            if (context != null && !TextUtils.isEmpty(payload)) {
                MessageBean message = new MessageBean(context, "payload", payload);
                message.setMessageSource("HW_");
                MessageManger.getInstance().addMessage(message);
            }
        } catch (Throwable e) {
        }
        // False is returned on every path, including after a caught failure.
        return false;
    }

    @Override
    public void onToken(Context context, String token, Bundle bundle) {
        try {
            Log.d(TAG, "onToken :" + token);
            if (context != null && !TextUtils.isEmpty(token)) {
                // The prefix goes into the value, e.g. token "abc" is queued as "HW_abc", whereas
                // payloads keep their text and carry "HW_" via setMessageSource.
                MessageBean message = new MessageBean(context, "token", "HW_" + token);
                MessageManger.getInstance().addMessage(message);
            }
        } catch (Throwable e) {
        }
    }
}
