/*
 * Stand-in for the vendor's old API layer (android.taobao.i.TaskExecutor): runs one task in the
 * background with the given priority (1 lowest .. 10 highest).
 */
package android.taobao.i;

public class TaskExecutor {

    private final Runnable task;
    private final int priority;

    public TaskExecutor(Runnable task, int priority) {
        this.task = task;
        this.priority = priority;
    }

    public void execute() {
        Thread thread = new Thread(task, "TaskExecutor");
        thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
        thread.start();
    }
}
