// Stand-in for the ANet network SDK's timer: runs ScheduledTasks on a small pool of scheduler
// threads.
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public class TaskScheduler {

    /** Daemon threads, so that pending timers never keep the process alive. */
    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ANet.TaskScheduler");
            thread.setDaemon(true);
            return thread;
        }
    });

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
        task.start(executor, delay);
    }
}
