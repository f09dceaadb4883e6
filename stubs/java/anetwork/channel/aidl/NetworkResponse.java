// Stand-in for the ANet network SDK's complete response: status code, body and header fields.
package anetwork.channel.aidl;

import java.util.List;
import java.util.Map;

public class NetworkResponse {

    private final int statusCode;

    private final byte[] bytedata;

    private final Map<String, List<String>> connHeadFields;

    public NetworkResponse(int statusCode, byte[] bytedata, Map<String, List<String>> connHeadFields) {
        this.statusCode = statusCode;
        this.bytedata = bytedata;
        this.connHeadFields = connHeadFields;
    }

    @Override
    public String toString() {
        return "NetworkResponse [statusCode=" + statusCode + ", length=" + (bytedata == null ? 0 : bytedata.length) + ", headers=" + connHeadFields + "]";
    }
}
