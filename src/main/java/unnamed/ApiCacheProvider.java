package unnamed;

/** 
 * Cache Provider for mtop
 */
public interface ApiCacheProvider {
    /** 
     * get cache for target url
     */
    public CacheResponse getCache(String url, String cacheKey);

    /**
     * cache api data for  url
     */
    public boolean putCache(String url, String cacheKey, CacheResponse cacheRequest);
}
