/*
 * Holds the SDK's in-memory API cache settings in one lazily created singleton. It keeps two
 * tables: ApiCacheDo entries keyed by lowercased API key, and ApiCacheBlockConfig entries keyed by
 * block name. At startup initLoaclCacheSetting takes the block list from the config center group
 * mtopsdk_apicache_blockinfo, reads each block's saved detail JSON from the local config store,
 * and merges it in through updateRuntimeApiCache. initCacheConfigReceiverRegister registers a
 * CacheConfigReceiver so that later broadcasts run the same merge and then persist the result with
 * saveApiCacheDetail. Callers read settings through the getApiCacheDo lookups and
 * getApiCacheBlockConfigByBlockName.
 */
package mtopsdk.mtop.cache.config;

import android.content.Context;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSON;
import com.taobao.wswitch.api.business.ConfigContainerAdapter;
import com.taobao.wswitch.api.model.Config;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.cache.domain.ApiCacheBlockConfig;
import mtopsdk.mtop.cache.domain.ApiCacheBlockDo;
import mtopsdk.mtop.cache.domain.ApiCacheDetailDo;
import mtopsdk.mtop.cache.domain.ApiCacheDo;
import mtopsdk.mtop.config.ConfigStoreManager;
import mtopsdk.mtop.global.SDKConfig;

import unnamed.ApiCache;
import unnamed.CacheBlockConfig;

public class CacheConfigManager {

    /**
     * Log TAG
     */
    private static final String TAG = "mtopsdk.CacheConfigManager";


    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a partly constructed manager.
     */
    private static volatile CacheConfigManager instance       = null;

    /**
     * Created on the first setCacheBlockConfig call from the global context and save-file root
     * directory, and then reused for every later block config.
     */
    private ApiCache                           apiCache;

    /**
     * Keys are lowercased before insertion in updateRuntimeApiCache, so lookups must use
     * lowercased keys; a repeated key replaces the earlier entry.
     */
    private Hashtable<String, ApiCacheDo>      apiCacheGroup  = new Hashtable<String, ApiCacheDo>();

    /**
     * Keyed by block name exactly as given, without lowercasing, so block lookups are
     * case-sensitive.
     */
    private Hashtable<String, ApiCacheBlockConfig> apiCacheBlockConfigGroup = new Hashtable<String, ApiCacheBlockConfig>();


    /**
     * Static and shared: each registerCacheConfigReceiver call replaces it, and
     * unRegisterCacheConfigReceiver acts on whichever receiver is held at that moment.
     */
    private static CacheConfigReceiver cacheConfigReceiver = null;

    private CacheConfigManager() {
    }


    /**
     * The unsynchronized first null check avoids locking once the instance exists; the second
     * check inside the lock stops two threads that both saw null from each creating a manager.
     */
    public static CacheConfigManager getInstance() {
        if (instance == null) {
            synchronized (CacheConfigManager.class) {
                if (instance == null) {
                    instance = new CacheConfigManager();
                }
            }
        }

        return instance;
    }

    /**
     * Register cacheConfig receiver
     */
    public void registerCacheConfigReceiver(Context context, String actionName) {

        if (context == null) {
            TBSdkLog.e(TAG, "[registerCacheConfigReceiver] Context is null");
        } else {
            // The new receiver is stored before actionName is checked, so a blank actionName still
            // replaces the held receiver even though nothing gets registered.
            cacheConfigReceiver = new CacheConfigReceiver();
            try {
                if (StringUtils.isBlank(actionName)) {
                    TBSdkLog.e(TAG, "[registerCacheConfigReceiver] actionName is blank");
                } else {
                    // The filter matches this single action. Any exception thrown while
                    // registering is caught and logged, not passed to the caller.
                    IntentFilter filter = new IntentFilter(actionName);
                    context.registerReceiver(cacheConfigReceiver, filter);
                    TBSdkLog.i(TAG, "registerCacheConfigReceiver succeed.actionName=" + actionName);
                }

            } catch (Exception e) {
                TBSdkLog.e(TAG, "registerCacheConfigReceiver failed", e);
            }
        }

    }

