// Stand-in for the ANet network SDK's listener of pushed messages. The Stub is a local binder only.
package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ParcelableMsgListener extends IInterface {

    void onMessage(String message) throws RemoteException;

    boolean isSameListener(ParcelableMsgListener listener) throws RemoteException;

    public static abstract class Stub extends Binder implements ParcelableMsgListener {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
