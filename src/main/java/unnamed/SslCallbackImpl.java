/*
 * Validates and stores certificates pushed to it, then builds the public key from the modulus and
 * exponent of the stored certificate. If that fails, it falls back to DefaultPublicKey.
 * putCertificate stores the sequence number only after the certificate itself was saved, and
 * convertToPublicKey reads it back. The mode is fixed at 0-RTT.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import anetwork.channel.aidl.ssl.ParcelableSslPublickey;

import java.security.cert.X509Certificate;
import java.util.HashMap;

import mtopsdk.common.util.TBSdkLog;

public class SslCallbackImpl implements SslCallback{

    private int mode = EncryptionMode.SSL_0_RTT.getValue();

    /**
     * Initializes NetworkSdkSettings with the context, which DefaultPublicKey later reads.
     */
    public SslCallbackImpl(Context context)
    {
        NetworkSdkSettings.init(context);
    }


    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public int putCertificate(byte[] cert, int seqnum)  {
        TBSdkLog.i("ANet.SslCallbackImpl", "[putCertificate]证书下发 seqnum:" + seqnum + " cert:" + (cert == null ? "" : new String(cert)));

        // Null or empty input is rejected with -1 before any validation.
        if (cert == null || cert.length == 0) {
            return CertificateStatus.NOT_USEABLE.getValue();
        }

        boolean validCertificate = CertificateValidator.validate(cert);
        if (validCertificate) {
            TBSdkLog.i("ANet.SslCallbackImpl", "证书链检验成功，写入seqnum,cert");
            // The seqnum is stored only if saving the certificate succeeded. The result is USEABLE
            // (0) whenever validation passed, even if saving did not.
            boolean save = CertificateValidator.saveCertificate(cert, seqnum);
            if (save) {
            	LocalStorage.save("seqnum", seqnum);
            }
            return CertificateStatus.USEABLE.getValue();
        } else {
            TBSdkLog.i("ANet.SslCallbackImpl", "证书链检验失败");
            return CertificateStatus.NOT_USEABLE.getValue();
        }

    }

    @Override
    public ParcelableSslPublickey getPublicKey()
    {
        X509Certificate certificate = CertificateValidator.loadCertificate();
        ParcelableSslPublickey pubkey = convertToPublicKey(certificate);
        // A null result, from no stored certificate or from a key that cannot be parsed, switches
        // to the built-in key with seqnum 1.
        if (pubkey == null) {
            TBSdkLog.i("ANet.SslCallbackImpl", "certToPublicKey pubkey:" + pubkey + " try to getDefault pubKey");
            pubkey = DefaultPublicKey.getInstance().getPublicKey();
        }

        TBSdkLog.i("ANet.SslCallbackImpl", "[getPublicKey]证书提取 pubkey:" + pubkey);
        return pubkey;
    }

    public ParcelableSslPublickey convertToPublicKey(X509Certificate certificate)
    {
        ParcelableSslPublickey pubkey = null;
        
        if (certificate != null) {
            // Parsing runs under the instance lock, so concurrent calls on one instance are
            // serialized.
            synchronized (this) {
                // Concatenating with a string turns the key into its text form. A null key becomes
                // "null", which has no brace and is logged as a content error.
                String pk = "" + certificate.getPublicKey();
                try {
                    // parse the "key=value,..." part between the braces of the key's string form
                    int index = pk.indexOf("{");
                    int lastIndex = pk.indexOf("}");
                    // Without a closing brace, the content runs to the end of the string.
                    if(lastIndex == -1)
                        lastIndex = pk.length();
                    if(index != -1) {
                        String content = pk.substring(index + 1, lastIndex);
                        String[] modulusAndModulus = content.split(",");
                        HashMap<String, String> map = new HashMap<String, String>();
                        if(modulusAndModulus != null)
                            for(int i = 0; i < modulusAndModulus.length; i++) {
                                String[] kv = modulusAndModulus[i].split("=");
                                // Only pieces that split into exactly two parts are kept. For
                                // example, "modulus=ab12" maps modulus to ab12, while a piece with
                                // no '=' or with a second '=' is skipped.
                                if(kv != null && kv.length == 2)
                                    map.put(kv[0], kv[1]);
                                else
                                    TBSdkLog.i("ANet.SslCallbackImpl", "kv:" + kv);
                            }

                        String modulus = map.get("modulus");
                        String publicExponent = map.get("publicExponent");
                        int seqnum = 1;
                        try
                        {
                        	// If loading or the cast throws, seqnum stays 1; a stored -1 is also
                        	// mapped to 1 below.
                        	seqnum = (int)LocalStorage.load("seqnum");
                        }
                        catch (Throwable e)
                        {
                            TBSdkLog.d("ANet.SslCallbackImpl","seqnum:" + LocalStorage.load("seqnum"));
                        }
                        if(seqnum == -1)
                            seqnum = 1;
                        TBSdkLog.d("ANet.SslCallbackImpl","modulus:" + modulus + " publicExponet:" + publicExponent + " seqnum" + seqnum );
                        if (!TextUtils.isEmpty(modulus) && !TextUtils.isEmpty(publicExponent)  ) {

                            // Pads the exponent so HexUtils.decode gets an even number of digits;
                            // an odd-length string such as "abc" becomes "0abc".
                            if (publicExponent.length() >= 0 && publicExponent.length() % 2 == 1) {
                                publicExponent = "0" + publicExponent;
                            }
                            pubkey = new ParcelableSslPublickey(HexUtils.decode(modulus), HexUtils.decode(publicExponent), seqnum, 0);
                        }
                    }else{
                        TBSdkLog.d("ANet.SslCallbackImpl","pk content error:" + pk);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
                
        }else{
            TBSdkLog.d("ANet.SslCallbackImpl","certificate=" + certificate);
        }
        return pubkey;
    }

}
