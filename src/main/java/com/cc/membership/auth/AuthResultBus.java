/*
 * Passes login results from the code that produces them to the one page that listens, even when
 * that page has not registered yet. Only the latest listener is kept, through a weak reference, so
 * a closed page is not held in memory. A result that finds no live listener is parked in PENDING,
 * and only the most recent parked result survives. The next call to register receives it.
 */
package com.cc.membership.auth;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 登录结果分发。
 * <p>
 * 接口：{@link Listener}
 * 注册：{@link #register(Listener)}
 * 分发：{@link #dispatch(boolean,String)} / {@link #dispatch(boolean,String,boolean)}
 * <p>
 * 兼容：若结果分发时页面尚未注册监听器，会缓存为 {@link #PENDING}，
 * 等下一次 {@link #register(Listener)} 调用时立即投递。
 */
public final class AuthResultBus {
    public interface Listener {
        void onAuthResult(Result result);
    }

    public static final class Result {
        public final boolean success;
        public final String message;
        public final boolean accountDeleted;

        public Result(boolean success, String message) {
            this(success, message, false);
        }

        public Result(boolean success, String message, boolean accountDeleted) {
            this.success = success;
            this.message = message;
            this.accountDeleted = accountDeleted;
        }
    }

    /**
     * A weak reference means the bus never keeps a finished screen alive, and a listener that has
     * been collected reads as absent.
     */
    private static final AtomicReference<WeakReference<Listener>> LISTENER = new AtomicReference<>();
    private static final AtomicReference<Result> PENDING = new AtomicReference<>();

    private AuthResultBus() {
    }

    public static void register(Listener listener) {
        if (listener == null) {
            return;
        }
        LISTENER.set(new WeakReference<>(listener));

        // getAndSet takes the parked result and empties the slot in one step, so two register
        // calls cannot both deliver it; delivery runs on the caller's thread.
        Result pending = PENDING.getAndSet(null);
        if (pending != null) {
            listener.onAuthResult(pending);
        }
    }

    public static void unregister(Listener listener) {
        WeakReference<Listener> current = LISTENER.get();
        if (current == null) {
            return;
        }
        Listener registered = current.get();
        // Only the listener that is still registered can clear the slot, and compareAndSet leaves
        // a newer registration untouched.
        if (registered == listener) {
            LISTENER.compareAndSet(current, null);
        }
    }

    public static void dispatch(boolean success, String message) {
        dispatch(success, message, false);
    }

    public static void dispatch(boolean success, String message, boolean accountDeleted) {
        Result result = new Result(success, message, accountDeleted);
        WeakReference<Listener> current = LISTENER.get();
        Listener listener = current == null ? null : current.get();
        if (listener != null) {
            listener.onAuthResult(result);
        } else {
            // This overwrites any earlier parked result, so of two undelivered dispatches only the
            // second is kept.
            PENDING.set(result);
            // A register that ran meanwhile may have already drained PENDING, so look again.
            WeakReference<Listener> latest = LISTENER.get();
            Listener lateListener = latest == null ? null : latest.get();
            if (lateListener != null) {
                Result stranded = PENDING.getAndSet(null);
                if (stranded != null) {
                    lateListener.onAuthResult(stranded);
                }
            }
        }
    }

    public static void clearPending() {
        PENDING.set(null);
    }
}
