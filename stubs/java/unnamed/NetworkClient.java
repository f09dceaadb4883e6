// Stand-in for the ANet network SDK's network client (a RequestExecutor): sends a GET request for
// the request's URI through the SDK's transport and returns its NetworkResponse. Type 0 is the
// degradable client (SPDY with its fall-back to HTTP); other types send over HTTP.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import anetwork.channel.aidl.ParcelableRequest;
import anetwork.channel.aidl.RemoteNetwork;
import anetwork.channel.degrade.DegradableNetworkDelegate;
import anetwork.channel.http.HttpNetworkDelegate;

import java.net.MalformedURLException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class NetworkClient implements RequestExecutor {

    private static final String TAG = "ANet.Network";

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final RemoteNetwork.Stub network;

    public NetworkClient(Context context, int type) {
        network = type == 0 ? new DegradableNetworkDelegate(context) : new HttpNetworkDelegate(context);
    }

    /**
     * A ping reply came on the persistent link.
     */
    public static void onHeartbeat() {
        Log.i(TAG, "persistent link heartbeat");
    }

    /**
     * Returns null when the URI is no URL or the request fails before any response.
     */
    @Override
    public Response execute(HttpRequest request, Object context) {
        try {
            ParcelableRequest parcelableRequest = new ParcelableRequest(request.getUri().toURL(), "GET", null, null, null);
            return network.sendSync(parcelableRequest);
        } catch (MalformedURLException e) {
            Log.e(TAG, "bad request url " + request.getUri(), e);
        } catch (RemoteException e) {
            Log.e(TAG, "request failed " + request.getUri(), e);
        } catch (RuntimeException e) {
            Log.e(TAG, "request failed " + request.getUri(), e);
        }
        return null;
    }

    /**
     * Sends the request on a worker thread; the future gives what execute gives.
     */
    @Override
    public Future<Response> executeAsync(final HttpRequest request, final Object context, Handler handler, Callback callback) {
        return executor.submit(new Callable<Response>() {
            @Override
            public Response call() {
                return execute(request, context);
            }
        });
    }
}
