/*
 * Reads the app's settings from one private SharedPreferences file. Each getter falls back to a
 * default when its key was never stored: the device name, the LAN transfer port and the backup
 * root path.
 */
package com.calneno.cc.extractor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * 应用设置（SharedPreferences）：本机名称、局域网传输端口、备份根目录。
 */
public final class SPUtil {

    private static final String PREF_NAME = "settings";
    public static final String KEY_DEVICE_NAME = "device_name";
    public static final String KEY_PORT_NUMBER = "port_number";
    public static final String KEY_INTERNAL_SAVE_PATH = "internal_save_path";

    /** 局域网传输的默认端口（UDP 与 TCP 共用）。 */
    public static final int DEFAULT_PORT_NUMBER = 2425;

    private SPUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        // Goes through the application context, so every caller reads the same file whatever
        // Context it passes.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** 本机名称，默认为品牌 + 型号。 */
    public static String getDeviceName(Context context) {
        return prefs(context).getString(KEY_DEVICE_NAME, Build.BRAND + " " + Build.MODEL);
    }

    public static int getPortNumber(Context context) {
        return prefs(context).getInt(KEY_PORT_NUMBER, DEFAULT_PORT_NUMBER);
    }

    /** 备份根目录，默认为外部存储下的 Backup。 */
    public static String getInternalSavePath(Context context) {
        // The default is built on each call, so it follows the current external storage root, for
        // example /storage/emulated/0/Backup.
        String def = new File(Environment.getExternalStorageDirectory(), "Backup").getAbsolutePath();
        return prefs(context).getString(KEY_INTERNAL_SAVE_PATH, def);
    }
}
