package com.cc.common.help;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * One ad network's interstitial and banner, as BaseHelperManager drives them.
 */
public abstract class AdHelper {

    public abstract void preloadIntersitialAd(Activity activity);

    public abstract void showBanner(ViewGroup viewGroup);

    /**
     * Releases the network's ad objects; nothing to release by default.
     */
    public void destroyCb() {
    }
}
