package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps the server's certificate chain in a file between runs.
 */
public class CertificateStorage {

	/**
	 * True when the whole certificate was written.
	 */
	public static boolean write(byte[] certificate, File file) {
		if (certificate == null || file == null) {
			return false;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(certificate);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			FileUtils3.closeQuietly(out);
		}
	}

	/**
	 * The stored certificate; null when there is none or it cannot be read.
	 */
	public static byte[] read(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return IOUtils.toByteArray(in);
		} catch (IOException e) {
			return null;
		} finally {
			FileUtils3.closeQuietly(in);
		}
	}
}
