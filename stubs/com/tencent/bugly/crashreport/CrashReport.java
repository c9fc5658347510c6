// Stand-in for the Bugly crash/upgrade SDK. Its served AAR (com.tencent.bugly:crashreport_upgrade)
// is not used: it needs Tinker, which no registry serves, it starts threads and reaches servers,
// and crash/upgrade calls must do nothing here. This file: crash-report settings, all no-ops.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.webkit.WebView;

public final class CrashReport {
    private CrashReport() {
    }

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
    }

    /** Would inject a JavaScript error monitor into the page; returns false (nothing injected). */
    public static boolean setJavascriptMonitor(WebView webView, boolean autoInject) {
        return false;
    }
}
