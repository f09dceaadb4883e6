/*
 * Stand-in for the vendor's old API layer thread pool (android.taobao.threadpool2.SingleTask): runs
 * one task on its own thread with the given priority (1 lowest .. 10 highest).
 */
package android.taobao.threadpool2;

public class SingleTask {

    private final Thread thread;

    public SingleTask(Runnable task, int priority) {
        thread = new Thread(task, "SingleTask");
        thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
    }

    public void start() {
        thread.start();
    }
}
