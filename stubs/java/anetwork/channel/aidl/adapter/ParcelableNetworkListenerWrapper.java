// Stand-in for the ANet network SDK's listener adapter: hands a request's events to the app-side
// callbacks (Callbacks.ResponseCodeCallback, DataCallback, FinishedCallback) that the listener
// implements, on the given handler's thread when there is one.
package anetwork.channel.aidl.adapter;

import android.os.Handler;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.DefaultProgressEvent;
import anetwork.channel.aidl.ParcelableHeader;
import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.ParcelableObject;

import unnamed.Callback;
import unnamed.Callbacks;

public class ParcelableNetworkListenerWrapper extends ParcelableNetworkListener.Stub {

    private final Callback listener;

    private final Handler handler;

    private final Object userData;

    public ParcelableNetworkListenerWrapper(Callback listener, Handler handler, Object userData) {
        this.listener = listener;
        this.handler = handler;
        this.userData = userData;
    }

    @Override
    public void onDataReceived(final DefaultProgressEvent event, ParcelableObject context) {
        if (listener instanceof Callbacks.DataCallback) {
            dispatch(new Runnable() {
                @Override
                public void run() {
                    ((Callbacks.DataCallback) listener).onDataReceived(event, userData);
                }
            });
        }
    }

    @Override
    public void onFinished(final DefaultFinishEvent event, ParcelableObject context) {
        if (listener instanceof Callbacks.FinishedCallback) {
            dispatch(new Runnable() {
                @Override
                public void run() {
                    ((Callbacks.FinishedCallback) listener).onFinished(event, userData);
                }
            });
        }
    }

    /**
     * Runs on the caller's thread, since the callback's answer is returned.
     */
    @Override
    public boolean onHeaderReceived(int statusCode, ParcelableHeader responseHeaders, ParcelableObject context) {
        if (listener instanceof Callbacks.ResponseCodeCallback) {
            return ((Callbacks.ResponseCodeCallback) listener).onResponseCode(statusCode,
                    responseHeaders == null ? null : responseHeaders.getHeader(), userData);
        }
        return false;
    }

    /**
     * The app's callbacks never take a request over.
     */
    @Override
    public boolean onDegrade(int errorCode, String host, String ip, int port) {
        return false;
    }

    @Override
    public byte getFlags() {
        return 0;
    }

    private void dispatch(Runnable callback) {
        if (handler != null) {
            handler.post(callback);
        } else {
            callback.run();
        }
    }
}
