// Stand-in for the ANet network SDK's list of hosts resolved through HTTP DNS: registering hosts
// puts them in the HTTP DNS cache's queue and asks for a lookup.
package unnamed;

public class DomainRegistry {

    public static void register(String[] hosts) {
        for (String host : hosts) {
            DnsCache.getInstance().addQueryHost(host);
        }
        RequestScheduler.getInstance().schedule(RequestType.HTTPDNSREQUEST_INIT);
    }
}
