/*
 * Stand-in for the vendor MTOP SDK's thread pools (mtopsdk.mtop.util.MtopSDKThreadPoolExecutorFactory):
 * the pool that runs asynchronous calls and the SDK's background tasks.
 */
package mtopsdk.mtop.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MtopSDKThreadPoolExecutorFactory {

    private static volatile ThreadPoolExecutor defaultThreadPoolExecutor;

    public static ThreadPoolExecutor getDefaulThreadPoolExecutor() {
        if (defaultThreadPoolExecutor == null) {
            synchronized (MtopSDKThreadPoolExecutorFactory.class) {
                if (defaultThreadPoolExecutor == null) {
                    final AtomicInteger count = new AtomicInteger();
                    ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 60, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                                @Override
                                public Thread newThread(Runnable r) {
                                    Thread thread = new Thread(r, "MTOPSDK DefaultPool " + count.incrementAndGet());
                                    thread.setDaemon(true);
                                    return thread;
                                }
                            });
                    executor.allowCoreThreadTimeOut(true);
                    defaultThreadPoolExecutor = executor;
                }
            }
        }
        return defaultThreadPoolExecutor;
    }
}
