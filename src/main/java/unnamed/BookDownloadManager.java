/*
 * Queues and tracks downloads of whole books, fonts, single chapters, online-book chapter batches
 * and books with charge type 99, on top of the inherited task manager. The public download methods
 * check input and external storage, fill a DownloadParam or BatchDownloadParam, and hand it to
 * startDownload or startBatchDownload, returning 0 on success or an error code such as 3, 5 or 11.
 * When a task starts, notifyTaskStarted fills in download URLs, check codes and chapter keys that
 * the queued parameters left empty, retrying key requests up to three times. The exit, cancel and
 * error hooks then write the final download state through BookDao, show toasts and send tracking
 * events.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.reader.R;
import com.taobao.reader.drm.NativeCrypto;
import com.taobao.reader.task.http.response.json.HttpResponse;
import com.taobao.reader.task.http.response.json.MookManifest;
import com.taobao.statistic.TBS;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * 下载管理
 */
public class BookDownloadManager extends DownloadTaskManager {
	public BookDownloadManager(Context context, int fixedSize, boolean usePriority) {
		super(context, fixedSize, usePriority);
	}

	// 下载一本书的文件
	public int downloadBook(BookInfo bookDO, long queuePriority, boolean immediately) {
		return downloadBookWithCheck(bookDO, queuePriority, immediately, true);
	}

	// 下载一本书的文件
	public int downloadBookWithCheck(BookInfo bookDO, long queuePriority, boolean immediately, boolean isCheck) {
		if (bookDO == null) {
			return 3;
		}

		if (!AndroidUtil.isExternalStorageAvailable()) {
			ReaderUtils.showToast(R.string.uc_fu_nosdcard_toast);
			return 11;
		}

		// Type 101 is the book type that notifyTaskStarted resolves through
		// BookKeyManager.getBookKey; charge type 99 switches to type 106, which takes its URL from
		// the manifest instead.
		int type = 101;
		// mook 图书走单独的下载类型
		if (bookDO.getChargeType() == 99) {
			type = 106;
		}
		final DownloadParam param = new DownloadParam(bookDO.getDownloadUrl(),
				bookDO.getBookFilePath(), bookDO.getItemId(), type);
		param.extra = bookDO;
		param.silent = true;
		param.wifiOnly = true;
		param.resumable = true;
		param.priority = 4;
		param.queuePriority = queuePriority;
		// With forceRestart false, an existing task for the same item is not restarted.
		param.forceRestart = immediately; // immediately为true表示立即下载
		if(isCheck) {
			// The verifier passes when no check code is set or it is the literal text "null", so
			// such books skip the hash check. Otherwise the file must exist and its MD5 must equal
			// the check code exactly, so a check code in different letter case fails.
			param.listener = new DownloadTask.FileVerifier() {

				@Override
				public boolean verify(String filePath, String checkCode) {
					if(bookDO == null || TextUtils.isEmpty(checkCode) || "null".equals(checkCode) ) {
						return true;
					} else if(TextUtils.isEmpty(filePath)) {
						return false;
					}
					File file = new File(filePath);
					if(!file.exists()) {
						return false;
					} else {
						String md5 = FileHasher.md5(new File(filePath));
						if(TextUtils.isEmpty(md5)) {
							return false;
						} else {
							return md5.equals(checkCode);
						}
					}
				}
			};
		}
		int res = startDownload(param);

		if (res == 0) {
			if (bookDO.getChargeType() == 2
				|| 7 == bookDO.getChargeType()) {
				bookDO.setDownloadStatus(2);
				// 更新状态（下载中）
				BookDao.updateDownloadState(context, bookDO.getId(), 2, -1);
			}
			res = 0;
		} else {
			Properties pt = new Properties();
			pt.put("bookDownloadError", "downloadBook error:" + res);
			TBS.Ext.trackEventProperties("24014", pt);
		}

		return res;
	}

