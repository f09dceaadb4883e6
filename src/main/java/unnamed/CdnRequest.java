package unnamed;

import java.net.URI;

/**
 * A request for a configuration file on the content delivery network: only its address.
 */
public class CdnRequest implements HttpRequest {

	private URI uri;

	@Override
	public URI getUri() {
		return uri;
	}

	@Override
	public void setUri(URI uri) {
		this.uri = uri;
	}
}
