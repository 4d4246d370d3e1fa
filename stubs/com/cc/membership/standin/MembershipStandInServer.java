// Stand-in for the membership sign-in and billing service that com.cc.membership talks to
// (AuthRepository, WeChatPayRepository): a small HTTP server on 127.0.0.1, started only by tests
// and runs, which then point MembershipConfig at baseUrl() with setDebug(true). It keeps what it
// is told in memory: send-code issues a code that only that phone's login accepts; WeChat codes
// come from issueWeChatCode (the test plays WeChat); products come from a fixed list; prepay makes
// an order with pay params. Orders stay NOTPAY and memberships inactive unless the caller itself
// marks an order paid with markPaid. server_time is this server's clock (device time + an offset
// the caller may move).
package com.cc.membership.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public final class MembershipStandInServer implements Closeable {

    public static final long ACCESS_TOKEN_TTL_MS = 2L * 60L * 60L * 1000L;
    public static final long REFRESH_TOKEN_TTL_MS = 30L * 24L * 60L * 60L * 1000L;
    private static final long DAY_MS = 24L * 60L * 60L * 1000L;
    /** A 1x1 PNG served as every user's avatar. */
    private static final byte[] AVATAR_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private static final class User {
        String id;
        String nickname = "";
        String phone = "";
        String openId = "";
        boolean deleted;
        Membership membership;
    }

    private static final class Membership {
        String productId;
        String productName;
        String planType;
        long expiresAtMs;
    }

    private static final class Token {
        final User user;
        final long expiresAtMs;

        Token(User user, long expiresAtMs) {
            this.user = user;
            this.expiresAtMs = expiresAtMs;
        }
    }

    private static final class Order {
        String outTradeNo;
        User user;
        JSONObject product;
        String tradeState = "NOTPAY";
        long successTimeMs;
    }

    private final HttpServer server;
    private final String wxAppId;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> weChatCodes = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersByOpenId = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Set<String> deletedAccounts = new HashSet<>();
    private final JSONArray products = new JSONArray();
    private long clockOffsetMs;
    private int sequence;
    private String lastOrderNo;

    private MembershipStandInServer(String wxAppId) throws IOException {
        this.wxAppId = wxAppId;
        addProduct("vip_month", "月度会员", "month", 1500, 2000, 30, 1, true);
        addProduct("vip_year", "年度会员", "year", 9800, 18000, 365, 3, true);
        addProduct("vip_lifetime", "永久会员", "lifetime", 19800, 0, 36500, 2, true);
        addProduct("vip_trial", "体验会员", "trial", 100, 0, 3, 4, false);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free port of 127.0.0.1. wxAppId is what prepay's pay_params name as appid. */
    public static MembershipStandInServer start(String wxAppId) throws IOException {
        return new MembershipStandInServer(wxAppId);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    // ---- what the caller may do or read ----

    /** The last SMS code issued for phone, as the user would read it from the message. */
    public synchronized String smsCodeFor(String phone) {
        return smsCodes.get(phone);
    }

    /** Plays WeChat's authorisation: a one-time code that /auth/wechat/login exchanges. */
    public synchronized String issueWeChatCode(String nickname) {
        String code = "wxcode_" + randomHex(8);
        weChatCodes.put(code, nickname);
        return code;
    }

    public synchronized String lastOrderNo() {
        return lastOrderNo;
    }

    public synchronized String tradeState(String outTradeNo) {
        Order order = orders.get(outTradeNo);
        return order == null ? null : order.tradeState;
    }

    /** The caller's own payment: the order becomes SUCCESS and its user a member. */
    public synchronized void markPaid(String outTradeNo) {
        Order order = orders.get(outTradeNo);
        if (order == null || !"NOTPAY".equals(order.tradeState)) {
            throw new IllegalStateException("no unpaid order " + outTradeNo);
        }
        long now = now();
        order.tradeState = "SUCCESS";
        order.successTimeMs = now;
        Membership current = order.user.membership;
        long from = current != null && current.expiresAtMs > now ? current.expiresAtMs : now;
        Membership membership = new Membership();
        membership.productId = order.product.optString("product_id");
        membership.productName = order.product.optString("product_name");
        membership.planType = order.product.optString("plan_type");
        membership.expiresAtMs = from + order.product.optInt("duration_days") * DAY_MS;
        order.user.membership = membership;
    }

    public synchronized long now() {
        return System.currentTimeMillis() + clockOffsetMs;
    }

    /** Moves this server's clock; tokens and memberships expire against it. */
    public synchronized void advanceClock(long deltaMs) {
        clockOffsetMs += deltaMs;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        JSONObject body;
        byte[] raw = null;
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ("GET".equals(method) && path.startsWith("/static/avatar/")) {
                raw = AVATAR_PNG;
                status = 200;
                body = null;
            } else {
                JSONObject request = readJson(exchange.getRequestBody());
                Answer answer;
                synchronized (this) {
                    answer = route(method, path, request, exchange);
                }
                status = answer.status;
                body = answer.body;
            }
        } catch (JSONException e) {
            status = 400;
            body = error(400, "请求格式错误").body;
        } catch (RuntimeException e) {
            status = 500;
            body = error(500, "Internal Server Error").body;
        }
        if (raw == null) {
            raw = body.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        }
        exchange.sendResponseHeaders(status, raw.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(raw);
        }
    }

    private static final class Answer {
        final int status;
        final JSONObject body;

        Answer(int status, JSONObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private Answer route(String method, String path, JSONObject request, HttpExchange exchange) throws JSONException {
        String appKey = exchange.getRequestHeaders().getFirst("x-api-key");
        if (appKey == null || appKey.trim().isEmpty()) {
            return error(400, "缺少 x-api-key");
        }
        if ("POST".equals(method)) {
            switch (path) {
                case "/api/v1/auth/phone/send-code":
                    return sendCode(request);
                case "/api/v1/auth/phone/login":
                    return phoneLogin(request);
                case "/api/v1/auth/wechat/login":
                    return weChatLogin(request);
                case "/api/v1/auth/refresh":
                    return refresh(request);
                default:
                    break;
            }
        }
        if ("GET".equals(method) && ("/api/v1/payment/products".equals(path)
                || "/api/v1/wechat-pay/products".equals(path))) {
            return ok(products);
        }
        User user = bearerUser(exchange);
        if (user == null) {
            return error(401, "登录已过期，请重新登录");
        }
        if ("POST".equals(method) && "/api/v1/auth/logout".equals(path)) {
            refreshTokens.remove(request.optString("refresh_token"));
            accessTokens.values().removeIf(token -> token.user == user);
            return ok(new JSONObject());
        }
        if ("POST".equals(method) && "/api/v1/auth/account/delete".equals(path)) {
            user.deleted = true;
            user.membership = null;
            deletedAccounts.add(user.phone);
            deletedAccounts.add(user.openId);
            deletedAccounts.remove("");
            accessTokens.values().removeIf(token -> token.user == user);
            refreshTokens.values().removeIf(token -> token.user == user);
            return ok(new JSONObject());
        }
        if ("POST".equals(method) && "/api/v1/wechat-pay/app/prepay".equals(path)) {
            return prepay(user, request);
        }
        if ("GET".equals(method) && "/api/v1/android-membership/status".equals(path)) {
            return ok(membershipJson(user));
        }
        String prefix = "/api/v1/wechat-pay/orders/";
        if (path.startsWith(prefix)) {
            String rest = path.substring(prefix.length());
            int slash = rest.indexOf('/');
            Order order = slash < 0 ? null : orders.get(rest.substring(0, slash));
            if (order == null || order.user != user) {
                return error(404, "订单不存在");
            }
            String action = rest.substring(slash + 1);
            if ("GET".equals(method) && "status".equals(action)) {
                return ok(orderJson(order));
            }
            if ("POST".equals(method) && "close".equals(action)) {
                if ("SUCCESS".equals(order.tradeState)) {
                    return error(400, "订单已支付，无法关闭");
                }
                order.tradeState = "CLOSED";
                return ok(new JSONObject());
            }
        }
        return error(404, "接口不存在");
    }

    private Answer sendCode(JSONObject request) {
        String phone = request.optString("phone");
        if (!phone.matches("^1[3-9]\\d{9}$")) {
            return error(400, "手机号格式不正确");
        }
        if (deletedAccounts.contains(phone)) {
            return error(403, "账号已注销");
        }
        smsCodes.put(phone, String.format(Locale.US, "%06d", random.nextInt(1_000_000)));
        return ok(new JSONObject());
    }

    private Answer phoneLogin(JSONObject request) throws JSONException {
        String phone = request.optString("phone");
        if (deletedAccounts.contains(phone)) {
            return error(403, "账号已注销");
        }
        String expected = smsCodes.get(phone);
        if (expected == null || !expected.equals(request.optString("code"))) {
            return error(400, "验证码错误或已过期");
        }
        smsCodes.remove(phone);
        User user = usersByPhone.get(phone);
        if (user == null) {
            user = newUser();
            user.phone = phone;
            usersByPhone.put(phone, user);
        }
        return ok(sessionJson(user));
    }

    private Answer weChatLogin(JSONObject request) throws JSONException {
        String code = request.optString("code");
        String nickname = weChatCodes.remove(code);
        if (nickname == null) {
            return error(400, "微信授权码无效");
        }
        String openId = "openid_" + Integer.toHexString(nickname.hashCode());
        if (deletedAccounts.contains(openId)) {
            return error(403, "账号已注销");
        }
        User user = usersByOpenId.get(openId);
        if (user == null) {
            user = newUser();
            user.openId = openId;
            user.nickname = nickname;
            usersByOpenId.put(openId, user);
        }
        return ok(sessionJson(user));
    }

    private Answer refresh(JSONObject request) throws JSONException {
        Token token = refreshTokens.remove(request.optString("refresh_token"));
        if (token == null || token.expiresAtMs <= now() || token.user.deleted) {
            return error(401, "登录已过期，请重新登录");
        }
        return ok(sessionJson(token.user));
    }

    private Answer prepay(User user, JSONObject request) throws JSONException {
        JSONObject product = null;
        for (int i = 0; i < products.length(); i++) {
            JSONObject candidate = products.getJSONObject(i);
            if (candidate.optBoolean("enabled", true)
                    && candidate.getString("product_id").equals(request.optString("product_id"))) {
                product = candidate;
            }
        }
        if (product == null) {
            return error(400, "商品不存在或已下架");
        }
        Order order = new Order();
        order.outTradeNo = "SO" + now() + String.format(Locale.US, "%04d", ++sequence);
        order.user = user;
        order.product = product;
        orders.put(order.outTradeNo, order);
        lastOrderNo = order.outTradeNo;

        JSONObject payParams = new JSONObject()
                .put("appid", wxAppId)
                .put("partnerid", "1900000109")
                .put("prepayid", "wx" + randomHex(16))
                .put("package", "Sign=WXPay")
                .put("noncestr", randomHex(16))
                .put("timestamp", String.valueOf(now() / 1000L));
        // The sign here is a SHA-256 hex digest of the JSON text of the other pay fields, and
        // prepayid is random rather than issued by WeChat Pay, which signs app pay parameters with
        // the merchant's key (MD5, HMAC-SHA256 or RSA under its rules). So the WeChat SDK cannot
        // verify or complete a payment with these params; only markPaid settles an order.
        payParams.put("sign", sha256Hex(payParams.toString()));
        return ok(new JSONObject()
                .put("out_trade_no", order.outTradeNo)
                .put("product_id", product.getString("product_id"))
                .put("amount_total", product.getInt("amount_total"))
                .put("pay_params", payParams));
    }

    // ---- JSON shapes ----

    private JSONObject sessionJson(User user) throws JSONException {
        String access = "at_" + randomHex(16);
        String refresh = "rt_" + randomHex(16);
        accessTokens.put(access, new Token(user, now() + ACCESS_TOKEN_TTL_MS));
        refreshTokens.put(refresh, new Token(user, now() + REFRESH_TOKEN_TTL_MS));
        JSONObject membership = membershipJson(user);
        return new JSONObject()
                .put("access_token", access)
                .put("refresh_token", refresh)
                .put("token_type", "Bearer")
                .put("expires_in", ACCESS_TOKEN_TTL_MS / 1000L)
                .put("user", new JSONObject()
                        .put("id", user.id)
                        .put("nickname", user.nickname)
                        .put("phone", user.phone)
                        .put("email", "")
                        .put("avatar_url", baseUrl() + "/static/avatar/" + user.id + ".png")
                        .put("has_wechat", !user.openId.isEmpty())
                        .put("has_phone", !user.phone.isEmpty())
                        .put("has_apple", false))
                .put("subscription", new JSONObject()
                        .put("is_subscribed", membership.getBoolean("is_active"))
                        .put("product_id", membership.optString("product_id"))
                        .put("status", membership.getString("status"))
                        .put("expires_date", membership.optString("expires_at")));
    }

    private JSONObject membershipJson(User user) throws JSONException {
        long now = now();
        JSONObject json = new JSONObject().put("server_time", iso(now));
        Membership membership = user.membership;
        if (membership == null) {
            return json.put("is_active", false).put("status", "inactive");
        }
        boolean active = membership.expiresAtMs > now;
        return json.put("is_active", active)
                .put("status", active ? "active" : "expired")
                .put("product_id", membership.productId)
                .put("product_name", membership.productName)
                .put("plan_type", membership.planType)
                .put("expires_at", iso(membership.expiresAtMs));
    }

    private JSONObject orderJson(Order order) throws JSONException {
        boolean paid = "SUCCESS".equals(order.tradeState);
        String desc = paid ? "支付成功" : "CLOSED".equals(order.tradeState) ? "订单已关闭" : "订单未支付";
        JSONObject json = new JSONObject()
                .put("out_trade_no", order.outTradeNo)
                .put("trade_state", order.tradeState)
                .put("trade_state_desc", desc)
                .put("paid", paid)
                .put("android_membership", membershipJson(order.user));
        if (paid) {
            json.put("success_time", iso(order.successTimeMs));
        }
        return json;
    }

    private void addProduct(String id, String name, String planType, int amount, int listPrice,
                            int days, int sortOrder, boolean enabled) {
        try {
            JSONObject product = new JSONObject()
                    .put("product_id", id)
                    .put("provider", "wechat")
                    .put("product_name", name)
                    .put("plan_type", planType)
                    .put("amount_total", amount)
                    .put("sale_price", amount)
                    .put("duration_days", days)
                    .put("sort_order", sortOrder)
                    .put("enabled", enabled);
            if (listPrice > 0) {
                product.put("list_price", listPrice);
            }
            products.put(product);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private User newUser() {
        User user = new User();
        user.id = "u" + (100000 + ++sequence);
        return user;
    }

    private User bearerUser(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        Token token = accessTokens.get(header.substring("Bearer ".length()));
        if (token == null || token.expiresAtMs <= now() || token.user.deleted) {
            return null;
        }
        return token.user;
    }

    private static Answer ok(Object data) {
        try {
            return new Answer(200, new JSONObject()
                    .put("code", 0)
                    .put("success", true)
                    .put("message", "ok")
                    .put("data", data));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Answer error(int status, String message) {
        try {
            return new Answer(status, new JSONObject()
                    .put("code", status)
                    .put("success", false)
                    .put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject readJson(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        String text = new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static String iso(long timeMs) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(new Date(timeMs));
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder sb = new StringBuilder();
        for (byte b : value) {
            sb.append(String.format(Locale.US, "%02x", b));
        }
        return sb.toString();
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
