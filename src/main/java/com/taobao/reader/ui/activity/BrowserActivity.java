/*
 * Hosts an in-app web view that opens the "url" extra of the starting intent and lets the user
 * move through pages with back, forward and refresh buttons. Both onCreate and onNewIntent go
 * through initParameter, which stores the URL, wires the web view, its two clients and the
 * buttons, then loads the page. Links followed inside a page are rewritten by ReaderUtils and have
 * cookies synced before loading. A progress bar stays visible until the page finishes. Downloads
 * are handed to another app through an ACTION_VIEW intent, and the web view is detached and
 * destroyed in onDestroy.
 */
package com.taobao.reader.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.ui.BaseActivity;

import unnamed.ReaderUtils;

public class BrowserActivity extends BaseActivity implements View.OnClickListener, DownloadListener{
	private ViewGroup mBottomBar = null;
	private WebChromeClient mChromeClient;
	private RelativeLayout mWebviewWrapper;
	private RelativeLayout mTopBar;
	private WebView mWebview = null; // 内置浏览器
	private WebViewClient mWebviewClient;
	private String mUrl = null;
	// 浏览器上的四个按钮
	private ImageView mHome, mBack, mForward, mRefresh;
	private ProgressBar mWaitting; // url加载时的等待条
	private TextView mTitleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_browser);
		
		initParameter(getIntent());
		
		// getExtras() is dereferenced without a check, so an intent with no extras fails earlier,
		// inside initParameter. Both flags default to false, which keeps the bars shown.
		if (getIntent().getExtras().getBoolean("hide_top_bar", false)) {
			mTopBar.setVisibility(View.GONE);
		}
		if (getIntent().getExtras().getBoolean("hide_operation_bar", false)) {
			mBottomBar.setVisibility(View.GONE);
			// Copies the wrapper's current margins with the bottom margin zeroed, so the web view
			// takes the space left by the hidden bottom bar.
			ViewGroup.MarginLayoutParams p = new ViewGroup.MarginLayoutParams(mWebviewWrapper.getLayoutParams());  
			p.bottomMargin = 0;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(p);  
            mWebviewWrapper.setLayoutParams(layoutParams); 
		}
	}

	/**
	 * A missing "url" extra leaves mUrl null, and that null is passed on to loadUrl.
	 */
	private void initParameter(Intent intent) {
		mUrl = intent.getExtras().getString("url");
		
		init();
	}

	/**
	 * The browser must be wired first so the clients and the progress bar are in place before the
	 * first load starts.
	 */
	private void init() {
		initBrowser();
		callGotoUrl();
	}

	private void initBrowser() {
		mWebviewWrapper = (RelativeLayout) findViewById(R.id.webview_wrapper);
		mTopBar = (RelativeLayout) findViewById(R.id.top_bar);
		// The null checks let a second pass from onNewIntent reuse the same web view and clients,
		// but the buttons are looked up and disabled again on every pass.
		if (mWebview == null) {
			mWebview = (WebView) findViewById(R.id.webview);
		}

		if (mTitleName == null) {
			mTitleName = (TextView) findViewById(R.id.ivTitleName);
		}

		// With LOAD_NO_CACHE every page and reload is fetched again rather than served from the
		// cache.
		mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 处理加载进度和页面标题
		if (mChromeClient == null) {
			mChromeClient = new BrowserChromeClient();
		}

		// 处理页面加载完成和URL跳转
		if (mWebviewClient == null) {
			mWebviewClient = new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) { // 页面显示完毕后的动作
					super.onPageFinished(view, url);
					mWaitting.setVisibility(View.INVISIBLE);
					// Back and forward follow the web view's history after each finished page. For
					// example, on the first page both end up disabled.
					if (mWebview.canGoBack()) { // 是否可以回退
						mBack.setEnabled(true);
					} else {
						mBack.setEnabled(false);
					}
					if (mWebview.canGoForward()) { // 是否可以前进
						mForward.setEnabled(true);
					} else {
						mForward.setEnabled(false);
					}

				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					// Returning true stops the web view from loading the original URL. The
					// rewritten URL is loaded instead, with cookies synced for it first.
					String finalUrl = ReaderUtils.appendCommonParams(BrowserActivity.this, url);
					ReaderUtils.syncCookiesForCurrentUser(BrowserActivity.this, finalUrl);

					view.loadUrl(finalUrl);
					mWaitting.setVisibility(View.VISIBLE);
					return true;
				}
			};
		}

		mWebview.setWebViewClient(mWebviewClient);
		mWebview.setWebChromeClient(mChromeClient);
		mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebview.getSettings().setBuiltInZoomControls(true);
		mWebview.getSettings().setSupportZoom(false);
		if (Build.VERSION.SDK_INT >= 8) {
			mWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setSavePassword(false);

		// All four buttons start disabled. Back and forward are enabled in onPageFinished, and
		// refresh is enabled once progress reaches 100.
		mHome = (ImageView) findViewById(R.id.home);
		mHome.setOnClickListener(this);
		mHome.setEnabled(false);
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mBack.setEnabled(false);
		mForward = (ImageView) findViewById(R.id.forward);
		mForward.setOnClickListener(this);
		mForward.setEnabled(false);
		mRefresh = (ImageView) findViewById(R.id.refresh);
		mRefresh.setOnClickListener(this);
		mRefresh.setEnabled(false);

		mBottomBar = (ViewGroup) findViewById(R.id.bottom_operations);

		mWaitting = (ProgressBar) findViewById(R.id.refresh_progress);
		mWaitting.setVisibility(View.VISIBLE);

		mWebview.requestFocus();
		mWebview.setFocusableInTouchMode(true);

		mWebview.setDownloadListener(this);
	}

	private void callGotoUrl() {
		gotoBrowser(mUrl);
	}

	/**
	 * Any exception thrown by loadUrl is printed and swallowed, so a bad URL leaves the current
	 * page in place.
	 */
	public void gotoBrowser(String url) {
		try {
			mWebview.loadUrl(url);
			mWebview.requestFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initParameter(intent);
	}

	@Override
	protected void onDestroy() {
		// Loading is stopped and the view is removed from its parent before destroy(). Setting the
		// field to null lets the view be collected.
		if (mWebview != null) {
			mWebview.stopLoading();
			ViewGroup parent = (ViewGroup) mWebview.getParent();
			if (parent != null) {
				parent.removeView(mWebview);
			}
			mWebview.destroy();
			mWebview = null;
		}
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Back checks canGoBack inside goBack. Forward stops the current load before moving
		// forward.
		if (id == R.id.back) { // 页面回退
			goBack();
		} else if (id == R.id.forward) { // 页面前进
			mWebview.stopLoading();
			mWebview.goForward();
		} else if (id == R.id.refresh) { // 页面刷新
			mWebview.reload();
			mWaitting.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns false and does nothing when there is no history. The click handler ignores the
	 * result.
	 */
	private boolean goBack() {
		if (!mWebview.canGoBack()) {
			return false;
		}
		mWebview.stopLoading();
		mWebview.goBack();
		return true;
	}

	class BrowserChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Only a value of exactly 100 counts as finished. It hides the wait bar and enables
			// refresh.
			if (newProgress == 100) {
				// all finished
				mWaitting.setVisibility(View.INVISIBLE);
				mRefresh.setEnabled(true);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			mTitleName.setText(title);
		}

		@Override
		public void onHideCustomView() { // 播放视频时的事件
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) { // 视频播放时的动作
		}
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// The other download details are ignored. If no app can view the URI, startActivity throws
		// ActivityNotFoundException.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

}