	// 下载图书字体
	public int downloadFont(FontInfo font) {
		if (font == null) {
			return 3;
		}

		if (!AndroidUtil.isExternalStorageAvailable()) {
			ReaderUtils.showToast(R.string.uc_fu_nosdcard_toast);
			return 11;
		}

		final DownloadParam param = new DownloadParam(font.getUrl(),
				StoragePaths.getInstance().getFontDir() + font.getFileName(),
				font.getFileName(),
				103);
		param.extra = font;
		param.silent = false;
		param.wifiOnly = true;
		param.resumable = true;
		param.priority = 4;
		param.queuePriority = 11L;
		param.forceRestart = true;

		int res = startDownload(param);

		return res;
	}

	// 下载一章的文件
	public int downloadChapter(String path, Chapter tocDO) {
		if (tocDO == null) {
			return 3;
		}

		if (!AndroidUtil.isExternalStorageAvailable()) {
			ReaderUtils.showToast(R.string.uc_fu_nosdcard_toast);
			return 11;
		}

		final DownloadParam param = new DownloadParam(tocDO.getDownloadUrl(),
				path,
				path,
				105);
		param.extra = tocDO;
		param.silent = false;
		param.wifiOnly = false;
		param.resumable = false;
		param.priority = 4;
		param.queuePriority = 100L;
		param.forceRestart = true;

		int res = startDownload(param);

		return res;
	}

	/**
	 * 针对文件级加密书和在线书，自动选择对应的下载方式
	 */
	public int downloadBookAuto(BookInfo bookDO) {
		int res;
		if (bookDO.getChargeType() == 5) {
			res = downloadOnlineBook(bookDO);
			if (res != 0) {
				Properties pt = new Properties();
				pt.put("bookDownloadError", "downloadOnlineBook error:" + res);
				TBS.Ext.trackEventProperties("24014", pt);
			}
		} else {
			res = downloadBook(bookDO, 0, false);
		}
		return res;
	}

	/**
	 * 立即下载一本图书
	 */
	public int downloadBookNow(BookInfo bookDO, boolean immediately) {
		return downloadBook(bookDO, 0L, immediately);
	}

	/**
	 * Declares completion, progress and failure callbacks for a chapter sync.
	 */
	public static interface SyncCallback {
		void onSyncCompleted(BookInfo bookDO);
		void onSyncProgress(BookInfo bookDO, int fetchedChapterCount);
		void onSyncFailed(BookInfo bookDO);
	}

	// 章节同步完成后下载前几章
	private final ChapterSyncTask.SyncListener syncListener = new ChapterSyncTask.SyncListener() {

		@Override
		public void onChaptersReady(BookInfo bookDO) {
			if (bookDO != null) {
				List<Chapter> chapters = bookDO.getTocList();
				List<Integer> currChapterSeqIds = new ArrayList<Integer>();
				if(chapters != null) {
					int count = 4;
					if(chapters.size() < count) {
						count = chapters.size();
					}
					for (int i = 0; i < count; i++) {
						Chapter tocDO = chapters.get(i);
						if (tocDO != null && tocDO.getType() == 0) {
							currChapterSeqIds.add(tocDO.getSeqId());
						}
					}
				}
				int res = downloadChapters(bookDO, currChapterSeqIds);
				if (res != 0) {
					Properties pt = new Properties();
					pt.put("bookDownloadError", "downloadOnlineBookFile error:" + res);
					TBS.Ext.trackEventProperties("24014", pt);
				}
			}
		}
	};

