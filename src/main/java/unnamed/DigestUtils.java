package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * <p> Different digest utils for some string or byte array.</p>
 * 
 */
public class DigestUtils {

    /**
     * <p>md5 the data for a text string.
     * 
     * @param data text string to be md5 digested.
     * @return md5 value of the data.
     */
    public static String md5(String data) {
        // Null input returns null. UTF-8 makes the same text hash the same on every device.
        String ret = null;
        if(data != null) {
            try {
                ret = digest(data.getBytes("utf-8"), "MD5");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * <p>sha256 the data for a byte array.
     * 
     * @param data byte array to be sha256 digested.
     * @return sha256 value of the data.
     */
    public static String sha256(byte[] data) {
        // Null input returns null instead of throwing.
        return data == null ? null : digest(data, "SHA-256");
    }

    private static String digest(byte[] srcData, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            return HexUtils.toHexString(digest.digest(srcData));
        } catch (GeneralSecurityException e) {
            // The checked exception becomes unchecked so callers need not declare it. It only
            // arises for an algorithm the platform lacks.
            throw new IllegalStateException("Security exception", e);
        }
    }
}
