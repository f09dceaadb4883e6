/*
 * A source read in pieces into a caller buffer; isCompleted reports when reading has ended.
 */
package unnamed;

public interface ChunkReader {
    int read(byte[] buffer);

    boolean isCompleted();
}
