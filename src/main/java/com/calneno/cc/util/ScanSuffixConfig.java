/*
 * Decides which archive suffixes scanning and export use and stores the user's selection in
 * private preferences. Premium users always get all four suffixes. Free users are limited to
 * "apk". getSelected repairs the stored selection whenever it is read for a free user, save
 * normalises every write, and getEffective ignores the stored selection entirely and decides from
 * premium status alone.
 */
package com.calneno.cc.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cc.membership.premium.PremiumGate;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 扫描提取的文件后缀配置
 * - Free   → 只能 .apk（免费项目只收录原始 apk）
 * - Premium → 全部后缀
 */
public final class ScanSuffixConfig {

    public static final String APK = "apk";

    // 收录范围：免费仅 .apk；Premium 另含 .xapk .apks .apkm
    public static final String[] ALL_SUFFIXES = {"apk", "xapk", "apks", "apkm"};

    // Premium 专属后缀（排除免费的 .apk）
    public static final java.util.Set<String> PREMIUM_SUFFIXES = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("xapk", "apks", "apkm")));

    private static final String PREFS_NAME = "scan_suffix_config";
    private static final String KEY_SELECTED = "selected";
    private static final String KEY_INITIALIZED = "initialized";
    private static final String KEY_PREMIUM_ACTIVE = "premium_active_last";

    private ScanSuffixConfig() {}

    /** 当前范围下的默认选项（免费=仅 .apk；Premium=全选） */
    public static Set<String> defaults(Context context) {
        // A null context is treated as free.
        if (context == null || !PremiumGate.isPremium(context)) {
            // 免费：仅收录原始 single .apk 文件
            return new LinkedHashSet<>(Collections.singletonList(APK));
        }
        return new LinkedHashSet<>(Arrays.asList(ALL_SUFFIXES));
    }

    public static Set<String> getSelected(Context context) {
        if (context == null) {
            return new LinkedHashSet<>(Collections.singletonList(APK));
        }
        if (PremiumGate.isPremium(context)) {
            return new LinkedHashSet<>(Arrays.asList(ALL_SUFFIXES));
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // When this flag reads true, the stored selection is replaced with free defaults and the
        // flag is cleared, so any leftover premium suffixes are dropped.
        boolean wasPremium = prefs.getBoolean(KEY_PREMIUM_ACTIVE, false);
        // 上次记录为 Premium、当前已非 Premium：重置为免费默认
        if (wasPremium) {
            Set<String> fresh = defaults(context);
            save(context, fresh);
            prefs.edit().putBoolean(KEY_PREMIUM_ACTIVE, false).apply();
            return fresh;
        }
        // On first use, save writes the defaults and sets KEY_INITIALIZED, so later calls read the
        // stored set instead.
        if (!prefs.getBoolean(KEY_INITIALIZED, false)) {
            Set<String> fresh = defaults(context);
            save(context, fresh);
            prefs.edit().putBoolean(KEY_PREMIUM_ACTIVE, false).apply();
            return fresh;
        }
        // Since "apk" is the only suffix that is not premium, this path always returns exactly
        // {"apk"}: a stored {"apk", "xapk"} is filtered to {"apk"}, and an empty set gets "apk"
        // added.
        Set<String> raw = prefs.getStringSet(KEY_SELECTED, defaults(context));
        // 免费状态：只允许 .apk
        Set<String> cleaned = new LinkedHashSet<>();
        if (raw != null) {
            for (String ext : ALL_SUFFIXES) {
                if (raw.contains(ext) && !isPremiumSuffix(ext)) {
                    cleaned.add(ext);
                }
            }
        }
        if (!cleaned.contains(APK)) {
            cleaned.add(APK);
        }
        return cleaned;
    }

    public static void save(Context context, Set<String> suffixes) {
        if (context == null) return;
        // Keeps only known suffixes, added in ALL_SUFFIXES order, then appends "apk" if it is
        // missing: {"apks", "zip"} becomes {"apks", "apk"}.
        Set<String> out = new LinkedHashSet<>();
        if (suffixes != null) {
            for (String ext : ALL_SUFFIXES) {
                if (suffixes.contains(ext)) {
                    out.add(ext);
                }
            }
        }
        if (!out.contains(APK)) {
            out.add(APK);
        }
        // Marking the selection as initialized on every save is what lets getSelected skip
        // resetting to defaults on later reads.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putStringSet(KEY_SELECTED, out)
                .putBoolean(KEY_INITIALIZED, true)
                .apply();
    }

    /** 扫描/导出实际使用的扩展名集合（免费仅 .apk；Premium 全部） */
    public static Set<String> getEffective(Context context) {
        // The stored selection plays no part here, so only the premium check decides between all
        // suffixes and "apk" alone.
        if (context != null && PremiumGate.isPremium(context)) {
            return new LinkedHashSet<>(Arrays.asList(ALL_SUFFIXES));
        }
        // 免费只收录原始 single .apk
        return new LinkedHashSet<>(Collections.singletonList(APK));
    }

    public static boolean isPremiumSuffix(String ext) {
        return PREMIUM_SUFFIXES.contains(ext);
    }
}
