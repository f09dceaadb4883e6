/*
 * Fetches one URL with redirects turned off and passes the bytes and response headers to a
 * listener. The task always adds a "url" header. It adds "response-code" and keeps the body only
 * for 200 or 304. Any other status sets the gate counter to -1 before the callback, so a stream
 * waiting on the gate sees a failure once it is opened. Callbacks from all tasks share one static
 * lock, so the cache manager handles them one at a time.
 */
package com.taobao.reader.magazine;

import java.util.Map;

import unnamed.FetchRequest;
import unnamed.FetchResult;
import unnamed.Gate;
import unnamed.LogUtils;
import unnamed.NetworkFetcher;

public class MookResDownloadTask implements Runnable {
	private MookResDownloadListener listener;
	private String url;
	private Map<String, String> httpHeaders;
	private Gate lock;
	private String extraImgInfo;

	public MookResDownloadTask(String resUrl,
			Map<String, String> httpHeaders, MookResDownloadListener listener,
			Gate lock,String extraInfo) {
		this.listener = listener;
		this.url = resUrl;
		this.httpHeaders = httpHeaders;
		this.lock = lock;
		this.extraImgInfo = extraInfo;
	}
	
	public interface MookResDownloadListener{
		public void callback(byte[] data, Map<String, String> headers, Gate lock, String extraImgInfo);
	}

	@Override
	public void run() {
		long startTime = System.currentTimeMillis();
		FetchRequest fetchRequest = new FetchRequest(url);
		fetchRequest.setHeaders(httpHeaders);
		fetchRequest.setRedirectEnabled(false);

		NetworkFetcher fetcher = new NetworkFetcher();
		FetchResult fetchResult = fetcher.fetch(fetchRequest);
		Map<String, String> headers = fetchResult.getHeaders();
		headers.put("url", url);
		byte[] data = null;
		int code = fetchResult.getStatusCode();

		if (code == 200 || code == 304) {
			headers.put("response-code", String.valueOf(code));
			data = fetchResult.getData();
		} else {
			// Set before the callback opens the gate, so the waiting stream checks the counter
			// after it is already -1.
			if(lock != null)lock.counter = -1;
		}
		
		synchronized (slock) {
			if (listener != null) {
				listener.callback(data, headers, lock, extraImgInfo);
			}
		}
		long endTime = System.currentTimeMillis();
		if (LogUtils.isEnabled()) {
			LogUtils.verbose("ResDownloader", "cost time: " + (endTime - startTime));
		}
		// Cleared after use, so running the same task again fetches but delivers nothing.
		listener = null;
	}
	
	private static Object slock = new Object();
}
