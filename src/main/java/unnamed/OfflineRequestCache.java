/*
 * Stores raw byte payloads keyed by url in a single block named OfflineRequest_, without
 * encryption, for later reading, removal or key listing. The constructor starts the shared cache
 * store through CacheStoreInitializer.init and then configures the block. Each later operation
 * calls checkReInit first, so a store that lost its initialization is brought back. Every store
 * call is wrapped so failures are logged and reported as null or false instead of thrown.
 */
package unnamed;

import android.content.Context;

import com.taobao.nbcache.ConfigObject;

import java.io.IOException;
import java.io.ObjectInputStream;

import mtopsdk.common.util.TBSdkLog;

public class OfflineRequestCache {

    private static final String TAG = "mtopsdk.OfflineRequestCache";
    
    public OfflineRequestCache(Context context,String cacheDir){
        // Runs before configureBlock so the block is configured on an initialized store; init does
        // nothing when setup already completed.
        CacheStoreInitializer.init(context,cacheDir);  
        configureBlock();
    }
    
    /**
     * 设置Block
     */
    private void configureBlock() {
    	try {
    			ConfigObject config = new ConfigObject();
    			config.maxSize = 5;
    			// No encryption and no compression, matching the NoEncrypt read, write and remove
    			// calls below.
    			config.encrypted = false;
    			config.compressed = false;
    			config.enabled = true;
    			
    			// A false result or exception is only logged; the constructor still completes, and
    			// later calls use whatever configuration the store holds.
    			boolean result = NBCacheStore.setBlockConfig("OfflineRequest_", config);
                if (result) {
                    TBSdkLog.d(TAG, "MultiNBCache setBlockConfig succeed -- BlockName: "
                            + "OfflineRequest_");
                } else {
                    TBSdkLog.d(TAG, "MultiNBCache setBlockConfig failed -- BlockName: "
                            + "OfflineRequest_");
                }
        } catch (Throwable e) {
            TBSdkLog.e(TAG, "MultiNBCache setBlockConfig failed.", e);
        }

    }
    
    public byte[] getOfflineRequest(String url) {
        CacheStoreInitializer.checkReInit();
        
        byte[] bytes = null;
        ObjectInputStream ois = null;
        try {
            bytes = NBCacheStore.readWithNoEncrypt("OfflineRequest_", url);
            // A miss is reported the same way as a read failure, since bytes also stays null when
            // the read throws.
            if (bytes == null) {
                if (TBSdkLog.isPrintLog()) {
                    TBSdkLog.e(TAG, "[get] query offline request from cachestore is null; cacheKey=" + url);
                }
                return null;
            }

        } catch (Throwable e) {
            TBSdkLog.e(TAG, "[get] query query offline request from cachestore failed.---" + e.toString());
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    TBSdkLog.e(TAG, "[get] close ObjectInputStream error  --- " + e.toString());
                }
            }
        }
        return bytes;
    }
    
    public boolean putOfflineRequest(String url,byte[] bytes) {
        CacheStoreInitializer.checkReInit();
        
        boolean putResult = false;
        try {
            // The bytes go to the store with no serialization layer, unlike ApiCache.
            putResult = NBCacheStore.writeWithNoEncrypt("OfflineRequest_", url, bytes,true,-1);
        } catch (Throwable e) {
            TBSdkLog.e(TAG, "[put] offline request cache failed.---" + e.toString());
        }

        return putResult;
    }
    
    public boolean removeOfflineRequest(String cacheKey) {
        CacheStoreInitializer.checkReInit();
        
        boolean result = false;
        try{
            result = NBCacheStore.removeWithNoEncrypt("OfflineRequest_",cacheKey);
        }catch(Throwable e){
            TBSdkLog.e(TAG, "[remove] remove cacheItem cacheKey=" + cacheKey + " error.---" + e.toString());
        }
        
        if (TBSdkLog.isPrintLog()) {
            TBSdkLog.i(TAG, "[remove] execute remove cacheItem cacheKey=" + cacheKey
                    + ";result=" + result);
        }
        return result;
    }
    
    public String[] getAllKeys() {
        CacheStoreInitializer.checkReInit();
        String[] allKeys = null;
        try{
            // Left null when the store throws, so callers must handle a null array.
            allKeys = NBCacheStore.getAllKey("OfflineRequest_");
        }catch(Throwable e){
            TBSdkLog.e(TAG, "[get] get all keys for blockName=" + "OfflineRequest_" + " fails.---" + e.toString());
        }
        return allKeys;
    }
}
