/*
 * Builds ThreadPoolExecutors whose threads get a fixed priority and sequential "ANet:" names, and
 * lazily creates one shared executor. For the shared pool, corePoolSize is passed as the thread
 * priority, initPoolSize as the core size and maxPoolSize as the maximum.
 */
package unnamed;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    private static ThreadPoolExecutor pool;

    private static int                corePoolSize    = 5;

    private static int                initPoolSize    = 3;

    private static int                maxPoolSize     = 5;

    private static int                keepAliveSeconds= 60;


    public static ThreadPoolExecutor createExecutor(int prop,int initThreadCount,int macThreadCount,int aliveTime,int queenCount){
        BlockingQueue<Runnable> workQueue;
        // A positive queenCount bounds the queue; zero or below gives an unbounded queue, and then
        // the pool never grows past initThreadCount threads.
        if(queenCount>0){
            workQueue=new LinkedBlockingQueue<Runnable>(queenCount);
        }else{
            workQueue=new LinkedBlockingQueue<Runnable>();
        }
        NamedThreadFactory factory = new NamedThreadFactory(prop);
        return new ThreadPoolExecutor(initThreadCount,macThreadCount, aliveTime, TimeUnit.SECONDS,
                workQueue, factory);
    }
    /**
     * get ThreadPoolExecutor for ANet
     *
     * @return ThreadPoolExecutor
     */
    public static synchronized ThreadPoolExecutor getExecutor() {
        if (pool == null) {
            // With core 3, max 5 and a queue of 100, extra threads start only once 100 tasks wait,
            // and a further task with all 5 threads busy is rejected by the default policy.
            pool = createExecutor(corePoolSize,initPoolSize,maxPoolSize,keepAliveSeconds,100);
        }
        return pool;
    }

    static class NamedThreadFactory implements ThreadFactory {
        private int priority;

        public NamedThreadFactory(int proiority) {
            priority=proiority;
        }

        @Override
        public Thread newThread(Runnable r) {
            // The counter is static, so names run ANet:0, ANet:1 and onward across all factories.
            final int i = threadCounter.getAndIncrement();
            Thread thread = new Thread(r, "ANet:" + i);
            thread.setPriority(priority);
            return thread;
        }
    }


    //just for thread names
    private static final AtomicInteger threadCounter  = new AtomicInteger();


}
