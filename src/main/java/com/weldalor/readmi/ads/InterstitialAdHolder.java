/*
 * Static slot for the current interstitial ad, read by InterstitialAdListener.
 */
package com.weldalor.readmi.ads;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

public final class InterstitialAdHolder {

  public static UnifiedInterstitialAD interstitialAd;
}
