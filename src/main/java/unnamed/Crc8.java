/*
 * Computes an 8-bit CRC of a byte array bit by bit. It starts from 0xcd, shifts right each bit,
 * xors in 0xb2 when the low bit was set, and complements the result.
 */
package unnamed;

public final class Crc8 {
    private static byte polynomial = (byte) 0xb2;

    public static byte crc8(byte[] bytes) {
        byte crc = (byte) 0xcd;
        // An empty array skips the loop and yields ~0xcd, which is 0x32.
        if (bytes.length > 0) {
            int index = 0;
            for (; ; ) {
                byte currByte = bytes[index++];
                crc ^= currByte;
                for (int i = 0; i < 8; ++i) {
                    if ((crc & 1) > 0) {
                        crc >>= 1;
                        crc ^= polynomial;
                    } else {
                        crc >>= 1;
                    }
                }
                if (index >= bytes.length) {
                    break;
                }
            }
        }
        return (byte) ~(crc);
    }
}
