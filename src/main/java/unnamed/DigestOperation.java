/*
 * Hashes the context value's UTF-8 bytes with the MessageDigest algorithm named in the context,
 * returning the digest as hex via HexUtils.
 */
package unnamed;

import java.security.MessageDigest;

/**
 * digest 操作类
 */
public final class DigestOperation implements Operation {
    public final String apply(OperationContext context, Object... objects) {
        String res = null;
        try {
            // This is a substring test on the listed names. A name not found prints a message and
            // returns null, and an exception such as an unknown algorithm prints a trace and also
            // returns null.
            if ("MD5、MD2、SHA1、SHA256、SHA384、SHA512".contains(context.getName())) {
                MessageDigest mdInst = MessageDigest.getInstance(context.getName());
                mdInst.reset();
                mdInst.update(context.getValue().getBytes("UTF-8"));
                res = HexUtils.toHexString(mdInst.digest());
            } else {
                System.out.println("not support " + context.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
