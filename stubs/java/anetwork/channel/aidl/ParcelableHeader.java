// Stand-in for the ANet network SDK's response header event: the status code and header fields.
package anetwork.channel.aidl;

import java.util.List;
import java.util.Map;

public class ParcelableHeader {

    private final int responseCode;

    private final Map<String, List<String>> header;

    public ParcelableHeader(int responseCode, Map<String, List<String>> header) {
        this.responseCode = responseCode;
        this.header = header;
    }

    public Map<String, List<String>> getHeader() {
        return header;
    }

    @Override
    public String toString() {
        return "ParcelableHeader [responseCode=" + responseCode + ", header=" + header + "]";
    }
}
