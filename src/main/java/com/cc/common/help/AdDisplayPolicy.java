/*
 * Application-level fallback that AdDisplayPolicies consults when no blocker answers.
 */
package com.cc.common.help;

import android.app.Activity;

public interface AdDisplayPolicy {
    boolean shouldBlockAds(Activity activity);
}
