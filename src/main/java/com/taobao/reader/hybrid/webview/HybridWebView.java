/*
 * A WebView that installs HybridWebViewClient and HybridWebChromeClient, applies fixed settings in
 * init, and drops most load calls once destroy has run by gating them on isAlive. Loads of http
 * URLs, data loads and reloads stamp loadTime, which HybridWebViewClient also refreshes when it
 * lets a navigation proceed. The clients and the image saver report events through onMessage,
 * which queues them on a main-looper Handler. Its handleMessage shows toasts for image saving and
 * hands other codes to subHandleMessage for subclasses. Long-pressing an image opens a one-item
 * popup that saves it, and downloads are handed to an external ACTION_VIEW activity.
 */
package com.taobao.reader.hybrid.webview;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Map;

import unnamed.CacheManager;
import unnamed.ImageSaver;
import unnamed.LogUtils;
import unnamed.MimeTypeUtils;
import unnamed.PopupMenuHelper;
import unnamed.UrlFilter;

public class HybridWebView extends WebView implements Handler.Callback {
    
    private static final String TAG = "HybridWebView";
    
    /**
     * Codes carried in Message.what through onMessage; handleMessage acts on start and the two
     * save results, and passes the rest to subHandleMessage.
     */
    public static final int NOTIFY_PAGE_START = 400;
    public static final int NOTIFY_PAGE_FINISH = 401;
    public static final int NOTIFY_PAGE_ERROR = 402;
    public static final int NOTIFY_TIME_OUT = 403;
    public static final int NOTIFY_SAVE_IMAGE_SUCCESS = 404;
    public static final int NOTIFY_SAVE_IMAGE_FAIL = 405;
    
    protected Context context;
    protected Handler mHandler = null;
    /**
     * Set true as the last step of init and false by destroy; load methods do nothing while it is
     * false, and destroy tears down only once.
     */
    protected boolean isAlive;
    /**
     * Read by FileDownloadListener; when false a download request is only logged as an error.
     */
    protected boolean supportDownload = true;
    protected boolean wvSupportNativeJs = true;
    /**
     * Milliseconds since epoch of the latest load; starts at construction and is refreshed by the
     * load methods and by HybridWebViewClient.
     */
    protected long loadTime = System.currentTimeMillis();
    private long onErrorTime = 0;
    
    protected WebViewClient webViewClient;
    protected WebChromeClient webChromeClient;

    /**
     * Labels for the long-press popup; the click listener compares a view's tag with the first
     * label to pick the save action.
     */
    private String[] mPopupMenuTags = { "保存到相册" };
    private PopupMenuHelper mPopupController;
    /**
     * URL from the last image hit test, read when the save item is clicked.
     */
    private String mImageUrl;
    
