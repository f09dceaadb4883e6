// Stand-in for the ANet network SDK's network service interface. The Stub is a local binder only.
package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteNetwork extends IInterface {

    NetworkResponse sendSync(ParcelableRequest request) throws RemoteException;

    ParcelableFuture sendAsync(ParcelableRequest request, ParcelableNetworkListener listener) throws RemoteException;

    void cancelRequest(ParcelableRequest request) throws RemoteException;

    void registerMsgListener(ParcelableMsgListener listener, String command) throws RemoteException;

    void registerMsgListener(ParcelableMsgListener listener) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, it has no asInterface or onTransact, so it takes no calls
     * from other processes.
     */
    public static abstract class Stub extends Binder implements RemoteNetwork {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
