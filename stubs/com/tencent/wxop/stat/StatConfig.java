// Stand-in for the Tencent MTA statistics SDK, which no registry serves: settings, all no-ops.
package com.tencent.wxop.stat;

import android.content.Context;

public final class StatConfig {
    private StatConfig() {
    }

    public static void setDebugEnable(boolean enabled) {
    }

    public static void setInstallChannel(Context context, String channel) {
    }

    public static void setAppKey(Context context, String appKey) {
    }
}
