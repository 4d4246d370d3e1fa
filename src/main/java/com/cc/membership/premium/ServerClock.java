/*
 * Estimates server time from the last anchor plus the monotonic time elapsed since then. anchor
 * records the snapshot and now reads it. Both membership stores compare expiries against now.
 * Until anchor is called, and again after a process restart, now falls back to the device wall
 * clock.
 */
package com.cc.membership.premium;

import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.VisibleForTesting;

/**
 * 基于服务端时间的可信时钟。
 * <p>
 * 通过对后台返回的 {@code serverTime(ms)} 建立一对锚点，用 {@link SystemClock#elapsedRealtime()}
 * 推进后续读数：
 * <pre>
 * now() = anchor.serverTime + (SystemClock.elapsedRealtime() - anchor.elapsedAtAnchorMs)
 * </pre>
 * elapsedRealtime() 单调不减，不受用户修改系统时间影响。</p>
 * <p>
 * 锚点仅保存在内存；进程被杀后需重新建立。无锚点时读数回退到
 * {@link System#currentTimeMillis()}。</p>
 */
public final class ServerClock {

    private static final String TAG = "ServerClock";

    private ServerClock() {
    }

    /** 单个锚点：建立锚点的那一刻，服务器时间与本地单调时钟的快照。 */
    private static final class Anchor {
        final long serverTimeMs;
        final long elapsedAtAnchorMs;

        Anchor(long serverTimeMs, long elapsedAtAnchorMs) {
            this.serverTimeMs = serverTimeMs;
            this.elapsedAtAnchorMs = elapsedAtAnchorMs;
        }
    }

    /** 当前锚点。校准成功后整体替换；读取走单次 volatile 读，无锁且一致。 */
    private static volatile Anchor anchor;

    /**
     * 用一次校准成功的服务器时间建立锚点。
     *
     * @param serverTimeMs 后台返回的服务器当前时间（毫秒）
     */
    public static void anchor(long serverTimeMs) {
        // The server time and the elapsedRealtime reading are taken together. Each call replaces
        // any earlier anchor completely.
        anchor = new Anchor(serverTimeMs, SystemClock.elapsedRealtime());
        Log.i(TAG, "anchored serverTime=" + serverTimeMs);
    }

    /**
     * 当前可信时间（毫秒）。无锚点时回退到 {@link System#currentTimeMillis()}。
     */
    public static long now() {
        // The volatile field is copied into a local once, so both fields used below come from the
        // same Anchor even if another thread re-anchors at the same moment.
        Anchor a = anchor;
        if (a == null) {
            Log.w(TAG, "no anchor, fallback to System.currentTimeMillis()");
            // Without an anchor, changing the device clock shifts every expiry comparison.
            return System.currentTimeMillis();
        }
        long elapsed = SystemClock.elapsedRealtime() - a.elapsedAtAnchorMs;
        // Example: an anchor at server 1,000,000 taken at elapsed 50,000, read at elapsed 53,000,
        // gives 1,003,000.
        return a.serverTimeMs + elapsed;
    }

    /** 是否已建立过锚点；校准前为 false。 */
    public static boolean hasAnchor() {
        return anchor != null;
    }

    // ---- 测试用底层钩子 ----

    @VisibleForTesting
    static void anchorForTest(long serverTimeMs, long elapsedAtAnchorMs) {
        anchor = new Anchor(serverTimeMs, elapsedAtAnchorMs);
    }

    /** 用传入的 elapsedRealtime 取读数，供测试模拟时间流逝。 */
    @VisibleForTesting
    static long nowWithElapsedForTest(long elapsedRealtimeMs) {
        Anchor a = anchor;
        if (a == null) return System.currentTimeMillis();
        // Same formula as now, but with a caller-supplied elapsed value and no logging.
        return a.serverTimeMs + (elapsedRealtimeMs - a.elapsedAtAnchorMs);
    }

    @VisibleForTesting
    static void resetForTest() {
        anchor = null;
    }
}
