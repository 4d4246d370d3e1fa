package com.cc.common;

import android.app.Application;

/**
 * The app's Application base: counts launches, paces interstitials (checkCpTime) and keeps the
 * splash class. Subclasses do their own setup in startInit, which the splash calls once the user
 * has agreed to the privacy terms.
 */
public class BaseApp extends Application {

    private Class splashClass;
    private long lastCpTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        SharePrefInstance.getInstance(this).recordStart();
    }

    public void startInit() {
    }

    public void setSplashClass(Class splashClass) {
        this.splashClass = splashClass;
    }

    /**
     * True when at least interval seconds have passed since the last interstitial let through
     * here, which then counts as the last one. The first call always passes.
     */
    public synchronized boolean checkCpTime(long now, int interval) {
        if (lastCpTime > 0 && now - lastCpTime < interval * 1000L) {
            return false;
        }
        lastCpTime = now;
        return true;
    }
}
