/*
 * Wraps one private preferences file with typed getters and writers for int, long and boolean
 * values. Each writer opens its own editor and saves one value with apply.
 */
package com.cc.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small typed access to the library's one preferences file.
 */
public class SharedPreferencesUtil {

    private static final String SP_NAME = "common_sp";

    private SharedPreferences sp;

    public SharedPreferencesUtil(Context context) {
        // The application context is used so the wrapper holds no Activity; every instance opens
        // the same file, whichever context it was given.
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    public int getInt(String key) {
        // An absent key reads as 0, so callers cannot tell it apart from a stored 0.
        return getInt(key, 0);
    }

    public void addInt(String key, int value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after this call already sees the new value.
        sp.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    public void addLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public void addBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