	/**
	 * 开始在线下载一本图书
	 */
	public int downloadOnlineBook(BookInfo bookDO) {
		if (bookDO == null) {
			return 3;
		}

		if (!AndroidUtil.isNetworkAvailable(context)) {
			// 网络连接错误
			return 5;
		}

		if (!AndroidUtil.isExternalStorageAvailable()) {
			ReaderUtils.showToast(R.string.uc_fu_nosdcard_toast);
			return 11;
		}
		final OnlineTaskManager httpConnectionManager = ReaderRuntime.getInstance().getSecondaryCache();
		if(httpConnectionManager.hasTask(bookDO.getItemId())) {
			httpConnectionManager.cancelTask(bookDO.getItemId());
		}
		final ChapterSyncTask syncOnlineChaptersTask = new ChapterSyncTask(context, "", bookDO, this.syncListener);
		syncOnlineChaptersTask.setType(1001);
		syncOnlineChaptersTask.setIdentifier(bookDO.getItemId());
		syncOnlineChaptersTask.setQueuePriority(0L);
		syncOnlineChaptersTask.setPriority(4);
		syncOnlineChaptersTask.setTag(bookDO);
		// The listener flag is true and immediate execution is false; syncListener then starts the
		// chapter downloads.
		httpConnectionManager.addTask(syncOnlineChaptersTask, true, false);
		bookDO.setDownloadStatus(2);
		BookDao.updateDownloadState(context, bookDO.getId(), 2, -1);
		return 0;
	}

	// 下载章节列表
	public int downloadChapters(BookInfo bookDO, List<Integer> selectedChapters) {
		if (bookDO == null) {
			return 3;
		}

		if (!AndroidUtil.isExternalStorageAvailable()) {
			ReaderUtils.showToast(R.string.uc_fu_nosdcard_toast);
			return 11;
		}
		BatchDownloadParam param = new BatchDownloadParam(
				selectedChapters,
				null,
				null,
				bookDO.getItemId(),
				104);
		param.extra = bookDO;
		param.silent = true;
		param.wifiOnly = true;
		param.resumable = true;
		param.priority = 4;
		param.queuePriority = 0;
		param.forceRestart = false;

		int res = startBatchDownload(param);

		return res;
	}

