/*
 * Stand-in for the vendor MTOP SDK (mtopsdk.mtop.cache.domain.ApiCacheDetailDo): a cache block and
 * the cache rules of its APIs, keyed by API.
 */
package mtopsdk.mtop.cache.domain;

import java.util.Map;

public class ApiCacheDetailDo {
    public ApiCacheBlockDo cacheBlock;
    public Map<String, ApiCacheDo> apiInfo;
}
