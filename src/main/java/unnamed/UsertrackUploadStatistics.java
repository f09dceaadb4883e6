/*
 * Sends the cache counters as one usertrack event under log key apicache. Hit count, request count
 * and total read time go as numeric arguments; write count, write time, write size and network
 * count go as labelled strings. A null argument sends nothing.
 */
package unnamed;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.common.util.UTAdapter;

/** 
 * statistics upload to usertrack
 */
public class UsertrackUploadStatistics implements UploadStatistics {

    @Override
    public void upload(CacheStatisticsData statisticsDO) {
        if (statisticsDO != null) {
            String logKey = "apicache";
            TBSdkLog.d("UsertrackUploadStatistics", "[uploadStatistics]" + statisticsDO.toString());

            UTAdapter.commit(logKey, 64302, Long.valueOf(statisticsDO.hitCount), Long.valueOf(statisticsDO.requestCount),
                             Long.valueOf(statisticsDO.readCacheTotalTimeCost), "wt=" + statisticsDO.writeCacheCount,
                             "wc=" + statisticsDO.writeCacheTotalTimeCost, "ws=" + statisticsDO.writeCacheTotalSize,
                             "nt=" + statisticsDO.networkCount);
        }
    }
}
