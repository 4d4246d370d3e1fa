/*
 * Talks to the membership backend over Volley for WeChat APP payments: listing products, creating
 * prepay orders, polling and closing orders, and reading membership status. Each public call hands
 * a path to get or post. Those check the server config, build the URL, add API-key and bearer
 * headers, tag the request with this instance and queue it. Replies are checked with ApiJsonCompat
 * and parsed by methods that accept many key spellings. Authenticated calls wrap their request in
 * a runnable so retryOn401 can refresh the token through AuthRepository and rerun it once. Parsing
 * a membership, from a status query or an order status, also anchors ServerClock, saves
 * ServerMembershipStore, syncs AuthSession and may fire PremiumStateBus.
 */
package com.cc.membership.pay;

import android.content.Context;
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
import com.cc.membership.MembershipSDK;
import com.cc.membership.auth.AuthRepository;
import com.cc.membership.auth.AuthSession;
import com.cc.membership.net.ApiJsonCompat;
import com.cc.membership.premium.PremiumStateBus;
import com.cc.membership.premium.ServerClock;
import com.cc.membership.premium.ServerMembershipStore;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付后台调用仓库：调用商品、支付与会员接口，并附带用户登录态。
 */
public class WeChatPayRepository {
    private static final String TAG = "WeChatPayRepo";
    /**
     * Timeout for the first attempt, in milliseconds, given to DefaultRetryPolicy in get and post;
     * with backoff multiplier 1 Volley raises it to 40 s for the single retry.
     */
    private static final int TIMEOUT_MS = 20000;
    /**
     * SharedPreferences file that getProducts wipes on every call; nothing in this class reads
     * from it.
     */
    private static final String PREFS_PRODUCTS_LEGACY = "wechat_pay_products_cache";

    private final Context context;
    private final RequestQueue queue;
    /**
     * Used only by retryOn401, to refresh the token and rerun a request after an unauthorized
     * error.
     */
    private final AuthRepository authRepository;

    /**
     * Result channel for every public request method; onSessionInvalid is reached only through
     * retryOn401 when the token refresh reports an invalid session, and by default it forwards to
     * onError, so callers that only want a message need not override it.
     */
    public interface Callback<T> {
        void onSuccess(T data);

        void onError(String message);

        default void onSessionInvalid(String message) {
            onError(message);
        }
    }

    /**
     * Keeps the application context, not the caller's, so the repository and its AuthRepository
     * can outlive the Activity that created them.
     */
    public WeChatPayRepository(Context context) {
        this.context = context.getApplicationContext();
        // All repositories share one request queue; requests are tagged per instance, so cancelAll
        // never affects other instances.
        this.queue = AuthRepository.obtainQueue(this.context);
        this.authRepository = new AuthRepository(this.context);
    }

    /**
     * Both the base URL and the API key must be non-empty; get and post check this before every
     * request and fail through the error listener instead of queuing anything.
     */
    public boolean hasServerConfig() {
        return !TextUtils.isEmpty(MembershipSDK.getAuthBaseUrl())
                && !TextUtils.isEmpty(MembershipSDK.getApiAppKey());
    }

    /** 拉会员状态并更新本地会员缓存（不回调 UI）。 */
    public static void refreshMembershipInBackground(Context context) {
        // A null context is ignored without any callback, since this method reports nothing to its
        // caller.
        if (context == null) {
            return;
        }
        // Throwable is caught so that a synchronous failure, such as buildUrl throwing for an http
        // base URL outside debug mode, never reaches the caller.
        try {
            Context app = context.getApplicationContext();
            WeChatPayRepository repository = new WeChatPayRepository(app);
            // A fresh AuthSession supplies the stored token; if it holds none the request goes out
            // without an Authorization header.
            AuthSession session = new AuthSession(app);
            // Errors and an invalid session are dropped on purpose; the useful work is the cache
            // update done inside parseMembership before onSuccess is called.
            repository.getMembershipStatus(session, new Callback<WeChatPayModels.AndroidMembership>() {
                @Override
                public void onSuccess(WeChatPayModels.AndroidMembership data) {
                    // 解析内部已写入本地缓存并同步 AuthSession 订阅
                }

                @Override
                public void onError(String message) {
                }

                @Override
                public void onSessionInvalid(String message) {
                }
            });
        } catch (Throwable ignored) {
            // 忽略异常
        }
    }

    /** 拉取商品列表（无缓存，每次请求服务端） */
    public void getProducts(final Callback<WeChatPayModels.ProductList> callback) {
        // Products are handed straight to the callback and never stored, so each call costs one or
        // two network requests.
        clearLegacyProductsCache();
        debug("getProducts: fetch from network (no cache)");
        // allowFallback true lets one Volley error retry the call on the older wechat-pay products
        // path.
        getProductsFromPath("/api/v1/payment/products?platform=android", callback, true);
    }

