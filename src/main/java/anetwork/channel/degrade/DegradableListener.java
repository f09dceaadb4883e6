/*
 * Forwards network callbacks from a request to an optional delegate listener, logging data and
 * finish events, and leaves onDegrade to subclasses. Its flags combine the delegate's flags with a
 * fixed bit, so getFlags always reports bit 8 on top of whatever the delegate reports.
 */
package anetwork.channel.degrade;

import android.os.RemoteException;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.aidl.DefaultProgressEvent;
import anetwork.channel.aidl.ParcelableHeader;
import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.ParcelableObject;

import mtopsdk.common.util.TBSdkLog;

public abstract class DegradableListener extends ParcelableNetworkListener.Stub {
    private byte defaultFlags = 8;
    private byte flags = 0;
    ParcelableNetworkListener delegate = null;

    public DegradableListener(ParcelableNetworkListener delegate) {
        this.delegate = delegate;
        // The delegate's flags are read once, here, so later changes to them are not seen. If the
        // call fails, only the default bit is kept. For example, delegate flags 3 give 3 | 8 = 11.
        try {
            if (null != delegate) {
                flags |= delegate.getFlags();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        flags |= defaultFlags;
    }

    @Override
    public void onDataReceived(DefaultProgressEvent event, ParcelableObject context) throws RemoteException {
        TBSdkLog.d("ANet.DegradableListenerImpl", "[onDataReceived]" + event);
        if (this.delegate != null)
            this.delegate.onDataReceived(event, context);
    }

    @Override
    public void onFinished(DefaultFinishEvent event, ParcelableObject context) throws RemoteException {
        TBSdkLog.d("ANet.DegradableListenerImpl", "[onFinished]" + event);
        if (this.delegate != null)
            this.delegate.onFinished(event, context);
    }

    @Override
    public boolean onHeaderReceived(int statusCode, ParcelableHeader responseHeaders, ParcelableObject context) throws RemoteException {
        // With no delegate, the header callback answers false.
        return this.delegate != null ? this.delegate.onHeaderReceived(statusCode, responseHeaders, context) : false;
    }

    @Override
    public byte getFlags() throws RemoteException {
        return flags;
    }
}
