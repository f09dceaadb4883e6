// Stand-in for the ANet network SDK's SPDY transport. The SPDY library and its servers can't be
// had, so every request fails to connect the way a SPDY session does when its connection is
// refused: the listener is offered the request through onDegrade (DegradableNetworkDelegate then
// sends it over HTTP), and is told the failure when it does not take it. Message listeners are
// kept by command for the persistent link, which never connects here.
package anetwork.channel.anet;

import android.content.Context;
import android.os.RemoteException;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.aidl.ParcelableFuture;
import anetwork.channel.aidl.ParcelableMsgListener;
import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.ParcelableRequest;
import anetwork.channel.aidl.RemoteNetwork;
import anetwork.channel.aidl.adapter.ParcelableFutureResponse;

import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.RemoteMessageListenerCenter;

public class ANetworkDelegate extends RemoteNetwork.Stub {

    /** The SPDY error of a session whose connection failed. */
    private static final int SPDY_CONNECT_FAILED = -2004;

    /** The finish code of a request that failed on the SPDY session. */
    private static final int ERROR_SESSION_FAILED = -11;

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public ANetworkDelegate(Context context) {
    }

    @Override
    public NetworkResponse sendSync(ParcelableRequest request) throws RemoteException {
        return sendAsync(request, null).get(20000L);
    }

    /**
     * The failure is reported on a worker thread, after this returns, as a SPDY session reports it.
     */
    @Override
    public ParcelableFuture sendAsync(final ParcelableRequest request, final ParcelableNetworkListener listener) {
        return new ParcelableFutureResponse(executor.submit(new Callable<NetworkResponse>() {
            @Override
            public NetworkResponse call() throws Exception {
                if (listener != null) {
                    URL url = request.getURL();
                    int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
                    if (!listener.onDegrade(SPDY_CONNECT_FAILED, url.getHost(), url.getHost(), port)) {
                        listener.onFinished(new DefaultFinishEvent(ERROR_SESSION_FAILED), null);
                    }
                }
                return null;
            }
        }));
    }

    @Override
    public void cancelRequest(ParcelableRequest request) {
    }

    @Override
    public void registerMsgListener(ParcelableMsgListener listener, String command) {
        RemoteMessageListenerCenter.addListener(listener, command);
    }

    @Override
    public void registerMsgListener(ParcelableMsgListener listener) {
        RemoteMessageListenerCenter.addListener(listener, "ALL");
    }
}
