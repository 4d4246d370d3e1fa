// Stand-in for Tencent GDT ads SDK (not served by any registry): no ad is ever filled.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

/** fetchFullScreenAdOnly() always answers onNoAD on the main thread; showFullScreenAd does nothing. */
public class SplashAD {

    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay, String token) {
        this(activity, posId, listener, fetchDelay);
    }

    public void setDeveloperLogo(int resId) {
    }

    public void setLoadAdParams(LoadAdParams params) {
    }

    public void fetchFullScreenAdOnly() {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(new AdError(5004, "no ad (stand-in SDK)")));
    }

    public void showFullScreenAd(ViewGroup container) {
    }
}
