// Stand-in for the Umeng analytics SDK (UMConfigure). Only a jar of it is served (com.umeng.umsdk:common,
// no AAR), and that one collects and sends data, while analytics must do nothing here: set-up calls,
// all no-ops.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setEncryptEnabled(boolean enabled) {
    }

    public static void setProcessEvent(boolean enabled) {
    }
}
