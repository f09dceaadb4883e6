/*
 * Builds a base directory path string without creating anything. It uses external storage when
 * hasSDCard is set, otherwise the app's internal files directory.
 */
package unnamed;

import android.app.Application;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class PathUtils {
	
	public static String getBaseDir(Application context,String rootDir,
			final String myDir, final boolean hasSDCard) {
		
		String baseDir = "";
		if (hasSDCard) {
			StringBuilder builderSdcard = new StringBuilder();
			builderSdcard.append(Environment.getExternalStorageDirectory().toString())
					.append(File.separator);
			// With no rootDir the package name fills this segment. For example, an empty rootDir
			// and myDir "img" give <external>/<package>/img, while the internal variant drops the
			// segment and gives <files>/img.
			if (TextUtils.isEmpty(rootDir)) {
				builderSdcard.append(context.getPackageName());
			} else {
				builderSdcard.append(rootDir);
			}

			builderSdcard.append(File.separator).append(myDir);
            
			baseDir = builderSdcard.toString();
		} else {
			baseDir = getInternalBaseDir(context,rootDir, myDir);
		}

		if (LogUtils.isEnabled()) {
			LogUtils.verbose("FileManager", "base path:" + baseDir);
		}

		return baseDir;
	}

	public static String getInternalBaseDir(Application context,String rootDir,
			final String myDir) {

		// Stays empty when getFilesDir returns null, so callers get an empty string then.
		String baseDir = "";
		if (context.getFilesDir() != null) {
			StringBuilder builderMemory = new StringBuilder();
			builderMemory.append(context.getFilesDir().getAbsolutePath());
            if(!TextUtils.isEmpty(rootDir)){
            	builderMemory.append(File.separator).append(rootDir);
            }
			builderMemory.append(File.separator).append(myDir);
			baseDir = builderMemory.toString();

			if (LogUtils.isEnabled()) {
				LogUtils.verbose("FileManager",
						"base path:" + baseDir + " .. process: "
								+ android.os.Process.myPid());
			}
		}

		return baseDir;
	}
}
