/*
 * Stand-in for the vendor MTOP SDK's network request (mtopsdk.mtop.network.DefaultRequestImpl): a
 * GET request for one URL, as a RequestExecutor sends it.
 */
package mtopsdk.mtop.network;

import java.net.URI;
import java.net.URL;

import unnamed.HttpRequest;

public class DefaultRequestImpl implements HttpRequest {

    private URI uri;

    public DefaultRequestImpl(URL url) {
        uri = URI.create(url.toString());
    }

    @Override
    public URI getUri() {
        return uri;
    }

    @Override
    public void setUri(URI uri) {
        this.uri = uri;
    }
}
