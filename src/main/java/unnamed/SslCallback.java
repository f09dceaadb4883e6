/*
 * Receives issued certificates and supplies the SSL public key and encryption mode.
 */
package unnamed;

import anetwork.channel.aidl.ssl.ParcelableSslPublickey;

public interface SslCallback{
    /**
     * 证书下发
     */
    public int putCertificate(byte[] cert, int seqnum);

    public ParcelableSslPublickey getPublicKey();
    
    public int getMode();
}
