// Stand-in for the Agoo push SDK's chunked HTTP worker: holds the channel's long-lived HTTP
// connection open and hands each piece of the response body to the channel's handlers as data.
package org.android.agoo.channel.chunked;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class HttpURLChunkedWorker implements Callable<Integer> {

    private final AbstractChunkedChannel channel;

    public HttpURLChunkedWorker(AbstractChunkedChannel channel) {
        this.channel = channel;
    }

    /**
     * Returns the HTTP status, or -1 when the connection failed before one was read.
     */
    @Override
    public Integer call() {
        int sessionId = channel.sessionId;
        String host = channel.url.getHost();
        int port = channel.url.getPort();
        HttpURLConnection connection = null;
        channel.status = 2;
        channel.handlerHelper.onConnectBegin(sessionId, host, port);
        try {
            connection = channel.openConnection();
            connection.setConnectTimeout(channel.connectTimeout);
            connection.setReadTimeout(channel.readTimeout);
            if (channel.reqHeaders != null) {
                for (Map.Entry<String, String> header : channel.reqHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = connection.getResponseCode();
            Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            if (code != HttpURLConnection.HTTP_OK) {
                channel.status = 4;
                channel.handlerHelper.onConnectError(sessionId, host, port, code, headers);
                return code;
            }
            channel.status = 3;
            channel.handlerHelper.onConnected(sessionId, host, port, headers);
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            int count;
            while (!Thread.currentThread().isInterrupted() && (count = in.read(buffer)) != -1) {
                channel.handlerHelper.onData(sessionId, channel.url.getPath(), new String(buffer, 0, count, "UTF-8"));
            }
            channel.status = 4;
            channel.handlerHelper.onDisconnected(sessionId, host, port);
            return code;
        } catch (SocketTimeoutException e) {
            channel.status = 4;
            channel.handlerHelper.onReadTimeout(sessionId, host, port, e);
        } catch (IOException e) {
            channel.status = 4;
            channel.handlerHelper.onError(sessionId, host, port, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return -1;
    }
}
