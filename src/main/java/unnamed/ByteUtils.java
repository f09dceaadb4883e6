/*
 * Encodes an int as four little-endian bytes: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
 */
package unnamed;

public final class ByteUtils {
	public static byte[] intToBytes(int value) {
		byte[] buf = new byte[4];
		for (int i = 0; i < buf.length; i++) {
			buf[i] = (byte) ((value >> (8 * i)) & 0xff);
		}
		return buf;
	}

}
