// Stand-in for the Umeng analytics SDK (MobclickAgent). Only a jar of it is served (com.umeng.umsdk:common,
// no AAR), and that one collects and sends data, while analytics must do nothing here: session calls,
// all no-ops.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, java.util.Map<String, String> map) {
    }
}
