/*
 * Requests a batch of native express ads from the com.qq.e SDK and hands the loaded views to a
 * NativeAdImp callback. init does nothing unless three checks pass: no block from
 * AdDisplayPolicies, ads switched on, and the special-channel time check in HelperManager. Only
 * after those checks does it store the activity and callback that later SDK events read. Because
 * loading is asynchronous, onADLoaded and onADClosed repeat the block check and destroy the views
 * instead of forwarding them when ads are blocked.
 */
package com.cc.common.help;

import android.app.Activity;
import android.widget.LinearLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeAdHelper implements NativeExpressAD.NativeExpressADListener {
    private static final String TAG = "native2";
    private NativeExpressAD mADManager;
    private Activity activity;

    NativeAdImp nativeAdImp;
    /**
     * Returns early without touching the stored activity or callback if any gate fails. Videos are
     * set to autoplay muted, and count sets how many ads one request asks for.
     */
    public void init(Activity act,String adPosId,int count,NativeAdImp nativeAdImp,int width,int height) {
        if (AdDisplayPolicies.shouldBlockAds(act))
            return;
        if (!HelperManager.getInstance(act).isAdOpen())
            return;
        if (!HelperManager.getInstance(act).isSpecialChannelTimeOut(true))
            return;
        activity = act;
        this.nativeAdImp = nativeAdImp;
        ADSize adSize = new ADSize(width, height);
        mADManager = new NativeExpressAD(act, adSize, adPosId, this);
         VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build();
        mADManager.setVideoOption(videoOption);
        mADManager.loadAD(count);

    }

    /**
     * Attaches the ad view only when object is a LinearLayout; anything else, null included, is
     * returned unchanged.
     */
    public Object initNativeAdView(NativeExpressADView nativeExpressADView,Object object) {
        if(object != null && object instanceof LinearLayout) {
            ((LinearLayout) object).addView(nativeExpressADView);
        }
        return object;
    }

    @Override
    public void onNoAD(AdError adError) {

    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        // Blocked: every view in the batch is destroyed and nothing reaches nativeAdImp.
        if (AdDisplayPolicies.shouldBlockAds(activity)){
            destroyAds(list);
            return;
        }
        if(nativeAdImp != null) {
            nativeAdImp.onADLoaded(list);
        }
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        // Blocked: the closed view is destroyed here rather than passed to nativeAdImp for
        // handling.
        if (AdDisplayPolicies.shouldBlockAds(activity)){
            if (nativeExpressADView != null)
                nativeExpressADView.destroy();
            return;
        }
        if(nativeAdImp != null) {
            nativeAdImp.onADClosed(nativeExpressADView);
        }

    }

    /**
     * Tolerates a null list and skips null entries.
     */
    private void destroyAds(List<NativeExpressADView> list){
        if (list == null)
            return;
        for (NativeExpressADView adView:list) {
            if (adView != null)
                adView.destroy();
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

    }

    /**
     * Builds text such as "state:…,duration:…,position:…" from the player, or returns null when no
     * player is given.
     */
    private String getVideoInfo(AdData.VideoPlayer videoPlayer) {
        StringBuilder sb = new StringBuilder();
        if (videoPlayer != null) {
            sb.append("state:" + videoPlayer.getVideoState());
            sb.append(",duration:" + videoPlayer.getDuration());
            sb.append(",position:" + videoPlayer.getCurrentPosition());
            return sb.toString();
        }
        return null;
    }


    /**
     * A public media listener whose callbacks all do nothing.
     */
    public NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {

        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {

        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onVideoCached(NativeExpressADView nativeExpressADView) {

        }
    };

}
