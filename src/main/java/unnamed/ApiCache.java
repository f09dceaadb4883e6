/*
 * Wraps a block-based native cache store as the mtop API cache. On put, responses are
 * Java-serialized to bytes; on get, they are deserialized. Blocks can be cleared or configured,
 * and single items removed. Each public operation except the constructor and initialize calls
 * ensureCacheStoreReady first, after input validation in setBlockConfig. That call re-initializes
 * the store from the static directory and context held by CacheStoreInitializer if the store is
 * not up. Failures never propagate: each operation catches Throwable, logs it, and reports null or
 * false. Successful writes feed size and timing into CacheStatistics.
 */
package unnamed;

import android.content.Context;

import com.taobao.nbcache.ConfigObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;

public class ApiCache implements ApiCacheProvider {
    private static final String TAG = "mtopsdk.ApiCache";

    /**
     * Only records the directory and context, and only while the initializer has not run. It does
     * not start the store itself, so the first operation's checkReInit performs the actual store
     * init with these values.
     */
    public ApiCache(Context context, String cacheDir) {
        if(!CacheStoreInitializer.initialized){
            CacheStoreInitializer.cacheDir = cacheDir;
            CacheStoreInitializer.context = context;
        }
    }
    
    public static void initialize(){
    }

    /**
     * query a cache for target url
     */
    @Override
    public CacheResponse getCache(String url, String cacheKey) {

        this.ensureCacheStoreReady();
        long startTime = System.currentTimeMillis();
        CacheResponse response = null;

        ObjectInputStream ois = null;
        try {
            // cacheKey goes in the same argument position that removeCache fills with the block
            // name, and url is the key within it.
            byte[] rawData = NBCacheStore.read(cacheKey, url);
            // A miss returns null straight away; the finally block still runs but has no stream to
            // close.
            if(rawData == null){
                if (TBSdkLog.isPrintLog()) {
                    TBSdkLog.e(TAG, "[get] query cacheItem from cachestore is null; cacheKey=" + url + " ,cacheBlockName="
                            + cacheKey);
                }
                return null;
            }
            ois = new ObjectInputStream(new ByteArrayInputStream(rawData));
            // Any deserialization error, including a stored object that is not a CacheResponse,
            // lands in the catch and leaves response null, so callers see a failure the same way
            // as a miss.
            response = (CacheResponse) ois.readObject();
            if (TBSdkLog.isPrintLog()) {
                TBSdkLog.d(TAG, "[get] query cachestore and deserialize RpcCache time cost(ms):"
                        + (System.currentTimeMillis() - startTime) + ",cacheKey=" + url + ",cacheBlockName=" + cacheKey);
            }
        } catch (Throwable e) {
            TBSdkLog.e(TAG, "[get] query cachestore and deserialize RpcCache from CacheStore failed.---" + e.toString());
        } finally {
            if (ois != null) {
                try {
                    // Closing also closes the wrapped ByteArrayInputStream; a close failure is
                    // only logged and does not change the returned response.
                    ois.close();
                } catch (IOException e) {
                    TBSdkLog.e(TAG, "[get] close ObjectInputStream error  --- " + e.toString());
                }
            }
        }
        return response;
    }

    /**
     * cache for target url
     */
    @Override
    public boolean putCache(String url, String cacheKey, CacheResponse rpcCache) {
        this.ensureCacheStoreReady();
        long startTime = System.currentTimeMillis();
        boolean putResult = false;
        ObjectOutputStream oos = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(rpcCache);
            byte[] writeBytes = bos.toByteArray();
            // The whole response is serialized in memory before the store call, so the stored
            // bytes are exactly what getCache later feeds to ObjectInputStream.
            putResult = NBCacheStore.write(cacheKey, url, writeBytes, true, -1);

            long timeCost = System.currentTimeMillis() - startTime;

            // Statistics count only writes the store accepted; a false result or an exception adds
            // nothing.
            if (putResult) {
                CacheStatistic cacheStat = new CacheStatistic();
                cacheStat.isWrite = true;
                cacheStat.writeTimeCost = timeCost;
                cacheStat.writeSize = (writeBytes != null ? writeBytes.length : 0);
                CacheStatistics.recordWrite(cacheStat);
            }

            if (TBSdkLog.isPrintLog()) {
                TBSdkLog.d(TAG, "[put]put RpcCache result=" + putResult + ", time cost(ms):" + timeCost + ", cacheKey="
                        + url + ", cacheBlockName=" + cacheKey);
            }
        } catch (Throwable e) {
            TBSdkLog.e(TAG, "[put] serialize RpcCache or write Cache failed.---" + e.toString());
        } finally {
            if (oos != null) {
                try {
                    // Runs after toByteArray has already captured the bytes, so a close failure
                    // cannot change putResult.
                    oos.close();
                } catch (IOException e) {
                    TBSdkLog.e(TAG, "[get] close ObjectOutputStream error  --- " + e.toString());
                }
            }
        }

