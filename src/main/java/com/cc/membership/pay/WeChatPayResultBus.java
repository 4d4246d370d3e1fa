/*
 * Passes a WeChat payment result code to the one registered listener, or keeps the code until a
 * listener registers. The listener is held weakly, so a listener that has been garbage-collected
 * counts as absent.
 */
package com.cc.membership.pay;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

public final class WeChatPayResultBus {

    public interface Listener {
        void onPayResult(int errCode);
    }

    private static final AtomicReference<WeakReference<Listener>> LISTENER = new AtomicReference<>();
    private static final AtomicReference<Integer> PENDING = new AtomicReference<>();

    private WeChatPayResultBus() {
    }

    public static void register(Listener listener) {
        if (listener == null) {
            return;
        }
        LISTENER.set(new WeakReference<>(listener));
        // Registering takes any result that arrived while no listener was present and delivers it
        // at once.
        Integer pending = PENDING.getAndSet(null);
        if (pending != null) {
            listener.onPayResult(pending);
        }
    }

    public static void unregister(Listener listener) {
        WeakReference<Listener> ref = LISTENER.get();
        if (ref != null && ref.get() == listener) {
            // compareAndSet avoids clearing a listener that replaced this one in the meantime.
            LISTENER.compareAndSet(ref, null);
        }
    }

    public static void dispatch(int errCode) {
        WeakReference<Listener> ref = LISTENER.get();
        Listener listener = ref == null ? null : ref.get();
        if (listener != null) {
            listener.onPayResult(errCode);
            return;
        }
        // Only the latest undelivered code is kept; earlier ones are overwritten.
        PENDING.set(errCode);
    }

    public static void clearPending() {
        PENDING.set(null);
    }
}
