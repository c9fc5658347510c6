/*
 * Push provider selected when Build.MANUFACTURER equals xiaomi in any case. register hands the
 * context and two string constants to MiPushClient.a, and unregister passes the stored context to
 * MiPushClient.g.
 */
package com.android.pusher.provider;

import android.content.Context;
import android.os.Build;

import com.xiaomi.mipush.sdk.MiPushClient;

final class XiaomiPushProvider extends AbstractPushProvider {

    private static XiaomiPushProvider instance;

    static synchronized XiaomiPushProvider getInstance() {
        if (XiaomiPushProvider.instance == null) {
            XiaomiPushProvider.instance = new XiaomiPushProvider();
        }
        return XiaomiPushProvider.instance;
    }

    @Override
    public boolean isSupported(Context context) {
        this.attachContext(context);
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    @Override
    public void register(Context context) {
        this.attachContext(context);
        MiPushClient.a(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
    }

    @Override
    public void unregister() {
        // Uses appContext, which is null unless isSupported or register has attached a context
        // first.
        MiPushClient.g(this.appContext);
    }
}
