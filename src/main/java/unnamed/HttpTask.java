/*
 * Passes its context, URL and POST parameters, and optionally a request method and charset,
 * unchanged to BaseNetworkTask, which holds all request behaviour.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * Http请求任务：向子类设置的url发送请求，应答内容由getResponse()取得。
 * 子类在doWork()中设置url后调用super.doWork()，结果通过tag交给监听器。
 */
public class HttpTask extends BaseNetworkTask {

	public HttpTask(Context context, String url, Map<String, String> postParams) {
		super(context, url, postParams);
	}

	public HttpTask(Context context, String url, Map<String, String> postParams, int requestMethod, String charset) {
		super(context, url, postParams, requestMethod, charset);
	}
}
