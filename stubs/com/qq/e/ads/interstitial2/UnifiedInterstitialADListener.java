// Stand-in for Tencent GDT ads SDK (not served by any registry): no ad is ever filled.
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

/**
 * No project class implements this directly (the project's GDTListener is passed where it is
 * expected), so every callback has an empty default body.
 */
public interface UnifiedInterstitialADListener {
    default void onADReceive() {}

    default void onVideoCached() {}

    default void onNoAD(AdError error) {}

    default void onADOpened() {}

    default void onADExposure() {}

    default void onADClicked() {}

    default void onADLeftApplication() {}

    default void onADClosed() {}

    default void onRenderSuccess() {}

    default void onRenderFail() {}
}
