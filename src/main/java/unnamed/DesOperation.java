/*
 * Runs DES through the DesCipher singleton when objects[0] is a ParamSource. Encryption returns
 * the ciphertext as uppercase hex; decryption takes hex text and returns the plaintext string. The
 * key is parsed from hex and the IV is the raw bytes of a string.
 */
package unnamed;

/**
 * Des操作类
 */
public final class DesOperation implements Operation {
    public final String apply(OperationContext context, Object... objects) {
        if (objects[0] instanceof ParamSource) {
            String mode = null;
            String key = null;
            String iv = null;
            if (mode.equals(AesCipher.encryptMode)) {
                byte[] encryptBytes = DesCipher.getInstance().encrypt(context.getValue().getBytes(), DesCipher.hexToBytes(key), iv.getBytes());
                String hexString = "";
                for (int i = 0; i < encryptBytes.length; i++) {
                    // Masking with 0xff maps a negative byte to 0..255; one-digit values are
                    // padded, e.g. byte 10 gives "a", then "0a", then "0A".
                    String tmp = Integer.toHexString(encryptBytes[i] & 0xff);
                    if (tmp.length() == 1) {
                        hexString += "0" + tmp;
                    } else {
                        hexString = hexString + tmp;
                    }
                }
                return hexString.toUpperCase();
            } else if (mode.equals(AesCipher.decryptMode)) {
                String value = context.getValue();
                byte[] decryptBytes = DesCipher.getInstance().decrypt(DesCipher.hexToBytes(value), DesCipher.hexToBytes(key), iv.getBytes());
                // Builds the plaintext with the platform default charset.
                return new String(decryptBytes);
            }
        }
        return null;
    }
}
