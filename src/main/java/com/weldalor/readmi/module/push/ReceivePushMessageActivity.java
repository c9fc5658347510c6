package com.weldalor.readmi.module.push;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opened by a tap on a push notification (GetuiIntentService): hands the message content to
 * PushMessageRouter, which opens the screen it names, and closes.
 */
public class ReceivePushMessageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String messageContent = getIntent().getStringExtra("message_content");
        if (messageContent != null) {
            PushMessageRouter.INSTANCE.handlePushMessage(this, messageContent);
        }
        finish();
    }
}
