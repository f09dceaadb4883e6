package unnamed;

import java.io.PrintStream;
import java.text.SimpleDateFormat;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * This class writes encrypted log entries to a stream.
 */
final class EncryptedLogWriter {

    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("MM-dd HH:mm:ss SSS");
    private static final byte[] marker = new byte[]{
            0x4, 0x0, 0x0, 0x0, (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x0};

    /**
     * Writes a DES-encrypted log entry to <code>stream</code>: the length of the
     * encrypted entry, the entry itself and an end marker.
     *
     * @param stream a stream which is used to output the encrypted log entries.
     * @param key    日志加密密钥
     * @param tag    日志分类标签
     * @param text   日志内容
     */
    public static void write(PrintStream stream, byte[] key, String tag, String text) {
        if (null == stream ||
                EmptyChecks.isEmpty(key) || EmptyChecks.isEmpty(tag) || EmptyChecks.isEmpty(text)) {
            return;
        }

        synchronized (stream) {
            StringBuffer sb = new StringBuffer();
            synchronized (timestampFormat) {
                sb.append(timestampFormat.format(System.currentTimeMillis()));
            }
            sb.append(" ").append(tag).append(" ").append(text);

            String msg = sb.toString();
            try {
                DESKeySpec keyspec = new DESKeySpec(key);
                SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DES");
                SecretKey sk = keyfactory.generateSecret(keyspec);

                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.ENCRYPT_MODE, sk);

                byte[] chunk = cipher.doFinal(msg.getBytes());

                stream.write(ByteUtils.intToBytes(chunk.length));
                stream.write(chunk);
                stream.write(marker);
            } catch (Exception e) {
                e.printStackTrace();
            }

            stream.flush();
        }
    }
}
