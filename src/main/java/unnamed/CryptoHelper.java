/*
 * Thin bridge to NativeCrypto; every method returns null without calling native code while the
 * library is not loaded. encrypt and decrypt both split one combined key into a 16-byte key and a
 * 16-byte IV before the native call.
 */
package unnamed;

import com.taobao.reader.drm.NativeCrypto;

public class CryptoHelper {

    public byte[] encrypt(byte[] plain, byte[] compkey) {
        byte[] cipher = null;
        if (!NativeCrypto.libLoaded)
            return cipher;

        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        // Bytes 0–15 become the key and bytes 16–31 the IV. A compkey shorter than 32 bytes makes
        // arraycopy throw IndexOutOfBoundsException, and bytes past 32 are ignored, so a 40-byte
        // compkey uses only its first 32.
        System.arraycopy(compkey, 0, key, 0, 16);
        System.arraycopy(compkey, 16, iv, 0, 16);

        cipher = NativeCrypto.encrypt(key, iv, plain);

        return cipher;
    }

    public byte[] decrypt(byte[] cipher, byte[] compkey) {
        byte[] plain = null;
        if (!NativeCrypto.libLoaded)
            return plain;

        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        System.arraycopy(compkey, 0, key, 0, 16);
        System.arraycopy(compkey, 16, iv, 0, 16);

        plain = NativeCrypto.decrypt(key, iv, cipher);

        return plain;
    }

    public byte[] rsaDecrypt(byte[] cipher, String[] keys) {
        byte[] plain = null;
        if (!NativeCrypto.libLoaded)
            return plain;

        plain = NativeCrypto.rsaDecrypt(cipher, keys);

        return plain;
    }

    // rsa 密钥体，由本地库填充 8 项
    public String[] rsaGenerateKeys() {
        String[] keys = null;
        if (!NativeCrypto.libLoaded)
            return keys;

        // The array is allocated here and filled in place by rsaGenKey, so its length must match
        // what the native side writes.
        keys = new String[8];
        NativeCrypto.rsaGenKey(keys);

        return keys;
    }

}
