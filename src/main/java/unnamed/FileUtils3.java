/*
 * Static helpers for the local file system and app assets: writing, copying, deleting, renaming
 * and sizing files, and splitting path strings. Most methods report failure by returning false,
 * null, -1 or an empty string instead of throwing. createFile, writeStreamToFile and
 * copyAssetsToDir throw IOException instead. Parent directories are created before writing.
 * writeStreamToFile always closes its output and closes its input only on request.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils3 {
	/**
	 * 写文件
	 *
	 * */
	public static boolean writeFile(String fileName, String input) {
		// An existing file is deleted and recreated, while a missing file gets its parent
		// directories first; FileWriter writes with the platform default charset.
		boolean result = true;
		FileWriter writer = null;
		try {
			File file = new File(fileName);
			if (file.exists()) {
				file.delete();
			} else {
				file.getParentFile().mkdirs();
			}

			file.createNewFile();
			writer = new FileWriter(file);
			writer.write(input);
		} catch (Exception e) {
			result = false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
					// Returning from finally overrides result, so a failing close makes the whole
					// write report false.
					return false;
				}
			}
		}

		return result;
	}

	/**
	 * 创建文件
	 * @throws IOException
	 */
	public static File createFile(String fileName, boolean overwrite) throws IOException {
		File path = new File(fileName);
		if (!path.getParentFile().exists()) {
			path.getParentFile().mkdirs();
		}

		// With overwrite false an existing file is kept as it is; with true it is deleted and then
		// recreated empty.
		File file = new File(fileName);
		if (overwrite) {
			file.delete();
		}
		if (!file.exists()) {
			file.createNewFile();
		}

		return file;
	}

	/**
	 * 拷贝文件
	 */
	public static long copyFile(String fromFilename, String toFilename) {
		// Any exception, even one part-way through the copy, leaves -1, because length is only
		// assigned when writeStreamToFile returns.
		long length = -1;
		try {
			FileInputStream inStream = new FileInputStream(fromFilename);
			length = writeStreamToFile(inStream, toFilename, true);
		} catch (Exception e) {
		}

		return length;
	}

	/**
	 * 把指定输入流写入指定文件中
	 * @throws IOException
	 */
	public static long writeStreamToFile(final InputStream inStream, final String filename, boolean closeInStream)
			throws IOException {
		File file = new File(filename);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		// size counts the bytes actually written, so it equals the source length once the stream
		// reaches its end.
		long size = 0;
		OutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file);
			final byte[] tmp = new byte[10240];
			for (int read = 0; (read = inStream.read(tmp)) != -1;) {
				outStream.write(tmp, 0, read);
				size += read;
			}
		} finally {
			// The output is always closed, but the input only when closeInStream is true, so a
			// caller passing false keeps ownership of its stream.
			closeQuietly(outStream);
			if (closeInStream) {
				closeQuietly(inStream);
			}
		}

		return size;

	}

	/**
	 * 从磁盘上删除指定文件
	 */
	public static boolean deleteFile(final String fileName) {
		// An empty name counts as success; with retryCount and delay both 0, only one delete
		// attempt is made.
		if (TextUtils.isEmpty(fileName)) {
			return true;
		}

		return deleteFileWithRetry(fileName, 0, 0);
	}

	/**
	 * 删除单个文件
	 * @param strFullFileName 待删除文件名
	 */
	public static boolean deleteSingleFile(String strFullFileName) {
		// Directories and missing paths both return false, since only a regular file is deleted.
		if (strFullFileName != null && strFullFileName.length() > 0) {
			File fileTemp = new File(strFullFileName);
			if (fileTemp.isFile()) {
				return fileTemp.delete();
			}
		}

		return false;
	}

	/**
	 * 从磁盘上删除单个文件，带有重试机制
	 */
	public static boolean deleteFileWithRetry(final String fileName, final int retryCount, final long delay) {
		final File file = new File(fileName);
		// A file that does not exist counts as deleted. With retryCount 3 and delay 100, up to
		// four attempts are made over at least 300 ms; interrupted sleeps are swallowed and the
		// loop goes on.
		if (!file.exists() || file.delete()) {
			return true;
		}

		for (int i = 0; i < retryCount; i++) {
			if (delay > 0) {
				try {
					Thread.sleep(delay);
				} catch (InterruptedException ie) {
				}
			}

			if (file.delete()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 关闭流
	 */
	public static void closeQuietly(InputStream inStream) {
		if (inStream != null) {
			try {
				inStream.close();
			} catch (Exception e) {

			}
		}
	}

	public static void closeQuietly(OutputStream outStream) {
		if (outStream != null) {
			try {
				outStream.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 重命名文件
	 */
	public static boolean renameFile(String strSrc, String strTo) {
		boolean bRet = false;
		if (strSrc != null && strSrc.length() > 0 && strTo != null && strTo.length() > 0) {
			File fileSrc = new File(strSrc);
			File fileTo = new File(strTo);
			// Directories are never renamed, because isFile must hold before renameTo is tried.
			if (fileSrc.isFile() && fileSrc.renameTo(fileTo)) {
				bRet = true;
			}
		}

		return bRet;
	}

	/**
	 * 创建目录
	 * @param strPath 待创建的文件保存的路径
	 */
	public static boolean makeDirs(String strPath) {
		boolean bRet = false;
		if (strPath == null || strPath.length() <= 0) {
			return false;
		}

		File file = new File(strPath);
		// An existing path counts as success even if it is a regular file rather than a directory.
		if (file.exists()) {
			// 文件夹已存在
			return true;
		}

		try {
			bRet = file.mkdirs();
		} catch (SecurityException se) {
			se.printStackTrace();
		}
		return bRet;
	}

	/**
	 * 获取不带拓展名的文件名称
	 * @return 文件名称
	 */
	public static String getFileNameWithoutExt(File file) {
		String rtFileName = null;

		if (file == null) {
			return null;
		} else if (file.isDirectory()) // 文件夹直接返回名
		{
			return file.getName();
		} else {
			rtFileName = file.getName();
		}

		if (rtFileName.startsWith(".")) {
			// 以'.'开头的文件为隐藏文件，没有文件名
			return rtFileName;
		}

		// Cuts at the first dot, so "a.tar.gz" gives "a", whereas getFileExtension cuts at the
		// last dot.
		int dotIndex = rtFileName.indexOf('.');
		if (dotIndex == -1) // 文件没有拓展名，则直接返回名称
		{
			return file.getName();
		}

		rtFileName = rtFileName.substring(0, dotIndex);
		return rtFileName;
	}

	/**
	 * 返回文件或文件夹的扩展名, 文件夹返回 "文件夹"
	 * @return 文件扩展名
	 */
	public static String getFileExtension(File file) {
		String rtExtension = null;

		// 文件夹直接返回"文件夹"
		if (file.isDirectory()) {
			return "文件夹";
		}

		String fileName = file.getName();
		// Cuts at the last dot: "a.tar.gz" gives "gz", and "name." gives "". A directory returns
		// the fixed label string instead.
		int dotIndex = fileName.lastIndexOf('.');
		if (dotIndex == -1) // 文件没有拓展名
		{
			return null;
		}

		rtExtension = fileName.substring(dotIndex + 1);
		return rtExtension;
	}

	/**
	 * 返回文件或文件夹的扩展名
	 */
	public static String getExtensionFromPath(String strPath) {
		String extension = null;
		if (strPath != null) {
			// Works on the whole path string, so a dot in a directory name counts: "/a.b/c" gives
			// "b/c".
			int dotIdx = strPath.lastIndexOf(".");
			if (dotIdx != -1) {
				extension = strPath.substring(dotIdx + 1);
			}
		}
		return extension;
	}

	/**
	 * 获取文件或文件夹父路径
	 */
	public static String getParentPath(String strPath) {
		String strParentPath = null;
		if (strPath == null) {
			return null;
		} else {
			strParentPath = strPath;
		}

		// Only "/" is treated as a separator; a path with no slash comes back unchanged, and "/a"
		// gives "".
		int idx = strParentPath.lastIndexOf("/");
		if (idx != -1) {
			strParentPath = strParentPath.substring(0, idx);
		}
		return strParentPath;
	}

	/**
	 * 获取文件或文件夹名称
	 */
	public static String getFileNameFromPath(String strPath) {
		String strFileName = null;
		if (strPath == null) {
			return null;
		} else {
			strFileName = strPath;
		}

		// "/a/b.txt" gives "b.txt", and a trailing slash gives "".
		int idx = strFileName.lastIndexOf("/");
		if (idx != -1) {
			strFileName = strFileName.substring(idx + 1);
		}
		return strFileName;
	}

	/**
	 * 判断文件是否存在
	 */
	public static boolean fileExists(String strFullFileName) {
		boolean bRet = false;
		if (strFullFileName != null && strFullFileName.length() > 0) {

			File fileTemp = new File(strFullFileName);
			bRet = fileTemp.exists();
		}

		return bRet;
	}

	/**
	 * 删除目录
	 * @param dir 待删除的目录
	 */
	public static boolean deleteDirectory(String dir) {
		// dir不是目录,返回false
		if (!dir.endsWith(File.separator)) {
			dir = dir + File.separator;
		}

		File dirFile = new File(dir);
		if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
			return false;
		}

		// Deletes depth-first and stops at the first child that fails, returning false; entries
		// removed before that stay removed.
		boolean flag = true;

		// 列出所有文件和目录
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				// 文件，直接删除文件
				flag = deleteSingleFile(files[i].getAbsolutePath());
				if (!flag) {
					break;
				}
			} else {
				// 递归删除目录
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag) {
					break;
				}
			}
		}

		if (!flag) {
			return false;
		}

		// 删除当前目录
		return dirFile.delete();
	}

	/**
	 * 读取二进制文件
	 */
	public static byte[] readFileBytes(String fileName) {
		byte[] bytes = null;
		if (!TextUtils.isEmpty(fileName) && fileExists(fileName)) {
			File file = new File(fileName);
			long len = file.length();
			// The buffer is sized from file.length() cast to int, and if the single read fills
			// fewer bytes, null is returned.
			bytes = new byte[(int) len];
			BufferedInputStream bufferedInputStream = null;
			try {
				bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
				int r = bufferedInputStream.read(bytes);
				if (r != len) {
					bytes = null;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				closeQuietly(bufferedInputStream);
			}
		}
		return bytes;
	}

	/**
	 * 获取指定路径的占用空间，路径可以为文件对象，也可以为文件夹对象
	 * @return 文件夹大小 -1:获取失败
	 */
	public static long getSizeOfPath(String path) {
		// -1 means calculateSize threw; a missing path gives 0, not -1.
		long size = -1;
		try {
			File pathFile = new File(path);
			size = calculateSize(pathFile);
		} catch (Exception e) {

		}

		return size;
	}

	/**
	 * 计算文件目录的大小
	 * @return 目录大小(byte)
	 */
	public static long calculateSize(File path) {
		// Sums the lengths of regular files recursively; a directory whose listFiles returns null
		// adds 0.
		long size = 0;
		if (path.exists()) {
			if (!path.isDirectory()) {
				size = path.length();
			} else {
				File child[] = path.listFiles();
				if (child != null) {
					for (File f : child) {
						if (f != null && f.exists()) {
							size += calculateSize(f);
						}
					}
				}
			}
		}

		return size;
	}

	/**
	 * 创建所给文件的父目录
	 * @param fileNameAndPath - 文件路径或目录
	 */
	public static void createParentDir(String fileNameAndPath) {
		// getParentPath returns a slash-free path unchanged, so "abc" makes a directory named
		// "abc" itself.
		String parentPath = getParentPath(fileNameAndPath);
		makeDirs(parentPath);
	}

	/**
	 * 将assets中指定路径下的所有数据递归拷贝到指定目录下
	 */
	public static void copyAssetsToDir(Context ctx, String path, String toPath) throws IOException {

		AssetManager am = ctx.getAssets();
		String[] contents = am.list(path);

		// AssetManager.list gives an empty array for a file asset, so such a path is copied as a
		// single file.
		if (contents.length == 0) { // 说明path代表文件
			File file = new File(toPath);
			// An existing target is skipped, so running the copy again only fills in files that
			// are missing.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				// Data goes to a ".tmp" sibling that is renamed into place, so a failed copy
				// leaves no partial file at toPath.
				File tmpFile = new File(toPath + ".tmp");

				try {
					InputStream in = am.open(path);
					FileOutputStream fout = new FileOutputStream(tmpFile);
					copyStream(in, fout);
				} catch (IOException e) {
					tmpFile.delete();
					throw e;
				}
				if (!tmpFile.renameTo(file)) {
					tmpFile.delete();
					throw new IOException("rename failed: " + toPath);
				}
			}
		} else { // 说明path代表文件夹，需要次级递归
			for (String c : contents) {
				copyAssetsToDir(ctx, joinPath(path, c), joinPath(toPath, c));
			}
		}
	}

	private static String joinPath(String prefix, String suffix) {
		boolean haveSlash = false;
		// Adds File.separatorChar only when neither side already has one at the join: "a/" + "b"
		// and "a" + "b" both give "a/b".
		if (prefix.length() > 0 && prefix.charAt(prefix.length() - 1) == File.separatorChar) {
			haveSlash = true;
		}

		if (!haveSlash) {
			if (suffix.length() > 0 && suffix.charAt(0) == File.separatorChar) {
				haveSlash = true;
			}
		}

		return haveSlash ? (prefix + suffix) : (prefix + File.separatorChar + suffix);
	}

	private static void copyStream(final InputStream in, final OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		try {
			for (int count = 0; (count = in.read(buf)) != -1;) {
				out.write(buf, 0, count);
			}

			out.flush();
		} finally {
			// Both streams are closed even when the copy fails, so callers must not reuse them.
			in.close();
			out.close();
		}
	}

	/**
	 * 格式化文件大小，格式的保留两位小数
	 */
	public static String formatFileSize(long _fileSize) {
		String strFileSize = "";
		// Zero and negative sizes return "". For example, 1536 bytes gives 1536 / 1024.0 = 1.5,
		// which is formatted to two decimals with "KB" appended.
		if (_fileSize > 0 && _fileSize < 1024) {
			strFileSize = (_fileSize) + "B";
		} else if (_fileSize >= 1024 && _fileSize < 1048576) { // 1024*1024
			double KBSize = _fileSize / 1024.0F;
			strFileSize = NumberFormatter.format(KBSize, 2) + "KB";
		} else if (_fileSize >= 1048576 && _fileSize < 1073741824) { // 1024*1024*1024
			double MBSize = _fileSize / 1048576.0F;
			strFileSize = NumberFormatter.format(MBSize, 2) + "MB";
		} else if (_fileSize >= 1073741824) {
			double GBSize = _fileSize / 1073741824.0F;
			strFileSize = NumberFormatter.format(GBSize, 2) + "GB";
		}

		return strFileSize;
	}

}
