/*
 * Singleton that picks one push provider for the app. Its constructor fixes a priority list of the
 * Oppo, Huawei, Xiaomi and Umeng singletons, and selectProvider stores the first one whose
 * isSupported returns true in the public provider field.
 */
package com.android.pusher.provider;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.android.pusher.PushProvider;

public final class PushProviderSelector {

    private static PushProviderSelector instance;

    public static synchronized PushProviderSelector getInstance() {
        if (PushProviderSelector.instance == null) {
            PushProviderSelector.instance = new PushProviderSelector();
        }
        return PushProviderSelector.instance;
    }

    private PushProviderSelector() {
        if (this.providers == null) this.providers = new ArrayList<>();
        OppoPushProvider   oppo   = OppoPushProvider.getInstance();
        HuaweiPushProvider huawei = HuaweiPushProvider.getInstance();
        XiaomiPushProvider xiaomi = XiaomiPushProvider.getInstance();
        UmengPushProvider  u      = UmengPushProvider.getInstance();
        // The first supported provider in this order is selected
        this.providers.add(oppo);
        this.providers.add(huawei);
        this.providers.add(xiaomi);
        // Umeng's isSupported always returns true, so as the last entry it is the fallback when no
        // vendor check matches.
        this.providers.add(u);
    }

    private void setProvider(PushProvider provider) {
        if (provider == null) return;
        this.provider = provider;
    }

    public PushProvider provider;

    public void selectProvider(Context context) {
        // Selection happens once; after a provider is stored, later calls return at once, even
        // with a different context.
        if (this.provider != null) return;
        Iterator<PushProvider> iter = this.providers.iterator();
        while (iter.hasNext()) {
            PushProvider provider = iter.next();
            // Each isSupported attaches the context and throws IllegalArgumentException on null,
            // so a null context fails on the first entry.
            if (provider.isSupported(context)) {
                this.setProvider(provider);
                break;
            }
        }
    }

    private List<PushProvider> providers;

}
