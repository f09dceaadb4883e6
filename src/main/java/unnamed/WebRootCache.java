/*
 * Keeps a cached web bundle up to date. A singleton network task fetches version info from the web
 * server's cache endpoint and compares its lastModifyTime with the newest timestamp-named
 * directory under the web root. When the server's version is newer, it downloads and unzips the
 * package into a new directory. The newest directory, both before and after an update, is checked
 * against the md5 list in its client/manifest.json and deleted on any mismatch. The synchronized
 * enabled flag makes findLatestVersionDir return null while an update may be in progress.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.reader.task.http.response.json.MallPageManifestInfo;
import com.taobao.reader.task.http.response.json.MallPageVersionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class WebRootCache extends BaseNetworkTask{
	private static WebRootCache instance = null;
	private WebRootCache( Context context ){
		super( context, ReaderUtils.appendCommonParams(context, EnvironmentConfig.getInstance().getWebServerUrl() + "/client/cache.php"), null);
	}

	public static WebRootCache getInstance( Context context, boolean isNeedRestart){
		// A new instance is made whenever isNeedRestart is true, replacing the shared one even if
		// it exists.
		if( null == instance || isNeedRestart){
			synchronized ( WebRootCache.class){
				instance = new WebRootCache(context);
			}
		}
		return instance;
	}

	private File latestDir;

	private boolean enabled = true;

	// 返回网页根目录下以时间戳命名的最新版本目录
	public synchronized File findLatestVersionDir(){
		File latestFile = null;
		if (enabled) {
			String sdWebRoot = StoragePaths.getInstance().getWebDir();
			if (!TextUtils.isEmpty(sdWebRoot)) {
				File webRoot = new File(sdWebRoot);
				if (webRoot.exists()) {
					File[] files = webRoot.listFiles();
					if (files != null && files.length != 0) {
						if (files != null && files.length != 0) {
							latestFile = files[0];
							File f = null;
							long curLong = 0;
							long latestLong = 0;
							// latestFile starts at the first entry. A non-numeric latestFile is
							// replaced by the next entry, and only numeric directories can beat
							// it: for example, entries 100, x, 200 give 100, then 200 since 200 >
							// 100.
							for (int i = 1; i < files.length; i++) {
								f = files[i];
								latestLong = 0;
								try {
									latestLong = Long.parseLong(latestFile.getName());
								} catch(NumberFormatException nfe) {
									latestFile = f;
									continue;
								}
								if (f.isDirectory()) {
									curLong = 0;
									try {
										curLong = Long.parseLong(f.getName());
										if (curLong > latestLong) {
											latestFile = f;
										}
									} catch(NumberFormatException nfe) {

									}
								}
							}
							// A non-numeric survivor, such as when every entry is unparsable,
							// means no version is found.
							try {
								Long.parseLong(latestFile.getName());
							} catch(NumberFormatException nfe) {
								latestFile = null;
							}
						}
					}
				}
			}
		}
		return latestFile;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Without external storage the task is marked cancelled, which doWork's loop checks before
		// each attempt.
		if (!AndroidUtil.isExternalStorageAvailable()) {
			cancelled = true;
		} else {
			synchronized ( this) {
				enabled = true;
			}
			// 找出sd卡上网页根目录中的最新版本目录
			latestDir = findLatestVersionDir();
			// 清除旧的版本
			cleanOtherVersions();
			// 网络可用时，暂停查找本地版本目录
			if (AndroidUtil.isNetworkAvailable(context)) {
				// Lookups are disabled only while online, that is, while a download may follow.
				synchronized ( this) {
					enabled = false;
				}
			}
		}
	}

	@Override
	protected void onFinish() {
		super.onFinish();
		File latestFile = latestDir;
		if ( null != latestFile) {
			// The existing newest directory is verified first. A failed check deletes it, and the
			// exists test then drops it from the comparison so a download follows.
			verifyManifest(latestFile);
			if (!latestFile.exists()) {
				latestFile = null;
			}
		}
		String json_result = getResponse();
		if ( TextUtils.isEmpty(json_result)) {
			synchronized ( this) {
				enabled = true;
			}
			return ;
		}

		MallPageVersionInfo versionInfo = MallPageVersionInfo.parseObject(json_result, MallPageVersionInfo.class);
		if (null == versionInfo) {
			synchronized ( this) {
				enabled = true;
			}
		}
		if (null != versionInfo) {
			if (null != latestFile) {
				long lastModifyTime = 0;
				try {
					lastModifyTime = Long.parseLong(latestFile.getName());
				} catch (NumberFormatException nfe) {

				}
				// The local version wins ties: a local dir 1500 against server 1500 means no
				// download. An unparsable name stays 0, so any positive server time triggers a
				// download.
				if ( lastModifyTime >= versionInfo.lastModifyTime) {
					synchronized ( this) {
						enabled = true;
					}
					return ; // 已经是最新版本，直接返回
				}
			}

			String sdWebRoot = StoragePaths.getInstance().getWebDir();
			if (TextUtils.isEmpty(sdWebRoot)) {
				return;
			}
			String tmpRoot = sdWebRoot + File.separator + versionInfo.lastModifyTime + File.separator;
			// versionInfo.url comes from the response, so the target must canonicalise inside
			// <webDir>/<lastModifyTime>/ or nothing is downloaded.
			if (TextUtils.isEmpty(versionInfo.url) || !isInsideDirectory(new File(tmpRoot), new File(tmpRoot + versionInfo.url))) {
				synchronized ( this) {
					enabled = true;
				}
				return;
			}
			// 服务器有新版本
			DownloadTask fileLoader = new DownloadTask(context, EnvironmentConfig.getInstance().getWebServerUrl() + "/client/package/" + versionInfo.url, tmpRoot + versionInfo.url);
			// The download runs on this thread before unzipping, and an unzip failure removes the
			// whole new version directory.
			fileLoader.run();
			try {
				ZipUtil.unzip(tmpRoot + versionInfo.url, tmpRoot);
			} catch (Exception e) {
				removeDirectory(new File(tmpRoot));
			}
			synchronized ( this) {
				enabled = true;
			}
			// 获得最新版本
			latestFile = findLatestVersionDir();
			// 解压后，验证manifest
			synchronized ( this) {
				enabled = false;
			}
			verifyManifest(latestFile);
			synchronized ( this) {
				enabled = true;
			}
		}
	}

	private void verifyManifest(File latestFile) {
		if (latestFile == null) {
			return;
		}
		// A missing, unreadable, empty or unparsable manifest, or an empty list, deletes the
		// directory.
		File manifestFile = new File(latestFile.getAbsolutePath() + "/client/manifest.json");
		if (!manifestFile.exists()) {
			removeDirectory(latestFile);
			return;
		}
		String manifest = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(manifestFile);
			manifest = IOUtils.toString(in);
		} catch (FileNotFoundException e) {
			removeDirectory(latestFile);
		} catch (IOException e) {
			removeDirectory(latestFile);
		} finally {
			if (in != null) {
				IOUtils.closeQuietly(in);
			}
		}
		if (TextUtils.isEmpty(manifest)) {
			removeDirectory(latestFile);
			return;
		}
		List<MallPageManifestInfo> manifestList = MallPageManifestInfo.parseArray(manifest, MallPageManifestInfo.class);
		if (manifestList == null || manifestList.size() < 1) {
			removeDirectory(latestFile);
			return;
		}
		File localFile = null;
		String checksum = null;
		boolean isRight = true;
		String parentDir = latestFile.getAbsolutePath() + File.separator;
		// Every listed file must lie inside the version directory, exist and match a non-empty
		// md5. The first failure deletes the whole directory.
		for (MallPageManifestInfo manifestInfo : manifestList) {
			localFile = new File(parentDir + manifestInfo.file);
			if (!isInsideDirectory(latestFile, localFile) || !localFile.exists()) {
				isRight = false;
				break;
			}
			checksum = FileHasher.md5(localFile);
			if (TextUtils.isEmpty(checksum) || TextUtils.isEmpty(manifestInfo.md5)) {
				isRight = false;
				break;
			}
			if (!checksum.equals(manifestInfo.md5)) {
				isRight = false;
				break;
			}
		}
		if (!isRight) {
			removeDirectory(latestFile);
		}
	}

	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			// The trailing separator stops a sibling prefix from matching: base /w/12/ rejects
			// /w/123/a. Canonical paths resolve .. before the comparison.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void removeDirectory(File dir) {
		if (dir == null || !dir.exists()) 
			return;
		try {
			FileUtils.deleteDirectory(dir);
		} catch (Exception e) {
		}
	}

	private void cleanOtherVersions() {
		String sdWebRoot = StoragePaths.getInstance().getWebDir();
		if (!TextUtils.isEmpty(sdWebRoot)) {
			File webRoot = new File(sdWebRoot);
			File[] files = webRoot.listFiles();
			// With three or more entries under the web root, everything but latestDir is deleted.
			// With fewer entries, nothing is deleted.
			if (files != null && files.length >= 3 && latestDir != null) { // 目录达到3个时，只保留时间最近的激活目录
				String latestDirPath = latestDir.getAbsolutePath();
				String path = null;
				for (File f : files) {
					path = f.getAbsolutePath();
					if (!path.equals(latestDirPath)) {
						removeDirectory(f);
					}
				}
			}
		}
	}

}
