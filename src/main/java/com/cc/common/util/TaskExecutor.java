package com.cc.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs work on a small pool of background threads, or on the UI thread, now or after a delay in
 * milliseconds.
 */
public class TaskExecutor {

    private static final ScheduledExecutorService sExecutor = Executors.newScheduledThreadPool(4, r -> {
        Thread thread = new Thread(r, "TaskExecutor");
        thread.setDaemon(true);
        return thread;
    });

    private TaskExecutor() {
    }

    public static void executeTask(Runnable task) {
        sExecutor.execute(task);
    }

    public static void scheduleTask(long delay, Runnable task) {
        sExecutor.schedule(task, delay, TimeUnit.MILLISECONDS);
    }

    public static void runTaskOnUiThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void scheduleTaskOnUiThread(long delay, Runnable task) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delay);
    }
}