	// 获取下载地址（在notifyTaskStarted里调用）
	@Override
	protected void notifyTaskStarted(BaseTask task) {
		// A task that is already interrupted or cancelled gets no URL lookup and is not passed to
		// the superclass hook.
		if (task == null || task.isInterrupted() || task.isCancelled()) {
			return;
		}

		super.notifyTaskStarted(task);

		int type = task.getType();
		if (type == 101) {
			// Decryption needs the native crypto library. If it failed to load, a message is
			// posted and the task keeps its current URL.
			if (!NativeCrypto.libLoaded) {
				Context context = ReaderRuntime.getInstance().getContext();
				String text = context.getString(R.string.reader_so_load_failed);
				handler.sendMessage(handler.obtainMessage(1, text));
				return;
			}

			DownloadTask downloadTask = (DownloadTask) task;
			String downloadUrl = downloadTask.getDownloadUrl();
			String md5 = downloadTask.getCheckCode();
			BookInfo bookDO = (BookInfo) downloadTask.getTag();
			if (bookDO == null) {
				return;
			}

			// A fresh key is fetched only when there is no URL, or when the license file or the
			// book file is missing. With all three present, the existing URL and check code are
			// kept.
			boolean refresh = false;
			if (TextUtils.isEmpty(downloadUrl) || !FileUtils3.fileExists(bookDO.getLicenseFilePath()) || !FileUtils3.fileExists(bookDO.getBookFilePath())) {
				refresh = true;
			}

			if (!refresh) {
				return;
			}

			// 先置空，重新获取下载地址
			downloadTask.setDownloadUrl(null);
			downloadTask.setCheckCode(null);

			// Makes up to three getBookKey attempts and stops early on success or when the task is
			// cancelled.
			DownloadInfo result = null;
			final int MAX_RETRY_TIMES = 3;
			int retryCount = 0;
			// 重试获取下载地址
			while (retryCount < MAX_RETRY_TIMES && !task.isCancelled()) {
				result = BookKeyManager.getBookKey(bookDO);
				if (result != null && result.isSuccess()) {
					break;
				}
				retryCount++;
			}
			if(task.isCancelled()) {
				return;
			}
			// After failed attempts, posts the authorization error with the code and message, or
			// nulls when nothing came back, and tracks the exception text together with the
			// message.
			if (result == null || !result.isSuccess()) {
				// 下载授权失败
				Context context = ReaderRuntime.getInstance().getContext();
				if (context != null) {
					String text = context.getString(R.string.info_download_auth_error, bookDO.getName(),
							String.valueOf(result == null ? null : result.getCode()), result == null ? null : result.getMessage());
					handler.sendMessage(handler.obtainMessage(1, text));
				}
				Properties pt = new Properties();
				String detail = "";
				if(result != null && result.getException() != null) {
					detail = result.getException().toString();
				}
				detail = detail + (result == null ? "" : result.getMessage());
				pt.put("bookDownloadError", "getDownloadUrl error:" + (result == null ? null : result.getCode()) + "detail：" + detail);
				TBS.Ext.trackEventProperties("24014", pt);
				return;
			}

			// A new URL is stored with its MD5, and the temporary file is deleted so a partial
			// download from the old URL is not resumed. With the same URL, the task's earlier
			// check code is restored.
			if (downloadUrl == null || !downloadUrl.equals(result.getDownloadUrl())) {
				downloadUrl = result.getDownloadUrl();
				md5 = result.getMd5();
				Context context = ReaderRuntime.getInstance().getContext();
				BookDao.updateDownloadUrl(context, bookDO.getId(), downloadUrl, md5);
				FileUtils3.deleteFile(bookDO.getBookTmpFilePath());
			}

			downloadTask.setDownloadUrl(downloadUrl);
			downloadTask.setCheckCode(md5);

		} else if (type == 104) {
			if (!NativeCrypto.libLoaded) {
				Context context = ReaderRuntime.getInstance().getContext();
				String text = context.getString(R.string.reader_so_load_failed);
				handler.sendMessage(handler.obtainMessage(1, text));
				return;
			}
			BatchDownloadTask downloadTask = (BatchDownloadTask) task;
			List<String> downloadUrls = downloadTask.getUrls();
			List<String> savePaths = downloadTask.getSavePaths();
			List<Integer> seqIds = downloadTask.getSeqIds();
			BookInfo bookDO = (BookInfo) downloadTask.getTag();
			// A batch with no seq ids has nothing to resolve.
			if (bookDO == null || seqIds == null) {
				return;
			}
			List<Chapter> tocList = bookDO.getTocList();
			if(tocList == null) {
				tocList = new ArrayList<Chapter>();
			}
			// Each seq id maps to index i of the URL and save-path lists, and putAt grows those
			// lists to keep that alignment.
			for (int i = 0; i < seqIds.size(); i++) {
				if (downloadUrls == null) {
					downloadUrls = new ArrayList<String>();
				}
				if (savePaths == null) {
					savePaths = new ArrayList<String>();
				}
				String downloadUrl = "";
				if (downloadUrls.size() > 0 && downloadUrls.size() > i) {
					downloadUrl = downloadUrls.get(i);
				}

				DownloadInfo result = null;
				// 章节文件已存在，并且有下载地址，不需要下载
				if (TextUtils.isEmpty(downloadUrl) || !FileUtils3.fileExists(bookDO.getChapterFilePath(seqIds.get(i)))) {

					// 先置空，重新获取下载地址
					downloadTask.setDownloadUrl((String)null);

					final int MAX_RETRY_TIMES = 3;
					int retryCount = 0;
					// 重试获取下载地址
					while (retryCount < MAX_RETRY_TIMES && !task.isCancelled()) {
						result = BookKeyManager.getOnlineDownloadUrl(bookDO, seqIds.get(i));
						if (result != null && result.isSuccess()) {
							break;
						}
						retryCount++;
					}

					if(task.isCancelled()) {
						return;
					}

					// A chapter whose key request fails is skipped with continue. Its slots are
					// left unset and the remaining chapters still go ahead; tracking happens only
					// when a result exists and a context is available.
					if (result == null || !result.isSuccess()) {
						// 下载授权失败
						Context context = ReaderRuntime.getInstance().getContext();
						if (context != null) {
							String text = context.getString(R.string.info_download_auth_error, bookDO.getName(),
									String.valueOf(result == null ? null : result.getCode()), result == null ? null : result.getMessage());
							handler.sendMessage(handler.obtainMessage(1, text));
							// 在线书
							if (result != null) {
								Properties pt = new Properties();
								String detail = "";
								if(result.getException() != null) {
									detail = result.getException().toString();
								}
								detail = detail + result.getMessage();
								pt.put("bookDownloadError", "getOnlineDownloadUrl error:" + result.getCode()
										+ "detail：" + detail);
								TBS.Ext.trackEventProperties("24014", pt);
							}
						}
						continue;
					}

					// 下载地址跟之前的地址不相同,则删除临时文件
					if (downloadUrl == null || !downloadUrl.equals(result.getDownloadUrl())) {
						downloadUrl = result.getDownloadUrl();
						FileUtils3.deleteFile(bookDO.getChapterTmpFilePath(seqIds.get(i)));
					}

					// Besides the URL, the chapter's key is written into the table of contents,
					// and a new Chapter entry is added when the seq id is not listed yet.
					putAt(downloadUrls, i, downloadUrl);
					putAt(savePaths, i, bookDO.getChapterFilePath(seqIds.get(i)));
					int pos = indexOfChapter(tocList, seqIds.get(i));
					if(pos >= 0) {
						Chapter toc = tocList.get(pos);
						toc.setDownloadUrl(downloadUrl);
						toc.setKey(result.getKey());
						tocList.set(pos, toc);
					} else {
						Chapter toc = new Chapter();
						toc.setSeqId(seqIds.get(i));
						toc.setDownloadUrl(downloadUrl);
						toc.setKey(result.getKey());
						tocList.add(toc);
					}
				}
			}

			// The lists are written back even if they were null, and the updated TOC is saved
			// through TocStore and through BookDao as a TOC string.
			downloadTask.setUrls(downloadUrls);
			downloadTask.setSavePaths(savePaths);
			bookDO.setTocList(tocList);
			TocStore.save(bookDO.getId(), bookDO.getUserId(), tocList);
			BookDao.updateTocString(context, bookDO.getId(), bookDO.getTocString());
		} else if (type == 106) {
			// A URL already stored on the book is used as is. Otherwise the URL comes from the
			// first resource in the manifest.
			DownloadTask downloadTask = (DownloadTask) task;
			BookInfo bookDO = (BookInfo) downloadTask.getTag();
			if (!TextUtils.isEmpty(bookDO.getDownloadUrl())) {
				downloadTask.setDownloadUrl(bookDO.getDownloadUrl());
				return;
			}

			// 优先读取本地 manifest，失败时从服务端获取
			String mookManifestPath = StoragePaths.getInstance().getMookDir(bookDO.getRawItemId());
			// Reading, parsing or a missing first resource in manifest.json all throw into the
			// catch. So every failure to read the local copy, apart from a null parse result, ends
			// in fetchMookManifest.
			try {
				File manifest = new File(mookManifestPath + "manifest.json");
				if (manifest.exists()) {
					FileInputStream in = new FileInputStream(manifest);
					String manifestJson;
					try {
						manifestJson = IOUtils.toString(in);
					} finally {
						in.close();
					}
					if (!TextUtils.isEmpty(manifestJson)) {
						HttpResponse response = HttpResponse.parseObject(manifestJson, HttpResponse.class);
						if (response != null) {
							MookManifest mookInfo = response.toObject(MookManifest.class);
							String downloadUrl = mookInfo.res.get(0).url;
							downloadTask.setDownloadUrl(downloadUrl);
							Context context = ReaderRuntime.getInstance().getContext();
							String md5 = mookInfo.res.get(0).md5;
							BookDao.updateDownloadUrl(context, bookDO.getId(), downloadUrl, md5);
						}
					} else {
						fetchMookManifest(bookDO, downloadTask);
					}
				} else {
					fetchMookManifest(bookDO, downloadTask);
				}
			}catch (Exception e) {
				fetchMookManifest(bookDO, downloadTask);
            }

		}
	}

