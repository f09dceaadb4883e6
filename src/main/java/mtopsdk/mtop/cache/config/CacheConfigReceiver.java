/*
 * Reacts to config-center broadcasts for the group mtopsdk_apicache_blockinfo by running an update
 * task on the SDK's default thread pool. The task re-reads block configs through
 * CacheConfigManager. For each block whose version is newer than the one in memory, it downloads
 * that block's detail JSON from the block's url. A downloaded detail is applied to apiCache and
 * the runtime tables and then saved to the local store. The first failed download ends the pass.
 */
package mtopsdk.mtop.cache.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.taobao.wswitch.api.business.ConfigContainerAdapter;

import java.net.URL;
import java.util.Map;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.cache.domain.ApiCacheBlockConfig;
import mtopsdk.mtop.cache.domain.ApiCacheDetailDo;
import mtopsdk.mtop.domain.ProtocolEnum;
import mtopsdk.mtop.global.SDKConfig;
import mtopsdk.mtop.network.DefaultRequestImpl;
import mtopsdk.mtop.util.MtopSDKThreadPoolExecutorFactory;

import unnamed.DegradableNetworkClient;
import unnamed.Response;
import unnamed.HttpRequest;
import unnamed.RequestExecutor;

public class CacheConfigReceiver extends BroadcastReceiver {

    private static final String TAG = "mtopsdk.CacheConfigReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            String action = intent.getAction();
            // The action is compared, ignoring case, with the adapter's current name for the
            // group; broadcasts with any other action are ignored.
            if (!StringUtils.isBlank(action) && action.equalsIgnoreCase(ConfigContainerAdapter.getInstance().getIntentActionNameByGroupName("mtopsdk_apicache_blockinfo"))) {
                TBSdkLog.i(TAG, "[onReceive]  received cacheconfig broadcast. actionName=" + action);
                parseCacheConfigBroadcast();
            }
        }

    }

    /**
     * submit parse cacheConfigTask to the default ThreadPool when received broadcast
     */
    private void parseCacheConfigBroadcast(){
        // The config query and downloads run on a pool thread instead of inside onReceive, which
        // Android calls on the main thread.
        Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                Map<String, ApiCacheBlockConfig> apiCacheBlockConfigMap = CacheConfigManager.getInstance().queryCacheBlockConfigFromConfigCenter();
                if (apiCacheBlockConfigMap != null && !apiCacheBlockConfigMap.isEmpty()) {
                    //parse apicacheDetail data
                    updateApiCacheDetail(apiCacheBlockConfigMap);
                }

            }
        };

        // If the pool rejects the task, the error is logged and this broadcast's update is lost
        // until the next one arrives.
        try {
        	MtopSDKThreadPoolExecutorFactory.getDefaulThreadPoolExecutor().submit(updateTask);

            TBSdkLog.d(TAG, "submit parse CacheConfig task to ThreadPool");
        } catch (Exception e) {
            TBSdkLog.e(TAG, "[updateApiCacheBlockSetting]submit updateTask to ThreadPool error ---" + e.toString());
        }
    }

    /**
     * traverse apiCacheBlockConfigMap get updateApiCacheDetail from cdn
     * check if need update, update blockInfo/ApiInfo if need ; make apiCacheDetail persist
     */
    private void updateApiCacheDetail(Map<String, ApiCacheBlockConfig> cacheConfigMap) {
        if (cacheConfigMap != null) {
            CacheConfigManager cacheConfigManager = CacheConfigManager.getInstance();

            for (Map.Entry<String, ApiCacheBlockConfig> entry : cacheConfigMap.entrySet()) {
                String blockName = entry.getKey();
                ApiCacheBlockConfig newBlockConfig = entry.getValue();

                // A null result means the block has never been loaded into memory, so its detail
                // is downloaded whatever its version.
                ApiCacheBlockConfig lastBlockConfig = cacheConfigManager.getApiCacheBlockConfigByBlockName(blockName);
                //通过CacheConfig广播 检查是否需要更新本地ApiCacheDetail设置，只有broadcast中的v大于本地的v时，才需要更新
                if (lastBlockConfig != null && lastBlockConfig.v >= newBlockConfig.v) {
                    continue;
                }

                // Uses the url from the newly received config, not the one held in memory.
                ApiCacheDetailDo apiCacheDetailDo = getApiCacheDetailFromCDN(entry.getValue().url);
                // A null detail, from a failed download or failed parse, ends the loop for all
                // remaining blocks. Their stored versions stay unchanged, so a later broadcast
                // retries them.
                if (apiCacheDetailDo != null) {
                    // Order: first configure apiCache for the block, then update the runtime
                    // tables, which also records the new version. Saving comes last, so the next
                    // start-up reload finds the same detail.
                    cacheConfigManager.setCacheBlockConfig(apiCacheDetailDo.cacheBlock);
                    cacheConfigManager.updateRuntimeApiCache(blockName, apiCacheDetailDo, newBlockConfig);
                    cacheConfigManager.saveApiCacheDetail(apiCacheDetailDo);
                } else {
                    //if url download failed,end traverse task
                    return;
                }
            }

        }
    }

    /**
     * download json string  form cdn url,and parse to apiCacheDetail
     */
    private ApiCacheDetailDo getApiCacheDetailFromCDN(String url) {
        ApiCacheDetailDo acdd = null;

        URL requestURL = null;
        // A blank url returns null, which stops the whole update pass in the caller.
        if (StringUtils.isBlank(url)) {
            TBSdkLog.e(TAG, "[getApiCacheDetailDoFromCDN] invalid cdn url");
            return acdd;
        } else {
            try {
                // A url not starting with ProtocolEnum.HTTP's protocol string gets that string
                // prepended. A string that still fails to form a URL is logged and yields null.
                if (!url.startsWith(ProtocolEnum.HTTP.getProtocol())) {
                    requestURL = new URL(ProtocolEnum.HTTP.getProtocol() + url);
                } else {
                    requestURL = new URL(url);
                }

            } catch (Exception e) {
                TBSdkLog.e(TAG, "[getApiCacheDetailDoFromCDN] generate URL address error.---" + e.toString());
                return acdd;
            }
        }


        // A new client is built for each download, and the request runs synchronously on the pool
        // thread that calls this method.
        RequestExecutor network = new DegradableNetworkClient(SDKConfig.getInstance().getGlobalContext());

        HttpRequest request = new DefaultRequestImpl(requestURL);
        Response response = network.execute(request, null);
        // Success needs a response, status 200 and a non-null body; anything else is logged and
        // null is returned.
        if (response == null || response.getCode() != 200 || response.getData() == null) {
            TBSdkLog.e(TAG, "[getApiCacheDetailDoFromCDN] get apiCacheDetailDo  from cdn failed.");
        } else {
            try {

                // The body is decoded as UTF-8 before fastjson parses it; decoding or parse errors
                // are logged and leave the result null.
                String originalJson = new String(response.getData(), "utf-8");

                acdd = JSON.parseObject(originalJson, ApiCacheDetailDo.class);

            } catch (Throwable e) {
                TBSdkLog.e(TAG, "[getApiCacheDetailDoFromCDN]parse apiCacheDetailDo json from cdn error ---" + e.toString());
            }
        }

        return acdd;
    }

}
