/*
 * Chooses which split APKs of a package to keep for the running device by matching each split's
 * file name against the device's primary ABI, screen density and UI language. The constructor
 * reads these three values once and holds them in final fields, so a filter reflects the device
 * configuration at construction time. filterSplitApks walks the list and asks shouldIncludeSplit
 * about each entry. That method classifies the name and then calls the matching test, and it keeps
 * anything it cannot classify. getFilterStatistics formats a summary from the before and after
 * lists.
 */
package com.calneno.cc.xapkb;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SplitApkFilter {
    private static final String TAG = "SplitApkFilter";
    
    private final Context context;
    /**
     * Most preferred ABI of the device, taken from the first entry of Build.SUPPORTED_ABIS.
     */
    private final String deviceAbi;
    private final int deviceDensityDpi;
    private final String deviceLocale;

    public SplitApkFilter(Context context) {
        this.context = context;
        this.deviceAbi = getDeviceAbi();
        this.deviceDensityDpi = getDeviceDensityDpi();
        this.deviceLocale = getDeviceLocale();
        
        Log.i(TAG, String.format("设备配置: ABI=%s, DPI=%d, Locale=%s", 
                deviceAbi, deviceDensityDpi, deviceLocale));
    }

    /**
     * Returns the input itself, not a copy, when it is null or empty; otherwise returns a new list
     * in the original order. The empty check also keeps the percentage below from dividing by
     * zero.
     */
    public List<XApk.SplitApk> filterSplitApks(List<XApk.SplitApk> splitApks) {
        if (splitApks == null || splitApks.isEmpty()) {
            return splitApks;
        }

        List<XApk.SplitApk> filtered = new ArrayList<>();
        int originalCount = splitApks.size();

        for (XApk.SplitApk apk : splitApks) {
            if (shouldIncludeSplit(apk)) {
                filtered.add(apk);
            } else {
                Log.d(TAG, "过滤掉不需要的 Split: " + apk.file);
            }
        }

        int filteredCount = filtered.size();
        // For example, 10 splits with 4 kept gives (6 * 100) / 10 = 60.0 percent removed.
        float savedPercentage = ((originalCount - filteredCount) * 100f) / originalCount;
        Log.i(TAG, String.format("Split 过滤完成: 原始=%d, 保留=%d, 过滤=%d (%.1f%%)", 
                originalCount, filteredCount, originalCount - filteredCount, savedPercentage));

        return filtered;
    }

    /**
     * Checks run in a fixed order and the first that applies decides: base.apk, then any
     * non-config name that is not an ABI split, then ABI, density and language splits. Names
     * matched by none of these are kept. Names are lowercased first, so every test below compares
     * against lowercase text.
     */
    private boolean shouldIncludeSplit(XApk.SplitApk split) {
        String filename = split.file.toLowerCase();

        if (filename.equals("base.apk")) {
            Log.d(TAG, "保留 base.apk");
            return true;
        }

        // A name counts as a config split if it starts with config. or has config. right after a
        // slash, so splits/config.en.apk qualifies.
        if (!filename.startsWith("config.") && !filename.contains("/config.")) {
            if (!isAbiSplit(filename)) {
                Log.d(TAG, "保留非配置型 APK (可能的主 APK): " + split.file);
                return true;
            }
        }

        // ABI is tested before density, so a name carrying both kinds of marker is judged only by
        // ABI.
        if (isAbiSplit(filename)) {
            boolean matches = matchesDeviceAbi(filename);
            Log.d(TAG, String.format("ABI Split: %s, 匹配=%b", split.file, matches));
            return matches;
        }

        if (isDensitySplit(filename)) {
            boolean matches = matchesDeviceDensity(filename);
            Log.d(TAG, String.format("密度 Split: %s, 匹配=%b", split.file, matches));
            return matches;
        }

        if (isLocaleSplit(filename)) {
            boolean matches = matchesDeviceLocale(filename);
            Log.d(TAG, String.format("语言 Split: %s, 匹配=%b", split.file, matches));
            return matches;
        }

        Log.d(TAG, "保留其他 Split: " + split.file);
        return true;
    }

    private boolean isAbiSplit(String filename) {
        return filename.contains("arm64_v8a") ||
               filename.contains("armeabi_v7a") ||
               filename.contains("armeabi") ||
               filename.contains("arm64") ||
               filename.contains("arm32") ||
               filename.contains("x86_64") ||
               filename.contains("x86") ||
               filename.contains("mips") ||
               filename.matches(".*config\\.(arm|x86|mips).*\\.apk");
    }

    /**
     * On an arm64 device both arm64_v8a and any armeabi split are kept, while on a 32-bit ARM
     * device arm64 splits are excluded. An x86_64 device keeps every name containing x86, while an
     * x86 device drops x86_64 ones. Any other device ABI falls through to false, so all its ABI
     * splits are dropped.
     */
    private boolean matchesDeviceAbi(String filename) {
        if (deviceAbi.contains("arm64")) {
            if (filename.contains("arm64_v8a")) return true;
            if (filename.contains("armeabi")) return true;
        } else if (deviceAbi.contains("armeabi")) {
            return filename.contains("armeabi") && !filename.contains("arm64");
        } else if (deviceAbi.equals("x86_64")) {
            return filename.contains("x86");
        } else if (deviceAbi.equals("x86")) {
            return filename.contains("x86") && !filename.contains("x86_64");
        }

        return false;
    }

    private boolean isDensitySplit(String filename) {
        return filename.contains("ldpi") || 
               filename.contains("mdpi") || 
               filename.contains("hdpi") || 
               filename.contains("xhdpi") || 
               filename.contains("xxhdpi") || 
               filename.contains("xxxhdpi");
    }

    /**
     * First accepts a name containing the device's bucket name, then falls back to keeping splits
     * whose bucket value is at least the device dpi. For a 420 dpi device the bucket is xxhdpi, so
     * config.xxhdpi.apk is kept. config.hdpi.apk maps to 240, which is below 420, so it is
     * dropped.
     */
    private boolean matchesDeviceDensity(String filename) {
        if (filename.contains(getDensityName(deviceDensityDpi))) {
            return true;
        }

        int fileDensity = extractDensityFromFileName(filename);
        return fileDensity >= deviceDensityDpi;
    }

    private boolean isLocaleSplit(String filename) {
        // Only names ending in config. followed by exactly two lowercase letters and .apk count as
        // language splits. config.en.apk matches, but a longer code such as one with a region
        // suffix does not.
        return filename.matches(".*config\\.[a-z]{2}\\.apk");
    }

    private boolean matchesDeviceLocale(String filename) {
        // Splitting on dots makes parts[1] the language code, so config.fr.apk yields fr, which is
        // compared exactly with the device language.
        String[] parts = filename.split("\\.");
        if (parts.length >= 2) {
            String langCode = parts[1];
            return deviceLocale.equals(langCode);
        }
        return false;
    }

    private String getDeviceAbi() {
        return Build.SUPPORTED_ABIS[0];
    }

    private int getDeviceDensityDpi() {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.densityDpi;
    }

    private String getDeviceLocale() {
        // Uses only the language part of the first, highest-priority locale, without any region.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /**
     * Maps a dpi value to the bucket whose upper bound it does not exceed: 120, 160, 240, 320,
     * 480, and xxxhdpi above that.
     */
    private String getDensityName(int dpi) {
        if (dpi <= 120) return "ldpi";
        if (dpi <= 160) return "mdpi";
        if (dpi <= 240) return "hdpi";
        if (dpi <= 320) return "xhdpi";
        if (dpi <= 480) return "xxhdpi";
        return "xxxhdpi";
    }

    private int extractDensityFromFileName(String filename) {

        if (filename.contains("ldpi")) return 120;
        if (filename.contains("mdpi")) return 160;
        if (filename.contains("hdpi")) return 240;
        if (filename.contains("xhdpi")) return 320;
        if (filename.contains("xxhdpi")) return 480;
        if (filename.contains("xxxhdpi")) return 640;
        return 0;
    }

    public String getFilterStatistics(List<XApk.SplitApk> original, List<XApk.SplitApk> filtered) {
        int originalCount = original.size();
        int filteredCount = filtered.size();
        int removedCount = originalCount - filteredCount;
        float percentage = (removedCount * 100f) / originalCount;

        return String.format("已过滤 %d 个 Split (%.1f%%)，保留 %d 个", 
                removedCount, percentage, filteredCount);
    }
}