    /**
     * No token is sent for products. A reply that arrives but fails isSuccess is reported at once;
     * only a Volley error triggers the fallback, and the fallback passes false so the chain stops
     * after two paths. Example: the first path returns 404, the second is tried, and if it fails
     * too parseError turns that second error into the message.
     */
    private void getProductsFromPath(String path, final Callback<WeChatPayModels.ProductList> callback, final boolean allowFallback) {
        get(path, null, response -> {
            if (!isSuccess(response)) {
                callback.onError(responseMessage(response, "获取商品列表失败"));
                return;
            }
            try {
                WeChatPayModels.ProductList products = parseProducts(response);
                debug("getProductsFromPath: parsed size=" + products.products.size() + logProductSummary(products));
                callback.onSuccess(products);
            } catch (JSONException e) {
                if (MembershipSDK.isDebug()) {
                    Log.w(TAG, "getProductsFromPath: parse failed", e);
                }
                callback.onError("商品列表解析失败");
            }
        }, error -> {
            if (allowFallback) {
                getProductsFromPath("/api/v1/wechat-pay/products", callback, false);
                return;
            }
            callback.onError(parseError(error));
        });
    }

    private void clearLegacyProductsCache() {
        try {
            context.getSharedPreferences(PREFS_PRODUCTS_LEGACY, Context.MODE_PRIVATE)
                    .edit()
                    .clear()
                    .apply();
        } catch (Throwable ignored) {
            // 忽略异常
        }
    }

    /** 创建微信 APP 支付预下单参数 */
    public void prepay(AuthSession session, String productId, final Callback<WeChatPayModels.PrepayOrder> callback) {
        // Single-element arrays let the lambdas change a flag and refer to their own runnable;
        // didRefreshRetry allows one token refresh per call, so a second unauthorized error is
        // reported through onError instead of looping.
        final boolean[] didRefreshRetry = {false};
        final Runnable[] attempt = new Runnable[1];
        // The body is rebuilt and accessTokenOf is called again on every run, so a rerun after a
        // refresh asks the session for its token afresh rather than reusing the first value.
        attempt[0] = () -> {
            JSONObject request = new JSONObject();
            try {
                // JSONObject.put with a String key and String value cannot throw here, so the
                // empty catch is never reached.
                request.put("product_id", productId);
            } catch (JSONException ignored) {
            }
            // retryOn401 is called inside the runnable, when attempt[0] is already assigned;
            // building the listener before the assignment would capture null as the rerun target.
            post("/api/v1/wechat-pay/app/prepay", request, accessTokenOf(session), response -> {
                if (!isSuccess(response)) {
                    callback.onError(responseMessage(response, "预下单失败"));
                    return;
                }
                try {
                    callback.onSuccess(parsePrepayOrder(response));
                } catch (JSONException e) {
                    callback.onError("预下单结果解析失败");
                }
            }, retryOn401(session, didRefreshRetry, attempt[0], callback));
        };
        // Starts the first attempt; any second attempt is started by retryOn401 through the same
        // runnable.
        attempt[0].run();
    }

    /** 查询订单状态 */
    public void getOrderStatus(AuthSession session, String outTradeNo, final Callback<WeChatPayModels.OrderStatus> callback) {
        final boolean[] didRefreshRetry = {false};
        final Runnable[] attempt = new Runnable[1];
        // outTradeNo is joined into the path as given, so it must already be URL-safe. A body that
        // fails isSuccess ends in onError without a retry; only a Volley error reaches retryOn401.
        attempt[0] = () -> get("/api/v1/wechat-pay/orders/" + outTradeNo + "/status", accessTokenOf(session), response -> {
            if (!isSuccess(response)) {
                callback.onError(responseMessage(response, "查询订单状态失败"));
                return;
            }
            try {
                callback.onSuccess(parseOrderStatus(response));
            } catch (JSONException e) {
                callback.onError("订单状态解析失败");
            }
        }, retryOn401(session, didRefreshRetry, attempt[0], callback));
        attempt[0].run();
    }

    /** 拉取会员状态；session 为空时请求不带 token。 */
    public void getMembershipStatus(AuthSession session, final Callback<WeChatPayModels.AndroidMembership> callback) {
        final boolean[] didRefreshRetry = {false};
        final Runnable[] attempt = new Runnable[1];
        // parseMembership runs on the unwrapped data object and writes the membership caches, so
        // local state is updated before onSuccess receives the value.
        attempt[0] = () -> get("/api/v1/android-membership/status", accessTokenOf(session), response -> {
            if (!isSuccess(response)) {
                callback.onError(responseMessage(response, "获取会员状态失败"));
                return;
            }
            try {
                callback.onSuccess(parseMembership(getDataObject(response)));
            } catch (JSONException e) {
                callback.onError("会员状态解析失败");
            }
        }, retryOn401(session, didRefreshRetry, attempt[0], callback));
        attempt[0].run();
    }

    /** 关闭订单 */
    public void closeOrder(AuthSession session, String outTradeNo, final Callback<Void> callback) {
        final boolean[] didRefreshRetry = {false};
        final Runnable[] attempt = new Runnable[1];
        // Posts an empty JSON object, with the order number only in the path; success carries no
        // data, so onSuccess receives null.
        attempt[0] = () -> post("/api/v1/wechat-pay/orders/" + outTradeNo + "/close", new JSONObject(), accessTokenOf(session), response -> {
            if (!isSuccess(response)) {
                callback.onError(responseMessage(response, "关闭订单失败"));
                return;
            }
            callback.onSuccess(null);
        }, retryOn401(session, didRefreshRetry, attempt[0], callback));
        attempt[0].run();
    }

    /**
     * A null session makes the request anonymous, and newAuthorizedRequest then leaves out the
     * Authorization header.
     */
    private String accessTokenOf(AuthSession session) {
        return session == null ? null : session.getAccessToken();
    }

