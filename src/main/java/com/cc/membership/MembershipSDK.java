/*
 * Static holder that makes one MembershipConfig available process-wide after init. init validates
 * first and only then stores the config and sets initialized, so a config that fails validation is
 * never installed. Most getters go through getConfig and throw until init has succeeded. isDebug
 * and the three URL setters instead tolerate an uninitialised state. The ad unlock provider is a
 * separate static slot that works regardless of init.
 */
package com.cc.membership;

import android.content.Context;
import android.util.Log;

import com.cc.membership.premium.AdUnlockProvider;
import com.cc.membership.premium.PrivilegeItem;

import java.util.List;

/**
 * 会员 SDK 全局配置管理类
 * 
 * 负责托管所有 SDK 配置，支持宿主应用在初始化时传入配置。
 * 
 * 使用方式：
 * <pre>
 * MembershipSDK.init(new MembershipConfig()
 *     .setContext(this)
 *     .setAuthBaseUrl(BuildConfig.MEMBERSHIP_AUTH_BASE_URL)
 *     .setWxAppId(BuildConfig.WX_APP_ID)
 *     .setApiAppKey(BuildConfig.API_APP_KEY)
 *     .setDebug(BuildConfig.DEBUG)
 * );
 * </pre>
 */
public class MembershipSDK {

    private static final String TAG = "MembershipSDK";
    private static MembershipConfig config;
    private static boolean initialized = false;

    /**
     * 初始化 SDK 配置（必须在使用任何 SDK 功能前调用）
     *
     * @param config SDK 配置（必填项：context、wxAppId、apiAppKey）
     * @throws IllegalArgumentException 当 config 为 null 时
     * @throws IllegalStateException 当必填字段缺失时
     */
    public static void init(MembershipConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("MembershipConfig 不能为空");
        }

        config.validate();

        // A later init call replaces the stored config; nothing prevents re-initialisation.
        MembershipSDK.config = config;
        initialized = true;

        // 调试模式输出日志（敏感信息经过掩码处理）
        if (config.isDebug()) {
            Log.d(TAG, "Membership SDK 初始化完成");
            Log.d(TAG, "  - authBaseUrl: " + maskUrl(config.getAuthBaseUrl()));
            Log.d(TAG, "  - wxAppId: " + maskKey(config.getWxAppId()));
            Log.d(TAG, "  - apiAppKey: " + maskKey(config.getApiAppKey()));
            Log.d(TAG, "  - debug: " + config.isDebug());
        }
    }

    /**
     * 获取全局配置（内部使用）
     * 
     * 若未调用 init() 则抛出异常
     * 
     * @return SDK 配置实例
     * @throws IllegalStateException 若未初始化
     */
    public static MembershipConfig getConfig() {
        if (!initialized || config == null) {
            throw new IllegalStateException("MembershipSDK 尚未初始化，请先调用 MembershipSDK.init()");
        }
        return config;
    }

    /**
     * 获取应用 Context（内部使用）
     */
    public static Context getContext() {
        return getConfig().getContext();
    }

    /**
     * 获取授权服务中台 baseUrl（内部使用）
     */
    public static String getAuthBaseUrl() {
        return getConfig().getAuthBaseUrl();
    }

    /**
     * 获取微信 AppID（内部使用）
     */
    public static String getWxAppId() {
        return getConfig().getWxAppId();
    }

    /**
     * 获取 API AppKey（内部使用）
     */
    public static String getApiAppKey() {
        return getConfig().getApiAppKey();
    }

    /**
     * 是否开启调试模式（内部使用）
     */
    public static boolean isDebug() {
        // Returns false rather than throwing before init, which is why setAdUnlockProvider can use
        // it at any time.
        return initialized && config != null && config.isDebug();
    }

    public static List<PrivilegeItem> getPrivileges() {
        return getConfig().getPrivileges();
    }

    public static Integer getThemeColor() {
        return getConfig().getThemeColor();
    }

    public static String getContactEmail() {
        return getConfig().getContactEmail();
    }

    public static String getUserAgreementUrl() {
        return getConfig().getUserAgreementUrl();
    }

    public static String getPrivacyPolicyUrl() {
        return getConfig().getPrivacyPolicyUrl();
    }

    public static String getMembershipAgreementUrl() {
        return getConfig().getMembershipAgreementUrl();
    }

    public static void setUserAgreementUrl(String url) {
        // Does nothing when init has not run, so a URL set this early is lost rather than stored
        // for later.
        if (config != null) config.setUserAgreementUrl(url);
    }

    public static void setPrivacyPolicyUrl(String url) {
        if (config != null) config.setPrivacyPolicyUrl(url);
    }

    public static void setMembershipAgreementUrl(String url) {
        if (config != null) config.setMembershipAgreementUrl(url);
    }

    /**
     * 检查是否已初始化
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * 隐藏 URL 敏感信息（日志输出用）
     */
    private static String maskUrl(String url) {
        if (url == null || url.length() <= 20) {
            return "***";
        }
        // Keeps the first and last 8 characters, so only URLs longer than 20 characters show any
        // part of their text.
        return url.substring(0, 8) + "***" + url.substring(url.length() - 8);
    }

    /**
     * 隐藏密钥敏感信息（日志输出用）
     */
    private static String maskKey(String key) {
        if (key == null || key.length() <= 8) {
            return "***";
        }
        // Example: a 10-character key "abcdefghij" logs as "abcd***ghij"; keys of 8 characters or
        // fewer log as "***".
        return key.substring(0, 4) + "***" + key.substring(key.length() - 4);
    }
    
    // ==================== 广告解锁提供者 ====================
    
    private static AdUnlockProvider adUnlockProvider;
    
    /**
     * 设置广告解锁提供者
     *
     * @param provider 广告解锁提供者实现，传 null 表示移除
     */
    public static void setAdUnlockProvider(AdUnlockProvider provider) {
        // Stored and logged independently of init; before init isDebug is false, so nothing is
        // logged.
        adUnlockProvider = provider;
        if (isDebug()) {
            Log.d(TAG, "广告解锁提供者已" + (provider != null ? "设置" : "移除"));
        }
    }
    
    /**
     * 获取广告解锁提供者（内部使用）
     *
     * @return 广告解锁提供者，如果未设置则返回 null
     */
    public static AdUnlockProvider getAdUnlockProvider() {
        return adUnlockProvider;
    }
}
