/*
 * Holds a cached resource's size and stream plus the metadata inherited from ResourceInfo, and
 * decides expiry from expireTime and the MIME type.
 */
package unnamed;

import java.io.InputStream;

public class CacheEntry extends ResourceInfo{
    public long size;
    public InputStream stream;
    /**
     * is expired ?
     * @return true if expired.
     */
    public boolean isExpired(){
        // Time left until expiry in milliseconds. For example, an HTML page expiring 40 minutes
        // ahead gives 2,400,000, which is above 1,800,000, so it counts as expired.
        long delta = expireTime - System.currentTimeMillis();
        //html pages may not expire more than 30 min ahead
        if(delta < 0 || (HttpHeaderUtils.isHtmlType(mimeType) && delta > 30 * 60 * 1000))
            return true;
        return false;
    }

    public static CacheEntry fromInfo(ResourceInfo info){
        // A null info yields an entry with no fields set. Size and stream are never copied.
        CacheEntry entry = new CacheEntry();
        if(null != info) {
            entry.url = info.url;
            entry.expireTime = info.expireTime;
            entry.lastModified = info.lastModified;
            entry.etag = info.etag;
            entry.mimeType = info.mimeType;
            entry.encoding = info.encoding;
        }
        return entry;
    }
}
