/*
 * A WebViewClient that reports page start, finish and error to its HybridWebView as messages, lets
 * a UrlFilter or system apps take over navigation, and serves cacheable requests from
 * CacheManager. onPageStarted records the page URL, which shouldInterceptRequest then passes as
 * the referrer whenever it looks up, refreshes or fetches entries. With take-download on, a
 * missing or expired resource is fetched synchronously, and HTML is served from any cached entry
 * while refreshCache is asked to update it. With take-download off, only fresh entries are served,
 * and a miss triggers a refresh. Registered OnLoadListeners receive finish and error events after
 * the view's message is queued.
 */
package com.taobao.reader.hybrid.webview;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.LinkedList;
import java.util.List;

import unnamed.CacheEntry;
import unnamed.CacheManager;
import unnamed.LogUtils;
import unnamed.MimeTypeUtils;
import unnamed.StorageUtils;
import unnamed.UrlFilter;

public class HybridWebViewClient extends WebViewClient {
    
    private static final String TAG = "HybridWebViewClient";
    
    protected Context mContext;
    protected UrlFilter filter = null;
    /**
     * Set at construction when CacheManager reports a storage change while external storage is not
     * mounted; it stops synchronous fetches in wrapperResponse.
     */
    private boolean sdcardChanged = false;
    private boolean enableTakeDownload = true;
    /**
     * Set once a .manifest URL is intercepted and cleared at each page start.
     */
    private boolean isAppcacheEnabled = false;
    /**
     * URL of the page being loaded, passed as refUrl to cache calls.
     */
    private String currentUrl = null;
    
    /**
     * Created on the first add; dispatch copies it before iterating.
     */
    private List<OnLoadListener> mOnLoadListeners;

