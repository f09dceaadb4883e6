// Stand-in for the YunOS Cmns push service's client interface. The Cmns service exists only on
// YunOS devices; a binder that is not one of its local objects yields null, so no token is got.
package com.yunos.baseservice.cmns_client.sdk;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface CmnsClientSDK extends IInterface {

    /**
     * The device token that the Cmns service gave this app.
     */
    String getToken() throws RemoteException;

    public static abstract class Stub {

        private static final String DESCRIPTOR = "com.yunos.baseservice.cmns_client.sdk.CmnsClientSDK";

        public static CmnsClientSDK asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof CmnsClientSDK ? (CmnsClientSDK) local : null;
        }
    }
}
