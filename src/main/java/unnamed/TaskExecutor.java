/*
 * Runs Runnables on one process-wide thread pool, created the first time getInstance is called.
 * Sizes come from the processor count, e.g. 4 CPUs give a core size of 5 and a maximum of 9. A
 * null task is logged and not run.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Task executor.
 * 
 */
public class TaskExecutor {

    private ExecutorService executor = null;

    private static TaskExecutor instance;
    
    private TaskExecutor(){
    	if(null == executor){
    		// With an unbounded queue, ThreadPoolExecutor starts threads beyond the core size only
    		// when the queue refuses a task, so extra tasks wait in the queue rather than adding
    		// threads; the 500 ms keep-alive applies only to threads above the core size.
    		executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 500, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
       	}
    }

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable command) {
        if (command != null ) {
            executor.execute(command);
        } else {
            LogUtils.error("WVThreadPool" , "execute task is null.");
        }
    }
    
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
	private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
}
