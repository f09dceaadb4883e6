/*
 * Loads one JSON object of type D over HTTP and delivers it, or a LoadError, to a DataListener on
 * the main thread. load() starts an HttpTask with this loader as its listener. onStart first
 * replays any cached JSON, from memory or from the file at getCachePath(), and then sets the URL.
 * onFinish parses the response, skips delivery when the body equals the cached JSON, and otherwise
 * stores the data and writes the cache. Results reach the UI as Messages posted to a main-looper
 * handler, and the shared fromCache flag suppresses errors once cached data has been shown.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.taobao.reader.task.http.response.json.HttpResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * 通过http加载数据，可选磁盘缓存，结果在ui线程中回调
 */
public abstract class DataLoader2<D> implements BaseTask.TaskListener {	
	/**
	 * 数据加载监听器
	 */
	public static interface DataListener<D> {
		void onDataChange(D data);

		void onError(LoadError error);
	}
	
	/**
	 * ui线程消息处理
	 */
	public static interface MessageHandler {
		void onMessage(Message msg);
	}
	
	protected static final int MSG_LOAD_DATA_CHANGED = 0x0FFFFF01;

	protected static final int MSG_LOAD_ERROR = 0x0FFFFF02;

	/**
	 * True while the current data came from the cache; load() and loadCache() reset it, and
	 * onFinish and onError post no error while it is set.
	 */
	protected boolean fromCache = false;

	protected final LoadError error;

	protected Activity activity;

	private D data;

	private DataListener<D> listener;
	
	private MessageHandler messageHandler;

	private HttpTask httpTask;
	
	private final String extraParam = "";
	
	/**
	 * Bound to the main looper, so the handler calls dispatchMessage on the UI thread. The class
	 * is static and reaches its loader only through msg.obj, so it holds no reference to an outer
	 * instance.
	 */
	private final LoaderHandler<?> handler = new LoaderHandler(Looper.getMainLooper());
	
	static class LoaderHandler<D> extends Handler {

