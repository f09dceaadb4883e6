/*
 * Decides whether a request should be held for offline replay. The network type must be NO and the
 * API's cache config must enable offline operation. It also detects a change from no network to a
 * connected state.
 */
package mtopsdk.mtop.offline;

import mtopsdk.mtop.MtopProxy;
import mtopsdk.mtop.cache.config.CacheConfigManager;
import mtopsdk.mtop.cache.domain.ApiCacheDo;

import unnamed.NetworkStatusHelper;

public class OfflineHelper {


    public static boolean isNeedOffline(MtopProxy apiCallProxy) {
        return isNetworkOffline() && isApiSupportOffline(apiCallProxy);
    }


    public static boolean isNetworkOffline() {
        return NetworkStatusHelper.getNetworkType() == NetworkStatusHelper.NetworkType.NO;
    }

    private static boolean isApiSupportOffline(MtopProxy apiCallProxy) {
        boolean ret = false;
        ApiCacheDo apiCache = CacheConfigManager.getInstance().getApiCacheDoByKey(apiCallProxy.getMtopRequest().getKey());
        if (apiCache != null && apiCache.offlineOp) {
            ret = true;
        }
        return ret;
    }

    public static boolean isNetworkRecover(NetworkStatusHelper.NetworkType oldStatus, NetworkStatusHelper.NetworkType newStatus) {
        // Relies on the enum's declaration order: for example, NO followed by any type declared
        // after NO counts as a recovery, while NO followed by NO does not.
        return oldStatus.ordinal() <= NetworkStatusHelper.NetworkType.NO.ordinal() && newStatus.ordinal() > NetworkStatusHelper.NetworkType.NO.ordinal();
    }

}
