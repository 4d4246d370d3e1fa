package com.cc.common;

import android.content.Context;

import com.cc.common.util.SharedPreferencesUtil;

/**
 * App-wide preferences: the first-launch time and the launch count (recorded by BaseApp on each
 * start), and the shared SharedPreferencesUtil.
 */
public class SharePrefInstance {

    private static final String KEY_FIRST_INIT_TIME = "first_init_time";
    private static final String KEY_USE_COUNT = "use_count";

    private static SharePrefInstance instance;

    private final Context appContext;
    private final SharedPreferencesUtil shareP;

    private SharePrefInstance(Context context) {
        appContext = context.getApplicationContext();
        shareP = new SharedPreferencesUtil(appContext);
    }

    public static synchronized SharePrefInstance getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new SharePrefInstance(context);
        }
        return instance;
    }

    /**
     * One more launch: the first one also sets the first-launch time.
     */
    void recordStart() {
        if (getFirstInitTime() <= 0) {
            shareP.addLong(KEY_FIRST_INIT_TIME, System.currentTimeMillis());
        }
        shareP.addInt(KEY_USE_COUNT, getUseCount() + 1);
    }

    public long getFirstInitTime() {
        return shareP.getLong(KEY_FIRST_INIT_TIME, 0);
    }

    public int getUseCount() {
        return shareP.getInt(KEY_USE_COUNT, 0);
    }

    public SharedPreferencesUtil getShareP() {
        return shareP;
    }
}
