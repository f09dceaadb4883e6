package unnamed;

import java.util.Map;

/**
 * A resource to fetch over HTTP: its url, the request headers to send (none when null) and
 * whether redirects are followed (they are unless turned off).
 */
public class FetchRequest {

	private final String url;
	private Map<String, String> headers;
	private boolean redirectEnabled = true;

	public FetchRequest(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public boolean isRedirectEnabled() {
		return redirectEnabled;
	}

	public void setRedirectEnabled(boolean redirectEnabled) {
		this.redirectEnabled = redirectEnabled;
	}
}
