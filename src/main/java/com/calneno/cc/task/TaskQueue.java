/*
 * Runs queued Runnables one at a time, in the order they were submitted, on this thread.
 * scheduleTask adds a task; stopTaskQueue adds a non-Runnable marker, and run returns when it
 * takes that marker, after the tasks queued before it. An exception thrown by a task is printed
 * and the loop goes on taking.
 */
package com.calneno.cc.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 工序任务队列
 */
public class TaskQueue extends Thread {

    private BlockingQueue<Object> mQueue;

    public TaskQueue() {
        setName(getClass().getSimpleName());
        mQueue = new LinkedBlockingQueue<Object>();
    }

    @Override
    public synchronized void start() {
        super.start();
    }

    /**
     * 停止任务调度
     */
    public synchronized void stopTaskQueue() {
        // Tasks scheduled after this marker are never run.
        mQueue.add(new Object());
    }

    public synchronized void scheduleTask(Runnable task) {
        mQueue.add(task);
    }

    @Override
    public void run() {
        Object object;
        // 出错后继续取任务，取到非Runnable对象时结束
        while (true) {
            try {
                while (true) {
                    // Blocks until an item arrives.
                    object = mQueue.take();
                    if (object instanceof Runnable) {
                        ((Runnable) object).run();
                    } else {
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
