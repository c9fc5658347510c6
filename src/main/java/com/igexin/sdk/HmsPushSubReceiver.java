/*
 * Handles Huawei push events by pulling the "gt_payload" field out of an opened notification's
 * data and queueing it with MessageManger, tagged "HW_". On a NOTIFICATION_OPENED event it reads
 * the "pushMsg" bundle string as a JSON array, looks only at its first object, and then starts the
 * Getui service. The superclass handler runs afterwards for every event type. All failures, from a
 * null bundle to malformed JSON, are caught and discarded, and push-state callbacks are ignored.
 */
package com.igexin.sdk;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.igexin.assist.MessageBean;
import com.igexin.assist.action.MessageManger;
import com.igexin.assist.util.AssistUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class HmsPushSubReceiver extends PushReceiver {
    public static final String TAG = "Assist_HW";

    public static final String MSG_KEY_PAYLOAD = "gt_payload";

    @Override
    public void onEvent(Context context, Event event, Bundle bundle) {
        try {
            // Other event types skip straight to the superclass call.
            if (Event.NOTIFICATION_OPENED.equals(event)) {
                String pushMsg = bundle.getString("pushMsg");
                Log.d(TAG, "onEvent payload ...");
                if (!TextUtils.isEmpty(pushMsg)) {
                    JSONArray array = NBSJSONArrayInstrumentation.init(pushMsg);
                    if (array.length() > 0) {
                        // Only element 0 is used, e.g. pushMsg "[{\"gt_payload\":\"abc\"}]" queues
                        // payload "abc"; further elements are ignored, and a first element that is
                        // not an object throws and is caught.
                        JSONObject obj = array.getJSONObject(0);
                        if (obj != null && obj.has(MSG_KEY_PAYLOAD)) {
                            String payload = obj.getString(MSG_KEY_PAYLOAD);
                            if (context != null && !TextUtils.isEmpty(payload)) {
                                MessageBean message = new MessageBean(context, "payload", payload);
                                message.setMessageSource("HW_");
                                MessageManger.getInstance().addMessage(message);
                            }
                        }
                    }
                }
                // The service start runs for every opened notification, whether or not a payload
                // was found or queued.
                AssistUtils.startGetuiService(context);
            }

            // An exception anywhere above jumps to the catch, so in that case the superclass never
            // sees the event.
            super.onEvent(context, event, bundle);
        } catch (Throwable e) {
        }
    }

    /**
     * Empty override: state changes reported here are dropped.
     */
    @Override
    public void onPushState(Context context, boolean b) {

    }
}
