package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The answer to a FetchRequest: the HTTP status (0 when no answer came), the response headers,
 * which callers may add to, and the body (null when there is none).
 */
public class FetchResult {

	private final int statusCode;
	private final Map<String, String> headers;
	private final byte[] data;

	public FetchResult(int statusCode, Map<String, String> headers, byte[] data) {
		this.statusCode = statusCode;
		this.headers = headers == null ? new HashMap<String, String>() : new HashMap<String, String>(headers);
		this.data = data;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public byte[] getData() {
		return data;
	}
}
