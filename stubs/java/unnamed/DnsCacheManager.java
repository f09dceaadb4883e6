// Stand-in for the ANet network SDK's view of the HTTP DNS cache: which hosts have addresses to
// connect to directly, and dropping an address that failed.
package unnamed;

import android.content.Context;

public class DnsCacheManager {

    /** Starts watching the network, so that a change of network resolves the hosts again. */
    public static void init(Context context) {
        HttpDnsNetworkMonitor.getInstance().init(context);
    }

    public static boolean isKnownHost(String host) {
        return !DnsCache.getInstance().getIps(host).isEmpty();
    }

    public static void reportFailure(String host, String ip) {
        DnsCache.getInstance().removeIp(host, ip);
    }
}
