/*
 * Holds the membership SDK's settings as a chained builder: every setter stores one value and
 * returns this. MembershipSDK.init calls the package-private validate, which enforces only the
 * required fields. Optional values stay null until set, and getters return them as stored. The one
 * exception is getAuthBaseUrl, which substitutes DEFAULT_AUTH_BASE_URL for a missing or blank
 * value. The instance stays mutable after init, because MembershipSDK's URL setters write back
 * into it.
 */
package com.cc.membership;

import android.content.Context;

import com.cc.membership.premium.PrivilegeItem;

import java.util.List;

/**
 * 会员系统配置（Builder 模式）
 * 
 * 示例：
 * <pre>
 * MembershipConfig config = new MembershipConfig()
 *     .setContext(this)                                          // 必填
 *     .setAuthBaseUrl(BuildConfig.MEMBERSHIP_AUTH_BASE_URL)      // 可选，默认 DEFAULT_AUTH_BASE_URL
 *     .setWxAppId(BuildConfig.WX_APP_ID)                        // 必填
 *     .setApiAppKey(BuildConfig.API_APP_KEY)                    // 必填
 *     .setDebug(BuildConfig.DEBUG);                              // 可选，默认 false
 * </pre>
 */
public class MembershipConfig {

    // 授权服务默认地址
    public static final String DEFAULT_AUTH_BASE_URL = "https://auth.example";

    // 必填项
    private Context context;
    /**
     * Null or whitespace-only here is allowed; validate does not check it and getAuthBaseUrl falls
     * back.
     */
    private String authBaseUrl;
    private String wxAppId;
    private String apiAppKey;

    // 可选项
    private boolean debug = false;
    /**
     * Boxed so that null can mean no theme colour was configured.
     */
    private Integer themeColor = null;
    private String contactEmail = null;          // 联系邮箱
    private String userAgreementUrl = null;
    private String privacyPolicyUrl = null;
    private String membershipAgreementUrl = null;
    private List<PrivilegeItem> privileges = null;

    /**
     * 设置 Context（必填）
     */
    public MembershipConfig setContext(Context context) {
        // Keeps the application context rather than the caller's object, so an Activity passed in
        // is not held by the config; a null argument throws NullPointerException here, not later
        // in validate.
        this.context = context.getApplicationContext();
        return this;
    }

    /**
     * 设置授权服务中台地址（可选，为空时回退到 DEFAULT_AUTH_BASE_URL）
     */
    public MembershipConfig setAuthBaseUrl(String authBaseUrl) {
        this.authBaseUrl = authBaseUrl;
        return this;
    }

    /**
     * 设置微信 AppID（必填）
     */
    public MembershipConfig setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
        return this;
    }

    /**
     * 设置 API AppKey（必填）
     */
    public MembershipConfig setApiAppKey(String apiAppKey) {
        this.apiAppKey = apiAppKey;
        return this;
    }

    /**
     * 设置是否为调试模式（可选）
     */
    public MembershipConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /**
     * 设置主题色（可选）
     */
    public MembershipConfig setThemeColor(Integer themeColor) {
        this.themeColor = themeColor;
        return this;
    }

    /**
     * 设置联系邮箱（可选，默认 null）
     */
    public MembershipConfig setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
        return this;
    }

    /**
     * 设置用户协议链接（可选）
     */
    public MembershipConfig setUserAgreementUrl(String url) {
        this.userAgreementUrl = url;
        return this;
    }

    /**
     * 设置隐私政策链接（可选）
     */
    public MembershipConfig setPrivacyPolicyUrl(String url) {
        this.privacyPolicyUrl = url;
        return this;
    }

    /**
     * 设置会员协议链接（可选）
     */
    public MembershipConfig setMembershipAgreementUrl(String url) {
        this.membershipAgreementUrl = url;
        return this;
    }

    /**
     * 设置会员权益列表（可选）
     */
    public MembershipConfig setPrivileges(List<PrivilegeItem> list) {
        // The list reference is stored as given, so later changes the caller makes to that list
        // show up through getPrivileges.
        this.privileges = list;
        return this;
    }

    // ==================== Getter ====================

    public Context getContext() {
        return context;
    }

    /**
     * 获取授权服务中台 baseUrl
     * 若未显式配置或配置为空，则回退到 [DEFAULT_AUTH_BASE_URL]
     */
    public String getAuthBaseUrl() {
        // Example: "  " trims to empty, so callers get DEFAULT_AUTH_BASE_URL, not the blank
        // string.
        if (authBaseUrl == null || authBaseUrl.trim().isEmpty()) {
            return DEFAULT_AUTH_BASE_URL;
        }
        return authBaseUrl;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public String getApiAppKey() {
        return apiAppKey;
    }

    public boolean isDebug() {
        return debug;
    }

    public Integer getThemeColor() {
        return themeColor;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getMembershipAgreementUrl() {
        return membershipAgreementUrl;
    }

    public List<PrivilegeItem> getPrivileges() {
        return privileges;
    }

    /**
     * 验证必填字段（authBaseUrl 可为空，由 Getter 自动回退到 DEFAULT_AUTH_BASE_URL）
     */
    void validate() {
        // Checks run in order context, wxAppId, apiAppKey, and the first missing one throws;
        // whitespace-only ids count as missing.
        if (context == null) {
            throw new IllegalStateException("Context 不能为空，请调用 setContext()");
        }
        if (wxAppId == null || wxAppId.trim().isEmpty()) {
            throw new IllegalStateException("wxAppId 不能为空，请调用 setWxAppId()");
        }
        if (apiAppKey == null || apiAppKey.trim().isEmpty()) {
            throw new IllegalStateException("apiAppKey 不能为空，请调用 setApiAppKey()");
        }
    }
}
