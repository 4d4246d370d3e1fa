package com.cc.membership.premium;

import android.app.Activity;

public interface AdUnlockProvider {
    /**
     * Checked once when the locked dialog is built; false means the dialog offers no ad button.
     */
    boolean isAdAvailable(Activity activity);

    /**
     * 展示激励广告。{@code featureKey} 由 {@code PremiumGate} 透传。
     * 获得奖励时回调 {@code onAdReward}，失败时回调 {@code onAdFailed}。
     */
    void showAdForUnlock(Activity activity, String featureKey, Runnable onAdReward, Runnable onAdFailed);
}
