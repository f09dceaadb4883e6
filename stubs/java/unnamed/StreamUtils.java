// Stand-in for the EPUB library's stream helper: reads a stream to its end into a byte array.
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class StreamUtils {

    public static byte[] toByteArray(InputStream in) throws IOException {
        return IOUtils.toByteArray(in);
    }

    /**
     * Reads the whole stream; size is the expected length, used only to size the buffer (0 or less
     * when it is not known).
     */
    public static byte[] toByteArray(InputStream in, int size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(size > 0 ? size : 4096);
        IOUtils.copy(in, out);
        return out.toByteArray();
    }
}
