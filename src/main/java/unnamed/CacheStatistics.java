/*
 * Keeps process-wide running counters of cache reads, hits, network fetches and writes, saved to
 * SharedPreferences and uploaded once per day. init2 must run first: until it loads the saved
 * counters, statisticsDO is null and every record call is dropped. Each record call rolls the
 * counters over when the day of year changes, uploading and zeroing them. Counters are also saved
 * after every persistThreshold combined reads and writes. Every public method is synchronized on
 * the class, so the static state is changed by one thread at a time.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.SwitchConfigUtil;
import mtopsdk.common.util.TBSdkLog;

/** 
 * Statistics of ApiCache
 */
public class CacheStatistics {

    /**
     * upload ApiCache statistics
     */
    private static UploadStatistics uploadStatistics = null;

    /**
     * Day of year the current counters belong to; compared with today's value on each record call
     * to detect rollover.
     */
    private static int currentDay;

    private static SharedPreferences preferences = null;

    private static SharedPreferences.Editor editor = null;

    /**
     * statistics entity object
     */
    private static CacheStatisticsData statisticsDO = null;

    /**
     * Number of combined reads and writes between saves; loadThreshold may replace it from switch
     * config but never sets it to zero.
     */
    private static int persistThreshold = 20;

    public synchronized static void init2(Context context, UploadStatistics uploadStatistics) {
        if (context == null || uploadStatistics == null) {
            TBSdkLog.e("ApiCacheStatistics",
                    "[init] parameters in init(Context context,IUploadStatistics uploadStatistics) are invalid ");
            return;
        }
        // Setup runs only on the first call with valid arguments, and later calls keep the first
        // uploader. If preferences come back null, uploadStatistics is already set, so later calls
        // also skip setup and the counters stay unloaded.
        if (CacheStatistics.uploadStatistics == null) {
            CacheStatistics.uploadStatistics = uploadStatistics;
            preferences = context.getSharedPreferences("apicache_statistics", Context.MODE_PRIVATE);
            if (preferences == null) {
                TBSdkLog.e("ApiCacheStatistics", "[init]mSharedPreferences is null");
                return;
            }
            editor = preferences.edit();
            loadStatistics(preferences);
            loadThreshold();

            TBSdkLog.d("ApiCacheStatistics", "ApiCacheStatistics init succeed");
        }
    }

    /**
     * record get cache or request times for statistics
     */
    public synchronized static void recordRead(CacheStatistic cacheStat) {
        if (cacheStat == null || !cacheStat.isRead) {
            return;
        }
        if (statisticsDO == null) {
            return;
        }

        // Example: counters dated day 40 and a read on day 41 first upload and save the day-40
        // totals, then count this read as the first of day 41.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (day != currentDay) {
            flushStatistics();
        }

        statisticsDO.requestCount += 1;

        if (cacheStat.isHit) {
            statisticsDO.hitCount += 1;
        }

        if (cacheStat.isNetwork) {
            statisticsDO.networkCount += 1;
        }

        statisticsDO.readCacheTotalTimeCost += cacheStat.readTimeCost;

