// Stand-in for the ANet network SDK's request: URL, method, header fields, body and the SSL
// callback that selects the SDK's SSL mode.
package anetwork.channel.aidl;

import android.os.RemoteException;

import anetwork.channel.aidl.ssl.ParcelableSslCallback;

import java.net.URL;
import java.util.Map;

import unnamed.EncryptionMode;

public class ParcelableRequest {

    private final URL url;

    private final String method;

    private final Map<String, String> headers;

    private final byte[] body;

    private final ParcelableSslCallback sslCallback;

    public ParcelableRequest(URL url, String method, Map<String, String> headers, byte[] body, ParcelableSslCallback sslCallback) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
        this.sslCallback = sslCallback;
    }

    public URL getURL() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    public ParcelableSslCallback getParcelableSslCallback() {
        return sslCallback;
    }

    /**
     * Sends the request without the SDK's own encryption from now on.
     */
    public void clearSslMode() {
        if (sslCallback != null) {
            try {
                sslCallback.setSslMode(EncryptionMode.SSL_NOT_ENCRYPT.getValue());
            } catch (RemoteException e) {
                // A local callback does not throw this.
            }
        }
    }
}