    /**
     * Builds the error listener shared by the authenticated calls. The first error that
     * AuthRepository.isUnauthorized accepts sets the flag and passes runnable to
     * runWithAutoRefresh; a refresh failure or invalid session goes to the caller's callback. Any
     * other error, or a later unauthorized error once the flag is set, becomes a user-facing
     * message through parseError.
     */
    private <T> Response.ErrorListener retryOn401(final AuthSession session,
                                                  final boolean[] didRefreshRetry,
                                                  final Runnable runnable,
                                                  final Callback<T> callback) {
        return error -> {
            if (!didRefreshRetry[0] && AuthRepository.isUnauthorized(error)) {
                didRefreshRetry[0] = true;
                authRepository.runWithAutoRefresh(session, runnable, new AuthRepository.Callback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        // no-op; the retry runnable reports the business result
                    }

                    @Override
                    public void onError(String message) {
                        callback.onError(message);
                    }

                    @Override
                    public void onSessionInvalid(String message) {
                        callback.onSessionInvalid(message);
                    }
                });
                return;
            }
            callback.onError(parseError(error));
        };
    }

    /**
     * Missing config is reported synchronously with a VolleyError that has no network response, so
     * if it reaches parseError the caller sees the connection-failure text, and logError is
     * skipped because no request is built.
     */
    private void post(String path, JSONObject payload, String accessToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        if (!hasServerConfig()) {
            errorListener.onErrorResponse(new VolleyError("请先配置 AUTH_BASE_URL 和 API_APP_KEY"));
            return;
        }
        String url = buildUrl(path);
        logRequest("POST", url, accessToken, payload);
        JsonObjectRequest request = newAuthorizedRequest(Request.Method.POST, url, payload, accessToken, listener, errorListener);
        // 20 s first timeout, one retry, backoff multiplier 1.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 1, 1f));
        request.setTag(this);
        queue.add(request);
    }

    /**
     * Mirrors post with a null payload; keep the two in step when changing the config check, retry
     * policy or tagging.
     */
    private void get(String path, String accessToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        if (!hasServerConfig()) {
            errorListener.onErrorResponse(new VolleyError("请先配置 AUTH_BASE_URL 和 API_APP_KEY"));
            return;
        }
        String url = buildUrl(path);
        logRequest("GET", url, accessToken, null);
        JsonObjectRequest request = newAuthorizedRequest(Request.Method.GET, url, null, accessToken, listener, errorListener);
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 1, 1f));
        request.setTag(this);
        queue.add(request);
    }

    /**
     * Volley delivers neither a response nor an error for a cancelled request, so callbacks of
     * pending calls from this instance simply never fire.
     */
    public void cancelAll() {
        queue.cancelAll(this);
    }

    /**
     * Wraps the caller's error listener so every Volley error is logged with its URL before
     * delegation; successful replies are logged from parseNetworkResponse, which Volley runs on
     * its worker thread before delivery.
     */
    private JsonObjectRequest newAuthorizedRequest(int method,
                                                   final String url,
                                                   JSONObject payload,
                                                   final String accessToken,
                                                   Response.Listener<JSONObject> listener,
                                                   Response.ErrorListener errorListener) {
        Response.ErrorListener logAndDelegate = error -> {
            logError(url, error);
            errorListener.onErrorResponse(error);
        };
        return new JsonObjectRequest(method, url, payload, listener, logAndDelegate) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // The same app key is sent under two header names, read from MembershipSDK when
                // Volley asks for headers, not when the request was built.
                headers.put("x-api-key", MembershipSDK.getApiAppKey());
                headers.put("x-app-key", MembershipSDK.getApiAppKey());
                // An empty or null token omits Authorization entirely rather than sending a bare
                // Bearer prefix.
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

    /**
     * Outside debug mode an http base URL throws IllegalStateException, which propagates out of
     * get or post to the public caller. One trailing slash is trimmed because every path starts
     * with '/', so a base ending in '/' joined with '/api/v1/...' gives a single slash.
     */
    private String buildUrl(String path) {
        String baseUrl = MembershipSDK.getAuthBaseUrl();
        if (!MembershipSDK.isDebug() && !TextUtils.isEmpty(baseUrl)
                && baseUrl.toLowerCase().startsWith("http://")) {
            throw new IllegalStateException("AUTH_BASE_URL 必须使用 https");
        }
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return baseUrl + path;
    }

    /** 仅在调试模式下输出 */
    private void debug(String message) {
        if (MembershipSDK.isDebug()) {
            Log.d(TAG, message);
        }
    }

    /** 仅在调试模式下输出警告 */
    private void warn(String message) {
        if (MembershipSDK.isDebug()) {
            Log.w(TAG, message);
        }
    }

    /**
     * Skipped entirely unless debug, so release builds never decode success bodies for logging.
     */
    private void logResponse(String url, NetworkResponse response) {
        if (!MembershipSDK.isDebug()) {
            return;
        }
        if (response == null) {
            debug("<== " + url + " (no NetworkResponse)");
            return;
        }
        debug("<== " + response.statusCode + " " + url);
        String body = decodeBody(response);
        if (body != null) {
            debug("    body: " + body);
        }
    }

    /**
     * Unlike logResponse this runs in every build mode, logging status, decoded error body and the
     * Volley message when present.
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
        if (body != null) {
            Log.w(TAG, "    body: " + body);
        }
        if (error.getMessage() != null) {
            Log.w(TAG, "    cause: " + error.getMessage());
        }
    }

    /**
     * Returns null for an absent or empty body so callers skip the body line. The charset comes
     * from the Content-Type header with utf-8 as default; an unknown charset name makes new String
     * throw, and the body is then decoded as UTF-8.
     */
    private static String decodeBody(NetworkResponse response) {
        if (response == null || response.data == null || response.data.length == 0) {
            return null;
        }
        try {
            String charset = HttpHeaderParser.parseCharset(response.headers, "utf-8");
            return new String(response.data, charset);
        } catch (Exception e) {
            return new String(response.data, StandardCharsets.UTF_8);
        }
    }

    private static String maskToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return "<empty>";
        }
        if (token.length() <= 12) {
            return "***";
        }
        return token.substring(0, 6) + "..." + token.substring(token.length() - 4)
                + "(len=" + token.length() + ")";
    }

    private static String maskKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return "<empty>";
        }
        if (key.length() <= 6) {
            return "***";
        }
        return key.substring(0, 4) + "***(len=" + key.length() + ")";
    }

    private boolean isSuccess(JSONObject response) {
        return ApiJsonCompat.isSuccessResponse(response);
    }

    private String responseMessage(JSONObject response, String fallback) {
        return ApiJsonCompat.responseMessage(response, fallback);
    }

    /** 同时兼容 data 直接返回与 {data:{...}} 两种结构。 */
    private JSONObject getDataObject(JSONObject response) throws JSONException {
        if (!isSuccess(response)) {
            throw new JSONException(responseMessage(response, "request failed"));
        }
        JSONObject data = ApiJsonCompat.firstObject(response, "data", "result", "payload");
        if (data != null) {
            JSONObject nestedData = ApiJsonCompat.firstObject(data, "data", "result", "payload");
            return nestedData != null ? nestedData : data;
        }
        if (response != null) {
            return response;
        }
        throw new JSONException("missing data");
    }

    /**
     * Pay parameters come from a nested object under one of several names, or from data itself
     * when it carries app, partner, prepay or package fields. A reply without an order number or
     * pay parameters is rejected, which prepay reports as a parse failure; a missing amount
     * becomes 0.
     */
    private WeChatPayModels.PrepayOrder parsePrepayOrder(JSONObject response) throws JSONException {
        JSONObject data = getDataObject(response);
        WeChatPayModels.PrepayOrder order = new WeChatPayModels.PrepayOrder();
        order.outTradeNo = ApiJsonCompat.firstString(data, "out_trade_no", "outTradeNo", "trade_no", "tradeNo");
        order.productId = ApiJsonCompat.firstString(data, "product_id", "productId", "sku", "plan_id", "planId");
        order.amountTotal = ApiJsonCompat.firstInt(data, 0, "amount_total", "amountTotal", "total_fee", "totalFee", "amount");

        JSONObject payParams = ApiJsonCompat.firstObject(data, "pay_params", "payParams", "payment_params", "paymentParams", "wx_pay_params", "wxPayParams");
        if (payParams == null && looksLikePayParams(data)) {
            payParams = data;
        }
        if (TextUtils.isEmpty(order.outTradeNo) || payParams == null) {
            throw new JSONException("missing prepay order");
        }

        WeChatPayModels.PayParams params = new WeChatPayModels.PayParams();
        params.appId = ApiJsonCompat.firstString(payParams, "appId", "appid", "app_id");
        // A missing appId falls back to the WeChat app id configured in MembershipSDK.
        if (TextUtils.isEmpty(params.appId)) {
            params.appId = MembershipSDK.getWxAppId();
        }
        params.partnerId = ApiJsonCompat.firstString(payParams, "partnerId", "partnerid", "partner_id", "mchId", "mch_id");
        params.prepayId = ApiJsonCompat.firstString(payParams, "prepayId", "prepayid", "prepay_id");
        params.packageValue = ApiJsonCompat.firstString(payParams, "packageValue", "package", "package_value");
        // Sign=WXPay is the fixed package value WeChat APP pay expects; it is used when the server
        // omits the field.
        if (TextUtils.isEmpty(params.packageValue)) {
            params.packageValue = "Sign=WXPay";
        }
        params.nonceStr = ApiJsonCompat.firstString(payParams, "nonceStr", "noncestr", "nonce_str");
        params.timeStamp = ApiJsonCompat.firstString(payParams, "timeStamp", "timestamp", "time_stamp");
        params.sign = ApiJsonCompat.firstString(payParams, "sign", "paySign", "pay_sign", "signature");
        order.payParams = params;
        return order;
    }

    /**
     * paid is true when an explicit boolean says so, or else when the trade state is SUCCESS or
     * PAID in any case; for example {trade_state:"success"} with no paid flag gives paid true.
     */
    private WeChatPayModels.OrderStatus parseOrderStatus(JSONObject response) throws JSONException {
        JSONObject data = getDataObject(response);
        WeChatPayModels.OrderStatus status = new WeChatPayModels.OrderStatus();
        status.outTradeNo = ApiJsonCompat.firstString(data, "out_trade_no", "outTradeNo", "trade_no", "tradeNo");
        status.tradeState = ApiJsonCompat.firstString(data, "trade_state", "tradeState", "status", "state");
        status.tradeStateDesc = ApiJsonCompat.firstString(data, "trade_state_desc", "tradeStateDesc", "status_desc", "statusDesc", "message");
        status.paid = ApiJsonCompat.getBoolean(data, false, "paid", "is_paid", "isPaid", "success");
        if (!status.paid) {
            status.paid = "SUCCESS".equalsIgnoreCase(status.tradeState) || "PAID".equalsIgnoreCase(status.tradeState);
        }
        status.successTime = ApiJsonCompat.firstString(data, "success_time", "successTime", "paid_at", "paidAt", "pay_time", "payTime");
        // Membership is looked up inside data first, then at the top level of the response; if
        // present, parseMembership updates the local caches during order polling too, and if
        // absent membership stays null with no cache writes.
        JSONObject membership = ApiJsonCompat.firstObject(data, "android_membership", "androidMembership", "membership", "member");
        status.membership = parseMembership(membership != null ? membership
                : ApiJsonCompat.firstObject(response, "android_membership", "androidMembership", "membership", "member"));
        return status;
    }

    /**
     * Finds the list in three places in turn: an array directly under data, result, payload,
     * items, list or products; an array under items, list, products, records or rows inside the
     * first data, result or payload object; or a one-element list of the response itself when it
     * looks like a product. Example: {data:{records:[...]}} is found by the second lookup.
     */
    private WeChatPayModels.ProductList parseProducts(JSONObject response) throws JSONException {
        JSONArray products = ApiJsonCompat.firstArray(response, "data", "result", "payload", "items", "list", "products");
        if (products == null) {
            products = ApiJsonCompat.firstArray(ApiJsonCompat.firstObject(response, "data", "result", "payload"),
                    "items", "list", "products", "records", "rows");
        }
        if (products == null && response != null && looksLikeProduct(response)) {
            products = new JSONArray();
            products.put(response);
        }
        if (products == null) {
            throw new JSONException("missing products");
        }
        WeChatPayModels.ProductList list = new WeChatPayModels.ProductList();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            // Each skipped item only logs a debug warning; the remaining items are still parsed.
            if (product == null) {
                warn("parseProducts: skip index=" + i + " reason=null_item");
                continue;
            }
            WeChatPayModels.PayProduct item = new WeChatPayModels.PayProduct();
            JSONObject metadata = ApiJsonCompat.firstObject(product, "metadata", "meta");
            item.provider = ApiJsonCompat.firstString(product, "provider");
            item.productId = ApiJsonCompat.firstString(product, "product_id", "productId", "sku", "plan_id", "planId");
            if (TextUtils.isEmpty(item.productId)) {
                warn("parseProducts: skip index=" + i + " reason=empty_product_id raw=" + product);
                continue;
            }
            // An empty provider is kept; only a named provider other than wechat, compared
            // ignoring case, is dropped.
            if (!TextUtils.isEmpty(item.provider) && !"wechat".equalsIgnoreCase(item.provider)) {
                warn("parseProducts: skip productId=" + item.productId + " reason=provider provider=" + item.provider);
                continue;
            }
            item.enabled = !isProductDisabled(product);
            if (!item.enabled) {
                warn("parseProducts: skip productId=" + item.productId + " reason=disabled status="
                        + ApiJsonCompat.firstString(product,
                        "status", "state", "sale_status", "saleStatus", "shelf_status", "shelfStatus"));
                continue;
            }
            item.productName = ApiJsonCompat.firstString(product, "product_name", "productName", "name", "title");
            item.planType = ApiJsonCompat.firstString(product, "plan_type", "planType", "type");
            item.amountTotal = ApiJsonCompat.firstInt(product, 0, "amount_total", "amountTotal", "price", "total_fee", "totalFee", "amount");
            item.currency = ApiJsonCompat.firstString(product, "currency");
            item.displayPrice = ApiJsonCompat.firstString(product, "display_price", "displayPrice");
            item.listPrice = ApiJsonCompat.firstInt(product, 0, "list_price", "listPrice");
            item.salePrice = ApiJsonCompat.firstInt(product, 0, "sale_price", "salePrice");
            item.discountRate = ApiJsonCompat.firstString(product, "discount_rate", "discountRate");
            item.discountLabel = ApiJsonCompat.firstString(product, "discount_label", "discountLabel");
            // Top-level fields win for discount label, price badge, duration and sort order;
            // metadata only fills gaps.
            if (TextUtils.isEmpty(item.discountLabel)) {
                item.discountLabel = ApiJsonCompat.firstString(metadata, "discount_label", "discountLabel");
            }
            item.priceBadge = ApiJsonCompat.firstString(product, "price_badge", "priceBadge");
            if (TextUtils.isEmpty(item.priceBadge)) {
                item.priceBadge = ApiJsonCompat.firstString(metadata, "price_badge", "priceBadge");
            }
            item.platform = ApiJsonCompat.firstString(metadata, "platform");
            item.durationDays = ApiJsonCompat.firstInt(product, 0, "duration_days", "durationDays", "days", "duration");
            // A duration of zero or less counts as missing and triggers the metadata lookup.
            if (item.durationDays <= 0) {
                item.durationDays = ApiJsonCompat.firstInt(metadata, 0, "duration_days", "durationDays", "days", "duration");
            }
            // Integer.MAX_VALUE marks a missing sort key, both here and in the comparator below,
            // so a sort value equal to it is treated as absent.
            item.sortOrder = ApiJsonCompat.firstInt(product, Integer.MAX_VALUE, "sort_order", "sortOrder", "sort", "order", "display_order", "displayOrder", "priority");
            if (item.sortOrder == Integer.MAX_VALUE) {
                item.sortOrder = ApiJsonCompat.firstInt(metadata, Integer.MAX_VALUE, "sort_order", "sortOrder", "sort", "order", "display_order", "displayOrder", "priority");
            }
            // originalIndex is the position in the server array, counting skipped items, and
            // breaks ties in the sort.
            item.originalIndex = i;
            list.products.add(item);
            debug("parseProducts: keep productId=" + item.productId + " name=" + item.productName
                    + " provider=" + item.provider + " days=" + item.durationDays
                    + " sale=" + item.salePrice + " sort=" + item.sortOrder);
        }
        // Items with a sort key come first in descending key order, items without one follow, and
        // ties keep server order. Example: keys 1, none, 5 at indexes 0, 1, 2 sort to 5, 1, then
        // the unkeyed item.
        Collections.sort(list.products, (a, b) -> {
            boolean aHasSort = a.sortOrder != Integer.MAX_VALUE;
            boolean bHasSort = b.sortOrder != Integer.MAX_VALUE;
            if (aHasSort && bHasSort) {
                int sortCompare = Integer.compare(b.sortOrder, a.sortOrder);
                if (sortCompare != 0) {
                    return sortCompare;
                }
            } else if (aHasSort != bHasSort) {
                return aHasSort ? -1 : 1;
            }
            return Integer.compare(a.originalIndex, b.originalIndex);
        });
        return list;
    }

    /**
     * Formats the kept items as id/name pairs for the debug log, giving " [a/Monthly, b/Yearly]"
     * for two items and " []" for none.
     */
    private static String logProductSummary(WeChatPayModels.ProductList list) {
        if (list == null || list.products.isEmpty()) {
            return " []";
        }
        StringBuilder sb = new StringBuilder(" [");
        for (int i = 0; i < list.products.size(); i++) {
            WeChatPayModels.PayProduct p = list.products.get(i);
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(p.productId).append('/').append(p.productName);
        }
        return sb.append(']').toString();
    }

    /**
     * Three checks in order: any disable-style flag reads true; any enable-style key is present
     * and reads false; or the status text is one isDisabledProductStatus rejects. hasAny guards
     * the second check so a product with none of the enable keys is not taken as disabled.
     */
    private boolean isProductDisabled(JSONObject product) {
        if (product == null) {
            return false;
        }
        if (ApiJsonCompat.getBoolean(product, false,
                "is_disabled", "disabled", "is_hidden", "hidden", "is_deleted", "deleted", "removed", "is_removed")) {
            return true;
        }
        if (hasAny(product, "is_enabled", "enabled", "enable", "is_active", "active", "is_on_sale", "on_sale", "onSale", "visible", "is_visible", "available", "is_available")
                && !ApiJsonCompat.getBoolean(product, true,
                "is_enabled", "enabled", "enable", "is_active", "active", "is_on_sale", "on_sale", "onSale", "visible", "is_visible", "available", "is_available")) {
            return true;
        }
        String status = ApiJsonCompat.firstString(product,
                "status", "state", "sale_status", "saleStatus", "shelf_status", "shelfStatus");
        return isDisabledProductStatus(status);
    }

    /**
     * Compares the normalized form, so "off-shelf" and "Off Shelf" both become OFF_SHELF; the
     * Chinese words match anywhere in the text, the English values only whole. An empty status
     * means not disabled.
     */
    private static boolean isDisabledProductStatus(String status) {
        String normalized = normalizeStatus(status);
        if (TextUtils.isEmpty(normalized)) {
            return false;
        }
        return "DISABLED".equals(normalized)
                || "INACTIVE".equals(normalized)
                || "OFF".equals(normalized)
                || "HIDDEN".equals(normalized)
                || "UNAVAILABLE".equals(normalized)
                || "REMOVED".equals(normalized)
                || "DELETED".equals(normalized)
                || "DISCONTINUED".equals(normalized)
                || "OFFSHELF".equals(normalized)
                || "OFF_SHELF".equals(normalized)
                || normalized.contains("下架")
                || normalized.contains("禁用")
                || normalized.contains("停用");
    }

    /**
     * Returns null for null input with no side effects. Otherwise, after parsing, it anchors
     * ServerClock when the reply has a server time, saves status and expiry to
     * ServerMembershipStore, syncs AuthSession, and dispatches a PremiumStateBus change only if
     * either store reports one.
     */
    private WeChatPayModels.AndroidMembership parseMembership(JSONObject membership) {
        if (membership == null) {
            return null;
        }
        WeChatPayModels.AndroidMembership value = new WeChatPayModels.AndroidMembership();
        value.productId = ApiJsonCompat.firstString(membership, "product_id", "productId", "sku", "plan_id", "planId");
        value.productName = ApiJsonCompat.firstString(membership, "product_name", "productName", "name", "title");
        if (TextUtils.isEmpty(value.productName)) {
            JSONObject productObject = ApiJsonCompat.firstObject(membership, "product", "pay_product", "payProduct", "plan");
            value.productName = ApiJsonCompat.firstString(productObject, "product_name", "productName", "name", "title");
        }
        value.planType = ApiJsonCompat.firstString(membership, "plan_type", "planType", "type", "level");
        value.expiresAt = ApiJsonCompat.firstString(membership, "expires_at", "expiresAt", "expire_at", "expireAt", "expired_at", "expiredAt");
        value.expiresAtMs = parseIso8601(value.expiresAt);
        // Server time goes through the same parser as the expiry, so it may be ISO text or epoch
        // seconds or milliseconds; 0 means absent.
        long serverNow = parseIso8601(ApiJsonCompat.firstString(membership, "server_time", "serverTime", "serverTimestamp"));
        value.serverTimeMs = serverNow;
        if (MembershipSDK.isDebug()) {
            JSONObject productObject = ApiJsonCompat.firstObject(membership, "product", "pay_product", "payProduct", "plan");
            Log.d(TAG, "parseMembership keys=" + membership.names()
                    + ", productKeys=" + (productObject == null ? "<none>" : productObject.names())
                    + ", productId=" + logField(value.productId)
                    + ", productName=" + logField(value.productName)
                    + ", planType=" + logField(value.planType));
        }
        // Anchoring comes before the expiry comparison below, which reads ServerClock.now().
        if (serverNow > 0) {
            ServerClock.anchor(serverNow);
        }
        String status = ApiJsonCompat.firstString(membership,
                "status", "state", "membership_status", "membershipStatus", "member_status", "memberStatus",
                "status_label", "statusLabel", "status_text", "statusText");
        // An inactive status always wins, even over an explicit active flag of true. Without an
        // explicit flag, a known active status or any non-empty expiry string counts as active;
        // with one, the flag is used as read.
        boolean hasExplicitActive = hasAny(membership, "is_active", "isActive", "active", "enabled");
        boolean isActiveFlag = ApiJsonCompat.getBoolean(membership, false, "is_active", "isActive", "active", "enabled");
        if (isInactiveMembershipStatus(status)) {
            isActiveFlag = false;
        } else if (!hasExplicitActive) {
            isActiveFlag = isActiveMembershipStatus(status) || !TextUtils.isEmpty(value.expiresAt);
        }
        // Active also needs a parseable expiry later than ServerClock.now(); for example active
        // true with an unparseable expires_at gives expiresAtMs 0 and isActive false.
        value.isActive = isActiveFlag && value.expiresAtMs > 0 && ServerClock.now() < value.expiresAtMs;
        // 写入服务端会员缓存 + 同步 AuthSession
        boolean serverChanged = new ServerMembershipStore(context).save(
                value.isActive && value.expiresAtMs > 0, value.expiresAtMs);
        // Both updates run before the check, with no short-circuit, so AuthSession is synced even
        // when the server store already reported a change.
        boolean authChanged = syncAuthSubscription(value);
        if (serverChanged || authChanged) {
            PremiumStateBus.dispatchChanged();
        }
        return value;
    }

    /**
     * Does nothing for a logged-out user. A detail block is attached only when product id, plan
     * type or expiry is known, and its label mirrors the computed isActive. Any exception counts
     * as no change, so it never blocks the dispatch decision in parseMembership.
     */
    private boolean syncAuthSubscription(WeChatPayModels.AndroidMembership membership) {
        try {
            AuthSession authSession = new AuthSession(context);
            if (!authSession.isLoggedIn()) {
                return false;
            }
            AuthSession.AuthSubscriptionState state = new AuthSession.AuthSubscriptionState();
            state.isSubscribed = membership != null && membership.isActive;
            if (membership != null
                    && (!TextUtils.isEmpty(membership.productId)
                    || !TextUtils.isEmpty(membership.planType)
                    || !TextUtils.isEmpty(membership.expiresAt))) {
                AuthSession.AuthSubscriptionDetail detail = new AuthSession.AuthSubscriptionDetail();
                detail.productId = membership.productId;
                detail.statusLabel = membership.isActive ? "ACTIVE" : "INACTIVE";
                detail.expiresDate = membership.expiresAt;
                state.detail = detail;
            }
            return authSession.updateSubscription(state);
        } catch (Throwable ignored) {
            // 同步失败时视为未变化
            return false;
        }
    }

    /**
     * A key counts only when present with a non-null value, so {enabled:null} behaves as if the
     * key were missing.
     */
    private static boolean hasAny(JSONObject object, String... keys) {
        if (object == null || keys == null) {
            return false;
        }
        for (String key : keys) {
            if (!TextUtils.isEmpty(key) && object.has(key) && !object.isNull(key)) {
                return true;
            }
        }
        return false;
    }

    private static String logField(String value) {
        return TextUtils.isEmpty(value) ? "<empty>" : value;
    }

    /**
     * Exact matches after normalization, so " active" and "Active" both match; an empty status
     * matches nothing.
     */
    private static boolean isActiveMembershipStatus(String status) {
        String normalized = normalizeStatus(status);
        return "ACTIVE".equals(normalized)
                || "VALID".equals(normalized)
                || "PAID".equals(normalized)
                || "SUCCESS".equals(normalized)
                || "SUBSCRIBED".equals(normalized);
    }

    /**
     * Besides exact values, any text containing REFUND or the Chinese words for refund, cancel or
     * expire is inactive; for example "partial-refund" normalizes to PARTIAL_REFUND and matches.
     */
    private static boolean isInactiveMembershipStatus(String status) {
        String normalized = normalizeStatus(status);
        return "INACTIVE".equals(normalized)
                || "DISABLED".equals(normalized)
                || "EXPIRED".equals(normalized)
                || "CANCELLED".equals(normalized)
                || "CANCELED".equals(normalized)
                || "CLOSED".equals(normalized)
                || "REFUND".equals(normalized)
                || "REFUNDED".equals(normalized)
                || "REFUNDING".equals(normalized)
                || "REFUND_SUCCESS".equals(normalized)
                || "REVOKED".equals(normalized)
                || "VOID".equals(normalized)
                || "VOIDED".equals(normalized)
                || "TERMINATED".equals(normalized)
                || "DELETED".equals(normalized)
                || normalized.contains("REFUND")
                || normalized.contains("退款")
                || normalized.contains("取消")
                || normalized.contains("过期");
    }

    /**
     * Null or empty becomes an empty string, which matches no status list; otherwise it trims,
     * turns '-' and ' ' into '_', and uppercases with Locale.US so the result does not depend on
     * the device locale.
     */
    private static String normalizeStatus(String status) {
        if (TextUtils.isEmpty(status)) {
            return "";
        }
        return status.trim().replace('-', '_').replace(' ', '_').toUpperCase(Locale.US);
    }

    /**
     * Returns epoch milliseconds, or 0 for anything unparseable, which callers treat as unknown.
     * Digit strings above 10^12 are taken as milliseconds and above 10^9 as seconds, so 1700000000
     * becomes 1700000000000; smaller values, negatives and numbers too long for a long give 0.
     */
    private static long parseIso8601(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return 0;
        }
        if (raw.matches("^-?\\d+$")) {
            try {
                long value = Long.parseLong(raw);
                if (value > 1_000_000_000_000L) {
                    return value;
                }
                if (value > 1_000_000_000L) {
                    return value * 1000L;
                }
            } catch (NumberFormatException ignored) {
                return 0;
            }
            return 0;
        }
        // Tried in order, fractional seconds first; patterns ending in a literal Z are parsed as
        // UTC, and the space-separated form carries no zone, so it uses the device's default time
        // zone.
        String[] patterns = new String[]{
                "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
                "yyyy-MM-dd'T'HH:mm:ssXXX",
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "yyyy-MM-dd'T'HH:mm:ss'Z'",
                "yyyy-MM-dd HH:mm:ss"
        };
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
                if (pattern.endsWith("'Z'")) {
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                Date date = format.parse(raw);
                if (date != null) {
                    return date.getTime();
                }
            } catch (ParseException ignored) {
                // 继续尝试下一种格式
            }
        }
        // Logged in every build mode, unlike the debug helpers.
        Log.w(TAG, "parseIso8601 失败: " + raw);
        return 0;
    }

    /**
     * Picks the message in order: a null error or one without an HTTP response gets a retry or
     * check-network text; a JSON body with a specific message shows that message; otherwise the
     * status code decides. Example: a 500 with body {message:"Internal Server Error"} is generic,
     * so the service-unavailable text is shown.
     */
    private String parseError(VolleyError error) {
        if (error == null) {
            return "网络请求失败，请稍后重试";
        }
        if (error.networkResponse == null) {
            return "网络连接异常，请检查网络后重试";
        }
        if (error.networkResponse.data != null) {
            // Always decoded as UTF-8, unlike decodeBody; a body that is not JSON falls through to
            // the status code texts.
            String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
            try {
                String message = ApiJsonCompat.responseMessage(new JSONObject(body), "");
                if (!TextUtils.isEmpty(message) && !isGenericServerErrorMessage(message)) {
                    return message;
                }
            } catch (JSONException ignored) {
                // 放行，继续做状态码兜底提示
            }
        }
        int code = error.networkResponse.statusCode;
        if (code >= 500) {
            return "服务暂时不可用，请稍后重试";
        }
        // 401 and 403 give the re-login text only when the body had no specific message.
        if (code == 401 || code == 403) {
            return "登录状态已失效，请重新登录";
        }
        return "网络请求失败，请稍后重试";
    }

    /**
     * Compares trimmed lowercase text, so "Internal Server Error " counts as generic.
     */
    private static boolean isGenericServerErrorMessage(String message) {
        String normalized = message.trim().toLowerCase(java.util.Locale.ROOT);
        return "internal server error".equals(normalized)
                || "server error".equals(normalized);
    }

    /**
     * Lets parsePrepayOrder accept pay parameters sent flat inside data instead of in a nested
     * object.
     */
    private boolean looksLikePayParams(JSONObject data) {
        return data != null && (
                !TextUtils.isEmpty(ApiJsonCompat.firstString(data, "appId", "appid", "partnerId", "partnerid"))
                        || !TextUtils.isEmpty(ApiJsonCompat.firstString(data, "prepayId", "prepayid", "packageValue", "package"))
        );
    }

    /**
     * A bare response counts as one product when it has an id or a name, but parseProducts still
     * drops it later if no product id is found.
     */
    private boolean looksLikeProduct(JSONObject product) {
        return product != null && !TextUtils.isEmpty(ApiJsonCompat.firstString(product, "product_id", "productId", "product_name", "productName", "name"));
    }

    private void logRequest(String method, String url, String accessToken, JSONObject payload) {
    }

}
