package task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 单线程任务执行器，确保所有任务按顺序执行
 */
public class TaskExecutor {
    private final ExecutorService executor;
    private static TaskExecutor instance;

    private TaskExecutor() {
        // 创建单线程执行器
        // One thread and an unbounded queue mean tasks run one at a time in submission order and
        // execute never blocks. Slow tasks let the queue grow without limit.
        executor = new ThreadPoolExecutor(
            1,  // 核心线程数和最大线程数都为1
            1,
            0L, TimeUnit.MILLISECONDS,  // 线程存活时间为0
            new LinkedBlockingQueue<Runnable>(),  // 无界队列
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    // The fixed name makes the worker easy to spot in thread dumps.
                    return new Thread(r, "TD.TaskExecuteThread");
                }
            }
        );
    }

    /**
     * Being synchronized means only one executor, and so only one worker thread, is ever created.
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
     * 执行任务
     */
    public void execute(Runnable task) {
        // After shutdown, or for a null task, the exception is caught and printed, and the task
        // never runs.
        try {
            executor.execute(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the task on the worker thread after the delay, in order with the other tasks queued by
     * then. The timer thread only hands the task over.
     */
    public ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
        return Timer.TIMER.schedule(() -> execute(task), delay, unit);
    }

    private static class Timer {
        static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "TD.TaskScheduleThread");
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * 检查执行器是否已终止
     */
    public boolean isTerminated() {
        return executor.isTerminated();
    }

    /**
     * 关闭执行器
     */
    public void shutdown() {
        // Queued tasks still run after shutdown. isTerminated turns true only once they have
        // finished.
        executor.shutdown();
    }
}
