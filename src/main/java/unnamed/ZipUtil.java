/*
 * Extracts ZIP archives into a directory, either every entry or one named entry. unzip opens a
 * file and hands the stream to unzipStream; unzipStream and extractEntry read the stream and close
 * it in finally, so a caller's stream cannot be reused. Every target path goes through
 * resolveEntryFile, which rejects entries resolving outside the output directory. Any failure
 * comes out as a plain Exception carrying only the original message.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

public class ZipUtil {

	/**
	 * 解压缩zip包
	 * 
	 * @param zipFileName
	 *            zip的名字
	 * @param outputDirectory
	 *            解压缩的目标目录
	 * @throws Exception
	 *             当解压缩过程出错时抛异常
	 */
	public static void unzip(String zipFileName, String outputDirectory) throws Exception {
		ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFileName)));
		unzipStream(in, outputDirectory);
	}

	public static void unzipStream(ZipInputStream in, String outputDirectory) throws Exception {
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file;
				if (entry.isDirectory()) {
					String dirName = entry.getName();
					// Drops the trailing '/' of a directory entry: "img/" becomes "img".
					dirName = dirName.substring(0, dirName.length() - 1);
					file = resolveEntryFile(outputDirectory, dirName);
					if (!file.exists()) {
						file.mkdirs();
					}
				} else {
					file = resolveEntryFile(outputDirectory, entry.getName());
					if (!file.exists()) {
						File parentDir = file.getParentFile();
						if (parentDir != null && !parentDir.exists()) {
							parentDir.mkdirs();
						}
						file.createNewFile();
					} else {
						// An existing file is kept and its entry skipped unread; getNextEntry
						// moves past it.
						continue;
					}

					OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
					try {
						byte[] buffer = new byte[4096];
						int readLen = 0;
						// read returns -1 at the end of the current entry, not of the archive.
						while ((readLen = in.read(buffer, 0, 4096)) != -1) {
							out.write(buffer, 0, readLen);
						}
						out.flush();
						out.close();
					} finally {
						IOUtils.closeQuietly(out);
					}
					in.closeEntry();
				}
			}
		} catch (IOException e) {
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		} finally {
			IOUtils.closeQuietly(in);
		}
		return;
	}

	public static File extractEntry(ZipInputStream in, String outputDirectory,String filename) throws Exception {
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				String name = entry.getName();
				File file;
				// Match is by exact entry name, path included: "res/a.txt" does not match "a.txt".
				if (entry.isDirectory() || !filename.equals(name)) {
					continue;
				} else {
					file = resolveEntryFile(outputDirectory, name);
					File parentDir = file.getParentFile();
					if (parentDir != null && !parentDir.exists()) {
						parentDir.mkdirs();
					}
					// Unlike unzipStream, an existing file is overwritten here.
					file.createNewFile();

					OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
					try {
						byte[] buffer = new byte[4096];
						int readLen = 0;
						while ((readLen = in.read(buffer, 0, 4096)) != -1) {
							out.write(buffer, 0, readLen);
						}
						out.flush();
						out.close();
					} finally {
						IOUtils.closeQuietly(out);
					}
					in.closeEntry();
					return file;
				}
			}
		} catch (IOException e) {
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		} finally {
			IOUtils.closeQuietly(in);
		}
		// No matching entry gives null; the stream is still closed.
		return null;
	}

	private static File resolveEntryFile(String outputDirectory, String name) throws IOException {
		String basePath = new File(outputDirectory, ".").getCanonicalPath();
		File file = new File(outputDirectory, name);
		String filePath = file.getCanonicalPath();
		// The separator is appended so a sibling like /out/dir2 is not taken as inside /out/dir.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		// The output directory itself counts as inside; anything else must sit below it, so "../x"
		// throws.
		if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
			throw new IOException("Entry is outside of the target dir: " + name);
		}
		return file;
	}
}
