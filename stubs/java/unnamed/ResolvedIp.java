// Stand-in for the HTTP DNS SDK's resolved address.
package unnamed;

/**
 * One address that HTTP DNS gave for a host: the IP, its HTTP port and the time in milliseconds
 * until which it is valid.
 */
public class ResolvedIp {

    public final String ip;

    public final int port;

    public final long ttl;

    public ResolvedIp(String ip, int port, int sPort, long ttl, boolean spdy) {
        this.ip = ip;
        this.port = port;
        this.ttl = ttl;
    }

    public ResolvedIp(String ip, int port, long ttl) {
        this(ip, port, 0, ttl, false);
    }
}
