/*
 * Stand-in for the vendor MTOP SDK (mtopsdk.mtop.cache.domain.ApiCacheBlockDo): the settings of a
 * cache block.
 */
package mtopsdk.mtop.cache.domain;

public class ApiCacheBlockDo {
    public String blockName;
    public long blockSize;
    public boolean isCompress;
    public boolean isEncrypt;
    public boolean isRemovable;
}
