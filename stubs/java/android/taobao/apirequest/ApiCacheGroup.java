/*
 * Stand-in for the vendor's old API layer (android.taobao.apirequest.ApiCacheGroup): a named group
 * of API cache keys.
 */
package android.taobao.apirequest;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ApiCacheGroup {

    private final String groupKey;
    private final Set<String> apiCacheKeys = new CopyOnWriteArraySet<String>();

    public ApiCacheGroup(String groupKey) {
        this.groupKey = groupKey;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void addApiCache(String cacheKey) {
        apiCacheKeys.add(cacheKey);
    }
}
