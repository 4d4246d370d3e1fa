/*
 * Keeps one process-wide Wi-Fi multicast lock shared by all instances, counting holders in
 * REF_COUNT while each instance tracks its own share in heldByThis. acquire and release run under
 * GLOBAL_LOCK, so the shared lock, the counter and the flags change together. Each instance counts
 * at most once until it releases.
 */
package com.cc.nearbytransfer.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 管理 {@link WifiManager.MulticastLock}：同时存在多处接收组播时共享一把锁并引用计数。
 */
public final class MulticastHelper {

    private static final String TAG = "MulticastHelper";
    private static final String LOCK_TAG = "nearby-transfer-lan";

    private static final Object GLOBAL_LOCK = new Object();
    private static WifiManager.MulticastLock sGlobalLock;
    private static final AtomicInteger REF_COUNT = new AtomicInteger(0);

    /**
     * Per instance, so repeated acquire calls from one owner add only one reference.
     */
    private boolean heldByThis;

    /**
     * 申请或引用计数 +1。锁不存在或未持有时重新创建并获取。
     */
    public void acquire(Context context) {
        if (context == null) {
            return;
        }
        synchronized (GLOBAL_LOCK) {
            if (heldByThis) {
                return;
            }
            try {
                // A lock that is missing or no longer held is recreated, and the count restarts
                // from 0 before this holder is added.
                if (sGlobalLock == null || !sGlobalLock.isHeld()) {
                    WifiManager wm = (WifiManager) context.getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    if (wm == null) {
                        return;
                    }
                    sGlobalLock = wm.createMulticastLock(LOCK_TAG);
                    // The system lock is not reference counted, so a single release drops it;
                    // sharing is counted by REF_COUNT instead.
                    sGlobalLock.setReferenceCounted(false);
                    sGlobalLock.acquire();
                    REF_COUNT.set(0);
                    Log.d(TAG, "MulticastLock acquired (global)");
                }
                REF_COUNT.incrementAndGet();
                heldByThis = true;
                Log.d(TAG, "MulticastLock ref=" + REF_COUNT.get());
            } catch (Exception e) {
                Log.w(TAG, "acquire MulticastLock failed", e);
                sGlobalLock = null;
                REF_COUNT.set(0);
                heldByThis = false;
            }
        }
    }

    public void release() {
        synchronized (GLOBAL_LOCK) {
            if (!heldByThis) {
                return;
            }
            heldByThis = false;
            int left = REF_COUNT.decrementAndGet();
            // The count never stays below 0.
            if (left < 0) {
                REF_COUNT.set(0);
                left = 0;
            }
            Log.d(TAG, "MulticastLock release ref=" + left);
            // The last holder to release also releases the system lock and drops it, so the next
            // acquire creates a new one.
            if (left == 0) {
                try {
                    if (sGlobalLock != null && sGlobalLock.isHeld()) {
                        sGlobalLock.release();
                        Log.d(TAG, "MulticastLock released (global)");
                    }
                } catch (Exception e) {
                    Log.w(TAG, "release MulticastLock failed", e);
                } finally {
                    sGlobalLock = null;
                }
            }
        }
    }
}
