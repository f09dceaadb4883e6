/*
 * Adds a WebViewClient to the base view after the base init has run. It sets mIsLoading, tells the
 * listener when pages start and finish, and shows the search bar only for web URLs on the mall
 * host or host keyword. Link clicks go back through the overridden loadUrl, and load errors show
 * the bundled error page.
 */
package com.taobao.reader.ui.mall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.StringUtils2;
import com.taobao.reader.util.WebConstants;

public class SecondTBWebView extends BaseTBWebView {

	public SecondTBWebView(Context context) {
		super(context);
	}

	public SecondTBWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SecondTBWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SecondTBWebView init(WebProgressView progressView,
			final OnLoadPageStatusChanged listener) {
		super.init(progressView, listener);
		setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				mIsLoading = false;
				if (listener != null)
					listener.onPageFinished(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mIsLoading = true;
				boolean showSearch = StringUtils2.isWebUrl(url)&&
						(url.contains(WebConstants.getMallHost()) || url.contains(WebConstants.getHostKeyword("")));
				if (listener != null){
					listener.onPageStarted(url);
					listener.setShowSearchBar(showSearch);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Going through loadUrl gives each link the base class's scheme handling and
				// rewriting, and returning true stops WebView from also loading the raw URL.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.loadUrl(URL_ERROR);
			}

		});
		return this;
	}
}
