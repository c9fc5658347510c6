// Stand-in for the Tencent MTA statistics SDK, which no registry serves: starting it does
// nothing; returns false (not started).
package com.tencent.wxop.stat;

import android.content.Context;

public final class StatService {
    private StatService() {
    }

    public static boolean startStatService(Context context, String appKey, String sdkVersion) {
        return false;
    }
}
