/*
 * Passes the data, finish and header callbacks of a retried request on to the original listener,
 * and drops each one when no listener is held. It refuses any further degrade and reports no
 * flags, so a retry is not degraded again. DegradableNetworkDelegate subclasses it to record
 * recovery when a successful header arrives.
 */
package anetwork.channel.degrade;

import android.os.RemoteException;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.DefaultProgressEvent;
import anetwork.channel.aidl.ParcelableHeader;
import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.ParcelableObject;

/**
 * 作为各种重试请求的listener
 * <p>
 * 1、作为类{@link DegradableNetworkDelegate}，如果降级到http重试的时候传递的listener
 * 对http的回调进行一级处理。
 */
public class HttpRetryListener extends ParcelableNetworkListener.Stub {
    ParcelableNetworkListener delegate = null;

    /**
     * A null delegate is allowed: callbacks are then dropped and onHeaderReceived answers false.
     */
    public HttpRetryListener(ParcelableNetworkListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onDataReceived(DefaultProgressEvent event, ParcelableObject context) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.onDataReceived(event, context);
        }
    }

    @Override
    public void onFinished(DefaultFinishEvent event, ParcelableObject context) throws RemoteException {
        if (this.delegate != null) {
            this.delegate.onFinished(event, context);
        }
    }

    /**
     * The anonymous subclasses in DegradableNetworkDelegate override this and call super so headers
     * still reach the caller.
     */
    @Override
    public boolean onHeaderReceived(int status, ParcelableHeader rspHeaders, ParcelableObject context) throws RemoteException {
        return this.delegate != null ? this.delegate.onHeaderReceived(status, rspHeaders, context) : false;
    }

    @Override
    public boolean onDegrade(int errorCode, String host, String ip, int port) throws RemoteException {
        /*
         * 重试请求不再通过 onDegrade 降级，直接返回false
         */
        return false;
    }

    @Override
    public byte getFlags() throws RemoteException {
        // Reports zero flags, unlike DegradableListener, which always sets bit 8.
        return 0;
    }

}
