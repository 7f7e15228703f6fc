/*
 * Provides one shared background worker that runs submitted Runnables one at a time on a single
 * named thread, in the order they were queued.
 */
package task2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor
{
    private static TaskExecutor instance;
    private final ExecutorService executor;

    private TaskExecutor() {
        // With a core and maximum size of 1 and an unbounded queue, tasks never run in parallel,
        // and new submissions wait in the queue while the pool is running.
        executor = new ThreadPoolExecutor(1, 1, 0,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(), new ThreadFactory()
        {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "TD.TaskExecuteThread");
            }
        });
    }

    /**
     * synchronized keeps concurrent first calls from building two pools.
     */
    public static synchronized TaskExecutor getInstance() {
        try {
            if (instance == null) {
                instance = new TaskExecutor();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * An exception thrown while handing the task to the pool is printed and swallowed, so the
     * caller gets no signal that the task was not queued.
     */
    public void execute(Runnable runnable) {
        try {
            executor.execute(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
