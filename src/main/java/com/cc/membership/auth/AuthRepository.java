/*
 * Talks to the membership auth server over HTTP with Volley. Each public call builds a JSON body,
 * sends it through post, postNoRetry or get, and turns the JSON reply into AuthSession value
 * objects passed to a Callback. Every request goes through one static queue and reads the base URL
 * and app key from MembershipSDK at send time, so the SDK must be configured before any call.
 * Replies are parsed leniently: requireData unwraps data/result/payload envelopes, and each field
 * is taken from the first of several key spellings through ApiJsonCompat. Token refresh shares
 * static state guarded by the class lock, so overlapping refreshes ride on one request and
 * finishRefresh notifies every waiter.
 */
package com.cc.membership.auth;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cc.membership.MembershipSDK;
import com.cc.membership.net.ApiJsonCompat;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRepository {
    private static final String TAG = "AuthRepo";
    /**
     * Public so callers can compare against the text delivered through onAccountDeleted, which
     * every deleted-account path in this class passes unchanged.
     */
    public static final String DELETED_ACCOUNT_MESSAGE = "账号已注销，请联系客服";
    /**
     * Per-attempt timeout. Volley's DefaultRetryPolicy with backoff multiplier 1 raises the
     * timeout by 100% for the retry. A post or get can therefore wait 20 s, then 40 s, before the
     * error listener runs.
     */
    private static final int TIMEOUT_MS = 20_000;

    private final Context context;
    private final RequestQueue queue;
    /**
     * Created lazily by obtainQueue. It is static, so every AuthRepository instance, and any other
     * caller of obtainQueue, feeds the same dispatcher threads.
     */
    private static RequestQueue sQueue;
    /**
     * True from the moment the first refreshToken call sends its request until finishRefresh runs.
     * It is read and written only while holding the AuthRepository.class lock.
     */
    private static boolean refreshInFlight;
    /**
     * Callbacks waiting on the one in-flight refresh. The list is static, so waiters from
     * different instances share the same request and result.
     */
    private static final ArrayList<Callback<AuthSession.AuthTokens>> refreshCallbacks = new ArrayList<>();

    /**
     * The default methods fall back to onError. An implementation that overrides only onSuccess
     * and onError still hears about invalid sessions and deleted accounts.
     */
    public interface Callback<T> {
        void onSuccess(T value);
        void onError(String message);
        default void onSessionInvalid(String message) { onError(message); }
        default void onAccountDeleted(String message) { onError(message); }
    }

    public AuthRepository(Context context) {
        // Only the application context is kept, so an Activity passed in is not held by the queue.
        // All instances share one Volley queue, so no instance leaves dispatcher threads behind.
        this.context = context.getApplicationContext();
        this.queue = obtainQueue(this.context);
    }

    /** The membership module's one Volley queue, also used by WeChatPayRepository. */
    public static synchronized RequestQueue obtainQueue(Context appContext) {
        // The synchronized static method ensures that two threads constructing repositories at the
        // same time still end up with a single queue.
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(appContext);
        }
        return sQueue;
    }

    /**
     * Checked again inside post, postNoRetry and get on every send, so a base URL configured after
     * construction is picked up.
     */
    public boolean hasServerConfig() {
        return !TextUtils.isEmpty(MembershipSDK.getAuthBaseUrl());
    }

    /**
     * A deleted account is reported in two ways: as HTTP 403, or as a 2xx reply whose code or
     * status field is 403. Both lead to onAccountDeleted instead of onError.
     */
    public void sendSmsCode(String phone, Callback<Void> callback) {
        JSONObject body = new JSONObject();
        // JSONObject.put with a constant key and a String value does not throw here, so the empty
        // catch never runs. The same pattern repeats in the other builders.
        try {
            body.put("phone", phone);
        } catch (JSONException ignored) {
        }
        post("/api/v1/auth/phone/send-code", body, null, response -> {
            if (isSuccess(response)) {
                callback.onSuccess(null);
            } else {
                if (isDeletedAccountResponse(response)) {
                    callback.onAccountDeleted(DELETED_ACCOUNT_MESSAGE);
                } else {
                    callback.onError(responseMessage(response, "验证码发送失败"));
                }
            }
        }, error -> {
            if (isDeletedAccountLoginError(error)) {
                callback.onAccountDeleted(DELETED_ACCOUNT_MESSAGE);
            } else {
                callback.onError(parseError(error));
            }
        });
    }

    /**
     * Uses postNoRetry, so the one-time SMS code is submitted exactly once. A reply lacking an
     * access token or a user object counts as a parse failure, because parseAuthResult throws
     * JSONException.
     */
    public void loginWithSmsCode(String phone, String code, Callback<AuthSession.AuthResult> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("phone", phone);
            body.put("code", code);
        } catch (JSONException ignored) {
        }
        postNoRetry("/api/v1/auth/phone/login", body, null, response -> {
            if (!isSuccess(response)) {
                if (isDeletedAccountResponse(response)) {
                    callback.onAccountDeleted(DELETED_ACCOUNT_MESSAGE);
                } else {
                    callback.onError(responseMessage(response, "登录失败"));
                }
                return;
            }
            try {
                callback.onSuccess(parseAuthResult(response, "mobile"));
            } catch (JSONException e) {
                callback.onError("登录结果解析失败");
            }
        }, error -> deliverLoginError(error, callback));
    }

    /**
     * Same flow as the SMS login, but the body also carries device_info and the result is tagged
     * with the loginType "wechat".
     */
    public void loginWithWeChatCode(String code, String state, Callback<AuthSession.AuthResult> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("code", code);
            body.put("state", state);
            body.put("device_info", getDeviceInfo());
        } catch (JSONException ignored) {
        }
        postNoRetry("/api/v1/auth/wechat/login", body, null, response -> {
            if (!isSuccess(response)) {
                if (isDeletedAccountResponse(response)) {
                    callback.onAccountDeleted(DELETED_ACCOUNT_MESSAGE);
                } else {
                    callback.onError(responseMessage(response, "微信登录失败"));
                }
                return;
            }
            try {
                callback.onSuccess(parseAuthResult(response, "wechat"));
            } catch (JSONException e) {
                callback.onError("微信登录结果解析失败");
            }
        }, error -> deliverLoginError(error, callback));
    }

    /**
     * Deduplicates refreshes. Suppose calls A and B overlap: A adds its callback, sets
     * refreshInFlight and sends; B adds its callback and returns at the flag check. When the reply
     * arrives, finishRefresh hands the same outcome to both. Only A's refresh token is sent.
     */
    public void refreshToken(String refreshToken, Callback<AuthSession.AuthTokens> callback) {
        if (TextUtils.isEmpty(refreshToken)) {
            callback.onError("Refresh Token 不存在");
            return;
        }
        synchronized (AuthRepository.class) {
            refreshCallbacks.add(callback);
            // The check and the set happen under one lock. Without that, two threads could both
            // see false and send two refresh requests.
            if (refreshInFlight) return;
            refreshInFlight = true;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("refresh_token", refreshToken);
        } catch (JSONException ignored) {
        }
        try {
            post("/api/v1/auth/refresh", body, null, response -> {
            if (!isSuccess(response)) {
                finishRefresh(null, responseMessage(response, "Token 刷新失败"), true);
                return;
            }
            try {
                AuthSession.AuthTokens tokens = parseTokens(response);
                // Servers that do not rotate the refresh token may leave it out of the reply.
                // Copying the old one keeps the session able to refresh again.
                if (TextUtils.isEmpty(tokens.refreshToken)) {
                    tokens.refreshToken = refreshToken;
                }
                finishRefresh(tokens, null, false);
            } catch (JSONException e) {
                finishRefresh(null, "Token 刷新结果解析失败", false);
            }
            }, error -> finishRefresh(null, parseError(error), isUnauthorized(error)));
        } catch (RuntimeException e) {
            finishRefresh(null, e.getMessage() == null ? "Token 刷新请求发起失败" : e.getMessage(), false);
        }
    }

    /**
     * Needs a valid access token, sent as a Bearer header. On success it returns the updated user
     * parsed from the reply, not new tokens.
     */
    public void bindWeChatCode(String accessToken, String code, String state, Callback<AuthSession.AuthUser> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("code", code);
            body.put("state", state);
            body.put("device_info", getDeviceInfo());
        } catch (JSONException ignored) {
        }
        post("/api/v1/auth/bind/wechat", body, accessToken, response -> {
            if (!isSuccess(response)) {
                callback.onError(responseMessage(response, "绑定微信失败"));
                return;
            }
            try {
                callback.onSuccess(parseUserData(response));
            } catch (JSONException e) {
                callback.onError("绑定微信结果解析失败");
            }
        }, error -> callback.onError(parseError(error)));
    }

    /**
     * GET with one retry. A 401 here is reported through onError with parseError's text; it does
     * not trigger any refresh by itself.
     */
    public void getMe(String accessToken, Callback<AuthSession.AuthUser> callback) {
        get("/api/v1/auth/me", accessToken, response -> {
            if (!isSuccess(response)) {
                callback.onError(responseMessage(response, "获取用户信息失败"));
                return;
            }
            try {
                callback.onSuccess(parseUserData(response));
            } catch (JSONException e) {
                callback.onError("用户信息解析失败");
            }
        }, error -> callback.onError(parseError(error)));
    }

    /**
     * Sends the refresh token in the body and the access token in the header. A null refreshToken
     * is put as a null value, which JSONObject drops from the body.
     */
    public void logout(String accessToken, String refreshToken, Callback<Void> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("refresh_token", refreshToken);
        } catch (JSONException ignored) {
        }
        post("/api/v1/auth/logout", body, accessToken, response -> {
            if (isSuccess(response)) {
                callback.onSuccess(null);
            } else {
                callback.onError(responseMessage(response, "退出登录失败"));
            }
        }, error -> callback.onError(parseError(error)));
    }

    public void logoutAll(String accessToken, Callback<Void> callback) {
        post("/api/v1/auth/logout-all", new JSONObject(), accessToken, response -> {
            if (isSuccess(response)) {
                callback.onSuccess(null);
            } else {
                callback.onError(responseMessage(response, "退出所有设备失败"));
            }
        }, error -> callback.onError(parseError(error)));
    }

    /**
     * Only this logged-in call maps HTTP 401 to onSessionInvalid. It leaves clearing the session
     * to the callback.
     */
    public void deleteAccount(String accessToken, Callback<Void> callback) {
        post("/api/v1/auth/account/delete", new JSONObject(), accessToken, response -> {
            if (isSuccess(response)) {
                callback.onSuccess(null);
            } else {
                callback.onError(responseMessage(response, "注销账号失败"));
            }
        }, error -> {
            if (isUnauthorized(error)) {
                callback.onSessionInvalid("登录状态已失效，请重新登录");
            } else {
                callback.onError(parseError(error));
            }
        });
    }

    /**
     * Timeouts and connection failures carry no networkResponse, so they are never counted as
     * unauthorized.
     */
    public static boolean isUnauthorized(VolleyError error) {
        return error != null && error.networkResponse != null && error.networkResponse.statusCode == 401;
    }

    /**
     * Any HTTP 403 counts, whichever endpoint produced it.
     */
    public static boolean isDeletedAccountLoginError(VolleyError error) {
        return error != null && error.networkResponse != null && error.networkResponse.statusCode == 403;
    }

    /**
     * Recovers from an expired access token. It refreshes, stores the new tokens in the session,
     * then reruns retryAction. onFailure.onSuccess is never called. Plain refresh errors keep the
     * session. Session-invalid results clear it before reporting.
     */
    public void runWithAutoRefresh(AuthSession session, Runnable retryAction, Callback<Void> onFailure) {
        if (session == null) {
            onFailure.onSessionInvalid("会话状态异常，请重新登录");
            return;
        }
        String refreshToken = session.getRefreshToken();
        if (TextUtils.isEmpty(refreshToken)) {
            // With no refresh token there is nothing to refresh with, so the session is cleared
            // right away instead of sending a request that cannot succeed.
            session.clear();
            onFailure.onSessionInvalid("登录已过期，请重新登录");
            return;
        }
        refreshToken(refreshToken, new Callback<AuthSession.AuthTokens>() {
            @Override
            public void onSuccess(AuthSession.AuthTokens value) {
                session.updateTokens(value);
                retryAction.run();
            }

            @Override
            public void onError(String message) {
                onFailure.onError(message);
            }

            @Override
            public void onSessionInvalid(String message) {
                session.clear();
                onFailure.onSessionInvalid(message);
            }
        });
    }

    /**
     * Shared POST path with one retry. With no base URL configured, the error listener runs at
     * once on the caller's thread. Otherwise the listeners run later through Volley's delivery,
     * which by default is the main thread.
     */
    private void post(String path, JSONObject body, String accessToken,
                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        if (!hasServerConfig()) {
            errorListener.onErrorResponse(new VolleyError("请先配置 AUTH_BASE_URL"));
            return;
        }
        // buildUrl may throw IllegalStateException here. The exception propagates to the public
        // caller; only refreshToken catches it.
        String url = buildUrl(path);
        logRequest("POST", url, accessToken, body);
        JsonObjectRequest request = newAuthorizedRequest(
                Request.Method.POST, url, body, accessToken, listener, errorListener);
        // Arguments are per-attempt timeout, retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 1, 1f));
        queue.add(request);
    }

    private void postNoRetry(String path, JSONObject body, String accessToken,
                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        if (!hasServerConfig()) {
            errorListener.onErrorResponse(new VolleyError("请先配置 AUTH_BASE_URL"));
            return;
        }
        String url = buildUrl(path);
        logRequest("POST", url, accessToken, body);
        JsonObjectRequest request = newAuthorizedRequest(
                Request.Method.POST, url, body, accessToken, listener, errorListener);
        // 登录类接口只发起一次，不做重试。
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        queue.add(request);
    }

    /**
     * Same as post but with no body. Used for the idempotent profile read, so one retry is kept.
     */
    private void get(String path, String accessToken, Response.Listener<JSONObject> listener,
                     Response.ErrorListener errorListener) {
        if (!hasServerConfig()) {
            errorListener.onErrorResponse(new VolleyError("请先配置 AUTH_BASE_URL"));
            return;
        }
        String url = buildUrl(path);
        logRequest("GET", url, accessToken, null);
        JsonObjectRequest request = newAuthorizedRequest(
                Request.Method.GET, url, null, accessToken, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 1, 1f));
        queue.add(request);
    }

    /**
     * Wraps the error listener so every failure is logged before the caller sees it. Headers are
     * rebuilt on each send, so a changed app key applies to the next attempt. The same key value
     * is sent under both x-api-key and x-app-key.
     */
    private JsonObjectRequest newAuthorizedRequest(int method, String url,
                                                   JSONObject body,
                                                   String accessToken,
                                                   Response.Listener<JSONObject> listener,
                                                   Response.ErrorListener errorListener) {
        Response.ErrorListener interceptErrorListener = error -> {
            logError(url, error);
            errorListener.onErrorResponse(error);
        };
        return new JsonObjectRequest(method, url, body, listener, interceptErrorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                if (!TextUtils.isEmpty(MembershipSDK.getApiAppKey())) {
                    headers.put("x-api-key", MembershipSDK.getApiAppKey());
                    headers.put("x-app-key", MembershipSDK.getApiAppKey());
                }
                if (!TextUtils.isEmpty(accessToken)) {
                    headers.put("Authorization", "Bearer " + accessToken);
                }
                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                logResponse(url, response);
                return super.parseNetworkResponse(response);
            }
        };
    }

    private String buildUrl(String path) {
        String baseUrl = MembershipSDK.getAuthBaseUrl();
        if (!MembershipSDK.isDebug() && !TextUtils.isEmpty(baseUrl) && baseUrl.toLowerCase().startsWith("http://")) {
            throw new IllegalStateException("AUTH_BASE_URL 必须使用 https");
        }
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return baseUrl + path;
    }

    private void logRequest(String method, String url, String accessToken, JSONObject body) {
    }

    private void logResponse(String url, NetworkResponse response) {
    }

    /**
     * Logs in stages: missing error, transport failure with no reply, then status, decoded body
     * and cause.
     */
    private void logError(String url, VolleyError error) {
        if (error == null) {
            Log.w(TAG, "<== ERROR " + url + " (null VolleyError)");
            return;
        }
        if (error.networkResponse == null) {
            Log.w(TAG, "<== ERROR " + url + " (no networkResponse): " + error.getMessage());
            return;
        }
        Log.w(TAG, "<== ERROR " + error.networkResponse.statusCode + " " + url);
        String body = decodeBody(error.networkResponse);
        if (body != null) Log.w(TAG, "    body: " + body);
        if (error.getMessage() != null) Log.w(TAG, "    cause: " + error.getMessage());
    }

    /**
     * Uses the charset from the Content-Type header, defaulting to utf-8. An unknown charset name
     * throws, and the catch falls back to UTF-8. Returns null for an empty body.
     */
    private static String decodeBody(NetworkResponse response) {
        if (response == null || response.data == null || response.data.length == 0) return null;
        try {
            String charset = HttpHeaderParser.parseCharset(response.headers, "utf-8");
            return new String(response.data, charset);
        } catch (Exception ignored) {
            return new String(response.data, StandardCharsets.UTF_8);
        }
    }

    /**
     * Shows 6 leading and 4 trailing characters plus the length. A 20-character token becomes its
     * first 6 characters, "...", its last 4 and "(len=20)". Tokens of 12 characters or fewer are
     * fully hidden.
     */
    private static String maskToken(String token) {
        if (TextUtils.isEmpty(token)) return "<empty>";
        if (token.length() <= 12) return "***";
        return token.substring(0, 6) + "..." + token.substring(token.length() - 4) + "(len=" + token.length() + ")";
    }

    /**
     * A 10-character key becomes its first 4 characters followed by "***(len=10)". Keys of 6
     * characters or fewer are fully hidden.
     */
    private static String maskKey(String key) {
        if (TextUtils.isEmpty(key)) return "<empty>";
        if (key.length() <= 6) return "***";
        return key.substring(0, 4) + "***(len=" + key.length() + ")";
    }

    private boolean isSuccess(JSONObject response) {
        return ApiJsonCompat.isSuccessResponse(response);
    }

    private String responseMessage(JSONObject response, String fallback) {
        return ApiJsonCompat.responseMessage(response, fallback);
    }

    /**
     * Looks at the body, not the HTTP status. It reads code, then status, with 0 as the default,
     * so a body with neither field never matches.
     */
    private boolean isDeletedAccountResponse(JSONObject response) {
        return response != null
                && ApiJsonCompat.firstInt(response, 0, "code", "status") == 403;
    }

    /**
     * Picks the payload object in three steps. First it looks for a data/result/payload envelope,
     * descending one more level if that envelope nests another. For example,
     * {"data":{"result":{"user":{}}}} yields the result object. With no envelope, the reply itself
     * is used if it already looks like auth, user or subscription data; otherwise parsing fails.
     */
    private JSONObject requireData(JSONObject response) throws JSONException {
        if (!isSuccess(response)) {
            throw new JSONException(responseMessage(response, "request failed"));
        }
        JSONObject data = ApiJsonCompat.firstObject(response, "data", "result", "payload");
        if (data == null) {
            if (looksLikeAuthPayload(response) || looksLikeUserPayload(response) || looksLikeSubscriptionPayload(response)) {
                return response;
            }
            throw new JSONException("missing data");
        }
        JSONObject nested = ApiJsonCompat.firstObject(data, "data", "result", "payload");
        return nested == null ? data : nested;
    }

    /**
     * Tokens may sit under a tokens/token/auth/auth_token object or lie flat in the payload.
     * Subscription is optional and may stay null. The access token and the user are required, and
     * a missing one throws.
     */
    private AuthSession.AuthResult parseAuthResult(JSONObject response, String loginType) throws JSONException {
        JSONObject data = requireData(response);
        JSONObject tokensObj = ApiJsonCompat.firstObject(data, "tokens", "token", "auth", "auth_token");
        if (tokensObj == null) tokensObj = data;
        AuthSession.AuthResult result = new AuthSession.AuthResult();
        result.accessToken = ApiJsonCompat.firstString(tokensObj, "access_token", "accessToken", "token");
        result.refreshToken = ApiJsonCompat.firstString(tokensObj, "refresh_token", "refreshToken");
        result.loginType = loginType;
        result.user = parseUser(extractUserObject(data));
        result.subscription = parseSubscriptionState(ApiJsonCompat.firstObject(data, "subscription",
                "subscription_state", "subscriptionState", "member_subscription", "memberSubscription"));
        if (TextUtils.isEmpty(result.accessToken) || result.user == null) {
            throw new JSONException("missing auth data");
        }
        return result;
    }

    /**
     * Unlike parseAuthResult, the user may be null here. hasSubscriptionPayload is set only when
     * an explicit subscription object came back, so callers can tell a missing subscription apart
     * from an unsubscribed one.
     */
    private AuthSession.AuthTokens parseTokens(JSONObject response) throws JSONException {
        JSONObject data = requireData(response);
        JSONObject tokensObj = ApiJsonCompat.firstObject(data, "tokens", "token", "auth", "auth_token");
        if (tokensObj == null) tokensObj = data;
        AuthSession.AuthTokens tokens = new AuthSession.AuthTokens();
        tokens.accessToken = ApiJsonCompat.firstString(tokensObj, "access_token", "accessToken", "token");
        tokens.refreshToken = ApiJsonCompat.firstString(tokensObj, "refresh_token", "refreshToken");
        tokens.user = parseUser(extractUserObject(data));
        JSONObject explicitSubscription = ApiJsonCompat.firstObject(data, "subscription",
                "subscription_state", "subscriptionState", "member_subscription", "memberSubscription");
        if (explicitSubscription != null) {
            tokens.subscription = parseSubscriptionState(explicitSubscription);
            tokens.hasSubscriptionPayload = true;
        }
        if (TextUtils.isEmpty(tokens.accessToken)) {
            throw new JSONException("missing tokens");
        }
        return tokens;
    }

    private AuthSession.AuthUser parseUserData(JSONObject response) throws JSONException {
        return parseUser(extractUserObject(requireData(response)));
    }

    /**
     * The bound flags default to false. They are then raised by inference: a non-empty phone sets
     * hasPhone, and an openid or unionid sets hasWechat. Inference only ever turns a flag on,
     * never off.
     */
    private AuthSession.AuthUser parseUser(JSONObject userObj) {
        if (userObj == null) return null;
        AuthSession.AuthUser user = new AuthSession.AuthUser();
        user.id = firstString(userObj, "id", "user_id", "userId", "uid");
        user.nickname = firstString(userObj, "nickname", "nickName", "name", "user_name", "userName");
        user.phone = firstString(userObj, "phone", "mobile", "mobile_phone", "mobilePhone");
        user.email = firstString(userObj, "email", "mail");
        user.avatarUrl = firstString(userObj, "avatar_url", "avatarUrl", "avatar", "headimgurl", "head_img_url", "headImgUrl");
        user.hasApple = ApiJsonCompat.getBoolean(userObj, false,
                "has_apple", "hasApple", "apple_bound", "appleBound");
        user.hasPhone = ApiJsonCompat.getBoolean(userObj, false,
                "has_phone", "hasPhone", "phone_bound", "phoneBound");
        user.hasWechat = ApiJsonCompat.getBoolean(userObj, false,
                "has_wechat", "hasWechat", "wechat_bound", "wechatBound");
        if (!user.hasPhone && !TextUtils.isEmpty(user.phone)) {
            user.hasPhone = true;
        }
        if (!user.hasWechat && (!TextUtils.isEmpty(firstString(userObj, "openid", "openId")) || !TextUtils.isEmpty(firstString(userObj, "unionid", "unionId")))) {
            user.hasWechat = true;
        }
        user.rawJson = userObj;
        return user;
    }

    /**
     * Prefers a nested user object. Otherwise it treats the payload itself as the user when it has
     * an id, a name, contact fields or a wechat flag.
     */
    private JSONObject extractUserObject(JSONObject data) {
        if (data == null) return null;
        JSONObject userObj = ApiJsonCompat.firstObject(data, "user", "user_info", "userInfo", "profile", "account");
        if (userObj != null) return userObj;
        return looksLikeUserPayload(data) ? data : null;
    }

    /**
     * An inactive status always wins. For {"is_subscribed":true,"status":"cancelled"} the result
     * is false. Without an explicit flag, a detail with a product or expiry date counts as
     * subscribed: {"product_id":"p"} becomes its own detail and yields true.
     * {"status":"expired","product_id":"p"} yields false.
     */
    private AuthSession.AuthSubscriptionState parseSubscriptionState(JSONObject subscriptionObj) {
        if (subscriptionObj == null) return null;
        AuthSession.AuthSubscriptionState state = new AuthSession.AuthSubscriptionState();
        state.isSubscribed = ApiJsonCompat.getBoolean(subscriptionObj, false,
                "is_subscribed", "isSubscribed", "subscribed", "active", "is_active", "isActive");

        JSONObject detailObj = ApiJsonCompat.firstObject(subscriptionObj, "subscription",
                "detail", "subscription_detail", "subscriptionDetail");
        // Flat replies put the detail fields beside the flag, so the object doubles as its own
        // detail.
        if (detailObj == null && looksLikeSubscriptionPayload(subscriptionObj)) {
            detailObj = subscriptionObj;
        }
        state.detail = parseSubscriptionDetail(detailObj);

        String status = firstString(subscriptionObj, "status", "state", "subscription_status",
                "subscriptionStatus", "status_label", "statusLabel", "status_text", "statusText");
        // The outer status takes priority; the detail's label is used only when the outer one is
        // empty.
        if (state.detail != null && TextUtils.isEmpty(status)) {
            status = state.detail.statusLabel;
        }
        boolean hasSubscribedFlag = hasAny(subscriptionObj, "is_subscribed", "isSubscribed",
                "subscribed", "active", "is_active", "isActive");
        // 外层状态为失效类时，即使存在 detail 也视为未订阅。
        if (isInactiveSubscriptionStatus(status)) {
            state.isSubscribed = false;
        } else if (!hasSubscribedFlag && state.detail != null) {
            state.isSubscribed = isActiveSubscriptionStatus(status)
                    || !TextUtils.isEmpty(state.detail.productId)
                    || !TextUtils.isEmpty(state.detail.expiresDate);
        }
        state.rawJson = subscriptionObj;
        return state;
    }

    /**
     * status keeps the numeric form, with 0 as the default. When no label key is present, the raw
     * status string becomes the label only if firstInt cannot read it as a number, which the
     * Integer.MIN_VALUE default reveals. So "active" becomes a label, while a numeric status
     * leaves the label empty.
     */
    private AuthSession.AuthSubscriptionDetail parseSubscriptionDetail(JSONObject detailObj) {
        if (detailObj == null) return null;
        AuthSession.AuthSubscriptionDetail detail = new AuthSession.AuthSubscriptionDetail();
        detail.originalTransactionId = firstString(detailObj, "original_transaction_id",
                "originalTransactionId", "transaction_id", "transactionId");
        detail.productId = firstString(detailObj, "product_id", "productId", "sku", "plan_id", "planId");
        detail.status = ApiJsonCompat.firstInt(detailObj, 0, "status", "subscription_status", "subscriptionStatus");
        detail.statusLabel = firstString(detailObj, "status_label", "statusLabel", "status_text", "statusText");
        if (TextUtils.isEmpty(detail.statusLabel)) {
            String rawStatus = firstString(detailObj, "status", "subscription_status", "subscriptionStatus");
            if (!TextUtils.isEmpty(rawStatus)
                    && ApiJsonCompat.firstInt(detailObj, Integer.MIN_VALUE,
                    "status", "subscription_status", "subscriptionStatus") == Integer.MIN_VALUE) {
                detail.statusLabel = rawStatus;
            }
        }
        detail.autoRenew = ApiJsonCompat.getBoolean(detailObj, false,
                "auto_renew", "autoRenew", "renewing");
        detail.expiresDate = firstString(detailObj, "expires_date", "expiresDate", "expires_at", "expiresAt");
        detail.purchaseDate = firstString(detailObj, "purchase_date", "purchaseDate", "purchased_at", "purchasedAt");
        detail.rawJson = detailObj;
        return detail;
    }

    private String firstString(JSONObject object, String... keys) {
        return ApiJsonCompat.firstString(object, keys);
    }

    /**
     * A key counts only when it is present and not JSON null. Empty key names are skipped.
     */
    private boolean hasAny(JSONObject object, String... keys) {
        if (object == null || keys == null) return false;
        for (String key : keys) {
            if (!TextUtils.isEmpty(key) && object.has(key) && !object.isNull(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact matches after normalizing, so "active" and " Active " both match ACTIVE.
     */
    private boolean isActiveSubscriptionStatus(String value) {
        String v = normalizeStatus(value);
        return "ACTIVE".equals(v)
                || "VALID".equals(v)
                || "PAID".equals(v)
                || "SUCCESS".equals(v)
                || "SUBSCRIBED".equals(v);
    }

    /**
     * Exact names plus substring checks. "partial-refund" normalizes to PARTIAL_REFUND and matches
     * through contains("REFUND"). "canceled by user" becomes CANCELED_BY_USER and matches none of
     * the checks. Three Chinese substrings are checked the same way.
     */
    private boolean isInactiveSubscriptionStatus(String value) {
        String v = normalizeStatus(value);
        return "INACTIVE".equals(v)
                || "DISABLED".equals(v)
                || "EXPIRED".equals(v)
                || "CANCELLED".equals(v)
                || "CANCELED".equals(v)
                || "CLOSED".equals(v)
                || "REFUND".equals(v)
                || "REFUNDED".equals(v)
                || "REFUNDING".equals(v)
                || "REFUND_SUCCESS".equals(v)
                || "REVOKED".equals(v)
                || "VOID".equals(v)
                || "VOIDED".equals(v)
                || "TERMINATED".equals(v)
                || "DELETED".equals(v)
                || v.contains("REFUND")
                || v.contains("退款")
                || v.contains("取消")
                || v.contains("过期");
    }

    /**
     * Trims, turns hyphens and spaces into underscores and upper-cases with Locale.US. Null or
     * empty becomes "", so the contains checks above never see null.
     */
    private String normalizeStatus(String value) {
        return TextUtils.isEmpty(value)
                ? ""
                : value.trim().replace('-', '_').replace(' ', '_').toUpperCase(java.util.Locale.US);
    }

    /**
     * Produces "android:<brand>:<model>" from the device build constants.
     */
    private String getDeviceInfo() {
        return "android:" + Build.BRAND + ":" + Build.MODEL;
    }

    /**
     * Goes from most to least specific. First a missing error, then no reply (offline, timeout, or
     * missing base URL), then the server's own message unless it is a generic one, and finally the
     * status. A 502 with {"message":"Internal Server Error"} falls through to the 5xx text. Both
     * 401 and 403 get the expired-login text.
     */
    private String parseError(VolleyError error) {
        if (error == null) return "网络请求失败，请稍后重试";
        if (error.networkResponse == null) return "网络连接异常，请检查网络后重试";
        String message = networkErrorMessage(error);
        if (!TextUtils.isEmpty(message) && !isGenericServerErrorMessage(message)) return message;
        int status = error.networkResponse.statusCode;
        if (status >= 500) return "服务暂时不可用，请稍后重试";
        if (status == 401 || status == 403) return "登录状态已失效，请重新登录";
        return "网络请求失败，请稍后重试";
    }

    /**
     * Shared by both login calls, so a 403 during login reports a deleted account rather than an
     * expired session.
     */
    private void deliverLoginError(VolleyError error, Callback<AuthSession.AuthResult> callback) {
        if (isDeletedAccountLoginError(error)) {
            callback.onAccountDeleted(DELETED_ACCOUNT_MESSAGE);
        } else {
            callback.onError(parseError(error));
        }
    }

    /**
     * Always decodes as UTF-8, whatever the header says. A body that is not JSON yields "" so
     * parseError falls back to the status-based text.
     */
    private static String networkErrorMessage(VolleyError error) {
        if (error == null || error.networkResponse == null || error.networkResponse.data == null) return "";
        String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
        try {
            return ApiJsonCompat.responseMessage(new JSONObject(body), "");
        } catch (JSONException ignored) {
            return "";
        }
    }

    /**
     * Trimmed and case-insensitive, so " Server Error " is treated as generic too.
     */
    private static boolean isGenericServerErrorMessage(String message) {
        String normalized = message.trim().toLowerCase(java.util.Locale.ROOT);
        return "internal server error".equals(normalized) || "server error".equals(normalized);
    }

    private boolean looksLikeAuthPayload(JSONObject data) {
        return data != null && (!TextUtils.isEmpty(firstString(data,
                "access_token", "accessToken", "refresh_token", "refreshToken", "token"))
                || ApiJsonCompat.firstObject(data, "tokens", "token", "auth", "auth_token") != null
                || extractUserObject(data) != null);
    }

    /**
     * The presence of has_wechat or hasWechat counts even when its value is false.
     */
    private boolean looksLikeUserPayload(JSONObject data) {
        return data != null && (!TextUtils.isEmpty(firstString(data,
                "id", "user_id", "userId", "uid"))
                || !TextUtils.isEmpty(firstString(data, "nickname", "nickName", "name", "user_name", "userName"))
                || !TextUtils.isEmpty(firstString(data, "phone", "mobile", "email"))
                || data.has("has_wechat")
                || data.has("hasWechat"));
    }

    /**
     * A bare status key is enough to match. In requireData, a reply carrying status but no
     * envelope is therefore returned as the payload itself.
     */
    private boolean looksLikeSubscriptionPayload(JSONObject data) {
        return data != null && (!TextUtils.isEmpty(firstString(data,
                "product_id", "productId", "expires_date", "expiresDate", "expires_at", "expiresAt"))
                || data.has("is_subscribed")
                || data.has("isSubscribed")
                || data.has("status"));
    }

    /**
     * Copies and clears the waiters and resets the flag under the lock, then calls them outside
     * it. A callback that starts another refresh, as runWithAutoRefresh's retryAction may, sends a
     * new request instead of joining the finished one. Tokens take priority, then sessionInvalid,
     * then a plain error.
     */
    private void finishRefresh(AuthSession.AuthTokens tokens, String message, boolean sessionInvalid) {
        ArrayList<Callback<AuthSession.AuthTokens>> callbacks;
        synchronized (AuthRepository.class) {
            callbacks = new ArrayList<>(refreshCallbacks);
            refreshCallbacks.clear();
            refreshInFlight = false;
        }
        for (Callback<AuthSession.AuthTokens> cb : callbacks) {
            if (tokens != null) {
                cb.onSuccess(tokens);
            } else if (sessionInvalid) {
                cb.onSessionInvalid(message == null ? "登录状态已失效，请重新登录" : message);
            } else {
                cb.onError(message == null ? "Token 刷新失败" : message);
            }
        }
    }
}
