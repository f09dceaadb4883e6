/*
 * Wraps a WebView so that http(s) addresses are rewritten by UrlHelper, saved and loaded in place,
 * while any other scheme and every download is handed to an outside app through an ACTION_VIEW
 * intent. init must run after construction; it sets zoom, JavaScript, background and scale, and
 * sends load progress to the progress view. The URL last asked for is kept for refresh, and the
 * public mIsLoading flag is left for a subclass's WebViewClient to set.
 */
package com.taobao.reader.ui.mall.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import unnamed.StringUtils2;
import com.taobao.reader.util.UrlHelper;

public class BaseTBWebView extends WebView implements DownloadListener {

	private final Context mContext;

	public BaseTBWebView(Context context) {
		super(context);
		this.mContext = context;
	}

	public BaseTBWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}
	public BaseTBWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public BaseTBWebView init(WebProgressView progressView, OnLoadPageStatusChanged listener) {
		mProgressView = progressView;
		DisplayMetrics dm = getContext().getApplicationContext().getResources().getDisplayMetrics();
		// The scale is a percentage that fits a 480-pixel page to the screen width, using integer
		// division: 720 px gives 720*100/480 = 150.
		int initialScale = dm.widthPixels * 100/WEB_PAGE_WIDTH;

		getSettings().setSupportZoom(false);
		getSettings().setJavaScriptEnabled(true);
		requestFocus();
		
		setBackgroundColor(0xffede9e3);
		setInitialScale(initialScale);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (mProgressView != null) {
					mProgressView.setProgress(progress);
				}
			}
		});
		setDownloadListener(this);
		return this;
	}

	@Override
	public void loadUrl(String url) {
		// The error page skips rewriting and leaves mCurrentUrl alone, so refresh retries the page
		// that failed rather than the error page.
		if (URL_ERROR.equals(url)) {
			super.loadUrl(url);
			return;
		}

		// Non-http schemes are handed to other apps
		if(!TextUtils.isEmpty(url) && url.startsWith("http") == false){
			
			try {
			    Uri uri = Uri.parse(url);
			    Intent intent = new Intent();
			    intent.setData(uri);
			    intent.setAction(Intent.ACTION_VIEW);
			    intent.addCategory(Intent.CATEGORY_BROWSABLE);
			    // The new-task flag lets the activity start even when mContext is not an Activity;
			    // if no app takes the URI, the exception is swallowed and nothing loads.
			    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    mContext.startActivity(intent);  
			}
			catch(java.lang.Exception e) {
			}
		}
		else {
			// The URL is stored before rewriting, so refresh builds it through UrlHelper again.
			mCurrentUrl = url;
			url =UrlHelper.buildUrl(getContext(), url);
			UrlHelper.saveUrl(mContext, url);
			super.loadUrl(url);
		}
	}

	public void refresh() {
		this.loadUrl(mCurrentUrl);
	}

	/**
	 * Returns true only if it moved back a page; it returns false when there is no history or the
	 * current page equals firstUrl, so the caller can treat firstUrl as the start page.
	 */
	public boolean goBack(String firstUrl) {
		if (mIsLoading) {
			stopLoading();
		}
		if (this.canGoBack()) {
			if (StringUtils2.isEmpty(firstUrl)) {
				this.goBack();
				this.invalidate();
				return true;
			} else {
				// The history holds URLs as they were loaded after rewriting, so firstUrl must
				// match that form to stop here.
				String url = copyBackForwardList().getCurrentItem().getUrl();
				if (firstUrl.equals(url)) {
					return false;
				} else {
					this.goBack();
					this.invalidate();
					return true;
				}
			}
		}

		return false;
	}

	public String getRealUrl() {
		return mCurrentUrl;
	}

	public interface OnLoadPageStatusChanged {

		public void onPageStarted(String url);

		public void onPageFinished(String url);

		public void setShowSearchBar(boolean show);

	}

	private String mCurrentUrl;
	private WebProgressView mProgressView;
	public boolean mIsLoading = Boolean.FALSE;;

	public static final int WEB_PAGE_WIDTH = 480;
	public static final String URL_ERROR = "file:///android_asset/web/error.html";

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		try {
			mContext.startActivity(intent);
		} catch (Exception ex) {
		} 
	}
}
