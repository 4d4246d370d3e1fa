/*
 * Installs, at most once per process, an AdDisplayPolicies blocker that hands every ad-block
 * decision to PaidMembershipGate.shouldBlockAds for the requesting activity.
 */
package com.cc.bridge.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.cc.common.help.AdDisplayPolicies;
import com.cc.membership.premium.PaidMembershipGate;

/**
 * 把 PaidMembershipGate 的会员判定接入 AdDisplayPolicies 的 AdBlocker，只绑定一次。
 */
public final class AdMembershipBridge {

    private static final String TAG = "AdMembershipBridge";

    private static volatile boolean bound = false;

    private AdMembershipBridge() {}

    public static synchronized void bind(Context context) {
        if (bound) return;
        AdDisplayPolicies.setAdBlocker(new AdDisplayPolicies.AdBlocker() {
            @Override
            public boolean shouldBlockAds(Activity activity) {
                return PaidMembershipGate.shouldBlockAds(activity);
            }
        });
        // The flag is set only after the blocker is installed, and bind is synchronized, so two
        // concurrent callers cannot both pass the check.
        bound = true;
        Log.d(TAG, "ad block bridged to membership state");
    }
}
