// Stand-in for the ANet network SDK's result of one HTTP attempt.
package unnamed;

import java.util.List;
import java.util.Map;

/**
 * What one HTTP attempt of a request gave: the status code, the body, the response headers and
 * whether the caller should follow a redirect or try again.
 */
public class RequestResult {

    private int responseCode;

    private byte[] data;

    private Map<String, List<String>> headers;

    private boolean needRedirect;

    private boolean needRetry;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public boolean isNeedRedirect() {
        return needRedirect;
    }

    public void setNeedRedirect(boolean needRedirect) {
        this.needRedirect = needRedirect;
    }

    public boolean isNeedRetry() {
        return needRetry;
    }

    public void setNeedRetry(boolean needRetry) {
        this.needRetry = needRetry;
    }
}
