/*
 * Drives opening a book: it decides whether to open the stored file directly, download it first,
 * fetch a decryption key, or fetch book info for an external request, and finally launches the
 * reader activity. Work done elsewhere reports back by posting messages to the handler, whose
 * cases dismiss dialogs and continue the flow. That work comes from the download listener,
 * KeyFetchTask and BookInfoTask. While pendingBookId, keyTask, bookInfoTask or openState marks a
 * request in progress, requestOpenBook refuses new requests. destroy must be called when the
 * owning activity goes away.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.drm.NativeCrypto;
import com.taobao.statistic.TBS;

import java.io.File;
import java.util.Map;
import java.util.Properties;

public class BookOpenManager
{

	/**
	 * Fetches the book key in the background.
	 */
	class KeyFetchTask extends BaseTask
	{
		private BookInfo	bookItem;
		private String		bookKey;

		public KeyFetchTask(BookInfo bookDO)
		{
			this.bookItem = bookDO;
		}

		public String getBookKey()
		{
			return bookKey;
		}

		@Override
		protected void doWork()
		{
			Message msg = handler.obtainMessage(MSG_KEY_TASK_END);
			if (bookItem != null)
			{

				msg.obj = bookItem;
				DownloadInfo result;
				result = BookKeyManager.getBookKeyOrFetch(bookItem, true);

				// Returning before sendMessage means a cancelled fetch posts nothing, so the
				// handler never opens the book for it.
				if (this.cancelled)
					return;

				if (result != null && result.isSuccess())
					bookKey = result.getKey();

			}
			// The message is sent even when the key lookup failed; the handler then opens the
			// reader without a book_key extra.
			handler.sendMessage(msg);

		}

		@Override
		protected void onFinish()
		{
			super.onFinish();
			// Only the book reference is dropped; bookKey stays readable through getBookKey when
			// the handler runs.
			bookItem = null;
		}
	}

	/**
	 * Fetches the book info for an external call.
	 */
	class BookInfoTask extends HttpTask
	{

		public BookInfoTask(Context context, String urlResource, Map<String, String> postParams, String userId)
		{
			super(context, urlResource, postParams);
			this.userId = userId;
		}

		@Override
		protected void onFinish()
		{
			super.onFinish();

			// After a cancel nothing is posted, so the waiting dialog and bookInfoTask are left to
			// the cancel path.
			if (!cancelled)
			{
				Message msg = handler.obtainMessage(MSG_GET_BOOKINFO_END);
				if (isSuccessful())
				{
					String response = getResponse();
					// An unsuccessful or empty response leaves msg.obj null, which the handler
					// reports as a network error.
					if (!TextUtils.isEmpty(response))
					{
						BookInfo bookDO = new BookInfo();
						bookDO.setFromJson(response);
						bookDO.setUserId(userId);
						msg.obj = bookDO;
					}
				}
				handler.sendMessage(msg);
			}
		}

		private final String	userId;
	}

	/**
	 * Registers downloadListener on the shared primary cache; destroy removes it. The handler
	 * field is created during construction, so it is bound to the looper of the constructing
	 * thread.
	 */
	public BookOpenManager(Activity activity, Class<?> readBookActivityCls)
	{
		this.activity = activity;
		readerActivityClass = readBookActivityCls;
		downloadManager = ReaderRuntime.getInstance().getPrimaryCache();
		if (downloadManager != null)
		{
			downloadManager.addListener(downloadListener);
		}
	}

	
	/**
	 * downloadDialogHidden suppresses only the progress dialog; downloading and opening proceed as
	 * usual.
	 */
	public BookOpenManager(Activity activity, Class<?> readBookActivityCls, boolean downloadDialogHidden)
	{
		this(activity, readBookActivityCls);
		this.downloadDialogHidden = downloadDialogHidden;
	}

	public void destroy()
	{
		// Every message type is removed before activity is nulled, so no queued case runs against
		// a destroyed screen.
		handler.removeMessages(MSG_DOWNLOAD_END);
		handler.removeMessages(MSG_DOWNLOAD_PROGRESS);
		handler.removeMessages(MSG_STARTDOWNLOAD);
		handler.removeMessages(MSG_NEED_CONFIRM);
		handler.removeMessages(MSG_KEY_TASK_END);
		handler.removeMessages(MSG_KEY_DIALOG_START);
		handler.removeMessages(MSG_GET_BOOKINFO_END);

		cancelDownload();
		cancelKeyFetch();
		cancelBookInfoFetch();

		activity = null;

		// When the dialog is hidden, downloadDialog is never created, so there is nothing to
		// dismiss.
		if (!downloadDialogHidden)
		{
			AndroidUtil.dismissDialog(downloadDialog);
			downloadDialog = null;
		}

		AndroidUtil.dismissDialog(waitingDialog);
		waitingDialog = null;

		if (downloadManager != null)
			downloadManager.removeListener(downloadListener);
	}

	private void showDownloadDialog()
	{
		if (null != activity && !activity.isFinishing() && !downloadDialogHidden)
		{
			downloadDialog = new ProgressDialog(activity);
			downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadDialog.setTitle(R.string.dialog_downloading_title);
			downloadDialog.setMessage(activity.getResources().getString(R.string.dialog_downloading_message));
			downloadDialog.setProgress(0);
			downloadDialog.setMax(100);
			// Cancelling the dialog cancels the download and clears pendingBookId. Because
			// onTaskExited then no longer matches the task, no MSG_DOWNLOAD_END follows.
			downloadDialog.setCancelable(true);
			downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface arg0)
				{
					cancelDownload();
					downloadDialog = null;
				}
			});
			downloadDialog.show();
		}
	}

	/**
	 * Returns 3 for a null record or when the native crypto library is not loaded, and -2 or -15
	 * for those key authorization failures. Every other path returns 0. A key is looked up only
	 * when the book is readable, or the user has VIP free-read days left and authorization type 0;
	 * otherwise the reader opens with no key.
	 */
	private int checkKeyAndOpen(final BookInfo bookDO)
	{
		int ret = 3;
		if (null == bookDO)
		{
			logOpenError(3, "checkKeyAndOpen", "BookDO null");
			return ret;
		}

		UserDO user = ReaderRuntime.getInstance().getCurrentUser();
		Intent intent = new Intent();
		boolean bvip = (null != user && user.getVipFreeReadRemainingDays() > 0
				&& bookDO.getAuthorizationType() == 0);
		if (bookDO.isReadable() || bvip)
		{

			if (!NativeCrypto.libLoaded)
			{

				ReaderUtils.showToast(R.string.reader_so_load_failed);
				logOpenError(3, "checkKeyAndOpen", "so failed");
				return ret;
			}

			// A lookup without fetching runs here on the caller's thread; the fetching variant
			// runs only inside KeyFetchTask.
			DownloadInfo result = BookKeyManager.getBookKeyOrFetch(bookDO, false);
			if (result != null)
			{
				if (!result.isSuccess())
				{
					if (result.getCode() == -2 || result.getCode() == -15)
					{
						ReaderUtils.showFormattedToast(R.string.info_download_auth_error, bookDO.getName(), result.getCode(),
								result.getMessage());
						String detail = "";
						if (result.getException() != null)
							detail = result.getException().toString();
						detail += result.getMessage();
						logOpenError(result.getCode(), "checkKeyAndOpen", detail);
						return result.getCode();
					}
					else if (result.getCode() == -3
							|| !AndroidUtil.isNetworkAvailable(activity))
					{

					}
					else
					{
						// Any other failure retries in the background. The book opens later from
						// MSG_KEY_TASK_END, so 0 is returned now.
						cancelKeyFetch();
						keyTask = new KeyFetchTask(bookDO);
						keyTask.startTask();
						// The 300 ms delay avoids flashing a dialog. If the task ends sooner,
						// MSG_KEY_TASK_END nulls keyTask first and MSG_KEY_DIALOG_START then shows
						// nothing.
						handler.sendEmptyMessageDelayed(MSG_KEY_DIALOG_START, 300);
						return 0;
					}
				}
				else
					intent.putExtra("book_key", result.getKey());
			}
		}

		openBookReader(bookDO, intent);

		return 0;
	}

	/**
	 * Trims image caches, then starts readerActivityClass with the record's database id and the
	 * caller's class name. Any key is already in the intent. Nothing starts if isOpenBlocked
	 * returns true.
	 */
	private void openBookReader(final BookInfo bookDO, Intent intent)
	{
		if (null == activity || activity.isFinishing() || null == intent)
			return;

		ImageCache imageCacheManager = ReaderRuntime.getInstance().getDownloader();
		if (imageCacheManager != null)
		{
			imageCacheManager.trimUnusedBitmaps();
			imageCacheManager.trimFileCache();
		}

		if (isOpenBlocked())
			return;

		intent.setClass(activity, readerActivityClass);
		intent.putExtra("_id", bookDO.getId());
		intent.putExtra("param_from_activity", activity.getClass().getName());
		AndroidUtil.startActivityKeepFlags(activity, intent, false);
	}

	/**
	 * Handles only VIEW intents whose path ends in epub or txt, compared case-insensitively, by
	 * importing the file through findOrCreateBook. Any other intent, or a finishing activity,
	 * yields null.
	 */
	public BookInfo parseViewIntent(Intent intent)
	{
		BookInfo bookDO = null;
		if (null != activity && !activity.isFinishing() && null != intent && null != intent.getData()
				&& "android.intent.action.VIEW".equals(intent.getAction()))
		{
			String filePath = intent.getData().getPath();
			if ("epub".equalsIgnoreCase(FileUtils3.getExtensionFromPath(filePath))
					|| "txt".equalsIgnoreCase(FileUtils3.getExtensionFromPath(filePath)))
			{
				File bookFile = new File(filePath);

				bookDO = BookFileImporter.findOrCreateBook(activity.getApplicationContext(), bookFile, false);
			}
		}
		return bookDO;
	}

	public Boolean isOpenBlocked()
	{
		return false;
	}

	/**
	 * Returns 3 when the item id is null or no stored row matches the user and item; otherwise it
	 * returns requestOpenBook's result.
	 */
	public int requestOpenBookById(String UserId, String bookItemId)
	{
		int ret = 3;
		if (bookItemId == null)
		{
			logOpenError(3, "requestOpenBook by Id", "bookItemId null");
		}
		else
		{
			BookInfo bookDO = BookDao.queryBookByUserAndItem(activity, UserId, bookItemId);
			if (bookDO == null)
			{
				logOpenError(3, "requestOpenBook by Id", "bookDO null");
			}
			else
			{
				BookDownloadReporter.reportDownloadError("BookOpenManager requestOpenBook1 userid:", bookDO);
				ret = requestOpenBook(bookDO);
			}
		}
		return ret;
	}

	/**
	 * Returns 2 when the book or current user is missing, another request is in progress, or the
	 * item id is empty. It returns 11 without external storage, and checkKeyAndOpen's code when a
	 * pending local file exists. It returns 0 once handled otherwise, including paths that only
	 * show a toast. Being synchronized keeps the busy-state check and the state it sets together.
	 */
	public synchronized int requestOpenBook(final BookInfo bookDO)
	{
		int ret = 2;

		UserDO user = ReaderRuntime.getInstance().getCurrentUser();
		if (null == bookDO || null == user || null != pendingBookId || null != keyTask || null != bookInfoTask
				|| openState > 0)
		{
			logOpenError(ret, "requestOpenBook param1 ", "");
		}
		else if (!AndroidUtil.isExternalStorageAvailable())
		{
			ReaderUtils.showToast(R.string.uc_fu_nosdcard_toast);
			logOpenError(11, "requestOpenBook", "");
			ret = 11;
		}
		else
		{
			final int chargeType = bookDO.getChargeType();
			if (TextUtils.isEmpty(bookDO.getItemId()))
			{
				logOpenError(ret, "requestOpenBook param2 ", "");
			}
			else
			{

				// read local
				BookInfo itemDB = BookDao.queryBookByUserAndItem(activity, user.getUserId(), bookDO.getItemId());
				if (itemDB != null)
				{

					// A request of charge type 1 for a row stored with charge type 2 is refused
					// with a page-invalid toast.
					if (chargeType == 1 && itemDB.getChargeType() == 2)
					{
						ReaderUtils.showToast(R.string.info_page_invalid);
						logOpenError(1, "requestOpenBook", "page invalid");
						return 0;
					}

					// A pending row of charge type 5 opens straight away with no key or file
					// check; a pending row with its file present goes through the key check.
					if (itemDB.isDownloadPending() && itemDB.getChargeType() == 5)
					{
						openBookReader(bookDO, new Intent());
						return 0;
					}
					else if (itemDB.isDownloadPending() && itemDB.isLocalFileExisting())
						return checkKeyAndOpen(itemDB);

					// Charge type 0 with no usable local file cannot be re-downloaded, so the
					// stored row is deleted.
					if (chargeType == 0)
					{
						ReaderUtils.showToast(R.string.bookshelf_local_not_exist);
						BookDao.deleteBook(activity, itemDB.getId());
						return 0;
					}

					// prepare for fetch
					bookDO.setId(itemDB.getId());
					// 5 * 1024 * 1024 = 5,242,880 bytes; a 6 MB file off Wi-Fi asks first, while a
					// 4 MB file downloads at once. openState holds MSG_NEED_CONFIRM (4) until the
					// handler runs, blocking other requests meanwhile.
					if (bookDO.getFileSize() > 5 * 1024 * 1024
							&& !AndroidUtil.isWifiConnected((Context) activity))
					{
						openState = MSG_NEED_CONFIRM;
						handler.sendMessage(handler.obtainMessage(MSG_NEED_CONFIRM, bookDO));
						return 0;
					}

					// startDownload can show a dialog, so it runs directly only on the main
					// thread. From any other thread it is posted as MSG_STARTDOWNLOAD, with
					// openState held at 3 until handled.
					if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId())
						startDownload(bookDO);
					else
					{
						openState = MSG_STARTDOWNLOAD;
						handler.sendMessage(handler.obtainMessage(MSG_STARTDOWNLOAD, bookDO));
					}
				}
				else
				{
					// With no stored row, only charge type 2 is inserted before downloading. Other
					// types keep id <= 0 and are inserted by onTaskExited after a successful
					// download.
					if (chargeType == 2)
					{
						long bookId = BookDao.insertBookIfAbsent(activity, bookDO);
						bookDO.setId(bookId);
					}

					if (bookDO.getFileSize() > 5 * 1024 * 1024
							&& !AndroidUtil.isWifiConnected((Context) activity))
					{
						openState = MSG_NEED_CONFIRM;
						handler.sendMessage(handler.obtainMessage(MSG_NEED_CONFIRM, bookDO));
						return 0;
					}

					if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId())
						startDownload(bookDO);
					else
					{
						openState = MSG_STARTDOWNLOAD;
						handler.sendMessage(handler.obtainMessage(MSG_STARTDOWNLOAD, bookDO));
					}
				}

				ret = 0;
			}
		}

		return ret;
	}

	/**
	 * Ignored for null input or while an info fetch runs; a stored record opens directly.
	 * Otherwise the call is kept in externalCallInfo. A bought item starts an order sync that
	 * continues in onOrderSynced; an unbought one fetches sample info under a waiting dialog.
	 */
	public synchronized void requestOpenByExternalCall(UserSession externalCallDO)
	{
		if ((null != externalCallDO) && (null == bookInfoTask))
		{
			BookInfo bookDO = BookDao.queryBookByUserAndItem(activity, externalCallDO.getUserId(),
					externalCallDO.getItemId());

			if (null == bookDO)
			{

				externalCallInfo = externalCallDO;
				if (externalCallDO.isBought())
				{
					UserManager userManager = ReaderRuntime.getInstance().getUserManager();
					if (null != userManager)
						userManager.startSync(externalCallDO.getItemId());
				}
				else
				{
					cancelBookInfoFetch();
					String urlStr = UrlBuilder.getSampleInfoUrl() + "?itemId=" + externalCallDO.getItemId();
					bookInfoTask = new BookInfoTask(activity.getApplicationContext(), urlStr, null,
							externalCallDO.getUserId());
					bookInfoTask.startTask();

					// False routes a dialog cancel to the info fetch or sync path instead of the
					// key fetch.
					keyDialogShown = false;
					waitingDialog = AndroidUtil.showWaitingDialog(activity, waitingDialog,
							R.layout.common_dialog_show_waiting, R.id.textview_waiting_text,
							R.string.dialog_waitting_sync_order, cancelListener);
				}
			}
			else
			{
				BookDownloadReporter.reportDownloadError("BookOpenManager requestOpenBook TBExternalCallDO userid:",
						bookDO);
				requestOpenBook(bookDO);
			}
		}
	}

	/**
	 * Acts only for a remembered external call. It dismisses the waiting dialog and, if at least
	 * one order synced, looks the book up again by user and item id.
	 */
	public void onOrderSynced(int count)
	{
		if (null != externalCallInfo)
		{
			AndroidUtil.dismissDialog(waitingDialog);
			if (count > 0)
			{
				requestOpenBookById(externalCallInfo.getUserId(), externalCallInfo.getItemId());
			}
		}
	}

	/**
	 * pendingBookId is set only when downloadBookNow returns 0. The listener then uses it to pick
	 * out this book's progress and exit events.
	 */
	private void startDownload(BookInfo bookDO)
	{
		BookDownloadReporter.reportDownloadError("BookOpenManager startDownload userid:", bookDO);
		if (downloadManager.downloadBookNow(bookDO, true) == 0)
		{
			pendingBookId = bookDO.getItemId();
			if (!downloadDialogHidden)
				showDownloadDialog();
		}
	}

	/**
	 * Clearing pendingBookId even without a download manager lets requestOpenBook accept new
	 * requests.
	 */
	private void cancelDownload()
	{
		if (null != pendingBookId && null != downloadManager)
			downloadManager.cancelTask(pendingBookId);
		pendingBookId = null;
	}

	private void cancelKeyFetch()
	{
		if (null != keyTask)
		{
			keyTask.cancelTask();
			keyTask = null;
		}
	}

	private void cancelBookInfoFetch()
	{
		if (null != bookInfoTask)
		{
			bookInfoTask.cancelTask();
			bookInfoTask = null;
		}
	}

	/**
	 * Builds one property of the form "name errorcode:code detial:msg", using empty strings for a
	 * null or empty name or message. For example, logOpenError(11, "requestOpenBook", "") gives
	 * "requestOpenBook errorcode:11 detial:".
	 */
	public static void logOpenError(int code, String errorName, String errormsg)
	{
		Properties props = new Properties();
		props.put("bookOpenError", (TextUtils.isEmpty(errorName) ? "" : errorName) + " errorcode:" + code + " detial:"
				+ (TextUtils.isEmpty(errormsg) ? "" : errormsg));
		TBS.Ext.trackEventProperties("24015", props);
	}

	
	/**
	 * Shared by both waiting dialogs, with keyDialogShown telling which is up. The key dialog
	 * cancels the key fetch. Otherwise it cancels the info fetch or, when none runs, the order
	 * sync, then forgets the external call.
	 */
	private final DialogInterface.OnCancelListener	cancelListener		= new DialogInterface.OnCancelListener()
																		{
																			public void onCancel(
																					DialogInterface arg0)
																			{
																				if (keyDialogShown)
																				{
																					cancelKeyFetch();
																				}
																				else
																				{
																					if (null != bookInfoTask)
																					{
																						cancelBookInfoFetch();
																					}
																					else
																					{
																						UserManager userManager = ReaderRuntime
																								.getInstance()
																								.getUserManager();
																						if (null != userManager)
																							userManager.cancelSync();
																					}
																					externalCallInfo = null;
																				}

																			}
																		};

	/**
	 * Every state change from tasks and the download listener is applied here, on the looper the
	 * manager was created on.
	 */
	private final Handler							handler				= new Handler()
																		{
																			@Override
																			public void handleMessage(
																					Message msg)
																			{
																				super.handleMessage(msg);

																				switch (msg.what)
																				{
																				case MSG_DOWNLOAD_PROGRESS:
																				{
																					if (!downloadDialogHidden)
																						if (null != downloadDialog)
																							downloadDialog
																									.setProgress(msg.arg1);
																				}
																					break;

																				case MSG_STARTDOWNLOAD:
																				{
																					// openState is reset before starting, so
																					// requestOpenBook accepts new requests again.
																					openState = 0;
																					if (downloadManager != null
																							&& msg.obj != null)
																					{
																						final BookInfo bookDO = (BookInfo) msg.obj;
																						startDownload(bookDO);
																					}
																				}
																					break;
																				case MSG_NEED_CONFIRM:
																				{
																					openState = 0;
																					// Only the confirm click starts the download;
																					// nothing else here does.
																					final BookInfo bookDO = (BookInfo) msg.obj;
																					ReaderUtils
																							.showDownloadConfirmDialog(
																									activity,
																									bookDO,
																									new DialogInterface.OnClickListener()
																									{
																										@Override
																										public void onClick(
																												DialogInterface arg0,
																												int arg1)
																										{
																											startDownload(bookDO);
																										}
																									});
																				}
																					break;

																				case MSG_DOWNLOAD_END:
																				{
																					// arg1 1 marks a cancelled download. obj is null on
																					// failure, and arg2 then holds the task's error
																					// code, where 5 shows the network-error toast.
																					boolean canceled = (msg.arg1 == 1 ? true
																							: false);
																					pendingBookId = null;
																					BookInfo bookDO = (BookInfo) msg.obj;
																					if (!downloadDialogHidden)
																					{
																						AndroidUtil
																								.dismissDialog(downloadDialog);
																						downloadDialog = null;
																					}

																					if (!canceled)
																					{
																						if (bookDO == null)
																						{
																							int error = msg.arg2;
																							if (error == 5)
																								AndroidUtil
																										.showToast(
																												activity,
																												R.string.networkerr,
																												Toast.LENGTH_SHORT);
																							else
																								AndroidUtil
																										.showToast(
																												activity,
																												R.string.info_download_error,
																												Toast.LENGTH_SHORT);
																						}
																						else
																							// open
																							// the
																							// book
																							checkKeyAndOpen(bookDO);
																					}
																				}
																					break;

																				case MSG_KEY_DIALOG_START:
																					// The
																					// task
																					// has
																					// started,
																					// show
																					// the
																					// dialog
																					if (null != keyTask)
																					{
																						keyDialogShown = true;
																						waitingDialog = AndroidUtil
																								.showWaitingDialog(
																										activity,
																										waitingDialog,
																										R.layout.common_dialog_show_waiting,
																										R.id.textview_waiting_text,
																										R.string.info_download_getting_key,
																										cancelListener);
																					}
																					break;

																				case MSG_KEY_TASK_END:
																				{
																					// The
																					// task
																					// has
																					// ended,
																					// hide
																					// the
																					// dialog
																					// and
																					// open
																					// the
																					// book
																					AndroidUtil
																							.dismissDialog(waitingDialog);
																					BookInfo bookDO = (BookInfo) msg.obj;
																					// Without a key, the reader still opens, just with
																					// no book_key extra.
																					if (null != bookDO && null != keyTask)
																					{
																						String bookKey = keyTask
																								.getBookKey();
																						Intent intent = new Intent();
																						if (null != bookKey)
																							intent.putExtra(
																									"book_key",
																									bookKey);
																						openBookReader(bookDO, intent);
																					}
																					keyTask = null;
																				}
																					break;
																				case MSG_GET_BOOKINFO_END:
																				{
																					AndroidUtil
																							.dismissDialog(waitingDialog);
																					// bookInfoTask is cleared before requestOpenBook,
																					// which refuses while it is set.
																					bookInfoTask = null;
																					BookInfo bookDO = (BookInfo) msg.obj;
																					if (bookDO == null)
																					{
																						AndroidUtil
																								.showToast(
																										activity,
																										R.string.networkerr,
																										Toast.LENGTH_SHORT);
																					}
																					else
																					{
																						BookDownloadReporter
																								.reportDownloadError(
																										"BookOpenManager MSG_GET_BOOKINFO_END requestOpenBook userid:",
																										bookDO);
																						requestOpenBook(bookDO);
																					}
																				}
																					break;
																				default:
																					break;
																				}
																			}
																		};

	/**
	 * Only type-101 tasks whose identifier equals pendingBookId are forwarded: progress as
	 * MSG_DOWNLOAD_PROGRESS with the percent in arg1, and exit as MSG_DOWNLOAD_END.
	 */
	private final TaskManager.TaskStatusListener	downloadListener	= new TaskManager.TaskStatusListener()
																		{
																			public void onTaskStarted(BaseTask task)
																			{
																			}

																			public void onPostProgress(BaseTask task)
																			{

																				if (task.getType() != 101)
																					return;

																				DownloadTask downloadTask = (DownloadTask) task;
																				if (downloadTask.getIdentifier()
																						.equals(pendingBookId))
																				{
																					Message msg = handler
																							.obtainMessage(MSG_DOWNLOAD_PROGRESS);
																					msg.arg1 = downloadTask
																							.getProgressPercent();
																					handler.sendMessage(msg);
																				}
																			}

																			public void onTaskExited(BaseTask task)
																			{

																				if (task.getType() != 101)
																					return;

																				DownloadTask downloadTask = (DownloadTask) task;
																				Message msg = handler
																						.obtainMessage(MSG_DOWNLOAD_END);
																				if (downloadTask.getIdentifier()
																						.equals(pendingBookId))
																				{
																					if (downloadTask.isSuccessful())
																					{
																						BookInfo bookDO = (BookInfo) downloadTask
																								.getTag();
																						if (downloadTask.isSuccessful())
																						{
																							// A record without a database id is inserted now,
																							// with the downloaded total length and download
																							// status 0, so the reader can open it by id.
																							if (bookDO.getId() <= 0)
																							{
																								bookDO.setFileSize(downloadTask.getTotalLength());
																								bookDO.setDownloadStatus(0);
																								long bookId = BookDao
																										.insertBookIfAbsent(
																												activity,
																												bookDO);
																								bookDO.setId(bookId);
																							}
																							msg.obj = bookDO;
																						}
																					}
																					else
																					{
																						msg.arg2 = downloadTask
																								.getErrorCode();
																					}
																					// A cancelled task is still reported, but the
																					// handler only cleans up.
																					if (downloadTask.isCancelled())
																						msg.arg1 = 1;
																					handler.sendMessage(msg);
																				}
																			}

																			public void onErrorOccurred(BaseTask task,
																					Exception e)
																			{
																			}

																			public void onTaskCancelled(BaseTask task)
																			{
																			}

																		};

	/**
	 * openState holds MSG_NEED_CONFIRM or MSG_STARTDOWNLOAD while that message is queued; 0 means
	 * idle.
	 */
	private static final int						MSG_DOWNLOAD_PROGRESS	= 2;
	private static final int						MSG_DOWNLOAD_END		= 1;
	private static final int						MSG_STARTDOWNLOAD		= 3;
	private static final int						MSG_NEED_CONFIRM		= 4;
	private static final int						MSG_KEY_TASK_END		= 5;
	private static final int						MSG_KEY_DIALOG_START	= 6;
	private static final int						MSG_GET_BOOKINFO_END	= 7;

	private Activity								activity;
	private final Class<?>									readerActivityClass;

	private final BookDownloadManager							downloadManager;

	private KeyFetchTask							keyTask;
	private BookInfoTask							bookInfoTask;
	private UserSession								externalCallInfo;

	/**
	 * Item id of the download this manager started; cleared when it ends or is cancelled.
	 */
	private String									pendingBookId;
	private Dialog									waitingDialog;

	private ProgressDialog							downloadDialog			= null;

	/**
	 * True once the key-fetch waiting dialog is shown, which selects cancelListener's branch.
	 */
	private boolean									keyDialogShown			= false;
	private int										openState				= 0;
	
	private boolean									downloadDialogHidden	= false;

}
