/*
 * Stand-in for the vendor MTOP SDK (mtopsdk.mtop.cache.domain.ApiCacheBlockConfig): one cache block
 * as the config centre announces it, its version and the URL of its detail.
 */
package mtopsdk.mtop.cache.domain;

public class ApiCacheBlockConfig {
    public String blockName;
    public long v;
    public String url;
    public ApiCacheBlockDo cacheBlock;
}
