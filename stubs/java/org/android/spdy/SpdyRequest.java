// Stand-in for the SPDY library's request: URL, method and header fields.
package org.android.spdy;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class SpdyRequest {

    private final URL url;

    private final String method;

    private final Map<String, String> headers = new HashMap<String, String>();

    public SpdyRequest(URL url, String method) {
        this.url = url;
        this.method = method;
    }

    public void addHeaders(Map<String, String> headers) {
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    /**
     * The host:port that the request's session connects to.
     */
    String getAuthority() {
        if (url == null) {
            return "";
        }
        return url.getHost() + ":" + (url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
    }
}
