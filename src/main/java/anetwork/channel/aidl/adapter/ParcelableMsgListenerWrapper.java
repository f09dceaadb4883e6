/*
 * Receives string messages through the AIDL listener interface and passes each one to a
 * Callbacks.KeyCallback while holding a lock. It compares two wrappers by the callbacks they hold.
 * A message that arrives while no callback is held is dropped without error.
 */
package anetwork.channel.aidl.adapter;

import android.os.RemoteException;

import anetwork.channel.aidl.ParcelableMsgListener;

import mtopsdk.common.util.TBSdkLog;

import unnamed.Callbacks;

/**
 * 将服务端传来的消息转交给 KeyCallback 处理
 */
public class ParcelableMsgListenerWrapper extends ParcelableMsgListener.Stub {

    @SuppressWarnings("unused")
    private Object lock = new Object();

    @SuppressWarnings("unused")
    private Callbacks.KeyCallback callback;

    @Override
    public void onMessage(String msg) throws RemoteException {

        // Holding the lock serializes delivery, so onKey never runs for two messages at once
        // through this wrapper.
        synchronized (this.lock) {
            if (this.callback != null) {
                this.callback.onKey(msg);
            }

            return;
        }
    }

    @Override
    public boolean isSameListener(ParcelableMsgListener listener) throws RemoteException {
        // Two wrappers match when they are the same object, or when both are exactly this class
        // and hold equal callbacks or both hold none. A null listener, or one of another class,
        // never matches.
        boolean equals = true;
        if (this == listener) {
            equals = true;
        } else if (listener == null) {
            equals = false;
        } else if (getClass() != listener.getClass()) {
            equals = false;
        } else {
            ParcelableMsgListenerWrapper other = (ParcelableMsgListenerWrapper) listener;

            TBSdkLog.e("ANet.ParcelableMsgListenerWrapper", "listener:" + this.callback + " " + other.callback);
            if (this.callback == null) {
                if (other.callback != null) {
                    equals = false;
                }
            } else if (!this.callback.equals(other.callback)) {
                equals = false;
            }
        }

        return equals;
    }
}