	/**
	 * Runs the HTTP request on the calling thread with run() and parses the response like the
	 * local manifest. When the parse, the manifest or its resource list is missing, the task's URL
	 * is left unset. Otherwise the first resource's URL goes to the task and its URL and MD5 are
	 * stored.
	 */
	private void fetchMookManifest(BookInfo bookDO, DownloadTask downloadTask) {
		Context context = ReaderRuntime.getInstance().getContext();
		String url = UrlBuilder.getMookInfoUrl();
		url = ReaderUtils.appendCommonParams(context, url);
		url += "&auctionId=" + bookDO.getRawItemId() + "&needLottery=true";

		HttpTask task = new HttpTask(context, url, null, 2, null);
		task.run();

		String manifestJson = task.getResponse();

		HttpResponse response = HttpResponse.parseObject(manifestJson, HttpResponse.class);
		if (response != null) {
			MookManifest mookInfo = response.toObject(MookManifest.class);
			if (mookInfo == null || mookInfo.res == null || mookInfo.res.isEmpty()) {
				return;
			}
			String downloadUrl = mookInfo.res.get(0).url;
			downloadTask.setDownloadUrl(downloadUrl);
			String md5 = mookInfo.res.get(0).md5;
			BookDao.updateDownloadUrl(context, bookDO.getId(), downloadUrl, md5);
		}
	}

