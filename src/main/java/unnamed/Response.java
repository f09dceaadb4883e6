/*
 * Read-only view of a reply: status code, message, body bytes, headers and StatisticData.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public interface Response {
    int getCode();

    String getMessage();

    byte[] getData();

    Map<String, List<String>> getHeaders();

    StatisticData getStatisticData();
}
