// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk), which no registry serves: the ad loader.
// There are no ads here: each load answers the app's listener with onError on the main thread.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public final class TTAdNative {
    /** Error code the stand-in reports: no ad to fill the slot. */
    public static final int ERROR_NO_AD = 20001;

    TTAdNative() {
    }

    public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(ERROR_NO_AD, "no ad"));
        }
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
