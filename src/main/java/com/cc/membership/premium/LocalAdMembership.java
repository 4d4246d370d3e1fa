/*
 * Keeps ad-earned premium time as a single absolute expiry in server-clock milliseconds, persisted
 * through a Storage. Remaining time is computed on read by subtracting ServerClock.now() from that
 * expiry, so isActive and canWatchAd need no timer or scheduled work. grant re-bases the expiry on
 * the current remaining time plus one eight-hour grant, clamped to the 24-hour cap. The
 * package-private constructor lets tests swap SharedPreferences for an in-memory Storage.
 */
package com.cc.membership.premium;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.VisibleForTesting;

import java.util.concurrent.TimeUnit;

/**
 * 本地广告临时会员：观看激励广告获得短期高级功能使用权。
 * <p>
 * 规则：
 * <ul>
 *   <li>每次观看广告 +8h，上限累计 24h。</li>
 *   <li>剩余 <= 23h 时才允许继续看广告。</li>
 * </ul>
 *
 * <p>与 {@link ServerMembershipStore} 一样，本类自身不感知登录/订阅状态，
 * 只负责"广告给了我多少时长 + 这段时长还剩多少"。会员语义判定统一由
 * {@link PremiumGate} 完成。存储以「到期的绝对时刻」（服务器时间 ms）保存，
 * 剩余时长通过 {@link ServerClock#now()} 折算。</p>
 */
public class LocalAdMembership {

    private static final String PREFS = "premium_local_ad_membership";
    /** 绝对到期时刻（服务器时间 ms）。0 表示未开通。 */
    private static final String KEY_EXPIRE_AT_SERVER_TIME = "expire_at_server_time";

    /** 单次观看广告授予的时长：8 小时。 */
    public static final long SINGLE_GRANT_MS = TimeUnit.HOURS.toMillis(8);
    /** 累计上限：24 小时。 */
    public static final long CAP_MS = TimeUnit.HOURS.toMillis(24);
    /** 剩余时长大于该阈值时不允许继续看广告。 */
    public static final long WATCH_THRESHOLD_MS = TimeUnit.HOURS.toMillis(23);

    private final Storage storage;

    public LocalAdMembership(Context context) {
        this(new PrefsStorage(context.getApplicationContext()));
    }

    @VisibleForTesting
    LocalAdMembership(Storage storage) {
        this.storage = storage;
    }

    /** 到期的绝对时刻（服务器时间 ms）。0 表示未开通。 */
    public long getExpireAtServerTime() {
        long s = storage.read();
        // A negative stored value is clamped to 0, so callers read it as "never granted".
        return s < 0L ? 0L : s;
    }

    /**
     * 剩余时长（毫秒），读取时按 {@link ServerClock#now()} 折算；已过期返回 0。
     */
    public long getRemainingMs() {
        long expire = getExpireAtServerTime();
        if (expire <= 0L) return 0L;
        // Example: expiry 10,000 and now 4,000 give 6,000 ms left; once now passes the expiry the
        // result is 0, never negative.
        long rem = expire - ServerClock.now();
        return rem >= 0L ? rem : 0L;
    }

    /**
     * 是否有剩余额度（即是否处于"广告临时高级"状态）。
     */
    public boolean isActive() {
        return getRemainingMs() > 0L;
    }

    /**
     * 是否允许继续观看广告累加时长。
     */
    public boolean canWatchAd() {
        // The boundary is inclusive. After three grants from zero (8h, 16h, 24h) watching is
        // blocked until one hour has elapsed and the remaining time drops to exactly 23h.
        return getRemainingMs() <= WATCH_THRESHOLD_MS;
    }

    /**
     * 观看激励广告后调用：把剩余额度设为「当前剩余 + 单次授予(8h)」
     * （不超过累计上限 {@link #CAP_MS}）。由 {@link PremiumGate} 在广告奖励回调后调用。
     */
    public void grant() {
        long now = ServerClock.now();
        // 基于当前剩余量续加，保证"单次 +8h、累计封顶 24h"
        long remaining = getRemainingMs();
        // Example: 20h left gives min(28h, 24h) = 24h; an expired or empty record gives 0 + 8h =
        // 8h. The expiry is written relative to now, not to the old expiry.
        long newRemaining = Math.min(remaining + SINGLE_GRANT_MS, CAP_MS);
        storage.write(now + newRemaining);
    }

    // ---- 底层存储 ----

    @VisibleForTesting
    interface Storage {
        /** 读取到期的绝对时刻（服务器时间 ms）。未开通返回 0。 */
        long read();

        /** 写入到期的绝对时刻（服务器时间 ms）。 */
        void write(long expireAtServerTime);
    }

    /** 生产用：SharedPreferences 持久化到期绝对时刻。 */
    private static final class PrefsStorage implements Storage {
        private final SharedPreferences prefs;

        PrefsStorage(Context context) {
            prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        @Override
        public long read() {
            try {
                return prefs.getLong(KEY_EXPIRE_AT_SERVER_TIME, 0L);
            } catch (ClassCastException e) {
                // A non-long value under the key is removed so later reads stop throwing. The
                // caller sees "not granted".
                prefs.edit().remove(KEY_EXPIRE_AT_SERVER_TIME).apply();
                return 0L;
            }
        }

        @Override
        public void write(long expireAtServerTime) {
            prefs.edit().putLong(KEY_EXPIRE_AT_SERVER_TIME, expireAtServerTime).apply();
        }
    }
}
