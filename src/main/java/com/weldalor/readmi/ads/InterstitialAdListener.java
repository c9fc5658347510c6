/*
 * Drives the ad stored in InterstitialAdHolder through its lifecycle. It shows the ad as soon as
 * it is received, closes it when clicked and destroys it once closed. A failed load is reported to
 * AdEventTracker. Each step null-checks the shared static field, so events that arrive with no ad
 * stored do nothing.
 */
package com.weldalor.readmi.ads;

import com.weldalor.readmi.tracking.AdEventTracker;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

/**
 * 插屏广告事件的接收者。
 */
public final class InterstitialAdListener implements UnifiedInterstitialADListener {

  @Override public final void onADReceive() {
    if (InterstitialAdHolder.interstitialAd != null) {
      InterstitialAdHolder.interstitialAd.show();
    }
  }

  @Override public final void onNoAD(AdError adError) {
    adError.getErrorMsg();
    AdEventTracker.trackError();
  }

  @Override public final void onADClicked() {
    if (InterstitialAdHolder.interstitialAd != null) {
      InterstitialAdHolder.interstitialAd.close();
    }
  }

  @Override public final void onADClosed() {
    if (InterstitialAdHolder.interstitialAd != null) {
      InterstitialAdHolder.interstitialAd.destroy();
    }
  }

  @Override
  public final void onADOpened() {
  }

  @Override
  public final void onADExposure() {
  }

  @Override public final void onADLeftApplication() {
  }
}
