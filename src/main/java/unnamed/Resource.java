/*
 * Represents one item of a book, identified by id and href, together with its media type, text
 * encoding and content bytes. The content is either supplied up front or, when absent, read on
 * demand from the zip archive at filePath by matching entry names against href. getReader decodes
 * those bytes with the stored encoding.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Resource implements Serializable {
    private static final long serialVersionUID = 1043946707835004037L;
    private String identifier;
    private String href;
    private String filePath;
    /**
     * This is only the field default. The five-argument constructor overwrites it with whatever
     * value it is given.
     */
    private String encoding = "UTF-8";
    private byte[] data;
    private MediaType mediaType;
    /**
     * Passed to the byte reader as an int size hint, so the cast truncates this long.
     */
    private long size;

    public Resource(String id, byte[] data, String href, MediaType mediaType, String inputEncoding) {
        this.identifier = id;
        this.href = href;
        this.mediaType = mediaType;
        this.encoding = inputEncoding;
        this.data = data;
    }

    public Resource(InputStream in, String href) throws IOException {
        // Reads the whole stream into memory at once and chooses the media type from the href. The
        // identifier stays null.
        this(null, StreamUtils.toByteArray(in), href, MediaTypes.determineMediaType(href));
    }

    public Resource(String id, byte[] data, String href, MediaType mediaType) {
        this(id, data, href, mediaType, "UTF-8");
    }

    /**
     * Loads lazily from the zip at filePath while data is null. Every non-directory entry whose
     * name ends with href is read, so the last match is kept. An OutOfMemoryError is printed and
     * swallowed, leaving data null; any other exception is thrown as an IOException. The next call
     * tries again.
     */
    public byte[] getData() throws IOException {
        if (this.data == null) {
            ZipInputStream zipInputStream = null;

            try {
                zipInputStream = new ZipInputStream(new FileInputStream(this.filePath));

                for (ZipEntry entry = zipInputStream.getNextEntry(); entry != null; entry = zipInputStream.getNextEntry()) {
                    // Matching is by suffix, so the href "ch1.html" matches both "OEBPS/ch1.html"
                    // and "xch1.html".
                    if (!entry.isDirectory() && entry.getName().endsWith(this.href)) {
                        this.data = StreamUtils.toByteArray(zipInputStream, (int) this.size);
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                throw new IOException(e);
            } finally {
                if (zipInputStream != null) {
                    try {
                        zipInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        return this.data;
    }

    public void setIdentifier(String id) {
        this.identifier = id;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public String getHref() {
        return this.href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getEncoding() {
        return this.encoding;
    }

    public Reader getReader() throws IOException {
        // If getData returns null after an out-of-memory failure, building the
        // ByteArrayInputStream fails with a NullPointerException.
        return new InputStreamReader(new ByteArrayInputStream(this.getData()), this.getEncoding());
    }

    public MediaType getMediaType() {
        return this.mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }
}
