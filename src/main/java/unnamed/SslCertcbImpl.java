/*
 * Adapts the spdy library's SslCertcb callbacks to a ParcelableSslCallback, so certificate checks
 * and public key lookups are passed on through an interface whose calls can throw RemoteException.
 * A null callback or a RemoteException turns into NOT_USEABLE (-1) for certificates and a null key
 * for getPublicKey. The session argument is ignored.
 */
package unnamed;

import android.os.RemoteException;

import anetwork.channel.aidl.ssl.ParcelableSslCallback;
import anetwork.channel.aidl.ssl.ParcelableSslPublickey;

import mtopsdk.common.util.TBSdkLog;

import org.android.spdy.SpdySession;
import org.android.spdy.SslCertcb;
import org.android.spdy.SslPermData;
import org.android.spdy.SslPublickey;

public class SslCertcbImpl implements SslCertcb{
    private ParcelableSslCallback sslCallback;
    private CertificateValidator certificationValidate;

    public SslCertcbImpl(ParcelableSslCallback sslCallback, CertificateValidator certificationValidate){
        this.sslCallback = sslCallback;
        this.certificationValidate = certificationValidate;
    }

    @Override
    public int putCertificate(SpdySession sessions, byte[] cert, int seqnum) 
    {
        int result;
        if (sslCallback == null) {
                TBSdkLog.d("ANet.SslCertcbImpl", "[The ParcelableSslCallback is null.]");
            result = CertificateStatus.NOT_USEABLE.getValue();
            }
        else{
            try {
	                // Whatever int the remote side returns is passed back unchanged.
	                result = sslCallback.verifyCertificate(cert, seqnum);
            } catch (RemoteException e) {
                TBSdkLog.e("ANet.SslCertcbImpl",
                        "[call remote interface ParcelableSslCallback error.]", e);
	                result =  CertificateStatus.NOT_USEABLE.getValue();
	            }
        }
        return result;
    }

    @Override
    public void getPerformance(SpdySession sessions, SslPermData perf) {

    }

    @Override
    public SslPublickey getPublicKey(SpdySession sessions) {
        SslPublickey result = null;
        if (sslCallback == null) {
            TBSdkLog.d("ANet.SslCertcbImpl", "[The ISslCallback is null.]");
        }else{
            ParcelableSslPublickey pubkey = null;
            try {
                pubkey = sslCallback.getPublicKey();
            } catch (RemoteException e) {
                TBSdkLog.e("ANet.SslCertcbImpl",
                        "[call remote interface ParcelableSslCallback.getPublicKey() error.]", e);
            }

            // Copies the parcelable key field by field into the spdy library type, with errorCode
            // going into error.
            if (pubkey != null) {
                result = new SslPublickey();
                result.module = pubkey.module;
                result.exponent = pubkey.exponent;
                result.seqnum = pubkey.seqnum;
                result.error = pubkey.errorCode;
            } else {
                TBSdkLog.e("ANet.SslCertcbImpl", "[The ParcelableSslPublickey is null.]");
            }
        }
        return result;
    }



    @Override
    public String toString() {
       // Calls getPublicKey(null) itself, so every time this object is printed it makes a remote
       // getPublicKey call.
       return "SslCertcbImpl [sslCallback=" + sslCallback + ", getPublicKey()=" + getPublicKey(null) +  ", getClass()=" +  getClass()
               + ", hashCode()=" + hashCode() + ", toString()=" + super.toString() + "]";
    }



}
