/*
 * A WebView that shows a loading overlay and an empty error view through LoadingOverlayManager,
 * driven by page events posted to a main-looper Handler. Callers report page start, finish, error
 * and image-save results through onMessage, and handleMessage turns them into overlay changes or
 * toasts. Each page start also launches a timer thread that later posts NOTIFY_TIME_OUT, so the
 * loading overlay is hidden even if no finish arrives. The load methods record a timestamp that
 * callers read through getLoadTimestamp.
 */
package com.taobao.reader.hybrid.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Map;

import unnamed.ImageSaver;
import unnamed.LogUtils;
import unnamed.MimeTypeUtils;
import unnamed.PopupMenuHelper;
import unnamed.LoadingOverlayManager;

public class WebViewWithLoading extends WebView implements Handler.Callback {

	/**
	 * Message codes that handleMessage acts on; for any other code handleMessage returns false.
	 */
	public static final int NOTIFY_PAGE_START = 400;

	public static final int NOTIFY_PAGE_FINISH = 401;

	public static final int NOTIFY_PAGE_ERROR = 402;

	public static final int NOTIFY_TIME_OUT = 403;
	
	public static final int NOTIFY_SAVE_IMAGE_SUCCESS = 404;
	
	public static final int NOTIFY_SAVE_IMAGE_FAIL = 405;

	private static final String TAG = "HybridWebView";

	/**
	 * Loading timeout in milliseconds: 1000 * 20 = 20000, so loading is hidden 20 s after a start
	 * even if no finish arrives.
	 */
	private int LOAD_TIME_OUT = 1000 * 20;

	protected Context context;

	protected Handler mHandler = null;

	// webviewUI辅助类
	private LoadingOverlayManager wvUIModel = null;

	protected boolean supportDownload = true;

	protected boolean wvSupportNativeJs = true;

	protected WebViewClient webViewClient;

	protected WebChromeClient webChromeClient;

	/**
	 * Time of the last load. It is set at construction and by the load methods, and postUrl leaves
	 * it unchanged.
	 */
	protected long loadTime = System.currentTimeMillis();

