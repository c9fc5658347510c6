// Stand-in for the Bugly crash/upgrade SDK. Its served AAR (com.tencent.bugly:crashreport_upgrade)
// is not used: it needs Tinker, which no registry serves, it starts threads and reaches servers,
// and crash/upgrade calls must do nothing here. This file: init does nothing and nothing is
// reported anywhere.
package com.tencent.bugly;

import android.content.Context;

public final class Bugly {
    private Bugly() {
    }

    public static void init(Context context, String appId, boolean debug, BuglyStrategy strategy) {
    }
}