    /**
     *unregister cacheConfig receiver
     */
    public void unRegisterCacheConfigReceiver(Context context) {
        if (context == null) {
            TBSdkLog.e(TAG, "[unRegisterCacheConfigReceiver] Context is null");
        } else {
            try {
                if (cacheConfigReceiver != null) {
                    context.unregisterReceiver(cacheConfigReceiver);
                    // Clearing the field makes a second unregister call a no-op instead of
                    // unregistering the same receiver twice.
                    cacheConfigReceiver = null;
                }
            } catch (Exception e) {
                TBSdkLog.e(TAG, "unRegisterCacheConfigReceiver failed", e);
            }
        }

    }

    /**
     * add apiCacheBlockConfig to Group
     */
    public void addApiCacheBlockConfigToGroup(String blockName, ApiCacheBlockConfig apiCacheBlockConfig) {
        // A blank name or null config is dropped silently, and a repeated name overwrites the
        // earlier config.
        if (!StringUtils.isBlank(blockName) && apiCacheBlockConfig != null) {
            apiCacheBlockConfigGroup.put(blockName, apiCacheBlockConfig);
        }
    }

    /**
     * add apiCacheDo to Group
     */
    public void addApiCacheDoToGroup(String key, ApiCacheDo apiCacheDo) {
        // A blank key or null entry is dropped silently, and a repeated key overwrites the earlier
        // entry.
        if (!StringUtils.isBlank(key) && apiCacheDo != null) {
            apiCacheGroup.put(key, apiCacheDo);
        }
    }

    /**
     * Initialize local cache setting
     * find ApiCacheDetailDo from local Store by cacheBlockName,and update to runtime
     */
    public void initLoaclCacheSetting() {
        // Returns null or an empty map when the config center has nothing for the group, which
        // skips loading entirely.
        Map<String, ApiCacheBlockConfig> apiCacheBlockConfigMap = queryCacheBlockConfigFromConfigCenter();
        if (apiCacheBlockConfigMap != null && !apiCacheBlockConfigMap.isEmpty()) {
            for (Map.Entry<String, ApiCacheBlockConfig> entry : apiCacheBlockConfigMap.entrySet()) {

                String cacheBlockName = entry.getKey();
                ApiCacheBlockConfig cacheBlockConfig = entry.getValue();

                // Reads the JSON that saveApiCacheDetail stored earlier for this block; blocks
                // never saved yield null and are skipped.
                ApiCacheDetailDo apiCacheDetailDo = queryApiCacheDetail(cacheBlockName);
                if (apiCacheDetailDo != null) {
                    //update runtime
                    updateRuntimeApiCache(cacheBlockName, apiCacheDetailDo, cacheBlockConfig);
                }
            }

            TBSdkLog.d(TAG, "initLoaclCacheSetting succeed.");
        } else {
            TBSdkLog.d(TAG, "[initLoaclCacheSetting]apiCacheBlockConfigMap queryed from ConfigCenter is blank");
        }
    }


    /**
     * init Cacheconfig receiver register in order to be notified when new CacheConfig update.
     * 1.register cacheConfig reveiver by cacheReceiver actionName
     * 2.reveive new cacheConfig :parse cacheConfig and store in local persist, and update cache runtime
     */
    public void initCacheConfigReceiverRegister() {
        //register the config group's intent action name mapping
        ConfigContainerAdapter.getInstance().addIntentActionGroupNames(new String[]{"mtopsdk_apicache_blockinfo"});

        // Resolved after the group name is added above. A blank name leaves no receiver
        // registered, so broadcast updates never reach this manager.
        String cacheActionName = ConfigContainerAdapter.getInstance().getIntentActionNameByGroupName("mtopsdk_apicache_blockinfo");
        if (StringUtils.isNotBlank(cacheActionName)) {
            registerCacheConfigReceiver(SDKConfig.getInstance().getGlobalContext(), cacheActionName);
        }
    }