        if (uploadStatistics != null) {
            // Saves when the combined count is a multiple of the threshold. For example, with
            // threshold 20, requestCount 12 and writeCacheCount 8 after this read sum to 20 and
            // trigger a save; the threshold is then reloaded.
            if (((statisticsDO.requestCount + statisticsDO.writeCacheCount) % persistThreshold) == 0) {
                TBSdkLog.d("ApiCacheStatistics", statisticsDO.toString());
                persist(editor);
                loadThreshold();
            }
        }
    }

    /**
     * record put cache times for statistics
     */
    public synchronized static void recordWrite(CacheStatistic cacheStat) {
        if (cacheStat == null || !cacheStat.isWrite) {
            return;
        }
        if (statisticsDO == null) {
            return;
        }

        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (day != currentDay) {
            flushStatistics();
        }

        statisticsDO.writeCacheCount += 1;
        statisticsDO.writeCacheTotalSize += cacheStat.writeSize;
        statisticsDO.writeCacheTotalTimeCost += cacheStat.writeTimeCost;

        // Same combined check as recordRead, so reads and writes share one save cadence.
        if (((statisticsDO.requestCount + statisticsDO.writeCacheCount) % persistThreshold) == 0) {
            TBSdkLog.d("ApiCacheStatistics", statisticsDO.toString());
            persist(editor);
            loadThreshold();
        }
    }

    private synchronized static void persist(SharedPreferences.Editor editor) {
        if (editor == null) {
            return;
        }
        if (statisticsDO == null) {
            TBSdkLog.e("ApiCacheStatistics", "");
            return;
        }
        // Keys must match those read in loadStatistics character for character, including
        // WRIETCACHE_TOTAL_TIMECOST, or saved values load as zero.
        editor.putInt("STATISTICS_STORE_DATE", currentDay);
        editor.putLong("REQUEST_COUNT", statisticsDO.requestCount);
        editor.putLong("HIT_COUNT", statisticsDO.hitCount);
        editor.putLong("NETWORK_COUNT", statisticsDO.networkCount);
        editor.putLong("READCACHE_TOTAL_TIMECOST", statisticsDO.readCacheTotalTimeCost);
        editor.putLong("WRITECACHE_COUNT", statisticsDO.writeCacheCount);
        editor.putLong("WRIETCACHE_TOTAL_TIMECOST", statisticsDO.writeCacheTotalTimeCost);
        editor.putLong("WRITECACHE_TOTAL_SIZE", statisticsDO.writeCacheTotalSize);
        // commit writes synchronously; its result is not checked.
        editor.commit();
    }

    private static void resetStatistics() {
        if (statisticsDO == null) {
            statisticsDO = new CacheStatisticsData();
        }
        statisticsDO.requestCount = 0;
        statisticsDO.hitCount = 0;
        statisticsDO.networkCount = 0;
        statisticsDO.readCacheTotalTimeCost = 0;
        statisticsDO.writeCacheCount = 0;
        statisticsDO.writeCacheTotalTimeCost = 0;
        statisticsDO.writeCacheTotalSize = 0;
        currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    private static void loadStatistics(SharedPreferences mSharedPreferences) {
        if (mSharedPreferences == null) {
            return;
        }
        // Reads through the static preferences field, the same object init2 passes in. A missing
        // date defaults to today, so a first run starts counting on the current day.
        currentDay = preferences.getInt("STATISTICS_STORE_DATE", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));

        if (statisticsDO == null) {
            statisticsDO = new CacheStatisticsData();
        }
        statisticsDO.requestCount = preferences.getLong("REQUEST_COUNT", 0);
        statisticsDO.hitCount = preferences.getLong("HIT_COUNT", 0);
        statisticsDO.networkCount = preferences.getLong("NETWORK_COUNT", 0);
        statisticsDO.readCacheTotalTimeCost = preferences.getLong("READCACHE_TOTAL_TIMECOST", 0);
        statisticsDO.writeCacheCount = preferences.getLong("WRITECACHE_COUNT", 0);
        statisticsDO.writeCacheTotalTimeCost = preferences.getLong("WRIETCACHE_TOTAL_TIMECOST", 0);
        statisticsDO.writeCacheTotalSize = preferences.getLong("WRITECACHE_TOTAL_SIZE", 0);
    }

    private static synchronized void flushStatistics() {
        if (uploadStatistics != null && statisticsDO != null) {
            // Uploads before reset so the finished day's totals are sent. The zeroed counters and
            // new day are then saved, so a restart does not resend them.
            uploadStatistics.upload(statisticsDO);
        }
        resetStatistics();
        persist(editor);
    }

    /**
     * A blank, unparseable or zero value leaves the previous threshold in place.
     */
    private static void loadThreshold() {
        String intervalStr = SwitchConfigUtil.getSwitchConfig("mtopsdk_android_switch", "persistCacheThreshold", null);
        if (!StringUtils.isBlank(intervalStr)) {
            try {
                int threshold = Integer.parseInt(intervalStr);
                // Zero is ignored so the modulo checks never divide by zero.
                if (threshold != 0) {
                    persistThreshold = threshold;
                    TBSdkLog.d("ApiCacheStatistics", "init persistCacheThreshold switch succeed,presistCacheThreshold="
                            + persistThreshold);
                }
            } catch (Exception e) {
                TBSdkLog.e("ApiCacheStatistics", "parse persistCacheThreshold switch value error,persistCacheThreshold="
                        + intervalStr, e);
            }
        }
    }
}
