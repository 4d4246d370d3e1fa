/*
 * Lets callers decide, per activity, whether cp display is blocked.
 */
package com.cc.common.help;

import android.app.Activity;

public interface CpDisplayPolicy {
    boolean shouldBlockCp(Activity activity);
}
