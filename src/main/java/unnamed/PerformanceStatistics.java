/*
 * Adds up response sizes, request times and counts for each connection type in static counters and
 * reports them as analytics events. record adds one request under a shared lock. Once HTTP or SPDY
 * reaches 20 requests, it sends a link-reuse event and then a totals event. commit resets all
 * counters after sending, even if sending fails. It is also public, so callers can flush the
 * totals directly.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.common.util.TBSdkLog;

/**
 * 性能统计 提交数据 请使用record方法，尽量收集好所需的数据， record方法防止线程安全
 */
public class PerformanceStatistics {

        private static long totalDataSize = 0;
        private static long spdyDataSize = 0;
        private static long httpDataSize = 0;
        private static long spdyTime = 0;
        private static long httpTime = 0;
        private static int httpCount = 0;
        private static int spdyCount = 0;
        private static int connectedCount = 0;
        /**
         * record and reset synchronize on this object while they change the counters.
         */
        private static Object lock = new Object();

	public static void record(ConnectionType connType, long reqTime, long responseDataSize,
			boolean isTcpConnected)
	{
		synchronized (lock)
		{
			totalDataSize = totalDataSize + responseDataSize;

			// Any type other than HTTP, including null, is counted as SPDY, and only those
			// requests can raise connectedCount.
			if (ConnectionType.HTTP.equals(connType)) {
				httpTime = httpTime + reqTime;
				httpCount = httpCount + 1;
				httpDataSize = httpDataSize + responseDataSize;
			} else {
				spdyTime = spdyTime + reqTime;
				spdyCount = spdyCount + 1;
				spdyDataSize = spdyDataSize + responseDataSize;

				if (isTcpConnected) {
					connectedCount = connectedCount + 1;
				}
			}
                
			if (TBSdkLog.isPrintLog())
                {
                TBSdkLog.d("ANet.ANetPerformanceStatistics", responseDataSize+ ",httpSize="+ httpDataSize + ",spdySize=" + spdyDataSize);
            }
                
			// Example: the 20th HTTP request reaches the threshold and both events are sent, then
			// commit's reset zeroes every counter so the next batch starts fresh. reset takes the
			// same lock, and Java locks are reentrant, so this nested call does not block.
			if (httpCount >= 20 || spdyCount >= 20)
			{
				commitReuse(connectedCount, spdyCount);
				commit();
			}
		}//eof synchronized
	}
    
	/**
	 * 链接复用率
	 * @param connectTime
	 * @param requestCount
	 */
	private static void commitReuse(int connectTime, int requestCount) {
		// arg2 carries the number of SPDY requests that reported a new TCP connection, and the
		// args map holds the total SPDY request count to compare it against.
		String arg1 = "";
		String arg2 = String.valueOf(connectTime);
		String arg3 = "";
		Map<String, String> args = new HashMap<String, String>();
		args.put("requestCount", String.valueOf(requestCount));
		args.put("spdy", "1");

        UtAdapterUtil.commitEvent("Page_Net_LinkReuse", 65112/* eventId */, arg1, arg2, arg3, args);
    }
    
        public static void commit() {

		// arg1 is total bytes, arg2 the combined HTTP and SPDY time, and arg3 the SPDY bytes; the
		// per-type details go in args.
		String arg1 = String.valueOf(totalDataSize);
		String arg2 = String.valueOf((httpTime + spdyTime));
		String arg3 = String.valueOf(spdyDataSize);
		Map<String, String> args = new HashMap<String, String>();
		args.put("SpdyTime", String.valueOf(spdyTime));
		args.put("HttpDataTotalSize", String.valueOf(httpDataSize));
		args.put("HttpTime", String.valueOf(httpTime));
		args.put("SpdyRequestTime", String.valueOf(spdyCount));
		args.put("HttpRequestTime", String.valueOf(httpCount));
		try {
			if (TBSdkLog.isPrintLog()) {
				TBSdkLog.d("ANet.ANetPerformanceStatistics", UtAdapterUtil.buildEventDescription(
						64351, arg1, arg2, arg3, args));
			}
			UtAdapterUtil.commitEvent("Page_Network", 64351/* eventId */, arg1, arg2, arg3, args );
		} catch (Throwable e) {
			if (TBSdkLog.isPrintLog()) {
				TBSdkLog.e("ANet.ANetPerformanceStatistics",
						"commit msg error: "
                                + UtAdapterUtil.buildEventDescription(64351/* eventId */, arg1,
								arg2, arg3, args), e);
            }
		} finally {
			// Placed in finally so the counters are cleared even when building or sending the
			// event throws.
			reset();
		}
		
	}
    
	private static void reset() {
		synchronized (lock) {
			totalDataSize = 0;
			httpDataSize = 0;
			httpCount = 0;
			httpTime = 0;

			spdyDataSize = 0;
			spdyCount = 0;
			spdyTime = 0;
			connectedCount = 0;
		}
	}
}
