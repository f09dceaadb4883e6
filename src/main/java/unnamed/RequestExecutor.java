package unnamed;

import android.os.Handler;

import java.util.concurrent.Future;

/**
 * 请求执行器定义
 */
public interface RequestExecutor {
    /**
     * Sends an HTTP request to the specified target host.
     *
     * @param request HTTP request to send
     * @param context Context for the execution
     *
     * @return Response from the server
     */
    public Response execute(HttpRequest request, Object context);

    /**
     * 异步执行网络调用
     */
    public Future<Response> executeAsync(HttpRequest request, Object context, Handler handler, Callback callback);
}
