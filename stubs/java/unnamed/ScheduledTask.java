// Stand-in for the ANet network SDK's scheduled task: a job that TaskScheduler runs once after a
// delay, or again and again every repeatInterval milliseconds until it is cancelled.
package unnamed;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ScheduledTask implements Runnable {

    /** True once a one-shot task has run or the task was cancelled, until it is scheduled again. */
    public volatile boolean finished = false;

    public volatile boolean cancelled = false;

    /** Milliseconds between two runs of a repeating task; read again before each next run. */
    public volatile int repeatInterval;

    private final boolean repeat;

    private final Runnable job;

    private ScheduledExecutorService executor;

    private ScheduledFuture<?> future;

    public ScheduledTask(Runnable job) {
        this(job, false, 0);
    }

    public ScheduledTask(Runnable job, boolean repeat, int repeatInterval) {
        this.job = job;
        this.repeat = repeat;
        this.repeatInterval = repeatInterval;
    }

    @Override
    public void run() {
        if (finished) {
            return;
        }
        try {
            job.run();
        } finally {
            synchronized (this) {
                if (!repeat) {
                    finished = true;
                } else if (!finished) {
                    future = executor.schedule(this, repeatInterval, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    /**
     * (Re)starts the task on the executor; a run still pending from before is dropped.
     */
    synchronized void start(ScheduledExecutorService executor, long delay) {
        if (future != null) {
            future.cancel(false);
        }
        this.executor = executor;
        finished = false;
        cancelled = false;
        future = executor.schedule(this, Math.max(0L, delay), TimeUnit.MILLISECONDS);
    }

    /**
     * Stops the task: a pending run is dropped and a repeating task is not scheduled again.
     */
    public synchronized void cancel() {
        cancelled = true;
        finished = true;
        if (future != null) {
            future.cancel(false);
            future = null;
        }
    }
}
