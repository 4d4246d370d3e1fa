/*
 * Decides whether a premium feature may run and, if not, shows a lock dialog. isPremium reads
 * AuthSession, ServerMembershipStore and LocalAdMembership fresh on every call. guard calls
 * isPremium first. It then asks the SDK's AdUnlockProvider whether a rewarded ad can be offered,
 * and builds a dialog with buy-or-login, cancel and optionally watch-ad buttons. A reward callback
 * grants local time through LocalAdMembership.grant and then runs the caller's onUnlocked.
 */
package com.cc.membership.premium;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;

import com.cc.membership.MembershipSDK;
import com.cc.membership.auth.AuthSession;
import com.cc.membership.auth.LoginActivity;
import com.cc.membership.pay.BuyForMembershipActivity;

/**
 * 高级功能访问判定的单一入口。
 * <ul>
 *   <li>{@link #isPremium(Context)}：已登录且为服务器会员（含 {@link AuthSession#isSubscribed()} 兜底），
 *       或本地广告额度仍有剩余时判定为已解锁。</li>
 *   <li>{@link #guard(Activity, String)}：未解锁时弹窗引导开通会员（未登录先去登录）；
 *       激励广告可用时额外提供「看广告解锁」，观看成功后由 {@link LocalAdMembership#grant()} 授予额度。</li>
 * </ul>
 * 激励广告实现通过 {@link MembershipSDK#getAdUnlockProvider()} 获取。
 */
public final class PremiumGate {

    public static final int REQ_LOCKED = 0xA001;

    private PremiumGate() {
    }

    /**
     * 非阻塞查询：当前是否已解锁高级功能（付费会员，或有剩余时长的本地额度）。
     * <p>
     * 每次调用都从存储实时直读，不在内存中缓存。
     * 跨页面的<b>变更播报</b>是 {@link PremiumStateBus#dispatchChanged()} 的事。</p>
     * <p>
     * 顺序：(1) 已登录时的服务器付费会员（{@link AuthSession#isSubscribed()} 兜底）；
     * (2) 本地广告额度（额度未耗尽即视为已解锁）。</p>
     */
    public static boolean isPremium(Context context) {
        // The application context is passed to the stores built here, so none of them holds on to
        // an Activity.
        Context app = context.getApplicationContext();
        try {
            AuthSession session = new AuthSession(app);
            // Server membership counts only while logged in. The cached store is checked first,
            // and the session subscription flag is the fallback.
            if (session.isLoggedIn()) {
                ServerMembershipStore store = new ServerMembershipStore(app);
                if (store.isActive()) return true;
                if (session.isSubscribed()) return true;
            }
            // 本地广告额度不要求登录。
            LocalAdMembership local = new LocalAdMembership(app);
            if (local.isActive()) return true;
        } catch (Throwable ignored) {
        }
        // Any exception from the reads lands here, treating the user as locked instead of crashing
        // the caller.
        return false;
    }

    /** 测试用纯函数：服务器付费会员或本地额度任一有效即判定已解锁。 */
    @VisibleForTesting
    static boolean isPremium(ServerMembershipStore store, LocalAdMembership local) {
        // Unlike the public overload, this version skips the login requirement entirely.
        return store.isActive() || local.isActive();
    }

    /**
     * 入口函数，等价于 {@link #guard(Activity, String, Runnable)} 不传回调。
     */
    public static boolean guard(Activity activity, String featureKey) {
        return guard(activity, featureKey, null);
    }

    /**
     * 入口函数，非阻塞判定。
     *
     * @return true 已是会员（可直接放行）；false 已弹出锁定提示（调用方应 return）。
     * @param onUnlocked 用户在当前页借"看广告解锁"获得额度后回调，调用方可在此刷新 UI。可传 null。
     */
    public static boolean guard(final Activity activity, final String featureKey,
                                final Runnable onUnlocked) {
        // Members pass straight through, and no dialog is built.
        if (isPremium(activity)) return true;
        AdUnlockProvider provider = MembershipSDK.getAdUnlockProvider();
        // When no provider is registered or no ad is ready, the message offers only buying, and
        // the neutral button is left out.
        boolean adAvailable = provider != null && provider.isAdAvailable(activity);
        // Login state is captured when the dialog is built. The buy button routes by this
        // snapshot, not by the state at click time.
        final boolean loggedIn = new AuthSession(activity).isLoggedIn();

        String msg = "此功能为会员专属";
        if (adAvailable) {
            msg += "，您可以开通会员或观看广告临时解锁";
        } else {
            msg += "，开通会员即可使用";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("会员专属功能")
                .setMessage(msg)
                .setPositiveButton("开通会员", (d, w) -> {
                    // Logged-out users go to login with open_membership_after_login set to true.
                    // Logged-in users go straight to the purchase screen.
                    if (loggedIn) {
                        activity.startActivity(new Intent(activity, BuyForMembershipActivity.class));
                    } else {
                        Intent i = new Intent(activity, LoginActivity.class);
                        i.putExtra("open_membership_after_login", true);
                        activity.startActivity(i);
                    }
                })
                .setNegativeButton("取消", null);

        if (adAvailable) {
            builder.setNeutralButton("看广告解锁", (d, w) ->
                    provider.showAdForUnlock(activity, featureKey,
                            () -> {
                                // Time is granted only in the reward callback. The failure
                                // callback only shows a toast and grants nothing.
                                new LocalAdMembership(activity).grant();
                                android.widget.Toast.makeText(activity, "解锁成功！",
                                        android.widget.Toast.LENGTH_SHORT).show();
                                // onUnlocked runs after the grant, so an isPremium check inside it
                                // already returns true.
                                if (onUnlocked != null) onUnlocked.run();
                            },
                            () -> android.widget.Toast.makeText(activity, "广告加载失败，请稍后重试",
                                    android.widget.Toast.LENGTH_SHORT).show()));
        }

        builder.show();
        // The method returns false while the dialog is still open, and the button actions run
        // later. Callers should react to an unlock through onUnlocked, not through this return
        // value.
        return false;
    }
}
