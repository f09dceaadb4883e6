// Stand-in for the security SDK's DES helper: DES in CBC mode with PKCS5 padding, with the key
// and IV that the caller passes.
package unnamed;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {

    private static final DesCipher instance = new DesCipher();

    public static DesCipher getInstance() {
        return instance;
    }

    public byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
        return transform(Cipher.ENCRYPT_MODE, data, key, iv);
    }

    public byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        return transform(Cipher.DECRYPT_MODE, data, key, iv);
    }

    private byte[] transform(int mode, byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("DES failed", e);
        }
    }

    /**
     * "0AFF" gives {0x0A, (byte) 0xFF}; an odd last digit is dropped.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
