/*
 * Push provider whose support check and registration go through the coloros PushManager singleton.
 * register sets two string constants, the application context and this object on that shared
 * manager, then sends request 12289; unregister sends 12290 once register has filled the manager.
 * The b_2 callbacks store string lists and a state code only when their result code is 0, and the
 * single-string callback passes its value to Pusher.onTokenReceived.
 */
package com.android.pusher.provider;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.android.pusher.Pusher;
import com.coloros.mcssdk.d.b_2;
import com.coloros.mcssdk.e.e;

final class OppoPushProvider extends AbstractPushProvider implements b_2 {

    private static OppoPushProvider instance;

    static synchronized OppoPushProvider getInstance() {
        if (OppoPushProvider.instance == null) {
            OppoPushProvider.instance = new OppoPushProvider();
        }
        return OppoPushProvider.instance;
    }

    @Override
    public boolean isSupported(Context context) {
        this.attachContext(context);
        // Support is whatever PushManager.a reports for the stored application context, which may
        // come from an earlier attach.
        return com.coloros.mcssdk.PushManager.a(appContext);
    }

    @Override
    public void register(Context context) {
        this.attachContext(context);
        com.coloros.mcssdk.PushManager manager = com.coloros.mcssdk.PushManager.a();
        Context appContext = this.appContext;
        if (appContext == null) {
            throw new IllegalArgumentException("context is null !");
        }
        // Fails with IllegalArgumentException on an unsupported device before any manager field is
        // changed.
        if (!com.coloros.mcssdk.PushManager.a(appContext)) {
            throw new IllegalArgumentException("the phone is not support oppo push!");
        }
        manager.d = "YOUR_OPPO_APP_KEY";
        manager.e = "YOUR_OPPO_APP_SECRET";
        manager.a = appContext.getApplicationContext();
        manager.g = this;
        // Start the registration request
        manager.a(12289, "");
    }

    @Override
    public void unregister() {
        com.coloros.mcssdk.PushManager manager = com.coloros.mcssdk.PushManager.a();
        // unregister throws IllegalArgumentException unless register has already set manager.a,
        // and again while manager.f is still null.
        if (manager.a == null) {
            throw new IllegalArgumentException("please call the register first!");
        }
        if (manager.f == null) {
            throw new IllegalArgumentException("please call the register until get the registerID!");
        }
        // Start the unregistration request
        manager.a(12290, "");
    }

    @Override
    public void a(int code, List<e> appTags) {
        // A non-zero code leaves the previously stored list unchanged.
        if (code == 0) {
            this.pushIds = this.toStringList(appTags);
        }
    }

    @Override
    public void b(int code, List<e> appTags) {
        if (code == 0) {
            this.aliases = this.toStringList(appTags);
        }
    }

    @Override
    public void c(int code, List<e> tagsList) {
        if (code == 0) {
            this.tags = this.toStringList(tagsList);
        }
    }

    @Override
    public void a(int code, int stateCode) {
        if (code == 0) {
            this.statusCode = stateCode;
        }
    }

    /**
     * Forwards the received string to Pusher with code 3 on every call, with no check on it.
     */
    @Override
    public void a(String s) {
        Pusher.getInstance().onTokenReceived(3, s);
    }

    private static List<String> toStringList(List<e> tagsList) {
        // Null or empty input yields null rather than an empty list; null entries are skipped, so
        // a list holding one tag and one null becomes a one-element list.
        if (tagsList == null || tagsList.size() == 0) return null;
        List<String> list = new ArrayList<>();
        for (e aTag : tagsList) {
            if (aTag != null) {
                list.add(aTag.a);
            }
        }
        return list;
    }

    private int statusCode;
    private List<String> pushIds;
    private List<String> aliases;
    private List<String> tags;
}
