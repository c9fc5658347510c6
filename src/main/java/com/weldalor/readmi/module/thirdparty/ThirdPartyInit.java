package com.weldalor.readmi.module.thirdparty;

import android.app.Application;
import android.webkit.WebView;

/**
 * Start-up of the performance-monitoring (APM) SDK whose instrumentation runs through the app
 * (com.networkbench.agent.impl.*), and the feed of WebView progress to its page monitor. That SDK
 * is not served here and its stand-ins do nothing, so neither call has anything to hand on to.
 */
public final class ThirdPartyInit {

    public static final ThirdPartyInit INSTANCE = new ThirdPartyInit();

    private ThirdPartyInit() {
    }

    /** Starts the SDK with its app key and the install channel (main process only). */
    public void init(Application application, String appKey, String channel) {
    }

    public static void trackWebProgress(WebView view, int progress) {
    }
}
