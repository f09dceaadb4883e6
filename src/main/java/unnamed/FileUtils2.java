/*
 * File helpers built on java.nio channels. readBytes loads a whole file into a byte array.
 * writeBytes replaces a file's contents with a ByteBuffer and syncs it to storage.
 * deleteRecursively removes a tree depth-first. Errors are printed and reported through a null or
 * false return. The one exception is writeBytes, which raises NoSpaceException when the failure
 * message mentions ENOSPC.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 文件应用的一些辅助方法.
 * 
 */
public class FileUtils2 {

	/**
	 * 快速读取文件数据.<br>
	 * 注意不能读取/proc/目录下的文件.
	 * 
	 * @param file
	 *            要读取的文件
	 * @return 如果返回null则表示文件读取失败
	 */
	public static byte[] readBytes(File file) {
		FileInputStream fis = null;
		FileChannel fc = null;
		byte[] data = null;
		try {
			fis = new FileInputStream(file);
			fc = fis.getChannel();
			// The buffer is sized to the channel's reported size at open time and filled by a
			// single read, so a file that reports size 0 yields an empty array.
			ByteBuffer buffer = ByteBuffer.allocate((int) fc.size());
			fc.read(buffer);
			data = buffer.array();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fc != null)
					fc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * 快速写文件数据.<br>
	 * 
	 * @param file
	 *            要写入的文件
	 * @param data
	 *            文件数据, 从位置0开始写入.
	 * @return 是否写入成功
	 * @throws NoSpaceException
	 *             手动抛出异常. 文件空间不足
	 */
	public static boolean writeBytes(File file, ByteBuffer data)
			throws NoSpaceException {
		boolean result = true;
		FileOutputStream fos = null;
		FileChannel fc = null;
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			fc = fos.getChannel();
			// Rewinding makes the write start at byte 0 whatever position the caller left, so the
			// bytes up to the buffer's limit are written and the buffer's position ends advanced.
			data.position(0);
			fc.write(data);
			fc.force(true); // false 表示只更新数据, true 表示同时更新数据和元信息
		} catch (Exception e) {
			String emsg = e.getMessage();
			// ENOSPC (No space left on device)
			if (emsg != null && emsg.contains("ENOSPC"))
				throw new NoSpaceException("not enouth space in flash");
			// Reached only for failures other than ENOSPC, so the partly written file is deleted
			// then; on ENOSPC the exception is thrown first and the file stays.
			if (file != null)
				file.delete();

			e.printStackTrace();
			result = false;
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fc != null)
					fc.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 删除所有子文件(夹)并且删除此文件(夹). 警告: 使用必须谨慎
	 * 
	 * @param file
	 *            要删除(夹)的文件/目录对象.
	 * @return 是否删除全部子文件和文件/目录本身. 只有全部删除成功才返回true.
	 */
	public static boolean deleteRecursively(File file) {
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null) {
					for (File f : files) {
						if (f.isDirectory()) {
							deleteRecursively(f);
						} else {
							try {
								f.delete();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			try {
				// Child deletion results are ignored, so the answer comes from this last delete,
				// which fails for a directory still holding children.
				return file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
