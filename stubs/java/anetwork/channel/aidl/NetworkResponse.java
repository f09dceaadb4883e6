// Stand-in for the ANet network SDK's complete response: status code, body, header fields and the
// request's statistics. It is the SDK's response type (Response) as it travels between processes.
package anetwork.channel.aidl;

import java.util.List;
import java.util.Map;

import unnamed.Response;
import unnamed.StatisticData;

public class NetworkResponse implements Response {

    private final int statusCode;

    private final byte[] bytedata;

    private final Map<String, List<String>> connHeadFields;

    private StatisticData statisticData;

    public NetworkResponse(int statusCode, byte[] bytedata, Map<String, List<String>> connHeadFields) {
        this.statusCode = statusCode;
        this.bytedata = bytedata;
        this.connHeadFields = connHeadFields;
    }

    public void setStatisticData(StatisticData statisticData) {
        this.statisticData = statisticData;
    }

    @Override
    public int getCode() {
        return statusCode;
    }

    /**
     * The status as text: "OK" for a 2xx code, otherwise the code.
     */
    @Override
    public String getMessage() {
        return statusCode >= 200 && statusCode < 300 ? "OK" : String.valueOf(statusCode);
    }

    @Override
    public byte[] getData() {
        return bytedata;
    }

    @Override
    public Map<String, List<String>> getHeaders() {
        return connHeadFields;
    }

    @Override
    public StatisticData getStatisticData() {
        return statisticData;
    }

    @Override
    public String toString() {
        return "NetworkResponse [statusCode=" + statusCode + ", length=" + (bytedata == null ? 0 : bytedata.length) + ", headers=" + connHeadFields + "]";
    }
}
