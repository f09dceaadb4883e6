package unnamed;

/**
 * One instance per cache operation. recordRead ignores it unless isRead is set, and recordWrite
 * ignores it unless isWrite is set.
 */
public class CacheStatistic {
    /** 
     * cache read operation
     */
    public boolean isRead = false;
    /** 
     * cache hit
     */
    public boolean isHit = false;
    /** 
     * network request
     */
    public boolean isNetwork = false;
    /** 
     * cache write operation
     */
    public boolean isWrite = false;
    /** 
     * time consumed in ms
     */
    public long    readTimeCost;
    /** 
     * time consumed in ms
     */
    public long    writeTimeCost;
    /** 
     * write data size
     */
    public long    writeSize;
}