    /**
     * write ApiCacheDetailDo to localStore
     */
    public void saveApiCacheDetail(ApiCacheDetailDo apiCacheDetailDo) {
        // The cacheBlock is required because its blockName is part of the store key. The store
        // name and prefix must match those used in queryApiCacheDetail, or saved details can't be
        // read back at startup.
        if (apiCacheDetailDo != null && apiCacheDetailDo.cacheBlock != null) {
            try {
                String apiCacheDetailJson = JSON.toJSONString(apiCacheDetailDo);
                ConfigStoreManager.getInstance().saveConfigItem(SDKConfig.getInstance().getGlobalContext(),
                        "CacheConfigStore",
                        "CACHE_BLOCK_PERFIX.",
                        apiCacheDetailDo.cacheBlock.blockName,
                        apiCacheDetailJson);

                TBSdkLog.d(TAG, "[saveApiCacheDetail]");
            } catch (Throwable e) {
                // Serialization or store failures are only logged, so the runtime tables still
                // hold the update even when persisting it fails.
                TBSdkLog.e(TAG, "[saveApiCacheDetail]serialize and save ApiCacheDetailDo  error ---" + e.toString());
            }
        }
    }

    /**
     * update runtime cacheConfig info
     */
    public void setCacheBlockConfig(ApiCacheBlockDo apiCacheBlock) {
        // Copies the block's name, size and its compress, encrypt and removable flags into a
        // CacheBlockConfig for apiCache; a null block or blank name changes nothing.
        if (apiCacheBlock != null && !StringUtils.isBlank(apiCacheBlock.blockName)) {

            if (apiCache == null) {
                apiCache = new ApiCache(SDKConfig.getInstance().getGlobalContext(),
                        SDKConfig.getInstance().getGlobalSaveFileRootDir());
            }
            CacheBlockConfig blockConfig = new CacheBlockConfig(apiCacheBlock.blockName, apiCacheBlock.blockSize, apiCacheBlock.isCompress,
                                                                 apiCacheBlock.isEncrypt, apiCacheBlock.isRemovable);
            apiCache.setBlockConfig(blockConfig);

        }

    }

    /**
     * query ApicacheDatail from Local Store by cacheBlockName
     */
    public ApiCacheDetailDo queryApiCacheDetail(String cacheBlockName) {
        // Returns null for a blank name, a missing or blank stored entry, or JSON that fails to
        // parse.
        ApiCacheDetailDo acdd = null;

        if (!StringUtils.isBlank(cacheBlockName)) {
            String apiCacheDatailJson = ConfigStoreManager.getInstance().getConfigItem(SDKConfig.getInstance().getGlobalContext(),
                    "CacheConfigStore",
                    "CACHE_BLOCK_PERFIX.",
                    cacheBlockName);

            if (!StringUtils.isBlank(apiCacheDatailJson)) {
                try {
                    acdd = JSON.parseObject(apiCacheDatailJson, ApiCacheDetailDo.class);

                } catch (Throwable e) {
                    TBSdkLog.e(TAG, "[queryApiCacheDetail] query and deserialize ApiCacheDetail error." + e.toString());
                }

                // Logged after the attempt whether or not parsing succeeded.
                TBSdkLog.d(TAG, "[queryApiCacheDetail]query ApiCacheDetail with cacheBlockName=" + cacheBlockName);
            }
        }

        return acdd;
    }

    /**
     * query CacheBlockConfig form ConfigCenter
     */
    public Map<String, ApiCacheBlockConfig> queryCacheBlockConfigFromConfigCenter() {
        // Returns null when the config center has no config or its data is empty; otherwise it
        // returns a map, possibly empty, holding only the entries that parsed.
        Map<String, ApiCacheBlockConfig> apiCacheBlockConfigMap = null;

        Config config = ConfigContainerAdapter.getInstance().getConfigContent(SDKConfig.getInstance().getGlobalAppKey(),
                "mtopsdk_apicache_blockinfo");

        if (config == null) {
            // A missing config yields null, not an empty map, so callers check both cases.
            return apiCacheBlockConfigMap;
        }

        Map<String, String> configData = config.getData();

        if (configData != null && !configData.isEmpty()) {
            ApiCacheBlockConfig apiCacheBlock = null;

            apiCacheBlockConfigMap = new HashMap<String, ApiCacheBlockConfig>();
            for (Map.Entry<String, String> entry : configData.entrySet()) {
                if (!StringUtils.isBlank(entry.getKey()) && !StringUtils.isBlank(entry.getValue())) {
                    try {
                        // Each value is JSON for one ApiCacheBlockConfig, and a failure on one
                        // entry skips only that entry.
                        apiCacheBlock = JSON.parseObject(entry.getValue(), ApiCacheBlockConfig.class);
                        if (apiCacheBlock != null) {
                            // The map key overrides any blockName inside the JSON, so the block
                            // name comes only from the config key.
                            apiCacheBlock.blockName = entry.getKey();
                            apiCacheBlockConfigMap.put(entry.getKey(), apiCacheBlock);
                        }
                    } catch (Throwable e) {
                        // Logging of bad entries is guarded by isPrintLog, so with printing off,
                        // dropped entries leave no trace.
                        if (TBSdkLog.isPrintLog()) {
                            TBSdkLog.e(TAG, "[queryCacheBlockConfigFromConfigCenter] parse apiblock config error. key=" + entry.getKey() + ",value=" + entry.getValue());
                        }
                    }
                } else {
                    if (TBSdkLog.isPrintLog()) {
                        TBSdkLog.e(TAG, "[queryCacheBlockConfigFromConfigCenter] invalid apiblock config.  key=" + entry.getKey() + ",value=" + entry.getValue());
                    }
                }
            }

            TBSdkLog.d(TAG, "[queryCacheBlockConfigFromConfigCenter]  ");
        }

        return apiCacheBlockConfigMap;
    }

