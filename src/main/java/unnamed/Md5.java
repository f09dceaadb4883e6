/*
 * Computes MD5 digests of text through DigestUtils.md5. The three single-argument methods give the
 * same result, and the Context overload adds the device id before hashing.
 */
package unnamed;

import android.content.Context;

/**
 * MD5摘要，结果为小写十六进制字符串
 */
public class Md5 {

    public static String hash(String text) {
        return DigestUtils.md5(text);
    }

    public static String encode(String text) {
        return DigestUtils.md5(text);
    }

    public static String digest(String text) {
        return DigestUtils.md5(text);
    }

    /**
     * 按顺序无分隔地拼接各部分和设备id，再取MD5
     */
    public static String digest(Context context, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        // The device id goes last and nothing separates the parts, so ("ab", "") and ("a", "b")
        // both hash "ab" plus the id.
        sb.append(AndroidUtil.getDeviceId2(context));
        return DigestUtils.md5(sb.toString());
    }
}
