// Stand-in for the HTTP DNS SDK's data collection: writes the addresses given for the collection
// host to the log.
package unnamed;

import android.util.Log;

import java.util.ArrayList;

public class DataCollector {

    public static void collect(String host, ArrayList<ResolvedIp> ips) {
        StringBuilder line = new StringBuilder(host).append(':');
        for (ResolvedIp ip : ips) {
            line.append(' ').append(ip.ip).append(':').append(ip.port);
        }
        Log.i("httpdns", line.toString());
    }
}
