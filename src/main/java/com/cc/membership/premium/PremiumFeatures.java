/*
 * Defines the string keys for premium features and a static map from each key to its Chinese
 * display label. The map is filled once in the static initializer. labelOf is a read-only lookup
 * that falls back to a generic label.
 */
package com.cc.membership.premium;

import java.util.HashMap;
import java.util.Map;

/**
 * 已知高级功能 key 的注册表，把功能 key 映射为中文名。
 * <p>
 * {@link #labelOf(String)} 仅做纯映射，不维护任何锁定开关——是否锁定由上层
 * {@link PremiumGate} 决定。</p>
 */
public final class PremiumFeatures {

    private PremiumFeatures() {
    }

    // ---- 功能 key ----
    public static final String KEY_BAZI = "bz";
    public static final String KEY_MEIHUA = "mh";
    public static final String KEY_LIUYAO = "ly";
    public static final String KEY_FWCL = "fwcl";
    public static final String KEY_LJC = "ljc";
    public static final String KEY_MING_CI = "ming_ci";
    public static final String KEY_ZERI = "zeri";

    /** 高级罗盘功能 key。 */
    public static final String KEY_COMPASS_ANTIQUE_FONT = "compass_antique_font";
    public static final String KEY_COMPASS_CLARITY = "compass_clarity";
    public static final String KEY_COMPASS_TEXT_DIRECTION = "compass_text_direction";

    /** key -> 中文名称 */
    private static final Map<String, String> LABELS = new HashMap<>();

    static {
        // Each key constant is registered here. A key added without an entry resolves to the
        // generic label. The map is written only during class initialization, so later lookups
        // from any thread see it fully populated.
        LABELS.put(KEY_BAZI, "四柱排盘");
        LABELS.put(KEY_MEIHUA, "梅花易数");
        LABELS.put(KEY_LIUYAO, "六爻");
        LABELS.put(KEY_FWCL, "房屋测量");
        LABELS.put(KEY_LJC, "立极尺");
        LABELS.put(KEY_MING_CI, "姓名评测");
        LABELS.put(KEY_ZERI, "择日");
        LABELS.put(KEY_COMPASS_ANTIQUE_FONT, "罗盘仿古字体");
        LABELS.put(KEY_COMPASS_CLARITY, "罗盘高清清晰度");
        LABELS.put(KEY_COMPASS_TEXT_DIRECTION, "罗盘文字方向");
    }

    /**
     * 把功能 key 映射为中文名；未知 key 退化为「高级功能」。
     */
    public static String labelOf(String featureKey) {
        // A null key and an unmapped key both yield the same fallback. For example, labelOf("ly")
        // returns 六爻 and labelOf("xyz") returns 高级功能.
        if (featureKey == null) return "高级功能";
        String label = LABELS.get(featureKey);
        return label != null ? label : "高级功能";
    }
}
