// Stand-in for the HTTP DNS SDK's cache: the hosts waiting to be resolved and, for each resolved
// host, its addresses until their TTL runs out. It is off while the HTTP DNS service is off.
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class DnsCache {

    private static final DnsCache instance = new DnsCache();

    private final Set<String> queryHosts = new LinkedHashSet<String>();

    private final Map<String, ArrayList<ResolvedIp>> hosts = new HashMap<String, ArrayList<ResolvedIp>>();

    public static DnsCache getInstance() {
        return instance;
    }

    public boolean isDisabled() {
        return !HttpDnsConfig.getInstance().isServiceEnabled();
    }

    /** Asks for the host to be resolved with the next request. */
    public synchronized void addQueryHost(String host) {
        if (!hosts.containsKey(host)) {
            queryHosts.add(host);
        }
    }

    /** Hosts asked for and not yet resolved. */
    public synchronized ArrayList<String> getQueryHosts() {
        return new ArrayList<String>(queryHosts);
    }

    public synchronized ArrayList<String> getCachedHosts() {
        return new ArrayList<String>(hosts.keySet());
    }

    public synchronized int getHostCount() {
        return queryHosts.size() + hosts.size();
    }

    /**
     * Keeps the host's addresses; source says where they came from (0: the HTTP DNS answer).
     */
    public synchronized void putHost(String host, ArrayList<ResolvedIp> ips, int source) {
        queryHosts.remove(host);
        hosts.put(host, new ArrayList<ResolvedIp>(ips));
    }

    public synchronized void removeHost(String host) {
        queryHosts.remove(host);
        hosts.remove(host);
    }

    /**
     * The host's addresses whose TTL has not run out (a TTL of 0 never runs out); an empty list
     * when none are known.
     */
    public synchronized ArrayList<ResolvedIp> getIps(String host) {
        ArrayList<ResolvedIp> valid = new ArrayList<ResolvedIp>();
        ArrayList<ResolvedIp> ips = hosts.get(host);
        if (ips != null) {
            long now = System.currentTimeMillis();
            for (ResolvedIp ip : ips) {
                if (ip.ttl == 0 || ip.ttl > now) {
                    valid.add(ip);
                }
            }
        }
        return valid;
    }

    /** Drops one address of the host, e.g. one that failed to connect. */
    public synchronized void removeIp(String host, String ip) {
        ArrayList<ResolvedIp> ips = hosts.get(host);
        if (ips != null) {
            for (int i = ips.size() - 1; i >= 0; i--) {
                if (ips.get(i).ip.equals(ip)) {
                    ips.remove(i);
                }
            }
        }
    }
}
