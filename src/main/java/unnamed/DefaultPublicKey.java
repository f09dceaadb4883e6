/*
 * Supplies a fallback public key built from fixed modulus bytes, which are hex-decoded, and fixed
 * exponent bytes. The lazily loaded holder class creates the single instance. Its constructor
 * fills the shared static key, and getPublicKey then returns that key.
 */
package unnamed;

import android.content.Context;

import anetwork.channel.aidl.ssl.ParcelableSslPublickey;

import mtopsdk.common.util.TBSdkLog;

public class DefaultPublicKey {
    
    private static final String TAG = "ANet.DefaultPublicKey";
   
    private static final byte[] modulusBytes = HexUtils.decode("b5367979ed47a013d3166eec69be7f8ce8e9a960f5c82aefd6f378d58ab3e70d202e5b393ab70172140ae0159a4db7618a932d01b41e48db55cc89b97e184e089951e77c72a0d26903eb4b6f0ef2f39de6ef8ae9b2cf375853589ca756554c800710d9e390d9430311fc26dec37771ec23178e0a7063746aa8ccce41f5ed09ff");
    private static final byte[] publicExponent = {0x01, 0x00, 0x01};

    /**
     * Set only by initPublicKey, so it stays null until the singleton is first created.
     */
    private static ParcelableSslPublickey publicKey = null;

    static class InstanceHolder {
        private static DefaultPublicKey instance = new DefaultPublicKey();
    }

    public static synchronized DefaultPublicKey getInstance() {
        return InstanceHolder.instance;
    }


    private static void initPublicKey() {
        Context context = NetworkSdkSettings.context;
        // A missing context is only logged; the key is built either way, with sequence number 1
        // and error code 0.
        if(context == null){
            TBSdkLog.i(TAG, "context:"+context);
        }
        publicKey = new ParcelableSslPublickey(modulusBytes, publicExponent, 1, 0);
    }


    private DefaultPublicKey() {
        initPublicKey();
    }

    public synchronized ParcelableSslPublickey getPublicKey() {
        return publicKey;
    }

}
