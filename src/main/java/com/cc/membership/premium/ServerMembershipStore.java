/*
 * Caches the last server-reported membership as an active flag plus an absolute expiry in server
 * milliseconds, stored in SharedPreferences behind a Storage. isActive requires the flag to be
 * true and the expiry to lie ahead of ServerClock.now(). save writes only when something changed
 * and reports whether it did. clear wipes both values.
 */
package com.cc.membership.premium;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.VisibleForTesting;

/**
 * 服务器端会员状态的本地缓存，用于跨页面与离线判定。
 * <p>
 * 本类只存「服务是否返回过会员态」与「到期的绝对时刻（服务器时间 ms）」，
 * 到期判定由 {@link ServerClock#now()} 折算；不感知登录状态，登录判定由调用方负责。</p>
 */
public class ServerMembershipStore {

    private static final String PREFS = "premium_server_membership";
    private static final String KEY_IS_ACTIVE = "is_active";
    /** 到期的绝对时刻（服务器时间 ms）。0 表示未开通。 */
    private static final String KEY_EXPIRE_AT_MS = "expire_at_ms";

    private final Storage storage;

    public ServerMembershipStore(Context context) {
        this(new PrefsStorage(context.getApplicationContext()));
    }

    @VisibleForTesting
    ServerMembershipStore(Storage storage) {
        this.storage = storage;
    }

    /**
     * 是否处于「服务器会员」状态：缓存的会员态为 true、到期时刻有效，且 {@code now() < expire}。
     */
    public boolean isActive() {
        // The flag is checked first; when it is false the expiry is not read at all.
        if (!storage.readIsActive()) return false;
        long expire = storage.readExpireAtMs();
        // An expiry of 0 or less means inactive, even when the flag is true.
        if (expire <= 0L) return false;
        // The comparison is strict, so at now equal to the expiry the membership is already
        // inactive.
        return ServerClock.now() < expire;
    }

    /** 到期的绝对时刻（服务器时间 ms）。无会员时返回 0。 */
    public long getExpireAtMs() {
        // The raw stored value is returned. It can be nonzero while the flag is false, and unlike
        // LocalAdMembership, negative values are not clamped.
        return storage.readExpireAtMs();
    }

    /**
     * 落库一份会员状态快照。仅当值真正变化（与当前持久化值不同）返回 true，值未变不重写，
     * 便于调用方按「变了才播报」驱动 UI 刷新。
     */
    public boolean save(boolean isActive, long expireAtMs) {
        boolean curActive = storage.readIsActive();
        long curExpire = storage.readExpireAtMs();
        // Example: with (true, 5000) stored, save(true, 5000) returns false and writes nothing,
        // while save(true, 6000) writes and returns true.
        if (curActive == isActive && curExpire == expireAtMs) {
            return false;   // 无变化，不写入
        }
        // Both values are written by one Storage call, so the flag and the expiry change together.
        storage.write(isActive, expireAtMs);
        return true;
    }

    /** 清空会员缓存。 */
    public void clear() {
        storage.clear();
    }

    // ---- 底层存储 ----

    @VisibleForTesting
    interface Storage {
        boolean readIsActive();

        long readExpireAtMs();

        void write(boolean isActive, long expireAtMs);

        void clear();
    }

    /** 生产用：SharedPreferences 持久化。 */
    private static final class PrefsStorage implements Storage {
        private final SharedPreferences prefs;

        PrefsStorage(Context context) {
            prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        @Override
        public boolean readIsActive() {
            return prefs.getBoolean(KEY_IS_ACTIVE, false);
        }

        @Override
        public long readExpireAtMs() {
            try {
                return prefs.getLong(KEY_EXPIRE_AT_MS, 0L);
            } catch (ClassCastException e) {
                // A non-long value is removed so later reads stop throwing, and it reads as "no
                // membership".
                prefs.edit().remove(KEY_EXPIRE_AT_MS).apply();
                return 0L;
            }
        }

        @Override
        public void write(boolean isActive, long expireAtMs) {
            prefs.edit()
                    .putBoolean(KEY_IS_ACTIVE, isActive)
                    .putLong(KEY_EXPIRE_AT_MS, expireAtMs)
                    .apply();
        }

        @Override
        public void clear() {
            // Removes every key in this preferences file, which here holds only the flag and the
            // expiry.
            prefs.edit().clear().apply();
        }
    }
}