    private OnClickListener popupClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag check ignores taps on anything but the save item; mHandler is the same
            // handler whose handleMessage serves the save result codes.
            if (mPopupMenuTags != null && mPopupMenuTags.length > 0 && mPopupMenuTags[0].equals(v.getTag())) {
                ImageSaver.saveImage(context.getApplicationContext(), mImageUrl, mHandler);
                mPopupController.dismiss();
            }
        }
    };
    
    /**
     * Each constructor stores the context before init, because init reads it for the clients, the
     * package name and the cache paths.
     */
    public HybridWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }
    
    public HybridWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public HybridWebView(Context context) {
        super(context);
        this.context = context;
        init();
    }
    
    /**
     * Ignored after destroy; loadTime is stamped only once the load has been handed to WebView.
     */
    @Override
    public void loadData(String data, String mimeType, String encoding) {
        if (this.isAlive) {
            super.loadData(data, mimeType, encoding);
            this.loadTime = System.currentTimeMillis();
        }
    }
    
    /**
     * Unlike the load methods, reload is not gated on isAlive.
     */
    @Override
    public void reload() {
        super.reload();
        this.loadTime = System.currentTimeMillis();
    }
    
    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String failUrl) {
        if (this.isAlive) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, failUrl);
            this.loadTime = System.currentTimeMillis();
        }
    }
    
    /**
     * Null URLs and calls after destroy are dropped; only URLs that MimeTypeUtils.isHttpUrl
     * accepts refresh loadTime.
     */
    @Override
    public void loadUrl(String url) {
        if (this.isAlive && url != null) {
            super.loadUrl(url);
            if (MimeTypeUtils.isHttpUrl(url)) {
                this.loadTime = System.currentTimeMillis();
            }
        }
    }
    
    /**
     * Same as loadUrl but without the null check.
     */
    public void superLoadUrl(String url) {
        if (this.isAlive) {
            super.loadUrl(url);
            if (MimeTypeUtils.isHttpUrl(url)) {
                this.loadTime = System.currentTimeMillis();
            }
        }
    }
    
    @Override 
    public void loadUrl(String url, Map < String, String > additionalHttpHeaders) {
        if (this.isAlive && url != null) {
            super.loadUrl(url, additionalHttpHeaders);
            if (MimeTypeUtils.isHttpUrl(url)) {
                this.loadTime = System.currentTimeMillis();
            }
        }
    }
    
    /**
     * Gated like loadUrl but leaves loadTime unchanged.
     */
    @Override
    public void postUrl (String url, byte[] postData) {
        if (this.isAlive && url != null) {
            super.postUrl(url, postData);
        }
    }
    
    /**
     * Called once from every constructor; isAlive is set last, so loads are accepted only after
     * the handler, clients and settings exist.
     */
    protected void init() {
        // Bound to the main looper, so messages posted from WebView callback threads such as
        // shouldInterceptRequest are handled on the UI thread, where toasts can be shown.
        this.mHandler = new Handler(Looper.getMainLooper(), this);
        this.webViewClient = new HybridWebViewClient(this.context) ;
        // Goes to super directly because the field is already set here.
        super.setWebViewClient(this.webViewClient);

        this.webChromeClient = new HybridWebChromeClient(this.context);
        super.setWebChromeClient(this.webChromeClient);
        
        this.setVerticalScrollBarEnabled(false);
        this.requestFocus();
        
        WebSettings setting = this.getSettings();
        setting.setAllowFileAccess(true);
        // From API 16, scripts in file URLs may not read other files or other origins.
        if (Build.VERSION.SDK_INT >= 16) {
            setting.setAllowFileAccessFromFileURLs(false);
            setting.setAllowUniversalAccessFromFileURLs(false);
        }
        setting.setJavaScriptEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Databases and geolocation permissions share the app's databases directory, built from
        // the package name.
        if (Build.VERSION.SDK_INT >= 5) {
            setting.setDatabaseEnabled(true);
            final String dbPath = "/data/data/" + this.context.getPackageName() + "/databases";
            setting.setDatabasePath(dbPath);
            setting.setGeolocationEnabled(true);
            setting.setGeolocationDatabasePath(dbPath);
        }
        // The app cache path is set only when a context and a cache directory exist.
        if (Build.VERSION.SDK_INT >= 7 ) {
            setting.setDomStorageEnabled(true);
            setting.setAppCacheEnabled(true);
            if (this.context != null && this.context.getCacheDir() != null) {
                final String appCachePath = this.context.getCacheDir().getAbsolutePath();
                setting.setAppCachePath(appCachePath);
            }
        }
        
        // Password saving is switched off only below API 18.
        if (Build.VERSION.SDK_INT < 18) {
            setting.setSavePassword(false);
        }
        
        setting.setTextSize(WebSettings.TextSize.NORMAL);
        
        // Image hits, plain or inside a link, store the URL and open a new popup; every non-null
        // hit returns true and so consumes the long press, and only a null hit result returns
        // false.
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final HitTestResult result = HybridWebView.this.getHitTestResult();
                if (result == null) {
                    return false;
                }
                if (result.getType() == HitTestResult.IMAGE_TYPE || result.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    mImageUrl = result.getExtra();
                    mPopupController = new PopupMenuHelper(context, HybridWebView.this, mPopupMenuTags, popupClickListener);
                    mPopupController.show();
                }
                return true;
            }
        });
        
        this.setDownloadListener(new FileDownloadListener());

        this.isAlive = true;
    }
    
    /**
     * Only HybridWebViewClient instances are installed; any other client, null included, is
     * ignored, which keeps the field matching the client WebView uses.
     */
    @Override
    public void setWebViewClient(WebViewClient webViewClient) {
        if (webViewClient instanceof HybridWebViewClient) {
            this.webViewClient = webViewClient;
            super.setWebViewClient(webViewClient);
        }
    }
    
    /**
     * Returns null after destroy, once the field is cleared.
     */
    public HybridWebViewClient getHybridWebViewClient() {
        if (this.webViewClient != null && this.webViewClient instanceof HybridWebViewClient) {
            return (HybridWebViewClient) this.webViewClient;
        }
        return null;
    }
    
    @Override
    public void setWebChromeClient(WebChromeClient webChromeClient) {
        if (webChromeClient instanceof HybridWebChromeClient) {
            this.webChromeClient = webChromeClient;
            super.setWebChromeClient(webChromeClient);
        }
    }
    
    /**
     * Does nothing after destroy; the filter is consulted in shouldOverrideUrlLoading.
     */
    public void setUrlFilter(UrlFilter filter) {
        if (this.webViewClient != null && this.webViewClient instanceof HybridWebViewClient) {
            ((HybridWebViewClient) this.webViewClient).setUrlFilter(filter);
        }
    }
    
    public UrlFilter getUrlFilter() {
        if (this.webViewClient != null && this.webViewClient instanceof HybridWebViewClient) {
            return ((HybridWebViewClient) this.webViewClient).getUrlFilter();
        }
        return null;
    }
    
    public long getLoadTimestamp() {
        return this.loadTime;
    }
    
    public void setLoadTimestamp(long timestamp) {
        this.loadTime = timestamp;
    }
    
    /**
     * isAlive is cleared first so load calls made during teardown are dropped; clients are
     * detached and pending handler messages removed so no callback reaches the destroyed view; an
     * exception from WebView.destroy is swallowed so CacheManager.release still runs.
     */
    @Override
    public void destroy() {
        if (this.isAlive) {
            this.isAlive = false;
            
            super.setWebViewClient(null);
            super.setWebChromeClient(null);
            this.webViewClient = null;
            this.webChromeClient = null;
            
            // 释放监听对象
            this.mHandler.removeCallbacksAndMessages(null);
            
            this.removeAllViews();
            
            try {
                super.destroy();
            } catch (Exception e) {
            }
            
            CacheManager.getInstance().release(this.getContext());
        }
    }
    
    public boolean isAlive() {
        return this.isAlive;
    }

    public void enableTakeDownload(boolean enable) {
        if (this.webViewClient != null && this.webViewClient instanceof HybridWebViewClient) {
            ((HybridWebViewClient) this.webViewClient).enableTakeDownload(enable);
        }
    }
    
    /**
     * Queues the event on mHandler so handleMessage runs on the main thread; obj travels as
     * Message.obj, for example the failing URL for NOTIFY_PAGE_ERROR.
     */
    public void onMessage(int type, Object obj) {
        if (this.mHandler != null) {
            Message msg = Message.obtain();
            msg.what = type;
            msg.obj = obj;
            this.mHandler.sendMessage(msg);
        }
    }
    
    /**
     * PAGE_START is consumed with no action and save results show a toast; any other code, such as
     * PAGE_FINISH, PAGE_ERROR or TIME_OUT, goes to subHandleMessage, and false is returned.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case NOTIFY_PAGE_START:
                return true;
            case NOTIFY_SAVE_IMAGE_SUCCESS:
                Toast.makeText(context, "图片保存到相册成功", Toast.LENGTH_LONG).show();
                return true;
            case NOTIFY_SAVE_IMAGE_FAIL:
                Toast.makeText(context, "图片保存到相册失败", Toast.LENGTH_LONG).show();
                return true;
            default:
                subHandleMessage(msg);
                return false;
        }
    }

    /**
     * Hook for subclasses; the base version handles nothing.
     */
    protected boolean subHandleMessage(Message msg) {
        return false;
    }
    
    /**
     * WebView.onPause is called only on API 11 and up; onResume below follows the same rule.
     */
    @Override
    @TargetApi(11)
    public void onPause() {
        if (Build.VERSION.SDK_INT >= 11) {
            super.onPause();
        }
    }
    
    @Override
    @TargetApi(11)
    public void onResume() {
        if (Build.VERSION.SDK_INT >= 11) {
            super.onResume();
        }
    }
    
    public Handler getWVHandler() {
        return this.mHandler;
    }
    
    public void setSupportDownload(boolean support) {
        this.supportDownload = support;
    }
    
    public void supportJavascriptInterface(boolean support) {
        this.wvSupportNativeJs = support;
    }
    
    /**
     * Lets outside code invoke the protected onScrollChanged with the given positions.
     */
    public void scrollChanged(int vnow, int hnow, int vold, int hold) {
        this.onScrollChanged(vnow, hnow, vold, hold);
    }
    
    /**
     * Installed in init; instead of downloading, it opens the URL with any activity that handles
     * ACTION_VIEW, in a new task because the context need not be an activity; if none exists a
     * toast is shown.
     */
    class FileDownloadListener implements DownloadListener {
        
        @Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {
            if (LogUtils.isEnabled()) {
                LogUtils.verbose(TAG, "Download start, url: " + url + " contentDisposition: " + contentDisposition + 
                        " mimetype: " + mimetype + " contentLength: " + contentLength);
            }
            
            if (!supportDownload) {
                LogUtils.error(TAG, "DownloadListener is not support for webview.");
                return;
            }

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "对不起，您的设备找不到相应的程序", Toast.LENGTH_LONG).show();
                LogUtils.debug(TAG, "DownloadListener not found activity to open this url.");
            }
        }
        
    }
}
