/*
 * Callback a page-finished event uses to pass its chapter and page index.
 */
package com.taobao.reader.magazine;

public interface WebViewLoadListener {
	
	public static class WebViewLoadTO{
		public int chapterIndex;
		public int pageIndex;
	}
	/** 
	 * webview 加载完毕
	 *  
	 * **/
	public void onPageFinished(WebViewLoadTO to);
}