		public LoaderHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			DataLoader2<D> loader = (DataLoader2<D>) msg.obj;
			if (loader != null) {
				loader.dispatchMessage(msg);
			}
		}
	}

	/**
	 * Raw JSON body last read from the cache or received from the server; onFinish compares each
	 * new body against it, and saveCache writes it to disk.
	 */
	private String cachedJson;

	protected DataLoader2(Activity activity) {
		this.activity = activity;
		error = new LoadError();
	}

	/**
	 * 返回json数据对应的class类
	 */
	protected abstract Class<D> getDataClass();

	/**
	 * 数据缓存路径，如果是空则不进行磁盘缓存
	 */
	protected String getCachePath() {
		return null;
	}

	/**
	 * 请求的HTTP路径
	 */
	protected abstract String getRequestPath();
	
	/**
	 * 请求的基础路径
	 */
	protected String getRequestBasePath(){
	    return "/api2";
	}

	/**
	 * html请求的参数部分( url 中 ? 后面的param )
	 */
	protected abstract String getQueryParams();

	protected void onDataLoaded() {

	}

	public void setListener(DataListener<D> listener) {
		this.listener = listener;
	}

	public D getData() {
		return data;
	}

	/**
	 * Any earlier task is cancelled first, so only the newest request's callbacks act on this
	 * loader.
	 */
	public void load() {
		if (null != httpTask) {
			httpTask.cancelTask();
		}
		fromCache = false;
		httpTask = new HttpTask(activity.getApplicationContext(), null, null, 2, "UTF-8");
		httpTask.setListener(this);
		httpTask.startTask();
	}

	public void cancelRequest() {
		if (this.httpTask != null) {
			httpTask.cancelTask();
		}
	}

	public void reset() {
		cancelRequest();
		clearCache();
		clearData();
	}

	protected void clearData() {
		data = null;
	}

	protected void clearCache() {
		cachedJson = null;
		fromCache = false;
	}

	/**
	 * Queued result messages are removed along with the request, so results already posted but not
	 * yet handled are not delivered afterwards.
	 */
	public void destroy() {
		cancelRequest();
		handler.removeMessages(MSG_LOAD_ERROR);
		handler.removeMessages(MSG_LOAD_DATA_CHANGED);
	}

	/**
	 * Writes cachedJson, not data, to the file; a null data only prevents the write. An empty path
	 * also clears cachedJson, so later responses are never skipped as unchanged.
	 */
	protected void saveCache() {
		String cachePath = getCachePath();
		if (TextUtils.isEmpty(cachePath)) {
			this.cachedJson = null;
			return;
		}
		D data = this.data;
		if (data == null) {
			return;
		}

		// An existing file is deleted and then recreated; otherwise the parent directories are
		// made first so createNewFile can succeed.
		File cacheFile = new File(cachePath);
		if (cacheFile.exists()) {
			cacheFile.delete();
		} else {
			cacheFile.getParentFile().mkdirs();
		}
		FileOutputStream writer = null;
		try {
			cacheFile.createNewFile();
			writer = new FileOutputStream(cacheFile);
			IOUtils.write(cachedJson, writer);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(writer);
		}
	}

	protected void notifyError() {
		// Pending data and error messages are removed before posting, so the listener sees only
		// this error.
		handler.removeMessages(MSG_LOAD_ERROR);
		handler.removeMessages(MSG_LOAD_DATA_CHANGED);
		Message msg = Message.obtain(handler, MSG_LOAD_ERROR, this);
		msg.sendToTarget();
	}

	protected void notifyDataChanged() {
		// onDataLoaded runs at once on the calling thread, before the message is posted, so
		// subclasses update their state before the listener hears of it.
		onDataLoaded();
		handler.removeMessages(MSG_LOAD_DATA_CHANGED);
		Message msg = Message.obtain(handler, MSG_LOAD_DATA_CHANGED, this);
		msg.sendToTarget();
	}

	@SuppressWarnings("unchecked")
    protected void dispatchMessage(Message msg) {
		// A cached-data message arrives while the request is still running, so the task is kept.
		if (!fromCache) {
			httpTask = null;
		}
		DataListener<D> listener = this.listener;
		Activity activity = this.activity;
		// Delivery is dropped when no listener is set or the activity is gone or finishing.
		if (listener == null || activity == null || activity.isFinishing()) {
			return;
		}
		switch (msg.what) {
		case MSG_LOAD_DATA_CHANGED:
			listener.onDataChange(this.data);
			break;
		case MSG_LOAD_ERROR:
			listener.onError(this.error);
			break;
		default:
			// Any other message code goes to messageHandler when one is set.
			if(messageHandler != null){
				messageHandler.onMessage(msg);
			}
			break;
		}
	}

	@Override
	public void onStart(BaseTask task) {
		try {
			loadCache();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The URL is set in finally, so a failing cache read still lets the request proceed.
			setRequestUrl((HttpTask)task);
		}
	}
	
	/**
	 * 设置请求地址
	 */
	protected void setRequestUrl(HttpTask httpTask){
	    String basePath = EnvironmentConfig.getInstance().getServerUrl();
        // The URL is the server URL plus getRequestBasePath() (by default "/api2") plus
        // getRequestPath(), passed through appendCommonParams. getQueryParams() is appended as-is
        // with no separator, so it must supply its own, as ListLoader2's "&page=" does.
        StringBuilder sb = new StringBuilder(ReaderUtils.appendCommonParams(this.activity, basePath + this.getRequestBasePath() + getRequestPath()));
        if (!TextUtils.isEmpty(extraParam)) {
            sb.append("&timestamp=");
            sb.append(extraParam);
        }
        sb.append(getQueryParams());
        httpTask.setUrl(sb.toString());
	}

	@SuppressWarnings("unchecked")
    protected void loadCache() throws Exception {
		fromCache = false;
		String cachePath = getCachePath();
		// The in-memory JSON is preferred; the file is read only when it is empty.
		String json = cachedJson;
		if (TextUtils.isEmpty(extraParam) && !TextUtils.isEmpty(cachePath)) {
			File cacheFile = new File(cachePath);
			if (cacheFile.exists() && cacheFile.canRead()) {
				FileInputStream fis = null;
				try {
				    if (TextUtils.isEmpty(json)) {
	                    fis = new FileInputStream(cacheFile);
	                    json = IOUtils.toString(fis);
	                }
					D cacheData = null;
					if (!TextUtils.isEmpty(json)) {
						cacheData = HttpResponse.parseObject(json, getDataClass());
					}
                    if (!TextUtils.isEmpty(json)) {
                        cachedJson = json;
                    }
					if (cacheData != null) {
						this.data = cacheData;
						fromCache = true;
						notifyDataChanged();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException jse) {
					// Malformed JSON drops the in-memory copy, so the next attempt rereads the
					// file.
					cachedJson = null;
				} finally {
					IOUtils.closeQuietly(fis);
				}
			}
		}
	}

	@Override
	public void onProgress(BaseTask task) {

	}

	@Override
	public void onFinish(BaseTask task) {
		if (task.isCancelled()) {
			return;
		}

		HttpTask httpTask = (HttpTask) task;
		String content = httpTask.getResponse();

		boolean flag = true;

		if (!TextUtils.isEmpty(content)) {
			// 先从请求的json判断此请求是否来自缓存
			try {
				HttpResponse response = HttpResponse.parseObject(content, HttpResponse.class);
				if (response != null) {
					if (response.isSuccess()) {
						String cacheContent = cachedJson;
						String newContent = response.getBody();
						// A successful body equal to cachedJson returns with no notification at
						// all, leaving the cached data already delivered in place.
						if (!TextUtils.isEmpty(cacheContent) && cacheContent.equals(newContent)) {
							return;
						}

						data = response.toObject(getDataClass());
						cachedJson = newContent;
						if (data != null) {
							flag = false;
							notifyDataChanged();
							saveCache();
							// fromCache is cleared only after notifying, so
							// ListLoader2.onDataLoaded still sees it as true and replaces the
							// cached rows with the fresh page.
							fromCache = false;
						}
					} else {
						error.errorCode = response.getResultCode();
						error.message = response.getMessage();
					}
					if (error.status == 0) {
						error.status = -1;
					}
				} else {
					error.status = -1;
				}
			} catch (Exception e) {
				error.status = -1;
			}
		} else {
			// Empty content sets status 5; parse failures and a null response set -1, and an
			// unsuccessful response keeps its existing status or gets -1 if none is set.
			error.status = 5;
		}

		// flag stays true unless data was delivered, and an error is posted only when no cached
		// data was shown.
		if (flag && !fromCache) {
			notifyError();
		}
	}

	@Override
	public void onCancel(BaseTask task) {

	}

	@Override
	public void onError(BaseTask task, Exception error) {
		// The task's error code becomes the status; as in onFinish, no error is posted while
		// cached data is shown.
		this.error.status = task.getErrorCode();
		if (error != null) {
			this.error.message = error.getMessage();
		}

		if (!fromCache) {
			notifyError();
		}
	}

	public boolean isFromCache() {
		return fromCache;
	}
}
