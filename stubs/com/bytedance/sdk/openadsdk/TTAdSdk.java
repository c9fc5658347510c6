// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: init does
// nothing; the ad manager answers every load with "no ad".
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
