/*
 * Builds paths on primary external storage: its root, and an app's OBB folder beneath it. Neither
 * method checks that the folder exists.
 */
package com.calneno.cc.extractor.utils;

import android.os.Environment;

import java.io.File;

/**
 * 存储路径工具（主外部存储、应用 OBB 目录）。
 */
public final class StorageUtil {

    private StorageUtil() {
    }

    /** 主外部存储根目录路径，如 /storage/emulated/0 */
    public static String getMainExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** 应用的 OBB 目录：{主外部存储}/Android/obb/{包名} */
    public static File getObbDirectory(String packageName) {
        return new File(getMainExternalStoragePath(), "Android/obb/" + packageName);
    }
}
