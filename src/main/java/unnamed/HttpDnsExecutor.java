/*
 * Runs resolution tasks one at a time on a single worker thread with a ten-slot queue.
 */
package unnamed;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpDnsExecutor {
	private ThreadPoolExecutor executor;
	public final int queueCapacity;//队列容量
	public final int corePoolSize;//核心线程数
	public final int maximumPoolSize;//最大线程数
	public HttpDnsExecutor(){
		queueCapacity = 10;
		corePoolSize = 1;
		maximumPoolSize = 1;
		// DiscardPolicy drops overflow silently: with one task running and ten queued, the twelfth
		// submission is lost without an exception.
		executor = new ThreadPoolExecutor(corePoolSize,
							maximumPoolSize, 60L, TimeUnit.SECONDS,
							new ArrayBlockingQueue<Runnable>(queueCapacity),
							new ThreadPoolExecutor.DiscardPolicy());		
	}
	
	
	public void execute(RequestType type,DnsEvent event){
		if (executor != null) {
			DnsRequestTask task = new DnsRequestTask(type,event);
			executor.execute(task);
		}
	}
}
