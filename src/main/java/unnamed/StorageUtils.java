package unnamed;

import android.os.Environment;

/**
 * Storage related operator.
 * 
 */
public class StorageUtils {
	/**
	 * Indicates whether the external storage is mounted.
	 * 
	 * @return True if the external storage state is mounted, false otherwise.
	 */
	public static boolean isExternalStorageMounted() {
		String mount = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		return mount != null && mount.equals(Environment.MEDIA_MOUNTED);
	}
}
