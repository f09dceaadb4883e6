package unnamed;

/** 
 * Statistics Entity of ApiCache
 */
class CacheStatisticsData {
    /** 
     * request count
     */
    public long requestCount;
    /** 
     * request hit cache count
     */
    public long hitCount;
    /** 
     * request network count
     */
    public long networkCount;
    /** 
     * total time consumed for retrieving from cache
     */
    public long readCacheTotalTimeCost;
    /** 
     * request store to cache count
     */
    public long writeCacheCount;
    /** 
     * total time consumed for store to cache
     */
    public long writeCacheTotalTimeCost;
    
    /**
     * Sum of the serialized byte lengths of successful ApiCache.putCache writes.
     */
    public long writeCacheTotalSize;

    /**
     * Used in debug logs. The field set matches what persist stores and what the upload sends.
     */
    @Override
    public String toString() {
        return "ApiCacheStatisticsDO [requestCount=" + requestCount + ", hitCount=" + hitCount + ", networkCount="
                + networkCount + ", readCacheTotalTimeCost=" + readCacheTotalTimeCost + ", writeCacheCount="
                + writeCacheCount + ", writeCacheTotalTimeCost=" + writeCacheTotalTimeCost + ", writeCacheTotalSize="
                + writeCacheTotalSize + "]";
    }
}
