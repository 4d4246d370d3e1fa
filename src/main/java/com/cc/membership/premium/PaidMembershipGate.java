/*
 * Decides whether the user counts as a paying member, for the ad-display decision. The user must
 * be logged in, and then either the cached ServerMembershipStore entry must be active or
 * AuthSession must report a subscription. Ad-earned LocalAdMembership time is never consulted.
 * clearCachedPaidMembership wipes the server cache and then notifies PremiumStateBus listeners.
 */
package com.cc.membership.premium;

import android.content.Context;

import com.cc.membership.auth.AuthSession;

/**
 * 付费会员状态快照。
 * <p>
 * 该类只给广告显示策略使用，刻意不知道看广告解锁额度，避免把广告临时会员
 * 误当成“可以去广告”的用户权益。
 */
public final class PaidMembershipGate {

    private PaidMembershipGate() {}

    public static boolean isPaidMember(Context context) {
        if (context == null) return false;
        Context appContext = context.getApplicationContext();
        try {
            AuthSession authSession = new AuthSession(appContext);
            if (!authSession.isLoggedIn()) return false;
            if (new ServerMembershipStore(appContext).isActive()) return true;
            return authSession.isSubscribed();
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean shouldBlockAds(Context context) {
        return isPaidMember(context);
    }

    /**
     * 清空服务器会员缓存并播报状态变更。
     * <p>
     * 本地广告额度不是付费会员，不在这里清除；看广告解锁的额度仍然保留。
     */
    public static void clearCachedPaidMembership(Context context) {
        if (context == null) return;
        try {
            new ServerMembershipStore(context.getApplicationContext()).clear();
            // Listeners are notified only after the clear, so a listener that re-checks isPremium
            // sees the emptied cache.
            PremiumStateBus.dispatchChanged();
        } catch (Throwable ignored) {
        }
    }
}
