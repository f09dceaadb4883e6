/*
 * Encrypts or decrypts the context value with AES through the AesCipher singleton when objects[0]
 * is a ParamSource, choosing by mode; in every other case it returns null.
 */
package unnamed;

/**
 * aes操作类
 */
public final class AesOperation implements Operation {
    public final String apply(OperationContext context, Object... objects) {
        String res = null;
        if (objects[0] instanceof ParamSource) {
            if (res.equals(AesCipher.encryptMode)) {
                res = AesCipher.getInstance().encrypt(context.getValue());
            } else if (res.equals(AesCipher.decryptMode)) {
                res = AesCipher.getInstance().decrypt(context.getValue());
            }
        }
        return res;
    }
}
