/*
 * Handles the result of a native express ad load. On an error it only reports to AdEventTracker.
 * On success it takes the first ad, attaches an interaction listener and renders it. A successful
 * render shows the ad over the activity held by the listener, and dismissal destroys it. Each
 * interaction callback reports an event or an error.
 */
package com.weldalor.readmi.ads;

import android.app.Activity;
import android.view.View;

import com.weldalor.readmi.tracking.AdEventTracker;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public final class ExpressAdLoadListener implements TTAdNative.NativeExpressAdListener {

  final Activity activity;

  public ExpressAdLoadListener(Activity activity) {
    this.activity = activity;
  }

  @Override public final void onError(int code, String message) {
    AdEventTracker.trackError();
  }

  @Override public final void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
    // A null or empty list ends the load with nothing tracked.
    if (ads == null || ads.size() == 0) {
      return;
    }
    // Only the first ad is used, and any others in the list are ignored.
    TTNativeExpressAd expressAd = ads.get(0);
    expressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
      @Override public final void onAdClicked(View view, int type) {
        AdEventTracker.trackEvent();
      }

      @Override public final void onAdShow(View view, int type) {
        AdEventTracker.trackEvent();
      }

      @Override public void onRenderFail(View view, String msg, int code) {
        AdEventTracker.trackError();
      }

      @Override public void onRenderSuccess(View view, float width, float height) {
        AdEventTracker.trackEvent();
        // The ad is shown over the constructor's activity only after rendering succeeds.
        expressAd.showInteractionExpressAd(activity);
      }

      @Override public void onAdDismiss() {
        AdEventTracker.trackEvent();
        if (expressAd != null) {
          expressAd.destroy();
        }
      }
    });
    expressAd.render();
  }
}
