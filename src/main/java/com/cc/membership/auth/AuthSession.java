/*
 * Keeps the signed-in account in one private SharedPreferences file: tokens, profile fields, login
 * type and subscription state, each under its own flat key. Writers copy the public holder classes
 * declared at the bottom into the file, turning null strings into "" and JSON objects into text.
 * Readers build fresh holders from those keys on each call, so callers never share objects with
 * the store. Every write ends with apply, which is asynchronous on disk, but later reads on the
 * same preferences see the change at once. The access token alone decides whether the user counts
 * as logged in.
 */
package com.cc.membership.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthSession {
    private static final String PREFS = "auth_session";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_USER_JSON = "user_json";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_AVATAR_URL = "avatar_url";
    private static final String KEY_HAS_APPLE = "has_apple";
    private static final String KEY_HAS_PHONE = "has_phone";
    private static final String KEY_HAS_WECHAT = "has_wechat";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_SUBSCRIPTION_JSON = "subscription_json";
    private static final String KEY_IS_SUBSCRIBED = "is_subscribed";
    private static final String KEY_SUBSCRIPTION_DETAIL_JSON = "subscription_detail_json";
    private static final String KEY_SUBSCRIPTION_ORIGINAL_TRANSACTION_ID = "subscription_original_transaction_id";
    private static final String KEY_SUBSCRIPTION_PRODUCT_ID = "subscription_product_id";
    private static final String KEY_SUBSCRIPTION_STATUS = "subscription_status";
    private static final String KEY_SUBSCRIPTION_STATUS_LABEL = "subscription_status_label";
    private static final String KEY_SUBSCRIPTION_AUTO_RENEW = "subscription_auto_renew";
    private static final String KEY_SUBSCRIPTION_EXPIRES_DATE = "subscription_expires_date";
    private static final String KEY_SUBSCRIPTION_PURCHASE_DATE = "subscription_purchase_date";

    private final SharedPreferences preferences;

    public AuthSession(Context context) {
        // The application context is used so that any activity can build a session without the
        // session holding on to that activity.
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        // An empty check covers both a missing key and a token saved as "" by safe, so after clear
        // this returns false.
        return !TextUtils.isEmpty(getAccessToken());
    }

    public String getToken() {
        return getAccessToken();
    }

    public String getAccessToken() {
        return preferences.getString(KEY_ACCESS_TOKEN, "");
    }

    public String getRefreshToken() {
        return preferences.getString(KEY_REFRESH_TOKEN, "");
    }

    public String getAuthorizationHeader() {
        String token = getAccessToken();
        // Returns "" rather than a bare "Bearer " when there is no token, so callers can test for
        // emptiness before adding the header.
        return TextUtils.isEmpty(token) ? "" : "Bearer " + token;
    }

    public String getDisplayName() {
        String nickname = preferences.getString(KEY_NICKNAME, "");
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }

        String phone = preferences.getString(KEY_PHONE, "");
        // Masks the phone, keeping the first three and last four characters; for example
        // "1234567890" becomes "123****7890". The minimum length of 7 keeps the two parts from
        // overlapping, and shorter values fall through to the fixed label.
        if (!TextUtils.isEmpty(phone) && phone.length() >= 7) {
            return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
        }

        // This fixed label is used when neither a nickname nor a long-enough phone is stored.
        return "已登录";
    }

    public String getLoginTypeText() {
        String loginType = preferences.getString(KEY_LOGIN_TYPE, "");
        if ("wechat".equals(loginType)) {
            return "微信登录";
        }
        if ("mobile".equals(loginType)) {
            return "手机号登录";
        }
        // Any other stored value, including "" from a result with no login type, gets the generic
        // label.
        return "账号已登录";
    }

    public boolean isSubscribed() {
        return getSubscription().isSubscribed;
    }

    /**
     * 返回当前保存的订阅状态
     */
    public AuthSubscriptionState getSubscription() {
        // Built anew on each call, so changing the returned object has no effect on the store
        // until it is passed to updateSubscription.
        AuthSubscriptionState subscription = new AuthSubscriptionState();
        subscription.isSubscribed = preferences.getBoolean(KEY_IS_SUBSCRIBED, false);
        String json = preferences.getString(KEY_SUBSCRIPTION_JSON, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                // Text that cannot be parsed leaves rawJson null instead of failing the whole
                // read.
                subscription.rawJson = new JSONObject(json);
            } catch (JSONException ignored) {
            }
        }

        String detailJson = preferences.getString(KEY_SUBSCRIPTION_DETAIL_JSON, "");
        String originalTransactionId = preferences.getString(KEY_SUBSCRIPTION_ORIGINAL_TRANSACTION_ID, "");
        String productId = preferences.getString(KEY_SUBSCRIPTION_PRODUCT_ID, "");
        int status = preferences.getInt(KEY_SUBSCRIPTION_STATUS, 0);
        String statusLabel = preferences.getString(KEY_SUBSCRIPTION_STATUS_LABEL, "");
        boolean autoRenew = preferences.getBoolean(KEY_SUBSCRIPTION_AUTO_RENEW, false);
        String expiresDate = preferences.getString(KEY_SUBSCRIPTION_EXPIRES_DATE, "");
        String purchaseDate = preferences.getString(KEY_SUBSCRIPTION_PURCHASE_DATE, "");
        // A detail is rebuilt only if at least one detail key differs from its default. Because
        // writeSubscription removes these keys when the detail is null, a saved null detail reads
        // back as null. A detail saved with every string empty, status 0 and autoRenew false also
        // reads back as null.
        boolean hasDetail = !TextUtils.isEmpty(detailJson)
                || !TextUtils.isEmpty(originalTransactionId)
                || !TextUtils.isEmpty(productId)
                || status != 0
                || !TextUtils.isEmpty(statusLabel)
                || autoRenew
                || !TextUtils.isEmpty(expiresDate)
                || !TextUtils.isEmpty(purchaseDate);
        if (hasDetail) {
            AuthSubscriptionDetail detail = new AuthSubscriptionDetail();
            detail.originalTransactionId = originalTransactionId;
            detail.productId = productId;
            detail.status = status;
            detail.statusLabel = statusLabel;
            detail.autoRenew = autoRenew;
            detail.expiresDate = expiresDate;
            detail.purchaseDate = purchaseDate;
            if (!TextUtils.isEmpty(detailJson)) {
                try {
                    detail.rawJson = new JSONObject(detailJson);
                } catch (JSONException ignored) {
                }
            }
            subscription.detail = detail;
        }
        return subscription;
    }

    /**
     * Replaces the whole session with a login result. A null user still writes empty profile
     * fields, which wipes the previous profile. A null subscription removes every subscription key
     * through writeSubscription.
     */
    public void save(AuthResult result) {
        if (result == null) {
            return;
        }
        AuthUser user = result.user == null ? new AuthUser() : result.user;
        SharedPreferences.Editor editor = preferences.edit()
                .putString(KEY_ACCESS_TOKEN, safe(result.accessToken))
                .putString(KEY_REFRESH_TOKEN, safe(result.refreshToken))
                .putString(KEY_USER_JSON, user.rawJson == null ? "" : user.rawJson.toString())
                .putString(KEY_USER_ID, safe(user.id))
                .putString(KEY_NICKNAME, safe(user.nickname))
                .putString(KEY_PHONE, safe(user.phone))
                .putString(KEY_EMAIL, safe(user.email))
                .putString(KEY_AVATAR_URL, safe(user.avatarUrl))
                .putBoolean(KEY_HAS_APPLE, user.hasApple)
                .putBoolean(KEY_HAS_PHONE, user.hasPhone)
                .putBoolean(KEY_HAS_WECHAT, user.hasWechat)
                .putString(KEY_LOGIN_TYPE, safe(result.loginType));
        writeSubscription(editor, result.subscription);
        editor.apply();
    }

    /**
     * 更新 token 与用户信息
     */
    public void updateTokens(AuthTokens tokens) {
        if (tokens == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit()
                .putString(KEY_ACCESS_TOKEN, safe(tokens.accessToken))
                .putString(KEY_REFRESH_TOKEN, safe(tokens.refreshToken));
        // When the refresh response carries no user, the stored profile is left as it was; only
        // the two tokens are always overwritten.
        if (tokens.user != null) {
            AuthUser user = tokens.user;
            editor.putString(KEY_USER_JSON, user.rawJson == null ? "" : user.rawJson.toString())
                    .putString(KEY_USER_ID, safe(user.id))
                    .putString(KEY_NICKNAME, safe(user.nickname))
                    .putString(KEY_PHONE, safe(user.phone))
                    .putString(KEY_EMAIL, safe(user.email))
                    .putString(KEY_AVATAR_URL, safe(user.avatarUrl))
                    .putBoolean(KEY_HAS_APPLE, user.hasApple)
                    .putBoolean(KEY_HAS_PHONE, user.hasPhone)
                    .putBoolean(KEY_HAS_WECHAT, user.hasWechat);
        }
        // hasSubscriptionPayload tells apart a response that carried no subscription data from one
        // saying there is none. Only when it is true is the subscription written, and a null
        // subscription then clears the stored one.
        if (tokens.hasSubscriptionPayload) {
            writeSubscription(editor, tokens.subscription);
        }
        editor.apply();
    }

    /**
     * 更新用户信息
     */
    public void updateUser(AuthUser user) {
        if (user == null) {
            return;
        }
        // Writes profile fields only; tokens, login type and subscription keys stay as they were.
        preferences.edit()
                .putString(KEY_USER_JSON, user.rawJson == null ? "" : user.rawJson.toString())
                .putString(KEY_USER_ID, safe(user.id))
                .putString(KEY_NICKNAME, safe(user.nickname))
                .putString(KEY_PHONE, safe(user.phone))
                .putString(KEY_EMAIL, safe(user.email))
                .putString(KEY_AVATAR_URL, safe(user.avatarUrl))
                .putBoolean(KEY_HAS_APPLE, user.hasApple)
                .putBoolean(KEY_HAS_PHONE, user.hasPhone)
                .putBoolean(KEY_HAS_WECHAT, user.hasWechat)
                .apply();
    }

    /**
     * 更新订阅状态，返回订阅状态是否发生变化
     */
    public boolean updateSubscription(AuthSubscriptionState subscription) {
        // Reading isSubscribed again right after apply gives the new value because apply updates
        // the in-memory map at once. For example, if true is stored and the new state is null, the
        // keys are removed, the read falls back to false, and the method returns true.
        boolean before = isSubscribed();
        SharedPreferences.Editor editor = preferences.edit();
        writeSubscription(editor, subscription);
        editor.apply();
        return before != isSubscribed();
    }

    /**
     * 获取当前保存的用户信息
     */
    public AuthUser getUser() {
        // Missing keys come back as "" or false, so a logged-out session yields a user with empty
        // fields rather than null.
        AuthUser user = new AuthUser();
        user.id = preferences.getString(KEY_USER_ID, "");
        user.nickname = preferences.getString(KEY_NICKNAME, "");
        user.phone = preferences.getString(KEY_PHONE, "");
        user.email = preferences.getString(KEY_EMAIL, "");
        user.avatarUrl = preferences.getString(KEY_AVATAR_URL, "");
        user.hasApple = preferences.getBoolean(KEY_HAS_APPLE, false);
        user.hasPhone = preferences.getBoolean(KEY_HAS_PHONE, false);
        user.hasWechat = preferences.getBoolean(KEY_HAS_WECHAT, false);
        String json = preferences.getString(KEY_USER_JSON, "");
        if (!TextUtils.isEmpty(json)) {
            try {
                user.rawJson = new JSONObject(json);
            } catch (JSONException ignored) {
            }
        }
        return user;
    }

    public void clear() {
        // Removes every key in this file, including tokens and subscription, so isLoggedIn becomes
        // false.
        preferences.edit().clear().apply();
    }

    private String safe(String value) {
        return value == null ? "" : value;
    }

    private void writeSubscription(SharedPreferences.Editor editor, AuthSubscriptionState subscription) {
        // A null subscription removes the keys rather than writing false, so readers fall back to
        // their defaults.
        if (subscription == null) {
            clearSubscription(editor);
            return;
        }
        editor.putString(KEY_SUBSCRIPTION_JSON, subscription.rawJson == null ? "" : subscription.rawJson.toString())
                .putBoolean(KEY_IS_SUBSCRIBED, subscription.isSubscribed);
        // A null detail clears only the detail keys, and the isSubscribed flag and subscription
        // JSON just written are kept.
        if (subscription.detail == null) {
            clearSubscriptionDetail(editor);
        } else {
            AuthSubscriptionDetail detail = subscription.detail;
            editor.putString(KEY_SUBSCRIPTION_DETAIL_JSON, detail.rawJson == null ? "" : detail.rawJson.toString())
                    .putString(KEY_SUBSCRIPTION_ORIGINAL_TRANSACTION_ID, safe(detail.originalTransactionId))
                    .putString(KEY_SUBSCRIPTION_PRODUCT_ID, safe(detail.productId))
                    .putInt(KEY_SUBSCRIPTION_STATUS, detail.status)
                    .putString(KEY_SUBSCRIPTION_STATUS_LABEL, safe(detail.statusLabel))
                    .putBoolean(KEY_SUBSCRIPTION_AUTO_RENEW, detail.autoRenew)
                    .putString(KEY_SUBSCRIPTION_EXPIRES_DATE, safe(detail.expiresDate))
                    .putString(KEY_SUBSCRIPTION_PURCHASE_DATE, safe(detail.purchaseDate));
        }
    }

    private void clearSubscription(SharedPreferences.Editor editor) {
        editor.remove(KEY_SUBSCRIPTION_JSON)
                .remove(KEY_IS_SUBSCRIBED);
        clearSubscriptionDetail(editor);
    }

    private void clearSubscriptionDetail(SharedPreferences.Editor editor) {
        editor.remove(KEY_SUBSCRIPTION_DETAIL_JSON)
                .remove(KEY_SUBSCRIPTION_ORIGINAL_TRANSACTION_ID)
                .remove(KEY_SUBSCRIPTION_PRODUCT_ID)
                .remove(KEY_SUBSCRIPTION_STATUS)
                .remove(KEY_SUBSCRIPTION_STATUS_LABEL)
                .remove(KEY_SUBSCRIPTION_AUTO_RENEW)
                .remove(KEY_SUBSCRIPTION_EXPIRES_DATE)
                .remove(KEY_SUBSCRIPTION_PURCHASE_DATE);
    }

    /**
     * Input to save: a full login response, where every field may be null and is stored as empty
     * or cleared.
     */
    public static class AuthResult {
        public String accessToken;
        public String refreshToken;
        public AuthUser user;
        public String loginType;
        public AuthSubscriptionState subscription;
    }

    public static class AuthUser {
        public String id;
        public String nickname;
        public String phone;
        public String email;
        public String avatarUrl;
        public boolean hasApple;
        public boolean hasPhone;
        public boolean hasWechat;
        public JSONObject rawJson;
    }

    /**
     * Input to updateTokens: user and subscription are optional, and hasSubscriptionPayload
     * decides whether subscription is applied at all.
     */
    public static class AuthTokens {
        public String accessToken;
        public String refreshToken;
        public AuthUser user;
        public AuthSubscriptionState subscription;
        public boolean hasSubscriptionPayload;
    }

    public static class AuthSubscriptionState {
        public boolean isSubscribed;
        public AuthSubscriptionDetail detail;
        public JSONObject rawJson;
    }

    /**
     * Stored key by key; status 0, false and empty strings count as absent when the detail is read
     * back.
     */
    public static class AuthSubscriptionDetail {
        public String originalTransactionId;
        public String productId;
        public int status;
        public String statusLabel;
        public boolean autoRenew;
        public String expiresDate;
        public String purchaseDate;
        public JSONObject rawJson;
    }
}
