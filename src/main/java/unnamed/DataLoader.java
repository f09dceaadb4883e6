/*
 * Loads one server response of type D through an HttpTask and delivers it to a DataListener on the
 * main thread. startRequest creates the task with this loader as its listener. onStart first tries
 * the on-disk cache, which can deliver early data and supply a timestamp, and then builds the URL.
 * onFinish parses the response, runs onDataLoaded, notifies the listener and writes the cache.
 * Results go through a main-looper Handler, so listener calls are serialized on the main thread
 * and dropped once the activity is finishing or release has run. data, cachedJson, timestamp and
 * errorInfo persist across requests on the same loader.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.taobao.reader.mall.dataobject.BaseDataDO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * 从服务器加载数据的功能
 */
public abstract class DataLoader<D extends BaseDataDO>
        implements BaseTask.TaskListener {
    public interface LoaderProvider<D extends BaseDataDO> {
        DataLoader<D> getLoader();
    }

    public interface MessageHandler {
        /**
         * 处理子类发出来的消息，父类不会处理的消息会在这里回调
         */
        void onMessage(Message msg);
    }

    public static interface DataListener<D extends BaseDataDO> {
        /**
         * 加载到数据
         */
        void onData(D data);

        /**
         * 加载出错
         */
        void onError(LoadError error);
    }

    protected Activity activity;
    private DataListener<D> listener;

    private HttpTask httpTask;
    private D data;
    /**
     * Raw JSON of the last cached or accepted response; onFinish skips parsing a response equal to
     * it, and writeCache saves it to disk.
     */
    private String cachedJson;
    /**
     * Empty until a cached response is parsed. While it is empty, readCache reads the file; once
     * it is set, it is sent as &timestamp= and the file is skipped. clearData and deleteCache
     * leave it unchanged.
     */
    private String timestamp = "";
    protected boolean loadedFromCache = false; // 是否已从缓存读到数据
    /**
     * One LoadError instance is passed to every onError; each failure path sets only some of its
     * fields, and the rest keep their earlier values.
     */
    protected final LoadError errorInfo;

    private MessageHandler messageHandler;

    /**
     * Static handler that gets its loader from msg.obj rather than holding one; notifyError and
     * notifySuccess put the loader there.
     */
    static class LoaderHandler<D extends BaseDataDO> extends Handler {

        public LoaderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            @SuppressWarnings("unchecked")
            DataLoader<D> cl = (DataLoader<D>)msg.obj;
            if (cl != null) {
                cl.handleMessage(msg);
            }
        }
    }

    private final LoaderHandler<?> handler;

    protected DataLoader(Activity activity) {
        // Bound to the main looper, so handleMessage and the listener run on the main thread
        // whichever thread posts the message.
        this.handler = new LoaderHandler<D>(Looper.getMainLooper());
        this.activity = activity;
        this.errorInfo = new LoadError();
    }

    public void setListener(DataListener<D> l) {
        listener = l;
    }

    public D getData() {
        return data;
    }

    public boolean isLoadedFromCache() {
        return loadedFromCache;
    }

    protected String getApiPrefix() {
        return "/api2";
    }

    /**
     * 获取请求后缀名
     */
    protected abstract String getPath();

    protected abstract Class<D> getDataClass();

    /**
     * 获取请求参数 以&为前缀
     */
    protected abstract String getQueryParams();

    /**
     * 开始请求数据
     */
    public void startRequest() {
        if (httpTask != null) {
            // The old task is both cancelled and detached, so its callbacks are no longer directed
            // to this loader.
            httpTask.cancelTask();
            httpTask.setListener((BaseTask.TaskListener)null);
        }
        loadedFromCache = false;
        httpTask = new HttpTask(activity.getApplicationContext(), null, null,
                2, "UTF-8");
        httpTask.setListener(this);
        httpTask.startTask();
    }

    public void cancelRequest() {
        if (httpTask != null) {
            httpTask.cancelTask();
        }
    }

    public void reload() {
        // The memory cache and data are cleared before the new request, so cachedJson cannot
        // short-circuit the response. timestamp is kept, so the new URL still sends it and
        // readCache still skips the file.
        cancelRequest();
        deleteCache();
        clearData();
        startRequest();
    }

    /**
     * 清除内存的数据，重载可控制哪些数据要被清除
     */
    protected void clearData() {
        data = null;
    }

    protected void deleteCache() {
        cachedJson = null;
        String path = getCachePath();
        if (path != null) {
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
        }
    }

    public void clear() {
        clearData();
        deleteCache();
    }

    public void release() {
        // Nulling the listener and removing both queued messages stops any delivery after release,
        // even of results already posted.
        setListener(null);
        cancelRequest();
        handler.removeMessages(LOAD_ERROR);
        handler.removeMessages(LOAD_SUCCESS);
    }

    /**
     * 获取数据缓存路径，返回null时不生成缓存
     */
    protected String getCachePath() {
        return StoragePaths.getInstance().getMallDir() + getPath();
    }

    /**
     * 加载完成调用，比onData()优先调用
     */
    protected void onDataLoaded() {

    }

    /**
     * Saves cachedJson only for a successful response and runs after notifySuccess. With no cache
     * path it clears cachedJson instead, so non-caching loaders never hit the identical-response
     * shortcut in onFinish.
     */
    private void writeCache() {
        String path = getCachePath();
        if (TextUtils.isEmpty(path)) {
            cachedJson = null;
        } else {
            if (data != null && data.isSuccess()) {
                File file = new File(path);
                // An existing file is deleted and recreated; otherwise its parent directories are
                // created first.
                if (file.exists()) {
                    file.delete();
                } else {
                    file.getParentFile().mkdirs();
                }
                FileOutputStream stream = null;
                try {
                    file.createNewFile();
                    stream = new FileOutputStream(file);
                    IOUtils.write(cachedJson, stream);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(stream);
                }
            }
        }
    }

    @Override
    public void onStart(BaseTask task) {
        // readCache runs first so that a timestamp read from the cache goes into this request's
        // URL.
        try {
            readCache();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 设置url的操作一定要执行
            setRequestUrl((HttpTask)task);
        }
    }

    protected void setRequestUrl(HttpTask task) {
        String base = EnvironmentConfig.getInstance().getServerUrl();
        // For BookDetailLoader, for example: server URL + /api2/getDetail.do passed through
        // appendCommonParams, then &timestamp= when one is known, then &itemId=42.
        StringBuilder builder = new StringBuilder(
                ReaderUtils.appendCommonParams(activity, base + getApiPrefix()
                        + getPath()));

        if (!TextUtils.isEmpty(timestamp)) {
            builder.append("&timestamp=").append(timestamp);
        }
        builder.append(getQueryParams());

        task.setUrl(builder.toString());
    }

    private void readCache() throws Exception {
        loadedFromCache = false;
        String path = getCachePath();
        String json = cachedJson;
        if (TextUtils.isEmpty(timestamp) && !TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.canRead()) {
                D cache = null;
                FileInputStream inputStream = null;
                try {
                    // A JSON string already held in cachedJson is parsed instead of reading the
                    // file, but the file must still exist and be readable for either to be used.
                    if (TextUtils.isEmpty(json)) {
                        inputStream = new FileInputStream(file);
                        json = IOUtils.toString(inputStream);
                    }
                    if (!TextUtils.isEmpty(json)) {
                        cache = ServerResponse.fromJson(json, getDataClass());
                        // 缓存内容保存到内存里，和服务器响应的结果相同时就不再解析
                        cachedJson = json;
                    }
                    if (cache != null) {
                        // 用缓存的数据更新timestamp，之后就不再读缓存了
                        timestamp = cache.timestamp;
                        data = cache;
                        // 读到了缓存，需要返回给调用者
                        loadedFromCache = true;
                        // This early delivery can be followed by a second one from onFinish when
                        // the server response differs from the cached JSON.
                        notifySuccess();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    // 缓存数据损坏
                    cachedJson = null;
                } finally {
                    IOUtils.closeQuietly(inputStream);
                }
            }
        }
    }

    @Override
    public void onProgress(BaseTask task) {
    }

    @Override
    public void onFinish(BaseTask task) {
        // Only the current task is forgotten, so a late older task leaves a newer one in place.
        if (task == httpTask) {
            httpTask = null;
        }
        if (task.isCancelled()) {
            return;
        }
        String json = ((HttpTask)task).getResponse();
        if (!TextUtils.isEmpty(json)) {
            String oldJson = cachedJson;
            // 如果和缓存的结果相同就不解析了
            if (!TextUtils.isEmpty(oldJson) && json.equals(oldJson)) {
                return;
            }
            try {
                D newData = ServerResponse.fromJson(json, getDataClass());
                // A parsed but unsuccessful response leaves data unchanged. The branch below then
                // redelivers older successful data, reports the older failed data's code, or
                // reports status -1 when there is no data.
                if (newData != null && newData.isSuccess()) {
                    data = newData;
                    cachedJson = json;
                }
            } catch (JsonSyntaxException e) {
                // Malformed JSON with no earlier data is reported at once; with earlier data the
                // method falls through and redelivers that data.
                errorInfo.status = -1;
                if (data == null) {
                    notifyError();
                    return;
                }
            } catch (Exception e1) {

            }
        }
        // For ListLoader this means the adapter already holds the new rows when onData runs; the
        // cache is written last.
        if (data != null) {
            if (data.isSuccess()) {
                onDataLoaded();
                notifySuccess();
                writeCache();
            } else {
                errorInfo.errorCode = data.resultCode;
                errorInfo.message = data.message;
                notifyError();
            }
        } else {
            // status -1 marks an empty response, or one that never produced data, unless a status
            // is already set.
            if (errorInfo.status == 0) {
                errorInfo.status = -1;
            }
            notifyError();
        }
    }

    @Override
    public void onCancel(BaseTask task) {
    }

    @Override
    public void onError(BaseTask task, Exception error) {
        if (task == httpTask) {
            httpTask = null;
        }
        // message keeps its earlier value when no exception is supplied.
        errorInfo.status = task.getErrorCode();
        if (error != null) {
            errorInfo.message = error.getMessage();
        }
        notifyError();
    }

    private static final int LOAD_SUCCESS = 268435201;
    private static final int LOAD_ERROR = 268435202;

    protected void notifyError() {
        // Dropping a queued message of the same kind first leaves at most one success and one
        // error waiting per loader.
        handler.removeMessages(LOAD_ERROR);
        handler.obtainMessage(LOAD_ERROR, this).sendToTarget();
    }

    protected void notifySuccess() {
        handler.removeMessages(LOAD_SUCCESS);
        handler.obtainMessage(LOAD_SUCCESS, this).sendToTarget();
    }

    protected void handleMessage(Message msg) {
        // data and errorInfo are read when the message runs, not when it was posted, so the
        // listener sees their latest values. Nothing is delivered once the activity is finishing.
        if (null != listener && activity != null && !activity.isFinishing()) {
            switch (msg.what) {
                case LOAD_SUCCESS:
                    listener.onData(data);
                    break;
                case LOAD_ERROR:
                    listener.onError(errorInfo);
                    break;
                default:
                    if (messageHandler != null) {
                        messageHandler.onMessage(msg);
                    }
                    break;
            }
        }
    }
}
