// Stand-in for the ANet network SDK's listener of one request: headers, body pieces, the finish,
// and a chance to take over the request on another transport (onDegrade). The Stub is a local
// binder only.
package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ParcelableNetworkListener extends IInterface {

    void onDataReceived(DefaultProgressEvent event, ParcelableObject context) throws RemoteException;

    void onFinished(DefaultFinishEvent event, ParcelableObject context) throws RemoteException;

    boolean onHeaderReceived(int statusCode, ParcelableHeader responseHeaders, ParcelableObject context) throws RemoteException;

    /**
     * True when the listener took the request over, so the caller reports nothing more.
     */
    boolean onDegrade(int errorCode, String host, String ip, int port) throws RemoteException;

    byte getFlags() throws RemoteException;

    public static abstract class Stub extends Binder implements ParcelableNetworkListener {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
