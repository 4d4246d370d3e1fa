/*
 * Shows ads from the com.qq.e SDK for one host activity: a banner placed in a caller-supplied
 * container and an interstitial that is preloaded and later shown.
 * AdDisplayPolicies.shouldBlockAds is checked before each load, each show and each banner arrival,
 * and a blocked banner is destroyed and its container hidden. mActivity is shared state: it starts
 * as the constructor's activity, the interstitial methods replace it, and showBanner uses
 * whichever activity was stored last. The interstitial must be created by preloadIntersitialAd or
 * setIntersitialAd before showInterstitialAd calls show on it.
 */
package com.cc.common.help;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

public class GdtHelper extends AdHelper {

    /**
     * The single live banner; destroyBanner sets it to null so a rebuild never leaves two banners.
     */
    private UnifiedBannerView bv;
    private UnifiedInterstitialAD mInterstitialAD;
    private Activity mActivity;
    private GDTListener mInterstitialListener;
    private String mAppKey;
    private String mKeyCp;
    private String mKeyBanner;

    public GdtHelper(Activity mainActivity, GDTListener interstitialListener, String appkey, String keycp, String keybanner) {
        this.mActivity = mainActivity;
        this.mInterstitialListener = interstitialListener;
        this.mAppKey = appkey;
        this.mKeyCp = keycp;
        this.mKeyBanner = keybanner;
    }

    /**
     * The block check is repeated here because the decision can change between preload and show.
     */
    public void showInterstitialAd(Activity activity) {
        if (AdDisplayPolicies.shouldBlockAds(activity))
            return;
        mInterstitialAD.show();
    }


    /**
     * Ties the interstitial to act. Example: built with activity A, the first call with A finds
     * the ad null and creates it; a later call with B stores B and rebuilds the ad for B.
     */
    private void checkIntersitialAd(Activity act){
        if (act != mActivity) {
            mActivity = act;
            mInterstitialAD = initInterstitial(mActivity);
        }
        if (mInterstitialAD == null) {
            mInterstitialAD = initInterstitial(mActivity);
        }
    }

    /**
     * Only binds or creates the interstitial for act, without loading it.
     */
    public void setIntersitialAd(Activity act, UnifiedInterstitialADListener adListener) {
            checkIntersitialAd(act);
    }


   @Override
    public void preloadIntersitialAd(Activity act) {
        if (AdDisplayPolicies.shouldBlockAds(act))
            return;
        checkIntersitialAd(act);
        mInterstitialAD.loadAD();
    }


    @Override
    public void showBanner(ViewGroup bannerView) {
        if (AdDisplayPolicies.shouldBlockAds(mActivity)) {
            hideBanner(bannerView);
            return;
        }
        initBanner(mActivity, bannerView);
    }

    private UnifiedInterstitialAD initInterstitial(Activity context) {
        UnifiedInterstitialAD iad = new UnifiedInterstitialAD( context, mKeyCp, mInterstitialListener);
        setVideoOption(iad);
        return iad;
    }

    private void setVideoOption(UnifiedInterstitialAD iad) {
        VideoOption videoOption = new VideoOption.Builder()
                .build();
        iad.setVideoOption(videoOption);
        iad.setMaxVideoDuration(getMaxVideoDuration());
    }
    private int getMaxVideoDuration() {
        return 0;// 0为不限制视频时长
    }



    /**
     * Block checks run before building, after building and in onADReceive, since the ad arrives
     * asynchronously and the decision may change meanwhile.
     */
    private void initBanner(final Activity activity, final ViewGroup viewGroup) {
        if (AdDisplayPolicies.shouldBlockAds(activity)) {
            hideBanner(viewGroup);
            return;
        }
        UnifiedBannerADListener adListener = new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError error) {
            }
            @Override
            public void onADReceive() {
                // On arrival a blocked banner is destroyed and its container cleared; otherwise
                // both banner and container are made visible.
                if (AdDisplayPolicies.shouldBlockAds(activity)){
                    destroyBanner();
                    hideBanner(viewGroup);
                }else {
                    bv.setVisibility(View.VISIBLE);
                    viewGroup.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClosed() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADLeftApplication() {
            }
        };
        // Removes and destroys any earlier banner first so the container holds at most one.
        if (bv != null) {
            viewGroup.removeView(bv);
        }
        destroyBanner();
        bv = new UnifiedBannerView(activity, mKeyBanner, adListener);
        bv.setLayoutParams(getUnifiedBannerLayoutParams(activity));
        if (AdDisplayPolicies.shouldBlockAds(activity)){
            destroyBanner();
            hideBanner(viewGroup);
        }else {
            viewGroup.addView(bv, getUnifiedBannerLayoutParams(activity));
            bv.loadAD();
        }
    }

   /**
    * Full screen width, height rounded from width / 6.4. Example: 1080 px wide gives 168.75, so
    * 169 px, anchored at bottom centre.
    */
   private FrameLayout.LayoutParams getUnifiedBannerLayoutParams(Activity activity) {
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenSize.x,
                Math.round(screenSize.x / 6.4F));
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        return params;
    }

    private void destroyBanner() {
        if (bv != null) {
            bv.destroy();
            bv = null;
        }
    }

    /**
     * Clears every child of the container, not only the banner, and collapses it with GONE; null
     * is ignored.
     */
    private void hideBanner(ViewGroup viewGroup) {
        if (viewGroup != null){
            viewGroup.removeAllViews();
            viewGroup.setVisibility(View.GONE);
        }
    }

    }
