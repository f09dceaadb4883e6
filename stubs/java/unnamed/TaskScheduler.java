// Stand-in for the ANet network SDK's timer: runs ScheduledTasks on a small pool of scheduler
// threads.
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TaskScheduler {

    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);

    /**
     * Runs the task after one repeat interval; for a heartbeat, the first check comes one period
     * after the start.
     */
    public static void schedule(ScheduledTask task) {
        schedule(task, task.repeatInterval);
    }

    /**
     * Runs the task after delay milliseconds; a repeating task then runs again every repeatInterval.
     */
    public static void schedule(ScheduledTask task, long delay) {
        if (task == null || task.finished) {
            return;
        }
        task.setFuture(executor.schedule(task, Math.max(0L, delay), TimeUnit.MILLISECONDS));
    }
}
