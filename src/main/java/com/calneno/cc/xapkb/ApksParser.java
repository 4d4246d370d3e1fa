/*
 * Builds an XApk.XApkManifest for an APKS archive by listing its ".apk" entries as splits. No
 * entry contents are read, so package name, label and versions are fixed placeholder values.
 * isValidApks is a separate check requiring a root "BundleConfig.pb" and at least one ".apk"
 * entry; parseApks itself does not look for BundleConfig.pb.
 */
package com.calneno.cc.xapkb;

import android.util.Log;

import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

/**
 * APKS 文件解析器
 * 支持包含 BundleConfig.pb 文件的 Google Bundle 格式
 */
public class ApksParser {
    private static final String TAG = "ApksParser";

    /**
     * 解析 Google Bundle 格式的 APKS 文件
     *
     * @param zipFile APKS 文件
     * @return XApkManifest 实例，解析失败返回 null
     */
    public static XApk.XApkManifest parseApks(ZipFile zipFile) {
        if (zipFile == null) {
            Log.e(TAG, "ZipFile 为 null");
            return null;
        }

        try {
            XApk.XApkManifest manifest = new XApk.XApkManifest();
            manifest.splitApks = new ArrayList<>();

            // 遍历所有 APK 文件
            Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
            String packageName = null;

            // Entries come in archive enumeration order; the ".apk" suffix test is case-sensitive
            // and names keep their directory prefix.
            while (entries.hasMoreElements()) {
                ZipArchiveEntry entry = entries.nextElement();
                String name = entry.getName();

                // 收集所有 .apk 文件
                if (name.endsWith(".apk")) {
                    XApk.SplitApk split = new XApk.SplitApk();
                    split.file = name;
                    manifest.splitApks.add(split);

                    Log.d(TAG, "发现 Split APK: " + name);

                    // 遇到 base.apk 时使用默认包名
                    if (name.contains("base.apk") && packageName == null) {
                        // contains matches "base.apk" anywhere in the name, e.g.
                        // "splits/base.apk"; the null check keeps the first assignment.
                        packageName = "com.unknown.package";
                    }
                }
            }

            // 设置基本信息
            manifest.PackageName = packageName != null ? packageName : "com.unknown.package";
            manifest.Label = "APKS Application";
            manifest.VersionName = "1.0";
            manifest.VersionCode = "1";
            manifest.XApkVersion = 1;

            // The count reported is every ".apk" entry found, which is zero for an archive without
            // any.
            Log.i(TAG, String.format("解析 APKS 完成: 包名=%s, Split数量=%d",
                manifest.PackageName, manifest.splitApks.size()));

            return manifest;

        } catch (Exception e) {
            // Any exception while listing entries yields null instead of a partial manifest.
            Log.e(TAG, "解析 APKS 失败", e);
            return null;
        }
    }

    /**
     * 验证 APKS 文件是否有效
     */
    public static boolean isValidApks(ZipFile zipFile) {
        if (zipFile == null) return false;

        // Google Bundle 格式的 APKS 必须包含 BundleConfig.pb
        ZipArchiveEntry bundleConfig = zipFile.getEntry("BundleConfig.pb");
        // getEntry needs the exact name, so only a root-level "BundleConfig.pb" counts; the scan
        // below returns at the first ".apk" entry.
        if (bundleConfig == null) return false;

        // 必须包含至少一个 .apk 文件
        Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();
        while (entries.hasMoreElements()) {
            ZipArchiveEntry entry = entries.nextElement();
            if (entry.getName().endsWith(".apk")) {
                return true;
            }
        }

        return false;
    }
}