	/**
	 * Pads the list with nulls so that index exists, then sets it. For example, size 1 with index
	 * 3 adds three nulls to reach size 4, then sets slot 3.
	 */
	private static void putAt(List<String> list, int index, String value) {
		while (list.size() <= index) {
			list.add(null);
		}
		list.set(index, value);
	}

	/**
	 * Returns the first position whose non-null chapter has the seq id, or -1; null entries are
	 * skipped.
	 */
	private static int indexOfChapter(List<Chapter> tocList, int seqId) {
		for (int j = 0; j < tocList.size(); j++) {
			Chapter c = tocList.get(j);
			if (c != null && c.getSeqId() == seqId) {
				return j;
			}
		}
		return -1;
	}

	@Override
	protected void notifyTaskExited(BaseTask task) {
		// Types 101 and 104 write the final state. Type 106 updates only on an error or
		// cancellation. The superclass hook always runs afterwards.
		if (task != null) {
			DownloadTask downloadTask = (DownloadTask) task;
			int type = downloadTask.getType();
			switch (type) {
			case 101:
				onBookDownloadFinished(downloadTask);
				break;
			case 104:
				onBookDownloadFinished(downloadTask);
				break;
			case 106:
				onBookDownloadFailed(downloadTask);
				break;
			default:
				break;
			}
		}
		super.notifyTaskExited(task);
	}

