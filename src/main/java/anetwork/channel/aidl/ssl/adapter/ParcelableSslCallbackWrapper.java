/*
 * Adapts an SslCallback to the ParcelableSslCallback stub, so that the SSL mode, certificate
 * checks and public key can be queried over AIDL. With no callback, each query falls back: the
 * mode is SSL_NOT_ENCRYPT, the certificate status is NOT_USEABLE and the public key is null. A
 * mode given through setSslMode overrides the callback from then on.
 */
package anetwork.channel.aidl.ssl.adapter;

import android.os.RemoteException;

import anetwork.channel.aidl.ssl.ParcelableSslCallback;
import anetwork.channel.aidl.ssl.ParcelableSslPublickey;

import mtopsdk.common.util.TBSdkLog;

import unnamed.CertificateStatus;
import unnamed.EncryptionMode;
import unnamed.SslCallback;

/**SslCallbackAdapter
 *
 */
public class ParcelableSslCallbackWrapper extends ParcelableSslCallback.Stub {

    private SslCallback sslCallback;
    /**
     * Holds the last mode returned or set. It starts as SSL_NOT_ENCRYPT.
     */
    private int sslMode = EncryptionMode.SSL_NOT_ENCRYPT.getValue();
    /**
     * Once true, getSslMode returns sslMode without asking the callback. Nothing here resets it.
     */
    private boolean modeSet = false;

    public ParcelableSslCallbackWrapper(SslCallback sslCallback) {
        this.sslCallback = sslCallback;
    }

    /* (non-Javadoc)
     * @see anetwork.channel.aidl.ssl.ParcelableSslCallback#getSslMode()
     */
    @Override
    public int getSslMode() {
        if(modeSet){
            return sslMode;
        }
        // Until a mode is set explicitly, the callback is asked again on every call, so any change
        // in its mode shows through.
        if(sslCallback != null){
            sslMode = sslCallback.getMode();
        } else {
            TBSdkLog.d(TAG, "[The ISslCallback is null.]");
            sslMode = EncryptionMode.SSL_NOT_ENCRYPT.getValue();
        }
        return sslMode;
    }


    /* (non-Javadoc)
     * @see anetwork.channel.aidl.ssl.ParcelableSslCallback#setSslMode(int)
     */
    @Override
    public void setSslMode(int mode) {
        sslMode = mode;
        modeSet = true;
    }

    /* (non-Javadoc)
     * @see anetwork.channel.aidl.ssl.ParcelableSslCallback#verifyCertificate(byte[], int)
     */
    @Override
    public int verifyCertificate(byte[] certificate, int seqnum) throws RemoteException {
        int status;
        if (sslCallback != null) {
            // The status value and the handling of seqnum come entirely from the callback's
            // putCertificate.
            status = sslCallback.putCertificate(certificate, seqnum);
        } else {
            TBSdkLog.d(TAG, "[The ISslCallback is null.]");
            status = CertificateStatus.NOT_USEABLE.getValue();
        }
        return status;
    }
    
    /* (non-Javadoc)
     * @see anetwork.channel.aidl.ssl.ParcelableSslCallback#getPublicKey()
     */
    @Override
    public ParcelableSslPublickey getPublicKey() throws RemoteException {
        ParcelableSslPublickey key = null;
        if (sslCallback != null) {
            key = sslCallback.getPublicKey();
        } else {
            TBSdkLog.d(TAG, "[The ISslCallback is null.]");
        }
        return key;
    }
    
    private static final String TAG = "ANet.ParcelableSslCallbackWrapper";

}
