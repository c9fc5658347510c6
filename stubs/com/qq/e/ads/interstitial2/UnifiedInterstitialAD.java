// Stand-in for the GDT (Tencent ads) SDK, com.qq.e, which no registry serves: an interstitial
// ad. There are no ads here: loadAD() answers the listener's onNoAD on the main thread; show,
// close and destroy do nothing.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(new AdError("no ad")));
        }
    }

    public void show() {
    }

    public void close() {
    }

    public void destroy() {
    }
}
