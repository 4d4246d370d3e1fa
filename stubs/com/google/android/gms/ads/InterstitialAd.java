// Stand-in for Google Mobile Ads SDK (not served by any registry): no ad is ever filled.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** loadAd() always answers onAdFailedToLoad on the main thread; show() does nothing. */
public class InterstitialAd {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final AdListener l = listener;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(() -> l.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
    }

    public void show() {
    }
}
