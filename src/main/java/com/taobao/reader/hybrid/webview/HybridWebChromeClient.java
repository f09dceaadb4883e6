package com.taobao.reader.hybrid.webview;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * The chrome client that HybridWebView installs; HybridWebView takes only this type (or a subclass
 * of it) as its chrome client. Pages' dialogs, titles and progress get the platform's handling.
 */
public class HybridWebChromeClient extends WebChromeClient {

	public HybridWebChromeClient(Context context) {
	}
}
