/*
 * Persists offline requests as Java-serialized bytes in OfflineRequestCache under keys of the form
 * "userId&requestId". It also keeps an in-memory FIFO of those keys, capped at 50. On each user
 * change the queue is rebuilt from the cache with only the current user's keys, ordered by their
 * numeric id. The next id continues after the highest one found. A blank user id maps to
 * "anonymous". Reading a request removes it from both the queue and the cache.
 */
package mtopsdk.mtop.offline;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.MtopProxy;
import mtopsdk.mtop.global.SDKConfig;

import unnamed.AppState;
import unnamed.OfflineRequestCache;

class OfflineRequestQueue {

    private static final String TAG = "mtopsdk.OfflineRequestQueue";

    /**
     * key format "userId&requestId"
     * queue is user based two requests from two users should not equal
     */
    private BlockingQueue<String> queue = new LinkedBlockingQueue<String>(MAX_COUNT);

    /**
     * requestId should only used for distinguish original and order , should not represent valid request number in queue
     * for instances,if queue is full and dequeued several requests, requestId should not be reset.
     */
    private int requestId = -1;

    private static final int MAX_COUNT = 50;

    private static final String anonymousUser = "anonymous";

    private String userId;

    private OfflineRequestCache cache = new OfflineRequestCache(SDKConfig.getInstance().getGlobalContext(), SDKConfig.getInstance().getGlobalSaveFileRootDir());

    public OfflineRequestQueue() {
        userStatusChanged();
    }

    /**
     * Rebuilds the queue even when the user is unchanged, discarding the in-memory keys and
     * reloading them from the cache.
     */
    public synchronized void userStatusChanged() {
        String newUser = AppState.getUserId();
        if (StringUtils.isBlank(newUser)) {
            newUser = anonymousUser;
        }

        if (!newUser.equals(userId)) {
            this.userId = newUser;
        }
        initQueueFromCache();
    }


    private void initQueueFromCache() {
        // Clearing first drops the previous user's keys; their cached bytes stay in the cache and
        // return when that user is current again.
        queue.clear();
        String[] allKeys = cache.getAllKeys();
        if (allKeys == null || allKeys.length == 0) {
            requestId = 0;
            return;
        }
        // TreeMap orders keys by numeric id, so user&10 comes after user&9 rather than before it
        // as in string order. If two keys parse to the same id, the last one wins.
        TreeMap<Integer, String> cacheKeyMap = new TreeMap<Integer, String>();
        for (int i = 0; i < allKeys.length; i++) {
            int id = getRequestId(allKeys[i]);
            // Negative ids (malformed keys or keys of other users) are skipped.
            if (id >= 0) {
                cacheKeyMap.put(id, allKeys[i]);
            }
        }

        Iterator<Integer> itr = cacheKeyMap.keySet().iterator();

        while (itr.hasNext()) {
            Integer key = itr.next();
            queue.offer(cacheKeyMap.get(key));
        }
        if (!cacheKeyMap.isEmpty()) {
            // Example: cached ids 0, 3 and 7 give requestId 8, so new keys never reuse a cached
            // id. When no cached key belongs to this user, requestId keeps its previous value.
            requestId = cacheKeyMap.lastKey() + 1;
        }

        TBSdkLog.d(TAG, "[initQueueFromCache] Queue size:" + queue.size() + " requestId:" + requestId);
    }

    /**
     * @return requestid if param is illegal return -1
     */
    private int getRequestId(String cacheKey) {
        int ret = -1;
        // Example: "anonymous&12" splits into two parts and yields 12 when anonymous is the
        // current user, while "a&b&1" splits into three parts and yields -1.
        String[] arr = cacheKey.split("&");

        // format userId&invokeNumber
        if (arr.length != 2) {
            return -1;
        }
        String userId = arr[0];
        if (!userId.equals(this.userId)) {
            return -1;
        }

        try {
            ret = Integer.parseInt(arr[1]);
        } catch (NumberFormatException e) {
            return -1;
        }
        return ret;
    }

    public boolean addRequest(MtopProxy request) {
        boolean ret = false;
        if (request == null) {
            return ret;
        }
        synchronized (this) {
            if (queue.size() >= MAX_COUNT) {
                TBSdkLog.d(TAG, "[addRequest] Queue size exceed limit.");
                return ret;
            }
            // The key uses the current requestId, which advances only when the cache write
            // succeeds, so a failed write reuses the same id next time.
            String cacheKey = String.format("%s&%d", this.userId, requestId);

            if (this.putCachedRequest(new OfflineRequest(request), cacheKey)) {
                // This add cannot overflow, because the size was checked inside the same
                // synchronized block.
                queue.add(cacheKey);
                ret = true;
                requestId++;
            }
            TBSdkLog.d(TAG, "[addRequest] result:" + ret + " cache key:" + cacheKey + " Queue size:" + queue.size() );
            return ret;
        }
    }

    public MtopProxy getRequest() {
        MtopProxy apiCallProxy = null;
        String cacheKey;
        // Keys that do not start with the current user id are dropped from the queue without
        // touching the cache.
        while ((cacheKey = queue.poll()) != null) {
            if (cacheKey.startsWith(this.userId)) {
                break;
            }
        }
        if (cacheKey != null) {
            TBSdkLog.d(TAG, "[getRequest] Cache key:" + cacheKey + " Queue size:" + queue.size());
            OfflineRequest offlineRequest = getCachedRequest(cacheKey);
            if (offlineRequest != null) {
                apiCallProxy = offlineRequest.getMtopProxy();
            }
            // The cache entry is removed even when it could not be read back, so an unreadable
            // entry is discarded rather than retried.
            cache.removeOfflineRequest(cacheKey);
            if (apiCallProxy == null) {
                // Recurses to try the next key when this entry was missing or unreadable; it
                // returns null once the queue is empty.
                return getRequest();
            }
        }
        return apiCallProxy;
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    private boolean putCachedRequest(OfflineRequest request, String cacheKey) {
        boolean ret = false;
        ObjectOutputStream oos = null;
        try {
            // The whole OfflineRequest is serialized in memory. Anything it holds that is not
            // Serializable makes writeObject throw an IOException, and the method returns false.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(request);
            byte[] bytesCache = bos.toByteArray();
            ret = cache.putOfflineRequest(cacheKey, bytesCache);
        } catch (IOException e) {
            TBSdkLog.e(TAG, "[put] offline request to cache store failed --" + e.toString());
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
                //do nothing
            }
        }
        return ret;
    }

    private OfflineRequest getCachedRequest(String cacheKey) {
        if (StringUtils.isBlank(cacheKey)) {
            return null;
        }
        OfflineRequest request = null;
        ObjectInputStream ois = null;
        try {
            byte[] cachedata = cache.getOfflineRequest(cacheKey);
            if (cachedata == null) {
                if (TBSdkLog.isPrintLog()) {
                    TBSdkLog.e(TAG, "[get] cached offline request is null; cacheKey=" + cacheKey);
                }
                return null;
            }
            ois = new ObjectInputStream(new ByteArrayInputStream(cachedata));
            // Any read or cast failure, such as a class mismatch, is caught and yields null, which
            // getRequest treats as a missing entry.
            request = (OfflineRequest) ois.readObject();
        } catch (Exception e) {
            TBSdkLog.e(TAG, "[get] cached offline request from CacheStore failed.---" + e.toString());
            request = null;
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
                //do nothing
            }
        }
        return request;
    }

}
