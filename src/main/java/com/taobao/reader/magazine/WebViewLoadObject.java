/*
 * Holds one preload request for WebViewLoadQueue: the WebView to load into, the URL, its chapter
 * and page index, and a loading flag. The queue dedupes and orders these by chapter index, and
 * sets the flag only when add starts a request on an empty queue.
 */
package com.taobao.reader.magazine;

import android.webkit.WebView;

public class WebViewLoadObject implements Comparable<WebViewLoadObject>{

	private WebView mWebView;
	
	private int mChapterIndex;
	
	private int mPageIndex;
	
	private String mUrl;
	
	private boolean mIsLoading = false;
	
	@Override
	public int compareTo(WebViewLoadObject another) {
		return 0;
	}

	public WebView getWebView() {
		return mWebView;
	}

	public void setWebView(WebView webView) {
		this.mWebView = webView;
	}

	public int getChapterIndex() {
		return mChapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.mChapterIndex = chapterIndex;
	}

	public int getPageIndex() {
		return mPageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.mPageIndex = pageIndex;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}
	
	public void setIsLoading(boolean isLoad){
		mIsLoading = isLoad;
	}
	
	public boolean getIsLoading(){
		return mIsLoading;
	}
}
