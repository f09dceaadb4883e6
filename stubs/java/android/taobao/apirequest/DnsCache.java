/*
 * Stand-in for the vendor's old API layer (android.taobao.apirequest.DnsCache): the addresses that
 * the security component announced for a host name.
 */
package android.taobao.apirequest;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DnsCache {

    private static final Map<String, ArrayList<String>> hosts = new ConcurrentHashMap<String, ArrayList<String>>();

    public static void put(String host, ArrayList<String> ips) {
        hosts.put(host, ips);
    }
}
