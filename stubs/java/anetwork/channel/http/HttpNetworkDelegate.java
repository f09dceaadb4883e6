// Stand-in for the ANet network SDK's HTTP transport: sends a request with HttpURLConnection on a
// worker thread and reports its headers, body pieces and finish to the listener. Pushed messages
// come only over the SDK's persistent SPDY link, so message listeners are not kept here.
package anetwork.channel.http;

import android.content.Context;
import android.os.RemoteException;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.DefaultProgressEvent;
import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.aidl.ParcelableFuture;
import anetwork.channel.aidl.ParcelableHeader;
import anetwork.channel.aidl.ParcelableMsgListener;
import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.ParcelableRequest;
import anetwork.channel.aidl.RemoteNetwork;
import anetwork.channel.aidl.adapter.ParcelableFutureResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpNetworkDelegate extends RemoteNetwork.Stub {

    /** The finish code of a request that failed before an HTTP status arrived. */
    private static final int ERROR_IO = -7;

    private static final long SYNC_TIMEOUT = 20000L;

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public HttpNetworkDelegate(Context context) {
    }

    @Override
    public NetworkResponse sendSync(ParcelableRequest request) throws RemoteException {
        return sendAsync(request, null).get(SYNC_TIMEOUT);
    }

    @Override
    public ParcelableFuture sendAsync(final ParcelableRequest request, final ParcelableNetworkListener listener) {
        return new ParcelableFutureResponse(executor.submit(new Callable<NetworkResponse>() {
            @Override
            public NetworkResponse call() throws Exception {
                return send(request, listener);
            }
        }));
    }

    private NetworkResponse send(ParcelableRequest request, ParcelableNetworkListener listener) throws IOException, RemoteException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) request.getURL().openConnection();
            connection.setRequestMethod("POST".equalsIgnoreCase(request.getMethod()) ? "POST" : "GET");
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.getBody() != null && "POST".equals(connection.getRequestMethod())) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(request.getBody());
                out.close();
            }
            int code = connection.getResponseCode();
            Map<String, List<String>> headers = new HashMap<String, List<String>>(connection.getHeaderFields());
            if (listener != null) {
                listener.onHeaderReceived(code, new ParcelableHeader(code, headers), null);
            }
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int count;
                int index = 0;
                while ((count = in.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                    if (listener != null) {
                        DefaultProgressEvent event = new DefaultProgressEvent();
                        event.setIndex(index++);
                        event.setSize(count);
                        event.setTotal(connection.getContentLength());
                        event.setBytedata(java.util.Arrays.copyOf(buffer, count));
                        listener.onDataReceived(event, null);
                    }
                }
                in.close();
            }
            if (listener != null) {
                listener.onFinished(new DefaultFinishEvent(code), null);
            }
            return new NetworkResponse(code, body.toByteArray(), headers);
        } catch (IOException e) {
            if (listener != null) {
                listener.onFinished(new DefaultFinishEvent(ERROR_IO), null);
            }
            throw e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A request runs to its end once sent; the caller cancels through its future.
     */
    @Override
    public void cancelRequest(ParcelableRequest request) {
    }

    @Override
    public void registerMsgListener(ParcelableMsgListener listener, String command) {
    }

    @Override
    public void registerMsgListener(ParcelableMsgListener listener) {
    }
}
