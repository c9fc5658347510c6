// Stand-in for the Getui push SDK, which no registry serves: initialisation registers nothing
// and no push ever arrives by itself (tests drive GTIntentService instead); feedback goes nowhere.
package com.igexin.sdk;

import android.content.Context;

public final class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> pushServiceClass) {
    }

    public void registerPushIntentService(Context context, Class<?> intentServiceClass) {
    }

    /** Reports that a message was received/acted on; nothing is sent. Returns false. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