    /**
     * update apicacheBlock information:
     *   1.blockLevelInfo to apiCacheBlockConfigDo
     *   2.all apiCacheDo information to apiCacheGroup
     */
    public void updateRuntimeApiCache(String blockName, ApiCacheDetailDo apiCacheDetailDo, ApiCacheBlockConfig apiCacheBlockConfig) {
        // All three arguments must be present, or nothing changes. The passed block config is
        // modified in place by taking the detail's cacheBlock before it is stored.
        if (!StringUtils.isBlank(blockName) && apiCacheDetailDo != null && apiCacheBlockConfig != null) {

            apiCacheBlockConfig.cacheBlock = apiCacheDetailDo.cacheBlock;
            // Replaces any config held for this block name, including its version, which the
            // receiver compares on later broadcasts.
            getInstance().addApiCacheBlockConfigToGroup(blockName, apiCacheBlockConfig);

            Map<String, ApiCacheDo> apiCacheDoMap = apiCacheDetailDo.apiInfo;
            if (apiCacheDoMap != null && !apiCacheDoMap.isEmpty()) {
                // Entries are only added or overwritten, never removed, so an API dropped from a
                // newer detail keeps its old setting in apiCacheGroup.
                for (Map.Entry<String, ApiCacheDo> entry : apiCacheDoMap.entrySet()) {
                    if (!StringUtils.isBlank(entry.getKey()) && entry.getValue() != null) {
                        // Each entry is stamped with the owning block name so its block config can
                        // be found from the ApiCacheDo.
                        entry.getValue().blockName = blockName;
                        // Lowercased to match the key getApiCacheDoByApiInfo builds with
                        // StringUtils.concatStr2LowerCase; apiInfo keys must use the same joined
                        // form or lookups miss.
                        getInstance().addApiCacheDoToGroup(entry.getKey().toLowerCase(), entry.getValue());
                    }
                }
            }

            TBSdkLog.d(TAG, "[updateRuntimeApiCache] update RuntimeApiCache with blockName=" + blockName);
        }

    }


    /**
     * query ApicacheDo By key(API_NAME/API_VERSION)
     */
    public ApiCacheDo getApiCacheDoByKey(String key) {
        // Exact Hashtable lookup with no lowercasing here, so a key with capitals misses entries
        // stored by updateRuntimeApiCache.
        if (StringUtils.isBlank(key)) {
            return null;
        }
        return apiCacheGroup.get(key);
    }

    /**
     * query ApicacheDo By apiInfo (apiName/apiVersion)
     */
    public ApiCacheDo getApiCacheDoByApiInfo(String apiName, String apiVersion) {
        // Both parts are required; either one blank returns null without touching the table.
        if (StringUtils.isBlank(apiName) || StringUtils.isBlank(apiVersion)) {
            return null;
        }
        return getApiCacheDoByKey(StringUtils.concatStr2LowerCase(apiName, apiVersion));
    }

    /**
     * query ApiCacheBlockConfig By blockName
     */
    public ApiCacheBlockConfig getApiCacheBlockConfigByBlockName(String blockName) {
        // Case-sensitive lookup; a blank name returns null.
        if (StringUtils.isBlank(blockName)) {
            return null;
        }

        return apiCacheBlockConfigGroup.get(blockName);
    }
}
