// Stand-in for the ANet network SDK's SSL callback interface: the app's side of the SDK's own SSL
// mode (mode, certificate check, public key). The Stub is a local binder only.
package anetwork.channel.aidl.ssl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ParcelableSslCallback extends IInterface {

    int getSslMode() throws RemoteException;

    void setSslMode(int mode) throws RemoteException;

    int verifyCertificate(byte[] certificate, int seqnum) throws RemoteException;

    ParcelableSslPublickey getPublicKey() throws RemoteException;

    public static abstract class Stub extends Binder implements ParcelableSslCallback {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