        return putResult;
    }

    /**
     * make sure cache store is usable
     */
    private void ensureCacheStoreReady() {
        // Cheap when the store is already up: checkReInit only calls init after isInitialized
        // reports false.
        CacheStoreInitializer.checkReInit();
    }

    /** 
     * remove cache by blockName
     */
    public boolean removeBlock(String blockName) {
        this.ensureCacheStoreReady();
        
        boolean result = false;
        try{
            result = NBCacheStore.removeBlock(blockName);
        }catch(Throwable e){
            TBSdkLog.e(TAG, "[remove] remove blockName=" + blockName + " error.---" + e.toString());
        }
        
        if (TBSdkLog.isPrintLog()) {
            TBSdkLog.i(TAG, "[remove] execute clear all cacheItems in blockName=" + blockName
                    + ";result=" + result);
        }
        
        return result;
    }
    
    /** 
     * uninstall cache by blockName
     */
    public boolean uninstallBlock(String blockName) {
        this.ensureCacheStoreReady();
        
        boolean result = false;
        try{
            // Makes the same store call as removeBlock; only the log tags differ.
            result = NBCacheStore.removeBlock(blockName);
        }catch(Throwable e){
            TBSdkLog.e(TAG, "[uninstall] uninstall blockName=" + blockName + " error.---" + e.toString());
        }
        
        if (TBSdkLog.isPrintLog()) {
            TBSdkLog.i(TAG, "[uninstall] execute uninstall all cacheItems in blockName=" + blockName
                    + ";result=" + result);
        }
        
        return result;
    }

    /** 
     * remove cacheItem for blockName with cacheKey
     */
    public boolean removeCache(String blockName, String cacheKey) {
        this.ensureCacheStoreReady();
        
        boolean result = false;
        try{
            result = NBCacheStore.remove(blockName,cacheKey);
        }catch(Throwable e){
            TBSdkLog.e(TAG, "[remove] remove cacheItem in blockName=" + blockName + ",cacheKey=" + cacheKey + " error.---" + e.toString());
        }
        
        if (TBSdkLog.isPrintLog()) {
            TBSdkLog.i(TAG, "[remove] execute remove cacheItem in blockName=" + blockName + ",cacheKey=" + cacheKey
                    + ";result=" + result);
        }
        return result;
    }

    /** 
     * mtop set config for netcache store
     */
    public boolean setBlockConfig(CacheBlockConfig blockConfig) {
        boolean rst = false;
        // null check
        if (blockConfig == null || StringUtils.isBlank(blockConfig.blockName)) {
            TBSdkLog.e(TAG, "[setBlockConfig] invalid CacheBlockConfig=" + blockConfig);
            return false;
        }
        // Readiness is checked only after validation, so a null config or blank block name returns
        // false without touching the store.
        this.ensureCacheStoreReady();
        
        ConfigObject configObj = new ConfigObject();
        // blockSize is cast to int, so values outside the int range wrap rather than clamp.
        configObj.maxSize = (int)blockConfig.blockSize; 
        configObj.compressed = blockConfig.isCompress;
        configObj.encrypted = blockConfig.isEncrypt;
        // The store's enabled flag takes isRemovable; CacheBlockConfig has no separate enabled
        // setting.
        configObj.enabled = blockConfig.isRemovable;
        try{
            // If the store throws, rst stays false and the error is logged, keeping the same
            // non-throwing contract as the other operations.
            rst = NBCacheStore.setBlockConfig(blockConfig.blockName,configObj);
        }catch(Throwable e){
            TBSdkLog.e(TAG, "[setBlockConfig] setCacheBlockConfig error.---" + e.toString());
        }
        if (TBSdkLog.isPrintLog()) {
            TBSdkLog.i(TAG, "[setBlockConfig] blockConfig=" + blockConfig + ";result=" + rst);
        }
        return rst;
    }
}
