/*
 * Shows Google Mobile Ads interstitial and banner ads for an Activity. One InterstitialAd is kept
 * and rebuilt whenever a different Activity is passed in, so preloadIntersitialAd and
 * showInterstitialAd must get the same Activity or the loaded ad is replaced before it can show.
 * Banners are built fresh on each showBanner call and reveal their container only once an ad has
 * loaded.
 */
package com.calneno.cc.a;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.calneno.cc.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Admob 横幅加全屏广告
 */
public class GoogleHelper {
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;

    private Activity mActivity;
    private AdListener mAdListener;

    /**
     * Builds the interstitial at once but does not request an ad; preloadIntersitialAd does that.
     */
    public GoogleHelper(Activity activity, AdListener listener) {
        mActivity = activity;
        mAdListener = listener;
        checkIntersitialAd(mActivity);
    }

    public void showInterstitialAd(Activity activity) {
        checkIntersitialAd(activity);
        mInterstitialAd.show();
    }

    private void checkIntersitialAd(Activity activity) {
        // Activities are compared by reference; switching Activity drops the old ad and any
        // content it had loaded.
        if (activity != mActivity) {
            mActivity = activity;
            mInterstitialAd = initInterstitial(mActivity, mAdListener);
        }
        // Covers the case where the Activity is unchanged but no ad object exists yet.
        if (null == mInterstitialAd) {
            mInterstitialAd = initInterstitial(mActivity, mAdListener);
        }
    }

    public void preloadIntersitialAd(Activity activity) {
        checkIntersitialAd(activity);
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    private InterstitialAd initInterstitial(Activity activity, AdListener listener) {
        InterstitialAd iad = new InterstitialAd(activity);
        // The ad unit id comes from a string resource, not from Constants.
        iad.setAdUnitId(activity.getResources().getString(R.string.NAL_interstitial_ad_unit_id));
        iad.setAdListener(listener);
        return iad;
    }
    public void showBanner(Activity activity, final ViewGroup viewGroup){
        initBanner(activity,viewGroup);
    }
    /**
     * Each call adds another AdView to viewGroup; calling it twice on one container leaves two
     * banners there.
     */
    private void initBanner(Activity activity,final ViewGroup viewGroup) {
        mAdView = new AdView(activity);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(activity.getResources().getString(R.string.NAL_banner_ad_unit_id));
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The container becomes visible only after a successful load, so it stays as the
                // caller left it when loading fails.
                viewGroup.setVisibility(View.VISIBLE);
            }
        });
        viewGroup.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }
}