	@Override
	protected void notifyTaskCancelled(BaseTask task) {
		super.notifyTaskCancelled(task);
		if (task != null) {
			DownloadTask downloadTask = (DownloadTask) task;
			// Only tasks still pending at cancellation are finalized here.
			if (downloadTask.getState() == BaseTask.TaskState.PENDING) {
				int type = downloadTask.getType();
				switch (type) {
				case 101:
					onBookDownloadFinished(downloadTask);
					break;
				case 104:
					onBookDownloadFinished(downloadTask);
					break;
				case 106:
					onBookDownloadFailed(downloadTask);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * A task counts as successful only with error code 0 and no cancellation. It then gets status
	 * 0 with the downloaded length, a ReadEvent and a toast; the toast variant depends on whether
	 * a local file was used and whether the book has a name. Any other outcome stores status 3,
	 * with the length only when a total length is known and -1 otherwise.
	 */
	private synchronized void onBookDownloadFinished(DownloadTask downloadTask) {
		if (downloadTask != null && downloadTask.getTag() instanceof BookInfo) {
			BookInfo bookDO = (BookInfo) downloadTask.getTag();
			final long id = bookDO.getId();
			if (downloadTask.getErrorCode() == 0 && !downloadTask.isCancelled()) {
				bookDO.setDownloadStatus(0);
				BookDao.updateDownloadState(context, id, 0,
						downloadTask.getDownloadedLength());
				EventBus.getDefault().post(new ReadEvent("event_type_book_download"));
				int res = R.string.info_download_done1;
				if (!TextUtils.isEmpty(bookDO.getName())) {
					res = R.string.info_download_done;
				}
				// 使用本地图书文件
				if (downloadTask.isLocalFileUsed()) {
					res = R.string.info_download_done_used_localfile1;
					if (!TextUtils.isEmpty(bookDO.getName())) {
						res = R.string.info_download_done_used_localfile;
					}
				}
				ReaderUtils.showFormattedToast(res, new Object[]{bookDO.getName()});
			} else {
				long downloaded = -1;
				if (downloadTask.getTotalLength() > 0) {
					downloaded = downloadTask.getDownloadedLength();
				}
				BookDao.updateDownloadState(context, id, 3, downloaded);
			}
		}
	}

	// 仅处理 mook 图书，下载失败或取消时更新状态
	private synchronized void onBookDownloadFailed(DownloadTask downloadTask) {
		if (downloadTask != null && downloadTask.getTag() instanceof BookInfo) {
			BookInfo bookDO = (BookInfo) downloadTask.getTag();
			if (bookDO.getChargeType() != 99) {
				return;
			}
			final long id = bookDO.getId();
			if (downloadTask.getErrorCode() != 0 || downloadTask.isCancelled()) {
				long downloaded = -1;
				if (downloadTask.getTotalLength() > 0) {
					downloaded = downloadTask.getDownloadedLength();
				}
				BookDao.updateDownloadState(context, id, 3, downloaded);
			}
		}
	}

	@Override
	protected void notifyErrorOccurred(BaseTask task, Exception ex) {
		// The error is shown only when the task is not cancelled, its type is not 2 and isRetried
		// is true. Types 101, 104 and 105 are also tracked with URL, size, type, identifier and
		// the exception text.
		super.notifyErrorOccurred(task, ex);
		if (task != null) {
			if (!task.isCancelled()) {
				// 没有明确禁止retry时，就将发生的错误回显
				if (task.getType() != 2 && task.isRetried() == true) {
					ReaderUtils.showDownloadError(task.getErrorCode(), ex);
					if (task.getType() == 101
						|| task.getType() == 104
						|| task.getType() == 105) {
						Properties pt = new Properties();
						StringBuffer detail = new StringBuffer();
						if (task instanceof DownloadTask) {
							detail.append("url:").append(((DownloadTask) task).getDownloadUrl())
									.append(" size:").append(((DownloadTask) task).getTotalLength())
									.append(" type:").append(((DownloadTask) task).getType())
									.append("key:").append(((DownloadTask) task).getIdentifier());
						}
						if(ex != null) {
							detail.append(ex.toString());
						}
						pt.put("bookDownloadError", "dispatchErrorOccurred error:" + task.getErrorCode() + "detail："
								+ detail.toString());
						TBS.Ext.trackEventProperties("24014", pt);
					}
				}
			}
		}
	}

	/** 下载状态重置 */
	public static void resetDownloadStatus(Context context) {
		BookDao.updateDownloadStatus(context, 2, 3);
	}
}
