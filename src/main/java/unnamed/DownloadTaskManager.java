/*
 * Builds download tasks from parameter objects and submits them to the inherited TaskManager. Each
 * start method returns 3 for null parameters, 5 when the network is unavailable and 6 when a task
 * with the same key is already registered; otherwise it returns what executeTask returns. The
 * parameter's key becomes the task identifier, which is what hasTask checks for duplicates.
 * Options from the parameter object are copied onto the task before submission.
 */
package unnamed;

import android.content.Context;

import java.util.List;

/**
 * 下载任务管理器
 * 
 */
public class DownloadTaskManager extends TaskManager {

	public DownloadTaskManager(Context context, int poolSize, boolean streaming) {
		super(context, poolSize, streaming);
	}

	/**
	 * The checks run in this order, so a null param returns 3 even when offline.
	 */
	public int startDownload(DownloadParam param) {
		if (param == null) {
			return 3;
		}

		if (!AndroidUtil.isNetworkAvailable(context)) {
			return 5;
		}

		if (hasTask(param.key)) {
			return 6;
		}

		DownloadTask downloadTask = new DownloadTask(context, param.url,
				param.path);

		// 设置一些必要的属性, 如果过多可以考虑使用param传递进去
		downloadTask.setIdentifier(param.key);
		downloadTask.setType(param.type);
		downloadTask.setTag(param.extra);
		downloadTask.setBreakPointDownload(param.wifiOnly);
		downloadTask.setNotifyProgress(param.resumable);
		downloadTask.setReuseExisting(param.silent);
		downloadTask.setPriority(param.priority);
		downloadTask.setQueuePriority(param.queuePriority);
		// Only single downloads get the file verifier; startBatchDownload never sets one.
		downloadTask.setVerifier(param.listener);

		// 注册下载任务
		return executeTask(downloadTask, param.needNotify, param.forceRestart);
	}

	/**
	 * The three lists are passed to the task as given, and the same null, network and
	 * duplicate-key checks apply.
	 */
	public int startBatchDownload(BatchDownloadParam param) {
		if (param == null) {
			return 3;
		}

		if (!AndroidUtil.isNetworkAvailable(context)) {
			return 5;
		}

		if (hasTask(param.key)) {
			return 6;
		}

		BatchDownloadTask downloadTask = new BatchDownloadTask(context,
				param.seqIds, param.urls, param.filePaths);

		// 设置一些必要的属性, 如果过多可以考虑使用param传递进去
		downloadTask.setIdentifier(param.key);
		downloadTask.setType(param.type);
		downloadTask.setTag(param.extra);
		downloadTask.setBreakPointDownload(param.wifiOnly);
		downloadTask.setNotifyProgress(param.resumable);
		downloadTask.setReuseExisting(param.silent);
		downloadTask.setPriority(param.priority);
		downloadTask.setQueuePriority(param.queuePriority);

		// 注册下载任务
		return executeTask(downloadTask, param.needNotify, param.forceRestart);
	}

	public static class DownloadParam {
		/**
		 * Leaves url and path null; BatchDownloadParam uses this constructor and supplies lists
		 * instead.
		 */
		public DownloadParam(String key, int type) {
			this.key = key;
			this.type = type;
		}

		public DownloadParam(String url, String path, String key, int type) {
			this.url = url;
			this.path = path;
			this.key = key;
			this.type = type;
		}

		public String url;

		public String path;

		public String key;

		public int type = 0;

		public boolean needNotify = true;

		public boolean wifiOnly = false;

		public boolean resumable = false;

		public boolean silent = false;

		public int priority = Thread.NORM_PRIORITY;

		public long queuePriority = 0;

		public boolean forceRestart = false;

		public Object extra;
		
		public DownloadTask.FileVerifier listener;
	}

	/**
	 * 批量下载参数
	 * 
	 */
	public static class BatchDownloadParam extends DownloadParam {
		public List<Integer> seqIds;
		public List<String> urls;
		public List<String> filePaths;

		/**
		 * The seqIds, urls and filePaths lists are handed to BatchDownloadTask unchanged; the
		 * inherited url and path fields stay null.
		 */
		public BatchDownloadParam(List<Integer> seqIds, List<String> urls,
				List<String> filePaths, String key, int type) {
			super(key, type);
			this.seqIds = seqIds;
			this.urls = urls;
			this.filePaths = filePaths;
		}
	}
}
