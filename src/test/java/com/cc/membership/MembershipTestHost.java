package com.cc.membership;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.cc.membership.auth.AuthRepository;
import com.cc.membership.auth.AuthResultBus;
import com.cc.membership.auth.AuthSession;
import com.cc.membership.pay.WeChatPayModels;
import com.cc.membership.pay.WeChatPayRepository;
import com.cc.membership.pay.WeChatPayResultBus;
import com.cc.membership.standin.MembershipStandInServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * What the membership tests share: the stand-in server with MembershipSDK configured as
 * MainApplication.startInit does but pointed at it, waiting for answers, and WeChat's part (an
 * installed WeChat, the requests handed to it, its responses handed back).
 */
public final class MembershipTestHost {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WECHAT = "com.tencent.mm";

    private MembershipTestHost() {
    }

    /** Starts the stand-in and runs MainApplication's MembershipSDK.init against it. */
    public static MembershipStandInServer start() throws Exception {
        MembershipStandInServer server = MembershipStandInServer.start(WX_APP_ID);
        Application app = RuntimeEnvironment.getApplication();
        MembershipSDK.init(new MembershipConfig()
                .setContext(app)
                .setWxAppId(WX_APP_ID)
                .setApiAppKey("YOUR_API_APP_KEY")
                .setThemeColor(com.calneno.cc.R.color.colorPrimary)
                .setDebug(true)
                .setAuthBaseUrl(server.baseUrl()));
        AuthResultBus.clearPending();
        WeChatPayResultBus.clearPending();
        // ServerClock keeps its anchor for the whole class loader; each test starts without one.
        Method reset = Class.forName("com.cc.membership.premium.ServerClock").getDeclaredMethod("resetForTest");
        reset.setAccessible(true);
        reset.invoke(null);
        return server;
    }

    /** Runs the main looper until done holds, while Volley's threads talk to the stand-in. */
    public static void await(BooleanSupplier done) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** As await, while the main looper's clock moves on, so posted delays run too. */
    public static void awaitWhileTimePasses(BooleanSupplier done) {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return done.getAsBoolean();
        });
    }

    /** Signs in by SMS through AuthRepository, saving the session as LoginActivity does. */
    public static AuthSession signInBySms(MembershipStandInServer server, String phone) {
        Application app = RuntimeEnvironment.getApplication();
        AuthRepository repository = new AuthRepository(app);
        AtomicReference<Object> sent = new AtomicReference<>();
        repository.sendSmsCode(phone, callback(sent));
        await(() -> sent.get() != null);
        AtomicReference<Object> result = new AtomicReference<>();
        repository.loginWithSmsCode(phone, server.smsCodeFor(phone), callback(result));
        await(() -> result.get() != null);
        AuthSession session = new AuthSession(app);
        session.save((AuthSession.AuthResult) result.get());
        return session;
    }

    /** A callback that keeps its value, or "error: message". */
    public static <T> AuthRepository.Callback<T> callback(AtomicReference<Object> into) {
        return new AuthRepository.Callback<T>() {
            @Override
            public void onSuccess(T value) {
                into.set(value == null ? "ok" : value);
            }

            @Override
            public void onError(String message) {
                into.set("error: " + message);
            }

            @Override
            public void onSessionInvalid(String message) {
                into.set("invalid: " + message);
            }
        };
    }

    /** A WeChatPayRepository callback that keeps its value, or "error: ..." / "invalid: ...". */
    public static <T> WeChatPayRepository.Callback<T> payCallback(AtomicReference<Object> into) {
        return new WeChatPayRepository.Callback<T>() {
            @Override
            public void onSuccess(T data) {
                into.set(data == null ? "ok" : data);
            }

            @Override
            public void onError(String message) {
                into.set("error: " + message);
            }

            @Override
            public void onSessionInvalid(String message) {
                into.set("invalid: " + message);
            }
        };
    }

    /** Buys productId through WeChatPayRepository; the test's own markPaid plays the payment. */
    public static void buyPaidMembership(MembershipStandInServer server, AuthSession session, String productId) {
        WeChatPayRepository repository = new WeChatPayRepository(RuntimeEnvironment.getApplication());
        AtomicReference<Object> order = new AtomicReference<>();
        repository.prepay(session, productId, payCallback(order));
        await(() -> order.get() != null);
        String outTradeNo = ((WeChatPayModels.PrepayOrder) order.get()).outTradeNo;
        server.markPaid(outTradeNo);
        AtomicReference<Object> status = new AtomicReference<>();
        repository.getOrderStatus(session, outTradeNo, payCallback(status));
        await(() -> status.get() != null);
        assertTrue(((WeChatPayModels.OrderStatus) status.get()).paid);
    }

    // ---- WeChat's part ----

    /** Installs WeChat with its signing certificate (read from the SDK) and pay entry. */
    public static void installWeChat() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT;
        info.signatures = new Signature[]{new Signature(weChatCertificate())};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = WECHAT;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The extras of the last request the app handed to WeChat. */
    public static Bundle requestToWeChat() {
        Application app = RuntimeEnvironment.getApplication();
        Intent last = null;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && WECHAT.equals(next.getComponent().getPackageName())) {
                last = next;
            }
        }
        assertNotNull("nothing was sent to WeChat", last);
        return last.getExtras();
    }

    /** WeChat's answer as it reaches the app's callback activity. */
    public static Intent responseFromWeChat(Class<?> callbackActivity, BaseResp resp) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=" + WX_APP_ID;
        int sdkVersion = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        Intent intent = new Intent(app, callbackActivity);
        intent.putExtras(bundle);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", WECHAT);
        intent.putExtra("_mmessage_checksum",
                com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, WECHAT));
        return intent;
    }

    private static String weChatCertificate() throws Exception {
        // The SDK checks WeChat's certificate against the one it carries as a string constant.
        try (InputStream in = MembershipTestHost.class.getClassLoader()
                .getResourceAsStream("com/tencent/mm/opensdk/openapi/WXApiImplComm.class")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) > 0) out.write(chunk, 0, n);
            String text = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
            int start = text.indexOf("308202");
            int end = start;
            while (end < text.length() && Character.digit(text.charAt(end), 16) >= 0) end++;
            return text.substring(start, end);
        }
    }
}
