package unnamed;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Checksums of downloaded files.
 */
public class FileHasher {

	/**
	 * The MD5 of the file's content in lower-case hex; null when the file cannot be read.
	 */
	public static String md5(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return DigestUtils.md5Hex(in);
		} catch (IOException e) {
			return null;
		} finally {
			FileUtils3.closeQuietly(in);
		}
	}
}
