/*
 * Tells registered listeners, on the main thread, that premium state may have changed. The
 * notification carries no state. Listeners are held through weak references in a copy-on-write
 * list, and cleared references are pruned during both unregister and dispatch.
 */
package com.cc.membership.premium;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 高级功能解锁状态「变更播报」总线。
 * <p>
 * <b>不存任何状态</b>——状态始终由 {@link PremiumGate#isPremium} 从存储实时直读。
 * 本类只负责在状态变更后于主线程广播一次，让已注册的页面刷新各自按钮/控件可用性。</p>
 */
public final class PremiumStateBus {

    public interface Listener {
        /**
         * 解锁状态已变更。调用方可在此通过 {@link PremiumGate#isPremium} 重新判定并刷新自身 UI。
         * 该回调发生在主线程。
         */
        void onPremiumStateChanged();
    }

    /**
     * Iterators of this list work on a snapshot, so removing entries inside the loops below does
     * not throw ConcurrentModificationException.
     */
    private static final CopyOnWriteArrayList<WeakReference<Listener>> LISTENERS =
            new CopyOnWriteArrayList<>();

    /**
     * The handler is bound to the main looper when the class is initialized.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PremiumStateBus() {
    }

    /** 注册监听器。仅持弱引用，Activity 销毁后自动被回收，无需显式注销也不会泄漏。 */
    public static void register(Listener l) {
        if (l == null) return;
        // Only a weak reference is kept, so the caller must keep the listener reachable (for
        // example in a field) or it may be collected and never called. Registering the same
        // listener twice makes it fire twice per dispatch, and unregister removes every matching
        // entry.
        LISTENERS.add(new WeakReference<>(l));
    }

    /** 注销监听器，顺带清理已被回收的弱引用。 */
    public static void unregister(Listener l) {
        if (l == null) return;
        for (WeakReference<Listener> ref : LISTENERS) {
            Listener listener = ref.get();
            if (listener == null || listener == l) {
                LISTENERS.remove(ref);
            }
        }
    }

    /** 广播解锁态已变更。逐个回调，顺带清理已被回收的弱引用。 */
    public static void dispatchChanged() {
        // The loop is always posted, even when called on the main thread, so callbacks run later
        // and never inside dispatchChanged itself.
        MAIN.post(() -> {
            for (WeakReference<Listener> ref : LISTENERS) {
                Listener l = ref.get();
                if (l == null) {
                    LISTENERS.remove(ref);
                    continue;
                }
                try {
                    // Each listener gets its own try block, so one throwing listener does not stop
                    // the rest.
                    l.onPremiumStateChanged();
                } catch (Throwable ignored) {
                    // 某个监听器抛错不应中断后续广播。
                }
            }
        });
    }
}
