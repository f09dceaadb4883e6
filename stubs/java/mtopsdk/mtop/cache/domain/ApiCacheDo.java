/*
 * Stand-in for the vendor MTOP SDK (mtopsdk.mtop.cache.domain.ApiCacheDo): the cache rule of one
 * API, its block and whether it is queued while offline.
 */
package mtopsdk.mtop.cache.domain;

public class ApiCacheDo {
    public String blockName;
    public boolean offlineOp;
}
