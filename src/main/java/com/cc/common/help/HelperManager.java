package com.cc.common.help;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

/**
 * The app's one BaseHelperManager, whose ads come from GDT through a GdtHelper.
 */
public class HelperManager extends BaseHelperManager {

    private static HelperManager instance;

    private final Application application;
    private GdtHelper gdtHelper;
    private Activity adActivity;

    private HelperManager(Activity activity) {
        super(activity);
        application = activity.getApplication();
    }

    public static synchronized HelperManager getInstance(Activity activity) {
        if (instance == null || (activity != null && instance.application != activity.getApplication())) {
            instance = new HelperManager(activity);
        }
        return instance;
    }

    /**
     * One GdtHelper, built with the config's ids on first use. A loaded interstitial is shown
     * at once, on the activity that last asked for the helper.
     */
    @Override
    protected synchronized AdHelper getHelper(Config config, Activity activity) {
        adActivity = activity;
        if (gdtHelper == null) {
            String cp = TextUtils.isEmpty(config.gdtCpHW) ? config.gdtCp : config.gdtCpHW;
            gdtHelper = new GdtHelper(activity, new GDTListener() {
                @Override
                public void onADReceive() {
                    gdtHelper.showInterstitialAd(adActivity);
                }
            }, config.gdtId, cp, config.gdtBanner);
        }
        return gdtHelper;
    }
}
