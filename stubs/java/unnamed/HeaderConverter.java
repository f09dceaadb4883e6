// Stand-in for the ANet network SDK's header helper.
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Turns request headers into the name to value map that a SPDY request takes.
 */
public class HeaderConverter {

    /** A later header of the same name replaces an earlier one; null gives an empty map. */
    public static Map<String, String> convert(List<Header> headers) {
        Map<String, String> map = new HashMap<String, String>();
        if (headers != null) {
            for (Header header : headers) {
                if (header != null) {
                    map.put(header.getName(), header.getValue());
                }
            }
        }
        return map;
    }
}
