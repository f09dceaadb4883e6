// Stand-in for the nbcache client's native cache block. Each block is a folder of files, one per
// key (named by the key's MD5), under the app's data folder; compressMode 1 stores a value
// gzipped. When a write takes the block over its maximum size (ConfigObject.maxSize, in MB), the
// least recently written entries are dropped.
package unnamed;

import android.os.Environment;

import com.taobao.nbcache.ConfigObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CacheImpl {

    private static final int COMPRESS_GZIP = 1;

    private static final byte FLAG_PLAIN = 0;

    private static final byte FLAG_GZIP = 1;

    private final File folder;

    private long maxBytes;

    public CacheImpl(String blockName, String cacheDir, String packageName, ConfigObject config) {
        folder = new File(Environment.getDataDirectory(), "data/" + packageName + "/" + cacheDir + "/" + blockName);
        folder.mkdirs();
        setMaxSize(config == null ? 0 : config.maxSize);
    }

    /**
     * Null when the key is not cached or its file can't be read.
     */
    public synchronized byte[] read(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        try {
            byte[] stored = Files.readAllBytes(file.toPath());
            if (stored.length == 0) {
                return null;
            }
            byte[] value = Arrays.copyOfRange(stored, 1, stored.length);
            if (stored[0] == FLAG_GZIP) {
                InputStream in = new GZIPInputStream(new ByteArrayInputStream(value));
                try {
                    return in.readAllBytes();
                } finally {
                    in.close();
                }
            }
            return value;
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized boolean write(String key, byte[] value, boolean allowOverwrite, int compressMode) {
        File file = fileOf(key);
        if (value == null || (file.exists() && !allowOverwrite)) {
            return false;
        }
        try {
            ByteArrayOutputStream stored = new ByteArrayOutputStream();
            if (compressMode == COMPRESS_GZIP) {
                stored.write(FLAG_GZIP);
                GZIPOutputStream out = new GZIPOutputStream(stored);
                out.write(value);
                out.close();
            } else {
                stored.write(FLAG_PLAIN);
                stored.write(value);
            }
            if (!folder.isDirectory() && !folder.mkdirs()) {
                return false;
            }
            Files.write(file.toPath(), stored.toByteArray());
        } catch (IOException e) {
            return false;
        }
        trim();
        return true;
    }

    public synchronized boolean remove(String key) {
        return fileOf(key).delete();
    }

    public synchronized boolean clear() {
        File[] files = folder.listFiles();
        boolean cleared = true;
        if (files != null) {
            for (File file : files) {
                cleared &= file.delete();
            }
        }
        return cleared;
    }

    /**
     * Nothing is held open between calls, so there is nothing to let go.
     */
    public void release() {
    }

    /**
     * 0 or less means no limit.
     */
    public synchronized boolean setMaxSize(int maxSizeMegabytes) {
        maxBytes = maxSizeMegabytes <= 0 ? Long.MAX_VALUE : maxSizeMegabytes * 1024L * 1024L;
        trim();
        return true;
    }

    private void trim() {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                return Long.compare(first.lastModified(), second.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > maxBytes; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private File fileOf(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
            return new File(folder, String.format("%032x", new BigInteger(1, hash)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
