package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Fetches a FetchRequest with one HTTP GET, response header names in lower case. A request that
 * gets no answer gives status 0 and no body; the body is read only for a status below 400.
 */
public class NetworkFetcher {

    /** The source passed to FetchListener.onSuccess for data that came from the network. */
    private static final int SOURCE_NETWORK = 0;

    public FetchResult fetch(FetchRequest request) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setInstanceFollowRedirects(request.isRedirectEnabled());
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int status = connection.getResponseCode();
            Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey().toLowerCase(Locale.US), header.getValue().get(0));
                }
            }
            byte[] data = null;
            if (status < 400) {
                in = connection.getInputStream();
                data = IOUtils.toByteArray(in);
            }
            return new FetchResult(status, headers, data);
        } catch (IOException e) {
            e.printStackTrace();
            return new FetchResult(0, null, null);
        } finally {
            IOUtils.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Fetches on the calling thread; only a 200 answer counts as success. */
    public void fetch(FetchRequest request, FetchListener<FetchResult> listener) {
        listener.onStart();
        FetchResult result = fetch(request);
        if (result.getStatusCode() == 200) {
            listener.onSuccess(result, SOURCE_NETWORK);
        } else {
            listener.onError(result.getStatusCode(), request.getUrl());
        }
    }
}
