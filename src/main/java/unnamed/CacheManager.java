package unnamed;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.taobao.reader.magazine.MookResDownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The web views' resource cache. Resources that the cache rules accept (scripts, styles and
 * images by default) are kept in the folder given to init, one file for the body and one for its
 * headers, named by the MD5 of the url. Downloads run in the background; a resource that the page
 * needs at once is served through a CacheInputStream that waits for its download.
 */
public class CacheManager implements MookResDownloadTask.MookResDownloadListener {

	private static final String TAG = "CacheManager";

	private static CacheManager instance;

	private final CacheRuleParser ruleParser = new CacheRuleParser();

	private File folder;

	private ExecutorService executor;

	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	private CacheManager() {
	}

	/**
	 * Sets the cache folder, the named folder on external storage, and starts the downloader,
	 * which runs up to maxDownloads at once.
	 */
	public synchronized void init(Context context, String folder, int maxDownloads) {
		this.folder = new File(AndroidUtil.getExternalStoragePath(), folder + "/webcache");
		this.folder.mkdirs();
		if (executor == null) {
			executor = Executors.newFixedThreadPool(maxDownloads);
		}
	}

	public synchronized void release(Context context) {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	/**
	 * True when the cache folder has gone since init, as when the storage that holds it is removed.
	 */
	public boolean hasSdcardChanged() {
		return folder != null && !folder.exists();
	}

	public boolean isCacheable(String url) {
		return ruleParser.matchRule(url) != null;
	}

	/**
	 * The cached resource with an open stream on its body; null when it is not cached.
	 */
	public CacheEntry getEntry(String url) {
		if (folder == null || url == null) {
			return null;
		}
		File body = bodyFile(url);
		Properties meta = readMeta(url);
		if (meta == null || !body.exists()) {
			return null;
		}
		CacheEntry entry = new CacheEntry();
		entry.url = url;
		entry.mimeType = meta.getProperty("mime-type", "");
		entry.encoding = meta.getProperty("encoding", "UTF-8");
		entry.expireTime = Long.parseLong(meta.getProperty("expire-time", "0"));
		entry.size = body.length();
		try {
			entry.stream = new FileInputStream(body);
		} catch (FileNotFoundException e) {
			return null;
		}
		return entry;
	}

	/**
	 * Downloads the resource again in the background; a cached copy is asked for only if it
	 * changed.
	 */
	public void refreshCache(String url, CacheEntry info, String refUrl) {
		download(url, null, refUrl);
	}

	/**
	 * Starts the download and returns at once an entry whose stream gives the body when the
	 * download has been stored, or nothing when it failed. The MIME type comes from the url.
	 */
	public CacheEntry fetchAndCache(String url, CacheEntry info, String refUrl, Handler handler) {
		Gate gate = new Gate();
		CacheEntry entry = CacheEntry.fromInfo(info);
		entry.url = url;
		entry.mimeType = MimeTypeUtils.getMimeTypeByUrl(url);
		if (TextUtils.isEmpty(entry.encoding)) {
			entry.encoding = "UTF-8";
		}
		entry.stream = new CacheInputStream(url, gate, refUrl, handler);
		download(url, gate, refUrl);
		return entry;
	}

	private void download(String url, Gate gate, String refUrl) {
		Map<String, String> headers = new HashMap<String, String>();
		Properties meta = readMeta(url);
		if (meta != null && bodyFile(url).exists()) {
			if (meta.getProperty("etag") != null) {
				headers.put("If-None-Match", meta.getProperty("etag"));
			}
			if (meta.getProperty("last-modified") != null) {
				headers.put("If-Modified-Since", meta.getProperty("last-modified"));
			}
		}
		MookResDownloadTask task = new MookResDownloadTask(url, headers, this, gate, refUrl);
		ExecutorService runner = executor;
		if (runner != null) {
			runner.execute(task);
		} else if (gate != null) {
			gate.counter = -1;
			gate.open();
		}
	}

	/**
	 * Stores a 200 answer with its headers, and renews the expiry of a 304 answer; then lets the
	 * waiting stream read.
	 */
	@Override
	public void callback(byte[] data, Map<String, String> headers, Gate lock, String extraInfo) {
		try {
			if (headers == null) {
				return;
			}
			String url = headers.get("url");
			String code = headers.get("response-code");
			Properties meta = readMeta(url);
			if ("200".equals(code) && data != null) {
				meta = new Properties();
				String contentType = headers.get("content-type");
				String mimeType = HttpHeaderUtils.getMimeType(contentType);
				meta.setProperty("mime-type", TextUtils.isEmpty(mimeType)
						? MimeTypeUtils.getMimeTypeByUrl(url) : mimeType);
				String charset = HttpHeaderUtils.getCharset(contentType);
				meta.setProperty("encoding", TextUtils.isEmpty(charset) ? "UTF-8" : charset);
				putIfSet(meta, "etag", headers.get("etag"));
				putIfSet(meta, "last-modified", headers.get("last-modified"));
				if (!writeFile(bodyFile(url), data)) {
					if (lock != null) {
						lock.counter = -1;
					}
					return;
				}
			} else if (!"304".equals(code) || meta == null) {
				return;
			}
			meta.setProperty("expire-time", String.valueOf(expireTime(headers)));
			writeMeta(url, meta);
		} finally {
			if (lock != null) {
				lock.open();
			}
		}
	}

	/**
	 * From max-age, else from the Expires date; now when the answer says neither.
	 */
	private static long expireTime(Map<String, String> headers) {
		String cacheControl = headers.get("cache-control");
		if (!TextUtils.isEmpty(cacheControl)) {
			long maxAge = HttpHeaderUtils.parseMaxAge(cacheControl);
			if (maxAge > 0) {
				return System.currentTimeMillis() + maxAge;
			}
		}
		String expires = headers.get("expires");
		if (!TextUtils.isEmpty(expires)) {
			long time = HttpHeaderUtils.parseDate(expires);
			if (time > 0) {
				return time;
			}
		}
		return System.currentTimeMillis();
	}

	private static void putIfSet(Properties meta, String key, String value) {
		if (value != null) {
			meta.setProperty(key, value);
		}
	}

	private File bodyFile(String url) {
		return new File(folder, DigestUtils.md5(url));
	}

	private File metaFile(String url) {
		return new File(folder, DigestUtils.md5(url) + ".meta");
	}

	private Properties readMeta(String url) {
		if (folder == null || url == null) {
			return null;
		}
		File file = metaFile(url);
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			Properties meta = new Properties();
			meta.load(in);
			return meta;
		} catch (IOException e) {
			return null;
		} finally {
			FileUtils3.closeQuietly(in);
		}
	}

	private void writeMeta(String url, Properties meta) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(metaFile(url));
			meta.store(out, null);
		} catch (IOException e) {
			LogUtils.warn(TAG, "cannot store the headers of " + url + ": " + e.getMessage());
		} finally {
			FileUtils3.closeQuietly(out);
		}
	}

	private boolean writeFile(File file, byte[] data) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		} catch (IOException e) {
			LogUtils.warn(TAG, "cannot store " + file + ": " + e.getMessage());
			return false;
		} finally {
			FileUtils3.closeQuietly(out);
		}
	}
}
