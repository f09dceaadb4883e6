// Stand-in for the HTTP DNS SDK's resolved address.
package unnamed;

/**
 * One address that HTTP DNS gave for a host: the IP, its HTTP and SPDY ports, the time in
 * milliseconds until which it is valid, and whether the host speaks SPDY there.
 */
public class ResolvedIp {

    public final String ip;

    public final int port;

    public final int sPort;

    public final long ttl;

    public final boolean spdy;

    public ResolvedIp(String ip, int port, int sPort, long ttl, boolean spdy) {
        this.ip = ip;
        this.port = port;
        this.sPort = sPort;
        this.ttl = ttl;
        this.spdy = spdy;
    }

    public ResolvedIp(String ip, int port, long ttl) {
        this(ip, port, 0, ttl, false);
    }
}
