// Stand-in for the SPDY library's request: the URL, whose host and port name its session. No
// session connects here, so the method and header fields go nowhere.
package org.android.spdy;

import java.net.URL;
import java.util.Map;

public class SpdyRequest {

    private final URL url;

    public SpdyRequest(URL url, String method) {
        this.url = url;
    }

    public void addHeaders(Map<String, String> headers) {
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
