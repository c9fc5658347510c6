// Stand-in for the Getui SDK's activity callback registry, which no registry serves. The SDK would
// set a callback for its PushActivity; with no SDK here none is ever set.
package com.igexin.sdk.callback;

public final class ActivityCallbackManager {
    private static final ActivityCallbackManager INSTANCE = new ActivityCallbackManager();

    public static ActivityCallbackManager getInstance() {
        return INSTANCE;
    }

    public ActivityCallback getCallback() {
        return null;
    }
}
