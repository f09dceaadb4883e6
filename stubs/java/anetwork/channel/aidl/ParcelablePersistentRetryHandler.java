// Stand-in for the ANet network SDK's persistent connection retry handler: gives the URL to
// reconnect to. The Stub is a local binder only.
package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ParcelablePersistentRetryHandler extends IInterface {

    String getRetryInfo() throws RemoteException;

    public static abstract class Stub extends Binder implements ParcelablePersistentRetryHandler {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
