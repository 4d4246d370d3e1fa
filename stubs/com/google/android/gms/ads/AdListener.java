// Stand-in for Google Mobile Ads SDK (not served by any registry): no ad is ever filled.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
