/*
 * Downloads an APK over HTTP on a background thread, writes it to a temp file under the storage
 * root, renames it to the final name and then opens the package installer. onStartCommand reads a
 * "type" extra: 1 starts a download of the "url" extra, and 2 sets a cancel flag that the read
 * loop checks between chunks. Progress, failure, cancel and success all post notification id 1, so
 * each one replaces the last. The fail and cancel notifications send the same url and name back to
 * this service when tapped. Toasts and the installer launch run through mHandler on the main
 * thread.
 */
package com.taobao.reader.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.ui.floatdialog.FloatDialogActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.IOUtils;

import unnamed.FileUtils3;
import unnamed.ReaderUtils;
import unnamed.StoragePaths;

public class UpdateService extends Service {

	/**
	 * Created in onCreate, so posted work runs on the main thread. The download thread uses it for
	 * toasts and for launching the installer.
	 */
	private Handler mHandler;

	private final String FILE_APK = "tbreader.apk";

	private final String FILE_APK_TEMP = "tbreader.apk.temp";

	/**
	 * Set by a type 2 command and read by the download thread after each chunk. It is volatile so
	 * the worker sees the write.
	 */
	private volatile boolean mCancelDownload = false;

	/**
	 * Blocks a second download while one runs: a request that arrives while this is true only
	 * shows the toast. The worker's finally block clears it.
	 */
	private volatile boolean mIsDownloading = false;

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// A missing type counts as 1, so an intent that carries only a url starts a download.
			int type = intent.getIntExtra("type", 1);
			switch (type) {
			case 1:
				String strurl = intent.getStringExtra("url");
				String name = intent.getStringExtra("itemName");
				if (!TextUtils.isEmpty(strurl)) {
					downloadApkFile(strurl, name);
				}
				break;
			case 2:
				mCancelDownload = true;
				break;
			default:
				break;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void downloadApkFile(final String strurl, final String name) {
		// The toast is shown before the busy check, so it appears even when the request is
		// ignored.
		Toast.makeText(this, getString(R.string.downloading) + name, Toast.LENGTH_LONG).show();
		if (!mIsDownloading) {
			mIsDownloading = true;
			mCancelDownload = false;
			new Thread(new Runnable() {

				@Override
				public synchronized void run() {
					HttpURLConnection urlConn = null;
					FileOutputStream os = null;
					InputStream is = null;
					try {
						mIsDownloading = true;
						String title = getString(R.string.downloading) + name;
						// Zero progress first cancels any earlier notification 1, then shows a 0%
						// entry.
						showDownloadProgress(title, 0, 0);
						URL url = new URL(strurl);
						urlConn = (HttpURLConnection) url.openConnection();
						urlConn.setRequestMethod("GET");
						urlConn.setDoOutput(false);
						urlConn.setConnectTimeout(15000);
						urlConn.setReadTimeout(15000);
						urlConn.connect();
						
						// Any finished APK from an earlier run is removed before new data arrives,
						// so the install step cannot pick up an old file.
						File file = new File(StoragePaths.getInstance().getRootDir() + FILE_APK);
						if (file.exists()) {
							file.delete();
						}
						
						File tempfile = null;
						tempfile = new File(StoragePaths.getInstance().getRootDir() + FILE_APK_TEMP);
						if (tempfile.exists()) {
							tempfile.delete();
						}
						if (!tempfile.createNewFile()) {
							return;
						}
						os = new FileOutputStream(tempfile);
						is = urlConn.getInputStream();
						// This can be -1 when the server sends no length. The value feeds both the
						// space check and the progress totals.
						int size = urlConn.getContentLength();
						int sizeCount = 0;
						byte[] bytes = new byte[40 * 1024];
						// Runs before any bytes are written. When space is short, the failure
						// message adds the info_download_no_space text as the reason.
						if (ReaderUtils.isStorageInsufficient(UpdateService.this,
								StoragePaths.getInstance().getRootDir() + FILE_APK_TEMP, size)) {
							urlConn.disconnect();
							os.close();
							downloadApkFail(strurl, name, R.string.info_download_no_space);
							stopSelf();
							return;
						}
						int readsize = 0;
						while ((readsize = is.read(bytes)) > 0) {
							// Cancel is only seen between 40 KiB reads, so a stalled read can hold
							// it back for up to the 15 s read timeout.
							if (mCancelDownload) {
								os.close();
								tempfile.delete();
								// Reset here so the next download starts without a pending cancel.
								mCancelDownload = false;
								cancelDownloadApk(strurl, name);
								stopSelf();
								return;
							}
							os.write(bytes, 0, readsize);
							sizeCount += readsize;
							// Updates the progress notification after every chunk.
							showDownloadProgress(title, size, sizeCount);
						}
						urlConn.disconnect();
						os.close();
						// Writing under the temp name and renaming only after the loop ends means
						// the final name appears only for a fully read stream.
						FileUtils3.renameFile(StoragePaths.getInstance().getRootDir() + FILE_APK_TEMP,
								StoragePaths.getInstance().getRootDir() + FILE_APK);
						showDownloadSuccess(name);

						// Runs on the main thread. It opens the system installer for the renamed
						// file, and stops the service, only if that file exists.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								File file = new File(StoragePaths.getInstance().getRootDir() + FILE_APK);
								if (file.exists()) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
									startActivity(intent);
									stopSelf();
								}
							}
						});
					} catch (MalformedURLException e) {
						downloadApkFail(strurl, name);
						e.printStackTrace();
						stopSelf();
				    
					} catch (IOException e) {
						downloadApkFail(strurl, name);
						e.printStackTrace();
						stopSelf();
					} finally {
						IOUtils.closeQuietly(os);
						IOUtils.closeQuietly(is);
						if (urlConn != null) {
							urlConn.disconnect();
						}
						// Runs on every exit path, including the early returns, so a later command
						// can start a new download.
						mIsDownloading = false;
					}

				}
			}).start();
		}
	}

	/**
	 * 取消下载后指引如何开始下载
	 * 
	 * @param uri
	 * @param name
	 */
	private void cancelDownloadApk(String uri, String name) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(1);
		Intent intent = new Intent(UpdateService.this, UpdateService.class);
		intent.putExtra("type", 1);
		intent.putExtra("itemName", name);
		intent.putExtra("url", uri);
		PendingIntent contentIntent = PendingIntent.getService(UpdateService.this, 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		String title = name + getString(R.string.download_cancelled);
		Notification n = new Notification(R.drawable.icon, title, System.currentTimeMillis());
		// Tapping this notification sends the same type 1 intent back to this service, which
		// starts the download again from the beginning.
		n.setLatestEventInfo(UpdateService.this, title, getString(R.string.click_to_download_again), contentIntent);
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		nm.notify(1, n);

	}

	private void downloadApkFail(String uri, String name) {
		// -1 means no extra reason is added to the toast.
		downloadApkFail(uri, name, -1);
	}

	/**
	 * 显示下载失败
	 * 
	 * @param uri
	 * @param name
	 * @param resId
	 */
	private void downloadApkFail(final String uri, final String name, final int resId) {

		// This method is called from the download thread, so the toast is posted to the main
		// thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				String msg = name + getString(R.string.downloaded_fail);
				if (resId != -1) {
					// With a reason, the toast reads: the name, the fail text, a comma, then the
					// reason text.
					msg += "," + getString(resId);
				}
				Toast.makeText(UpdateService.this, msg, Toast.LENGTH_LONG).show();
			}
		});

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(1);
		Intent intent = new Intent(UpdateService.this, UpdateService.class);
		intent.putExtra("type", 1);
		intent.putExtra("itemName", name);
		intent.putExtra("url", uri);
		PendingIntent contentIntent = PendingIntent.getService(UpdateService.this, 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		String title = name + getString(R.string.downloaded_fail);
		Notification n = new Notification(R.drawable.icon, title, System.currentTimeMillis());
		n.setLatestEventInfo(UpdateService.this, title, getString(R.string.click_to_download_again), contentIntent);
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		nm.notify(1, n);
	}

	/**
	 * 显示下载进度
	 * 
	 * @param name
	 * @param totalBytes
	 * @param currentBytes
	 */
	private void showDownloadProgress(String name, int totalBytes, int currentBytes) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int resId = R.drawable.icon;
		new Notification(resId, name, System.currentTimeMillis());
		String title = name;
		Notification n = new Notification(resId, title, System.currentTimeMillis());
		n.flags |= Notification.FLAG_ONGOING_EVENT;
		Intent notificationIntent = new Intent();
		// Tapping the progress entry opens FloatDialogActivity with type 1.
		notificationIntent.setClass(this, FloatDialogActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.putExtra("type", 1);
		String message = "";
		if (currentBytes == 0) {
			nm.cancel(1);

			message = getString(R.string.has_download) + 0 + "%";
		} else {
			// Shows whole MiB plus a fraction taken from the leftover KiB. For example, 5,767,168
			// bytes gives 5 MiB; 5632 KiB minus 5120 leaves 512; 512*100/1024 = 50; so it shows
			// 5.50MB.
			int totalM = totalBytes / (int) Math.pow(2, 20);
			int totalK = (totalBytes / 1024 - totalM * 1024) * 100 / 1024;
			int currentM = currentBytes / (int) Math.pow(2, 20);
			int currentK = (currentBytes / 1024 - currentM * 1024) * 100 / 1024;
			int percent = 0;
			if (totalBytes != 0) {
				// Widened to long before multiplying, because currentBytes*100 would overflow an
				// int past about 21 MB. For example, 3,000,000 of 6,000,000 gives 50.
				percent = (int) ((long) currentBytes * 100 / totalBytes);
			}

			message = getString(R.string.has_download) + percent + "%" + "  " + currentM + "." + currentK + "MB/"
					+ totalM + "." + totalK + "MB";
		}
		PendingIntent contentIntent = PendingIntent.getActivity(this, 1, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(UpdateService.this, title, message, contentIntent);
		nm.notify(1, n);
	}

	/**
	 * 显示下载成功
	 * 
	 * @param name
	 */
	private void showDownloadSuccess(String name) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int resId = R.drawable.icon;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(StoragePaths.getInstance().getRootDir() + FILE_APK)),
				"application/vnd.android.package-archive");
		PendingIntent contentIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		String title = name + getString(R.string.downloaded_successful);

		Notification n = new Notification(resId, title, System.currentTimeMillis());
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.setLatestEventInfo(UpdateService.this, title, getString(R.string.click_to_install), contentIntent);
		// Cancels the ongoing progress entry, then posts an auto-cancel success entry under the
		// same id 1. Tapping that entry opens the installer for the final APK.
		nm.cancel(1);
		nm.notify(1, n);
	}
}
