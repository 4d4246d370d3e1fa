/*
 * Reads and writes the app's "start scanning on enter" switch in a private preferences file; it
 * defaults to off, and a null context reads as off and ignores writes.
 */
package com.calneno.cc.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class CommonSettings {

    private static final String PREFS = "common_settings";
    private static final String KEY_AUTO_START_SCAN = "auto_start_scan_on_enter";

    private CommonSettings() {
    }

    private static SharedPreferences prefs(Context context) {
        // Goes through the application context, so any Context passed in, including an Activity,
        // resolves to the same app-wide preferences file.
        return context.getApplicationContext()
                .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isAutoStartScanOnEnter(Context context) {
        if (context == null) return false;
        return prefs(context).getBoolean(KEY_AUTO_START_SCAN, false);
    }

    public static void setAutoStartScanOnEnter(Context context, boolean enabled) {
        if (context == null) return;
        prefs(context).edit().putBoolean(KEY_AUTO_START_SCAN, enabled).apply();
    }
}
