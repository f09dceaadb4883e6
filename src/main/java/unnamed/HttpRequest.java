package unnamed;

import java.net.URI;

/**
 * A request that a RequestExecutor sends with HTTP GET: only its address.
 */
public interface HttpRequest {

    URI getUri();

    void setUri(URI uri);
}
