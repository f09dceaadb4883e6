// Stand-in for the HTTP DNS SDK's request scheduler.
package unnamed;

/**
 * Hands HTTP DNS requests to the resolver's worker thread; it is also the source of the resolver's
 * DnsEvents.
 */
public class RequestScheduler {

    private static final RequestScheduler instance = new RequestScheduler();

    private final HttpDnsExecutor executor = new HttpDnsExecutor();

    public static RequestScheduler getInstance() {
        return instance;
    }

    public void schedule(RequestType type) {
        executor.execute(type, new DnsEvent(this, DnsEventType.DNSNONE, 0L));
    }
}
