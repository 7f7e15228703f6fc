/*
 * Checks the two serial executors, task.TaskExecutor and task2.TaskExecutor, through their
 * getInstance singletons. runInOrder gives either one 20 numbered tasks, the fourth of which
 * throws, and then a latch task. It expects the other 19 to have run in submit order on the thread
 * named TD.TaskExecuteThread. The shutdown checks then run on the first executor alone.
 */
package task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The serial executors of task/ and task2/ (job 20). */
public class TaskExecutorTest {

    private static void runInOrder(java.util.function.Consumer<Runnable> execute) throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        for (int i = 0; i < 20; i++) {
            final int n = i;
            execute.accept(() -> {
                if (n == 3) {
                    throw new IllegalStateException("task 3 fails");
                }
                seen.add(Thread.currentThread().getName() + "#" + n);
            });
        }
        execute.accept(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Twenty tasks minus the one that throws; the latch task adds nothing to seen.
        assertEquals(19, seen.size());
        // n skips 3 once: at i = 3 it becomes 4, so seen[3] must be thread #4 and seen[18] thread
        // #19.
        for (int i = 0, n = 0; i < seen.size(); i++, n++) {
            if (n == 3) {
                n++;
            }
            assertEquals("TD.TaskExecuteThread#" + n, seen.get(i));
        }
    }

    @Test
    public void tasksRunOneAtATimeInOrderAndAFailingTaskDoesNotStopTheRest() throws Exception {
        assertSame(TaskExecutor.getInstance(), TaskExecutor.getInstance());
        runInOrder(TaskExecutor.getInstance()::execute);
        runInOrder(task2.TaskExecutor.getInstance()::execute);

        // Queued work still finishes after shutdown; later tasks are dropped without an exception.
        CountDownLatch slow = new CountDownLatch(1);
        TaskExecutor.getInstance().execute(() -> {
            try {
                slow.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        // Shutdown comes after both runInOrder calls because it ends the shared singleton. The
        // slow task is still blocked on its latch at this point.
        TaskExecutor.getInstance().shutdown();
        TaskExecutor.getInstance().execute(() -> {
            throw new AssertionError("ran after shutdown");
        });
        assertFalse(TaskExecutor.getInstance().isTerminated());
        slow.countDown();
        // Polls up to 100 times at 20 ms each, about 2 s in all, for the queue to drain once the
        // slow task is released.
        for (int i = 0; i < 100 && !TaskExecutor.getInstance().isTerminated(); i++) {
            Thread.sleep(20);
        }
        assertTrue(TaskExecutor.getInstance().isTerminated());
    }
}
