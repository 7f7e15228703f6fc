/*
 * Lazily creates one ScheduledThreadPoolExecutor with four core threads and hands it out through a
 * double-checked singleton. The three submit methods wrap the executor calls and turn rejections
 * into a log line, and the scheduled forms then return null futures. The threads are daemons, so
 * pending work does not keep the process alive.
 */
package com.zaldetec.juggle.common.utils;

import android.util.Log;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared background pool: a few daemon threads for one-off, delayed and periodic work.
 * No ordering between tasks is promised (task/TaskExecutor is the serial one). ThreadPool,
 * ThreadManager and ThreadPoolHelper are other names for it.
 */
public class ThreadPoolUtils {
    private static final String TAG = "ThreadPoolUtils";
    private static volatile ThreadPoolUtils instance;

    private final ScheduledThreadPoolExecutor executor;

    private ThreadPoolUtils() {
        // Names the threads juggle-pool-1, juggle-pool-2 and so on; the counter is atomic because
        // the factory can be invoked from any submitting thread.
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = r -> {
            Thread t = new Thread(r, "juggle-pool-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
        // A ScheduledThreadPoolExecutor stays at its core size of 4 and queues extra tasks without
        // bound, so a submission is rejected only after the executor is shut down.
        executor = new ScheduledThreadPoolExecutor(4, factory);
        // A cancelled scheduled task leaves the queue at once instead of waiting out its delay.
        executor.setRemoveOnCancelPolicy(true);
    }

    public static ThreadPoolUtils getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolUtils.class) {
                if (instance == null) {
                    instance = new ThreadPoolUtils();
                }
            }
        }
        return instance;
    }

    /** A rejected or null task is logged and dropped. */
    public void execute(Runnable task) {
        try {
            // On this executor, execute goes through schedule with zero delay, so an exception
            // thrown by the task is stored in a discarded future instead of reaching the thread.
            executor.execute(task);
        } catch (Exception e) {
            Log.w(TAG, "execute rejected: " + e);
        }
    }

    /** Null when the task was rejected. */
    public ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
        try {
            // An exception thrown by the task shows up only through the returned future's get.
            return executor.schedule(task, delay, unit);
        } catch (Exception e) {
            Log.w(TAG, "schedule rejected: " + e);
            return null;
        }
    }

    /** Fixed-rate repetition until the returned future is cancelled. Null when rejected. */
    public ScheduledFuture<?> schedulePeriodic(Runnable task, long initialDelay, long period, TimeUnit unit) {
        try {
            // At a fixed rate, a run that overruns its period delays the next start instead of
            // overlapping it, and a run that throws stops all later repetitions.
            return executor.scheduleAtFixedRate(task, initialDelay, period, unit);
        } catch (Exception e) {
            Log.w(TAG, "schedulePeriodic rejected: " + e);
            return null;
        }
    }
}
