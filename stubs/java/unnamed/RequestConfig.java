// Stand-in for the ANet network SDK's request settings.
package unnamed;

import android.os.RemoteException;

import anetwork.channel.aidl.ParcelablePersistentRetryHandler;
import anetwork.channel.aidl.ParcelableRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import org.android.spdy.SslCertcb;
import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;
import org.apache.http.message.BasicHeader;

/**
 * One request of the network SDK as it is sent and retried: the caller's ParcelableRequest, the
 * address it goes to now (an IP address stands for the host in IP mode, and a redirect replaces
 * it) and the counts of retries and redirects so far.
 */
public class RequestConfig {

    /** Retries, and redirects, allowed for one request. */
    private static final int DEFAULT_RETRY_TIMES = 2;

    /** Connect and read timeout in milliseconds. */
    private static final int TIMEOUT = 10000;

    private ParcelableRequest request;

    private final URL originalUrl;

    private URL url;

    private boolean ipRequest;

    private int retryTimes;

    private int redirectTimes;

    public RequestConfig(ParcelableRequest request) {
        this.request = request;
        this.originalUrl = request.getURL();
        this.url = originalUrl;
    }

    public ParcelableRequest getRequest() {
        return request;
    }

    public void setRequest(ParcelableRequest request) {
        this.request = request;
    }

    public URL getOriginalUrl() {
        return originalUrl;
    }

    /** The address the next attempt goes to. */
    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    /** The host the request is for. */
    public String getHost() {
        return originalUrl == null ? null : originalUrl.getHost();
    }

    /** The host of the address the request goes to now, an IP address in IP mode. */
    public String getRedirectHost() {
        return url == null ? null : url.getHost();
    }

    public int getPort() {
        if (originalUrl == null) {
            return -1;
        }
        return originalUrl.getPort() != -1 ? originalUrl.getPort() : originalUrl.getDefaultPort();
    }

    public String getPortString() {
        return String.valueOf(getPort());
    }

    public boolean isIpRequest() {
        return ipRequest;
    }

    public void setIpRequest(boolean ipRequest) {
        this.ipRequest = ipRequest;
    }

    /** "GET" unless the request names another method. */
    public String getMethod() {
        String method = request.getMethod();
        return method == null ? "GET" : method;
    }

    public List<Header> getHeaders() {
        List<Header> headers = new ArrayList<Header>();
        Map<String, String> fields = request.getHeaders();
        if (fields != null) {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                headers.add(new BasicHeader(field.getKey(), field.getValue()));
            }
        }
        return headers;
    }

    public byte[] readBody() {
        return request.getBody();
    }

    public void writeToStream(OutputStream out) throws IOException {
        byte[] body = request.getBody();
        if (body != null) {
            out.write(body);
        }
        out.flush();
    }

    public String getUserAgent() {
        return System.getProperty("http.agent");
    }

    public String getFallbackUserAgent() {
        return getUserAgent();
    }

    public String getAcceptEncoding() {
        return "gzip";
    }

    public int getConnectTimeout() {
        return TIMEOUT;
    }

    public int getReadTimeout() {
        return TIMEOUT;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public void updateRequestRetryTimes() {
        retryTimes++;
    }

    public void resetRetryTimes() {
        retryTimes = 0;
    }

    public int getDefaultRetryTimes() {
        return DEFAULT_RETRY_TIMES;
    }

    public boolean shouldRetry() {
        return retryTimes < DEFAULT_RETRY_TIMES;
    }

    public boolean isRedirectAllowed() {
        return true;
    }

    public int getRedirectTimes() {
        return redirectTimes;
    }

    public void setRedirectTimes(int redirectTimes) {
        this.redirectTimes = redirectTimes;
    }

    /** Where a persistent connection gets its address for a retry; none is set up. */
    public ParcelablePersistentRetryHandler getRetryHandler() {
        return null;
    }

    /** The heartbeat interval of a persistent connection in milliseconds; 0 for none. */
    public int getHeartbeatInterval() {
        return 0;
    }

    /** The platform's default socket factory is used. */
    public SSLSocketFactory getSslSocketFactory() {
        return null;
    }

    /** The page that sent the request, for the error statistics; not known here. */
    public String getPageName() {
        return null;
    }

    /** The SSL mode that the request's SSL callback chooses; 0 without one. */
    public int getSslMode() {
        try {
            return request.getParcelableSslCallback() == null ? 0
                    : request.getParcelableSslCallback().getSslMode();
        } catch (RemoteException e) {
            return 0;
        }
    }

    public ProtocolVersion getProtocolVersion() {
        return HttpVersion.HTTP_1_1;
    }

    /** The certificate callback of the SPDY session that carries the request. */
    public SslCertcb createCallbackContext(AsyncNetResult result) {
        return new SslCertcbImpl(request.getParcelableSslCallback(), new CertificateValidator());
    }
}
