/*
 * Runs tasks on the main thread through one static Handler bound to the main Looper, shared by all
 * callers and exposed by handler().
 */
package com.cc.nearbytransfer.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程切换工具
 */
public final class MainThread {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainThread() {
    }

    /**
     * 在主线程执行
     */
    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }

    /**
     * 在主线程延时执行
     */
    public static void postDelayed(Runnable runnable, long delayMs) {
        HANDLER.postDelayed(runnable, delayMs);
    }

    /**
     * 移除延迟执行的任务
     */
    public static void remove(Runnable runnable) {
        // Removes every pending post of this same Runnable instance, whether it was posted with or
        // without a delay.
        HANDLER.removeCallbacks(runnable);
    }

    /**
     * 获取共享的 Handler 实例
     */
    public static Handler handler() {
        return HANDLER;
    }
}
