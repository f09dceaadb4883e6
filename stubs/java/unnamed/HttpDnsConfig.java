// Stand-in for the HTTP DNS SDK's settings. No HTTP DNS service can be had here, so the service
// is off: HttpDnsResolver asks nothing of any server and hosts resolve the ordinary way. The
// server addresses and error counts the resolver reports are not kept, as no server is asked.
package unnamed;

import java.util.List;

public class HttpDnsConfig {

    private static final HttpDnsConfig instance = new HttpDnsConfig();

    private boolean serviceEnabled = false;

    public static HttpDnsConfig getInstance() {
        return instance;
    }

    public static boolean isDebug() {
        return LogUtils.isEnabled();
    }

    public static boolean isDataCollectionEnabled() {
        return false;
    }

    public synchronized boolean isServiceEnabled() {
        return serviceEnabled;
    }

    public synchronized void setServiceEnabled(boolean enabled) {
        serviceEnabled = enabled;
    }

    /** There is no HTTP DNS server whose own address could be asked for. */
    public boolean shouldQueryServerHost() {
        return false;
    }

    public String getServerHost() {
        return null;
    }

    public String getDomainServerUrl() {
        return null;
    }

    public String getServerUrl(boolean byServerIp) {
        return null;
    }

    public String buildHeader(String hosts, String checkSum) {
        return null;
    }

    public int getConnectTimeout() {
        return 10000;
    }

    public int getReadTimeout() {
        return 10000;
    }

    public void onServerError() {
    }

    public void onNetworkChanged() {
    }

    public void setServerIps(int index, List<String> ips) {
    }

    public void setTimeoutRequesting(boolean requesting) {
    }
}
