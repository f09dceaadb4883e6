// Stand-in for the ANet network SDK's per-request statistics.
package unnamed;

import anetwork.channel.aidl.DefaultFinishEvent;

import java.net.URL;
import java.util.List;
import java.util.Map;

import org.android.spdy.SuperviseData;

/**
 * Records how one request went into its StatisticData: the host, the connect time and the times
 * from the start until the request was sent, the response began and the request ended, the size
 * received, a timeout's kind and whether it succeeded.
 */
public class RequestStatistics {

    private final StatisticData data = new StatisticData();

    private long startTime;

    private long connectStartTime;

    public RequestStatistics(RequestConfig config) {
        data.host = config.getHost();
        data.ipPort = config.getRedirectHost() + ":" + config.getPortString();
        data.isSSL = config.getOriginalUrl() != null && "https".equals(config.getOriginalUrl().getProtocol());
    }

    public StatisticData getStatisticData() {
        return data;
    }

    public void onRequestStart() {
        startTime = System.currentTimeMillis();
    }

    public void onConnectStart() {
        connectStartTime = System.currentTimeMillis();
    }

    public void onConnected() {
        data.tcpLinkDate = System.currentTimeMillis() - connectStartTime;
    }

    public void recordConnectTime(int connectTime) {
        data.tcpLinkDate = connectTime;
    }

    public void onSessionConnected() {
        data.spdy = true;
    }

    public void onDataSent() {
        data.postBodyTime = elapsed();
    }

    public void onResponseHeaders(int responseCode, Map<String, List<String>> headers) {
        onResponse(responseCode, headers);
    }

    public void onResponse(int responseCode, Map<String, List<String>> headers) {
        data.waitTime = elapsed();
        data.requestSuccess = responseCode == 200;
    }

    public void onFirstData() {
        data.firstDataTime = elapsed();
    }

    public void onFirstDataReceived() {
        onFirstData();
    }

    public void onResponseSize(long size) {
        data.totalSize = size;
    }

    public void recordContentLength(long length) {
        data.totalSize = length;
    }

    public void onSocketTimeout(URL url) {
        data.timeoutType = "socket";
        data.requestSuccess = false;
    }

    public void onConnectTimeout(URL url) {
        data.timeoutType = "connect";
        data.requestSuccess = false;
    }

    public void onException(String message) {
        data.requestSuccess = false;
    }

    public void onError(int errorCode) {
        data.requestSuccess = false;
    }

    /** The stream's own figures are not kept apart from the times recorded above. */
    public void recordSuperviseData(SuperviseData superviseData) {
    }

    /** Ends the request's times and adds it to the batch of PerformanceStatistics. */
    public void onFinish(DefaultFinishEvent event) {
        data.recDataTime = elapsed();
        data.rtt = data.recDataTime;
        PerformanceStatistics.record(data.spdy ? ConnectionType.SPDY : ConnectionType.HTTP, data.rtt, data.totalSize,
                data.tcpLinkDate > 0);
    }

    private long elapsed() {
        return startTime == 0 ? 0 : System.currentTimeMillis() - startTime;
    }
}
