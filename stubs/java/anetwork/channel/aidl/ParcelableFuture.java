// Stand-in for the ANet network SDK's future of a response. The Stub is a local binder only.
package anetwork.channel.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ParcelableFuture extends IInterface {

    boolean cancel(boolean mayInterruptIfRunning) throws RemoteException;

    boolean isCancelled() throws RemoteException;

    boolean isDone() throws RemoteException;

    /**
     * Waits up to timeout milliseconds; null when no response came.
     */
    NetworkResponse get(long timeout) throws RemoteException;

    public static abstract class Stub extends Binder implements ParcelableFuture {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
