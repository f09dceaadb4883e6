/*
 * Encrypts a password with an RSA public key. buildPublicKey turns Base64 X.509 text into a key,
 * but encrypt uses whatever key is in the static publicKey field, so callers must set that field
 * first.
 */
package unnamed;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用服务器下发的RSA公钥加密登录密码
 */
public class PasswordCipher {

    /** 最近一次getAppToken返回的公钥 */
    public static PublicKey publicKey;

    /**
     * @param encodedKey Base64编码的X.509公钥
     */
    public static PublicKey buildPublicKey(String encodedKey) throws GeneralSecurityException {
        // Base64.DEFAULT accepts line breaks in the encoded key text.
        byte[] keyBytes = Base64.decode(encodedKey, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
    }

    /**
     * RSA/PKCS1加密，返回密文的十六进制文本
     */
    public static byte[] encrypt(String password) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // The ciphertext is turned into hex text, and the method returns that text's bytes. The
        // result is therefore twice as long as the raw ciphertext.
        return HexUtils.toHexString(cipher.doFinal(password.getBytes())).getBytes();
    }
}
