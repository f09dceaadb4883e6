/*
 * Converts between byte arrays and lower-case hex strings, two characters per byte.
 */
package unnamed;

/**
 * 十六进制字符串与字节数组的转换
 */
public class HexUtils {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * 字节数组转为小写十六进制字符串，null返回null
     */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask after the shift drops sign-extension bits: byte 0xff (-1) shifted stays -1,
            // & 0x0f makes it 15, giving "ff".
            out[i * 2] = DIGITS[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = DIGITS[data[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * 十六进制字符串转为字节数组，null或长度为奇数时返回null
     */
    public static byte[] decode(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Each pair is parsed in base 16, so either case is accepted, and a non-hex pair
            // throws NumberFormatException.
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }
}
