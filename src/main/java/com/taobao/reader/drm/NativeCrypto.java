/*
 * Exposes native encrypt and decrypt of a buffer with key and init bytes, RSA decryption and RSA
 * key-pair generation from the tbreaderdrm library; libLoaded becomes false when loading that
 * library throws.
 */
package com.taobao.reader.drm;

public class NativeCrypto {

    public static boolean libLoaded = true;
    
    static {
        try {
            System.loadLibrary("tbreaderdrm");
        } catch (Error error) {
            libLoaded = false;
        }
    }

    public native static byte[] decrypt(final byte[] key, final byte[] init, final byte[] buffer);
    
    public native static byte[] encrypt(final byte[] key, final byte[] init, final byte[] buffer);
    
    public native static byte[] rsaDecrypt(final byte[] encrypted, final String[] keys);
    
    public native static int rsaGenKey(final String[] keyPair);
}
