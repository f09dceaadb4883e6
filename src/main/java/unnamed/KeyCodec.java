/*
 * Base64 helpers for keys. decodeKey and parseKey both delegate to decode, which returns null
 * instead of throwing when its input is null or malformed.
 */
package unnamed;

import android.util.Base64;

/**
 * 服务器下发的密钥和授权信息的Base64编解码；无法解码时返回null
 */
public class KeyCodec {

    public static byte[] decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static byte[] decodeKey(String key) {
        return decode(key);
    }

    public static byte[] parseKey(String key) {
        return decode(key);
    }

    public static String encodeKey(byte[] key) {
        if (key == null) {
            return null;
        }
        // With NO_WRAP the output has no line breaks, which the DEFAULT decoding above also
        // accepts.
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }
}