	public WebViewWithLoading(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public WebViewWithLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public WebViewWithLoading(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	/**
	 * Lets the loading overlay attach to another view instead of this WebView; loadingParent is
	 * assigned before init() runs because init() reads it.
	 */
	public WebViewWithLoading(Context context, View parent) {
		super(context);
		this.context = context;
		loadingParent=parent;
		init();
	}
	
	@Override
	public void loadData(String data, String mimeType, String encoding) {
		super.loadData(data, mimeType, encoding);
		loadTime = System.currentTimeMillis();
	}

	@Override
	public void reload() {
		super.reload();
		loadTime = System.currentTimeMillis();
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data,
			String mimeType, String encoding, String failUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, failUrl);
		loadTime = System.currentTimeMillis();
	}

	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
		// The timestamp moves only when MimeTypeUtils.isHttpUrl accepts the URL; other URLs load
		// without resetting it.
		if (MimeTypeUtils.isHttpUrl(url)) {
			loadTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * Calls WebView.loadUrl directly, bypassing any subclass override of loadUrl, and updates the
	 * timestamp the same way.
	 */
	public void superLoadUrl(String url) {
		super.loadUrl(url);
		if (MimeTypeUtils.isHttpUrl(url)) {
			loadTime = System.currentTimeMillis();
		}
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		super.loadUrl(url, additionalHttpHeaders);
		if (MimeTypeUtils.isHttpUrl(url)) {
			loadTime = System.currentTimeMillis();
		}
	}

	@Override
	public void postUrl(String url, byte[] postData) {
		super.postUrl(url, postData);
	}

	protected void init() {
		// A main-looper Handler makes handleMessage run on the UI thread even when onMessage is
		// called from another thread, which the overlay calls need.
		mHandler = new Handler(Looper.getMainLooper(), this);
		if(loadingParent!=null){
			wvUIModel = new LoadingOverlayManager(context,loadingParent);
		}else{
			wvUIModel = new LoadingOverlayManager(context, this);
		}
		wvUIModel.enableLoading();
	}

	public long getLoadTimestamp() {
		return loadTime;
	}

	public void setLoadTimestamp(long timestamp) {
		this.loadTime = timestamp;
	}

	/**
	 * Pending messages, including timeouts queued by timer threads, are dropped first so none
	 * touch the overlay after destruction; an exception from WebView.destroy is swallowed.
	 */
	public void destroy() {
		mHandler.removeCallbacksAndMessages(null);
		removeAllViews();
		try {
			super.destroy();
		} catch (Exception e) {

		}
	}

	public void enableTakeDownload(boolean enable) {
		// Forwards only when the client is a HybridWebViewClient; otherwise the call does nothing.
		if (webViewClient instanceof HybridWebViewClient) {
			((HybridWebViewClient) webViewClient).enableTakeDownload(enable);
		}
	}

	public void onMessage(int what, Object obj) {
		// Nothing is sent while mHandler is still null.
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = what;
			msg.obj = obj;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case NOTIFY_PAGE_START:
			wvUIModel.showLoading();
			// Each start gets a sequence number that its timeout carries in arg1, so an old timer
			// cannot hide the overlay of a newer load.
			final int startCount = ++mPageStartCount;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The wait is on the Runnable's own monitor, which nothing else
						// references, so it lasts the full LOAD_TIME_OUT unless the thread is
						// interrupted; the timeout is posted in either case.
						synchronized (this) {
							wait(LOAD_TIME_OUT);
						}
					} catch (InterruptedException e) {
						LogUtils.debug("HybridWebView", "onPageStarted: thread wait InterruptedException");
					}
					mHandler.obtainMessage(NOTIFY_TIME_OUT, startCount, 0).sendToTarget();
				}
			}).start();
			break;
		case NOTIFY_PAGE_FINISH:
			wvUIModel.hideLoading();
			// The empty view is hidden only if the last error is more than 3000 ms old: an error
			// at t followed by a finish at t+1000 keeps it, while a finish at t+5000 hides it.
			if (onErrorTime != 0) {
				long time = System.currentTimeMillis();
				if (time - onErrorTime > 3000) {
					wvUIModel.hideEmptyView();
				}
			}

			break;
		case NOTIFY_PAGE_ERROR:
			wvUIModel.showEmptyView();
			// Recorded so that a finish arriving right after an error does not clear the error
			// view.
			onErrorTime = System.currentTimeMillis();
			wvUIModel.hideLoading();
			break;
		case NOTIFY_TIME_OUT:
			// An arg1 of 0 hides loading unconditionally; otherwise arg1 must match the latest
			// start count. After two starts the count is 2, so the first timer's arg1 of 1 is
			// ignored and the second timer's arg1 of 2 hides loading.
			if (msg.arg1 != 0 && msg.arg1 != mPageStartCount) {
				break;
			}
			wvUIModel.hideLoading();
			break;
		case NOTIFY_SAVE_IMAGE_SUCCESS:
			Toast.makeText(context, "图片保存到相册成功", Toast.LENGTH_LONG).show();
			break;
		case NOTIFY_SAVE_IMAGE_FAIL:
			Toast.makeText(context, "图片保存到相册失败", Toast.LENGTH_LONG).show();
			break;
		default:
			return false;
		}
		return true;
	}

	@TargetApi(11)
	public void onPause() {
		// WebView.onPause and onResume exist from API 11, so older platforms skip the call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.onPause();
		}
	}

	@TargetApi(11)
	public void onResume() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.onResume();
		}
	}

	public Handler getWVHandler() {
		return mHandler;
	}

	/**
	 * A value of 0 means no error has been seen yet.
	 */
	private long onErrorTime = 0;

	private int mPageStartCount = 0;
	
	private View loadingParent=null;

	private PopupMenuHelper mPopupController;

	private String mImageUrl;

	private String[] mPopupMenuTags = new String[] { "保存到相册" };
	private View.OnClickListener popupClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only a click on a view tagged with the first menu entry saves mImageUrl and
			// dismisses the popup; clicks on views with other tags are ignored.
			if (mPopupMenuTags != null && mPopupMenuTags.length > 0
					&& mPopupMenuTags[0].equals(v.getTag())) {
				ImageSaver.saveImage(context.getApplicationContext(),
						mImageUrl, mHandler);
				mPopupController.dismiss();
			}
		}

	};
}
