package unnamed;

import android.os.Build;
import android.support.v4.util.LruCache;

import java.io.IOException;

/**
 * An in-memory LRU cache of {@linkplain CacheEntry}. Its capacity is a tenth of the
 * heap limit, counted in kilobytes.
 */
public class MemoryCache {
    private static MemoryCache instance;
    private LruCache<String, CacheEntry> cache;

    /**
     * Lazily created under the class lock. The constructor is public, so other instances with
     * their own separate caches can still be made.
     */
    public synchronized static MemoryCache getInstance(){
        if(null == instance)
            instance = new MemoryCache();
        return instance;
    }

    public MemoryCache() {
        // Capacity is in kilobytes, to match sizeOf: a tenth of the heap limit divided by 1024.
        // For example, a 64 MB heap gives 67108864 / 10240 = 6553 KB.
        int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 10240);
        // At SDK 11 and below the cache is never created, so every method does nothing and
        // isAvailable returns false.
        if(Build.VERSION.SDK_INT > 11) {
            cache = new LruCache<String, CacheEntry>(memCacheSize) {
                @Override
                protected int sizeOf(String key, CacheEntry value) {
                    return entrySize(key, value);
                }

                /**
                 * @param key the key
                 * @param value the entry
                 * @return the entry size in kilobytes
                 */
                protected int entrySize(String key, CacheEntry value) {
                    // The cast applies to size before the division. Entries under 1024 bytes count
                    // as 0 KB and take no share of the capacity.
                    return (int) value.size / 1024;
                }
            };
        }
    }

    /**
     * get a {@linkplain CacheEntry} from this cache, with its stream reset
     * @param key: the key
     * @return the cached entry, or null
     */
    public CacheEntry get(String key) {
        if(cache != null && key != null) {
            CacheEntry e = cache.get(key);
            if(e != null) {
                if (LogUtils.isEnabled()) {
                    LogUtils.verbose("WVMemoryCache", "get from cache, " + key + " size:" + e.size);
                }
                try {
                    // This rewinds to the mark set in put, so each caller reads from the start. A
                    // failed reset is only logged and the entry is still returned.
                    e.stream.reset();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                return e;
            }
        }
        return null;
    }

    /**
     * put cache
     * @param key: key
     * @param e: entry
     */
    public void put(String key, CacheEntry e) {
        if (cache != null && key != null && e != null) {
            // The reset in get relies on this mark. The read limit is unbounded so that reading
            // the whole stream does not invalidate it.
            e.stream.mark(Integer.MAX_VALUE);
            cache.put(key, e);
            if (LogUtils.isEnabled()) {
                LogUtils.verbose("WVMemoryCache", "put cache, " + key + " size:" + e.size);
            }
        }
    }

    /**
     * clear data
     */
    public void clear() {
        if(cache != null)
            cache.evictAll();
    }

    public boolean isAvailable()
    {
        return cache != null;
    }
}
