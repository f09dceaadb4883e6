// Stand-in for the HTTP DNS SDK's log.
package unnamed;

/**
 * The HTTP DNS resolver's log, written while the app's log is on.
 */
public class HttpDnsLog {

    public static void debug(String tag, String message) {
        LogUtils.debug(tag, message);
    }

    public static void info(String tag, String message) {
        LogUtils.info(tag, message);
    }
}
