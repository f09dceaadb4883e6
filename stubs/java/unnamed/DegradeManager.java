// Stand-in for the ANet network SDK's degrade settings: which host:port pairs have failed on SPDY
// (then requests go over HTTP) or on SPDY-SSL (then they go without the SDK's SSL). A degrade that
// may recover ends after RECOVER_INTERVAL, and SPDY is tried again; one that may not recover stays
// until the app restarts.
package unnamed;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DegradeManager {

    /** How long a recoverable degrade lasts, in milliseconds. */
    private static final long RECOVER_INTERVAL = 5 * 60 * 1000;

    private static final Map<String, Degrade> httpDegrades = new HashMap<String, Degrade>();

    private static final Map<String, Degrade> sslDegrades = new HashMap<String, Degrade>();

    public static synchronized void init() {
        httpDegrades.clear();
        sslDegrades.clear();
    }

    public static String buildDegradeKey(String ip, int port) {
        return ip + ":" + port;
    }

    /** Marks SPDY-SSL of the key as failed. */
    public static synchronized void degradeSpdySsl(String degradeKey, boolean canRecover) {
        sslDegrades.put(degradeKey, new Degrade(canRecover));
    }

    /** Marks SPDY of the key as failed, so its requests go over HTTP. */
    public static synchronized void degradeToHttp(String degradeKey, boolean canRecover) {
        httpDegrades.put(degradeKey, new Degrade(canRecover));
    }

    /** Whether a request to the URL goes over HTTP; the SPDY degrade holds in either SSL mode. */
    public static synchronized boolean shouldDegradeToHttp(URL url, boolean isSsl) {
        return isActive(httpDegrades, keyOf(url));
    }

    /** Whether an SSL request to the URL goes without the SDK's SSL. */
    public static synchronized boolean shouldDegradeSpdySsl(URL url, boolean isSsl) {
        return isSsl && isActive(sslDegrades, keyOf(url));
    }

    private static String keyOf(URL url) {
        return buildDegradeKey(url.getHost(), url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
    }

    private static boolean isActive(Map<String, Degrade> degrades, String key) {
        Degrade degrade = degrades.get(key);
        if (degrade == null) {
            return false;
        }
        if (degrade.canRecover && System.currentTimeMillis() - degrade.time > RECOVER_INTERVAL) {
            degrades.remove(key);
            return false;
        }
        return true;
    }

    private static class Degrade {

        final boolean canRecover;

        final long time = System.currentTimeMillis();

        Degrade(boolean canRecover) {
            this.canRecover = canRecover;
        }
    }
}
