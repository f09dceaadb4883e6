/*
 * Drives the magazine page WebView: it records the URL of the page now loading, parses content,
 * chapter and page parameters from it, serves sub-resources from MookCacheManager when cached, and
 * hands clicked non-Mook links to ReaderUtils.openAdLink with the parsed ids. mCurrentUrl is set
 * in onPageStarted and cleared in onPageFinished, and checkUrl reparses only when that URL differs
 * from the last parsed one, so the ids persist between pages. On finish it injects an image
 * lazy-loading script and reports the chapter and page index to the registered listener.
 */
package com.taobao.reader.magazine;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taobao.reader.hybrid.webview.WebViewWithLoading;

import unnamed.LogUtils;
import unnamed.ReaderUtils;

public class MookWebClient extends WebViewClient{

	private static final String TAG = "MookWebClient";

	private Context mContext;

	private Uri mUri;
	
	private String mContentId;
	
	private String mChapterId;
	
	private int mChapterIndex;
	
	private int mPageIndex;
	
	private String mCurrentUrl;
	
	private WebViewLoadListener mWebViewLoadListener;

	public MookWebClient(Context context) {
		mContext = context;
	}

	/**
	 * 解析web资源的url
	 */
	private synchronized void checkUrl(){
		String currentUrl = mCurrentUrl;//当前加载的url
		if (!TextUtils.isEmpty(currentUrl) && MookUri.isMookUri(currentUrl)) {
			Uri uri = Uri.parse(currentUrl);
			// Only a new URL is reparsed; an empty or non-Mook current URL keeps the previous ids
			// and indexes.
			if (mUri == null || mUri.compareTo(uri) != 0) {
				mUri = uri;
				mContentId = uri.getQueryParameter(MookUri.CONTENT_ID);
				mChapterId = uri.getQueryParameter(MookUri.CHAPTER_ID);
				try {
					// A bad chapter index skips the page index too, leaving it from the earlier
					// URL while the ids are already replaced.
					String indexParam = uri.getQueryParameter(MookUri.CHAPTER_INDEX);
					mChapterIndex = indexParam != null ? Integer.parseInt(indexParam) : 0;
					indexParam = uri.getQueryParameter(MookUri.PAGE_INDEX);
					mPageIndex = indexParam != null ? Integer.parseInt(indexParam) : 0;
				} catch (NumberFormatException e) {
				}
			}
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, final String url) {
		LogUtils.verbose(TAG, "shouldOverrideUrlLoading, url: "+url);
		checkUrl();
        boolean isMook = MookUri.isMookUri(url);
		if(!isMook){
			//非Mook链接，带上文章和间关信息打开
			if(!TextUtils.isEmpty(mContentId) && !TextUtils.isEmpty(mChapterId)){
				ReaderUtils.openAdLink(mContext, url, mContentId, mChapterId, 2);
			}else{
				LogUtils.debug(TAG, "content id and chapter id is null,,, url: "+url);
			}
		}
		// Always true, so the WebView itself never follows a clicked link; Mook links lead nowhere
		// from here.
		return true;
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		LogUtils.verbose(TAG, "shouldInterceptRequest, url: "+url);
		checkUrl();
		// A null from the cache lookup falls back to the default handling, letting the WebView
		// load the resource itself.
		WebResourceResponse response = wrappeResource(url);
		if (response == null) {
			if (LogUtils.isEnabled()) {
				LogUtils.verbose(TAG, "can not get resource from cache: "+url);
			}
			response = super.shouldInterceptRequest(view, url);
		}
		return response;
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		return super.shouldOverrideKeyEvent(view, event);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		LogUtils.verbose(TAG, "onPageStarted, url: "+url);
		mCurrentUrl = url;
		checkUrl();
		if(view instanceof WebViewWithLoading){
			((WebViewWithLoading)view).onMessage(WebViewWithLoading.NOTIFY_PAGE_START, null);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onPageFinished(WebView view, String url) {
	    super.onPageFinished(view, url);
    	LogUtils.verbose(TAG, "onPageFinished, url: "+url);
	    // The script collects all img elements; at start and on scroll, throttled to 500 ms, it
	    // sets src from data-original for images between the scroll position and two viewport
	    // heights below it, and reserves each height from its width and height attributes until
	    // the image loads. Listeners are removed once every image has been handled.
	    view.loadUrl("javascript:(function(){var a=document.getElementsByTagName('img'),b=[],c=[];if(null!=a&&a.length>0){for(var d=function(a){a.target.style.height='';for(var e=c.length,f=0;e>f;f++)if(a.target==c[f]){c.splice(f,1);break}0==b.length&&0==c.length&&window.removeEventListener('resize',g),a.target.removeEventListener('load',d)},e=a.length-1;e>=0;e--)b.push(a[e]);a=null;var h,f=function(){h=0;for(var a=window.scrollY,e=2*window.innerHeight,f=b.length-1;f>=0;f--){var j=b[f];if(j.height+j.y>=a&&j.y<=a+e){var k=j.getAttribute('data-original');if(k){var l=j.getAttribute('width'),m=j.getAttribute('height');l&&m&&(c.push(j),j.addEventListener('load',d)),j.setAttribute('src',k)}b.splice(f,1)}}0==b.length&&(window.removeEventListener('scroll',i),0==c.length&&window.removeEventListener('resize',g))},g=function(){var e,g,a=[],d=[];for(g=b.length,e=0;g>e;e++){var h=b[e],i=h.getAttribute('width'),j=h.getAttribute('height'),k=h.width,l=null;i&&j&&(l=k*parseInt(j)/parseInt(i)),a.push(l)}for(g=c.length,e=0;g>e;e++){var h=c[e],i=h.getAttribute('width'),j=h.getAttribute('height'),k=h.width,l=k*parseInt(j)/parseInt(i);d.push(l)}for(g=b.length,e=0;g>e;e++)a[e]&&(b[e].style.height=a[e]+'px');for(g=c.length,e=0;g>e;e++)c[e].style.height=d[e]+'px';f()},i=function(){h||(h=setTimeout(f,500))};b.length>0&&(window.addEventListener('scroll',i),window.addEventListener('resize',g),g())}})();");
	    // Cleared so checkUrl calls after the page keep the ids already parsed.
	    mCurrentUrl = null;
		//load next view.
    	if(mWebViewLoadListener != null){
    		WebViewLoadListener.WebViewLoadTO to = new WebViewLoadListener.WebViewLoadTO();
    		// When the URL came from appendMookIdentify, this is the chapter index it wrote,
    		// already one less than its argument.
    		to.chapterIndex = mChapterIndex;
    		to.pageIndex = mPageIndex;
    		mWebViewLoadListener.onPageFinished(to);
    	}
		if(view instanceof WebViewWithLoading){
			((WebViewWithLoading)view).onMessage(WebViewWithLoading.NOTIFY_PAGE_FINISH, null);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private WebResourceResponse wrappeResource(String url) {
		String fileName = MookUri.getFileName(url);
		// Lookup uses the full URL, its path and the page URL, which is null between pages.
		MookResInfo info = MookCacheManager.getInstance().getMookResource(url, fileName, mCurrentUrl);
		return info != null ?  new WebResourceResponse(info.mimeType, info.encode, info.inputStream) : null;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// Replaces the failed page with a bundled asset page instead of calling the default
		// handler.
		view.loadUrl("file:///android_asset/web/error2.html");
		if(view instanceof WebViewWithLoading){
			((WebViewWithLoading)view).onMessage(WebViewWithLoading.NOTIFY_PAGE_ERROR, null);
		}
	}

	/**
	 * Holds one listener; a later call replaces it, and null stops the callbacks.
	 */
	public void setWebViewLoadListener(WebViewLoadListener listener){
		mWebViewLoadListener = listener;
	}
}