    public HybridWebViewClient(Context context) {
        this.mContext = context;

        if (CacheManager.getInstance().hasSdcardChanged() && !StorageUtils.isExternalStorageMounted()) {
            this.sdcardChanged = true;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (LogUtils.isEnabled()) {
            LogUtils.warn(TAG, "Page start: " + url);
        }
        this.isAppcacheEnabled = false;
        this.currentUrl = url;
        ((HybridWebView) view).onMessage(HybridWebView.NOTIFY_PAGE_START, null);
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        HybridWebView webview = (HybridWebView) view;
        if (LogUtils.isEnabled()) {
            LogUtils.warn(TAG, "Page finish: " + url);
        }
        webview.onMessage(HybridWebView.NOTIFY_PAGE_FINISH, null);
        
        // 事件分发
        dispatchPageFinishedEvent(view, url);
    }
    
    /**
     * Only errors for the main page, or when the view has no URL yet, become NOTIFY_PAGE_ERROR;
     * for example, a failing image on a loaded page reaches only the listeners.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (LogUtils.isEnabled()) {
            LogUtils.warn(TAG, "Receive error, code: " + errorCode + "; desc: " + description + "; url: " + failingUrl);
        }
        final String pageUrl = view.getUrl();
        if (pageUrl == null || pageUrl.equals(failingUrl)) {
            ((HybridWebView) view).onMessage(HybridWebView.NOTIFY_PAGE_ERROR, failingUrl);
        }

        // 事件分发
        dispatchPageErrorEvent();
    }
    
    /**
     * mailto: and tel: URLs open in an external app and are always consumed, even when no app
     * exists. Otherwise a set filter decides alone, and its accept result is returned directly, so
     * true stops the WebView from loading. If there is no filter, or it throws, loading proceeds
     * and loadTime is stamped.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (LogUtils.isEnabled()) {
            LogUtils.warn(TAG, "shouldOverrideUrlLoading: " + url);
        }
        
        if (url.startsWith("mailto:") || url.startsWith("tel:")) {  // 支持邮件和电话打开系统默认程序
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.debug(TAG, "shouldOverrideUrlLoading: ActivityNotFoundException, url=" + url);
            }
            return true;
        }
        
        // 允许对加载的url进行过滤
        try {
            if (this.filter != null) {
                return this.filter.accept(url);
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "shouldOverrideUrlLoading: doFilter error, " + e.getMessage());
        }
        
        if (view instanceof HybridWebView) {
            ((HybridWebView) view).setLoadTimestamp(System.currentTimeMillis());
        }
        
        return false;
    }
    
    @Override
    @TargetApi(11)
    public WebResourceResponse shouldInterceptRequest (WebView view, String url) {
        if (LogUtils.isEnabled()) {
            LogUtils.warn(TAG, "Intercept Request start, " + url);
        }

        // Only the first .manifest URL seen after a page start flips the flag.
        if (!this.isAppcacheEnabled) {
            if (url.endsWith(".manifest")) {
                this.isAppcacheEnabled = true;
            }
        }
        // Non-cacheable URLs and null cache results fall through to the default, so WebView loads
        // them itself.
        if (CacheManager.getInstance().isCacheable(url)) {
            CacheEntry info = null;
            if (this.enableTakeDownload) {
                info = wrapperResponse(view, url, this.currentUrl);
            } else {
                info = doubleDownResponse(url, this.currentUrl);
            }
            if (info != null) {
                return new WebResourceResponse(info.mimeType, info.encoding, info.stream);
            }
        }
        return super.shouldInterceptRequest(view, url);
    }
    
    /**
     * 二次下载增强缓存拦截
     * 
     * @param url 请求URL
     * @param refUrl 当前页面URL
     * @return 未过期的缓存项，缓存不存在或已过期时返回null
     */
    private CacheEntry doubleDownResponse(String url, String refUrl) {
        CacheEntry info = CacheManager.getInstance().getEntry(url);
        if (info != null && !info.isExpired()) {
            if (LogUtils.isEnabled()) {
                LogUtils.verbose(TAG, "Double download hit url. url: " + url);
            }
        } else { // 触发缓存更新任务
            if (LogUtils.isEnabled()) {
                LogUtils.verbose(TAG, "Double download cache not exist or expired. url: " + url);
            }
            // The stale entry, possibly null, is passed along, and null is returned so WebView
            // loads this request itself.
            CacheManager.getInstance().refreshCache(url, info, refUrl);
            info = null;
        }
        return info;
    }
    
    /**
     * HTML URLs are always refreshed, and any cached entry, expired or not, is served. Other URLs
     * use a fresh entry directly; on a miss or an expired entry they are fetched through
     * fetchAndCache unless sdcardChanged is set, and the result is used only if it carries a MIME
     * type. Null means fall back to WebView's own loading.
     */
    private CacheEntry wrapperResponse(WebView view, String url, String refUrl) {
        CacheEntry info = CacheManager.getInstance().getEntry(url);
        boolean isPage = MimeTypeUtils.isHtmlUrl(url);
        if (isPage) {
            if (LogUtils.isEnabled()) {
                LogUtils.verbose(TAG, "Wrap response is html, check and update in background. url: " + url);
            }
            // 触发缓存更新任务
            CacheManager.getInstance().refreshCache(url, info, refUrl); 
            if (info != null) {
                if (LogUtils.isEnabled()) {
                    LogUtils.verbose(TAG, "Wrap response is html, hit cache. url: " + url);
                }
                return info;
            }
        } else {
            if (info == null || info.isExpired()) {
                if (LogUtils.isEnabled()) {
                    LogUtils.verbose(TAG, "Wrap response cache not exist or expired, sync from network. url: " + url);
                }
                
                if (this.sdcardChanged) {
                    return null;
                }

                // Blocks this request until fetchAndCache returns.
                info = CacheManager.getInstance().fetchAndCache(url, info, refUrl, ((HybridWebView)view).getWVHandler());
                if (!TextUtils.isEmpty(info.mimeType)) {
                    return info;
                }
            } else {
                if (LogUtils.isEnabled()) {
                    LogUtils.verbose(TAG, "Wrap response hit cache. url: " + url);
                }
                return info;
            }
        }
        
        return null;
    }
    
    public UrlFilter getUrlFilter() {
        return this.filter;
    }
    
    public void setUrlFilter(UrlFilter filter) {
        this.filter = filter;
    }
    
    public void enableTakeDownload(boolean enable) {
        this.enableTakeDownload = enable;
    }

    /**
     * Null and duplicate listeners are ignored, so each listener is notified once per event.
     */
    public void addOnLoadListener(OnLoadListener listener) {
        if (this.mOnLoadListeners == null) {
            this.mOnLoadListeners = new LinkedList<OnLoadListener>();
        }
        if (this.mOnLoadListeners.contains(listener) || listener == null) {
            return;
        }
        this.mOnLoadListeners.add(listener);
    }
    
    public void removeOnLoadListener(OnLoadListener listener) {
        if (this.mOnLoadListeners == null || listener == null) {
            return;
        }
        this.mOnLoadListeners.remove(listener);
    }
    
    /**
     * Iterates a copy, so a listener that adds or removes listeners during its callback does not
     * disturb the loop.
     */
    private void dispatchPageFinishedEvent(WebView view, String url) {
        if (this.mOnLoadListeners == null || this.mOnLoadListeners.size() == 0) {
            return;
        }
        List<OnLoadListener> ls = new LinkedList<OnLoadListener>(this.mOnLoadListeners);
        for (OnLoadListener l : ls) {
            l.onPageFinished(view, url);
        }
    }
    
    private void dispatchPageErrorEvent() {
        if (this.mOnLoadListeners == null || this.mOnLoadListeners.size() == 0) {
            return;
        }
        List<OnLoadListener> ls = new LinkedList<OnLoadListener>(this.mOnLoadListeners);
        for (OnLoadListener l : ls) {
            l.onPageError();
        }
    }
    
    /**
     * Listeners are called in order of registration, after the view's own message is queued.
     */
    public static interface OnLoadListener {
        public void onPageFinished(WebView view, String url);
        
        public void onPageError();
    }
}
