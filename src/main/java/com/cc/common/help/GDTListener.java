package com.cc.common.help;

import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;

/**
 * The interstitial callbacks GdtHelper hands to GDT's UnifiedInterstitialAD.
 */
public interface GDTListener extends UnifiedInterstitialADListener {
}
