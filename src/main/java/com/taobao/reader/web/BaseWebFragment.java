/*
 * Hosts a hybrid WebView inside an optional pull-to-refresh layout and decides which address it
 * actually loads. loadUrl prefers a page unpacked in the newest cache directory, falls back to the
 * bundled asset copy, then adds query parameters and syncs cookies once before loading. The
 * WebView and its container are built in onCreate, so onCreateView and loadUrl rely on it already
 * existing. The load listener and refresh listener connect both ways: pulling down calls reload,
 * and a finished or failed page ends the refresh animation. onDestroy tears both down.
 */
package com.taobao.reader.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.hybrid.webview.HybridWebView;
import com.taobao.reader.hybrid.webview.HybridWebViewClient;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshBase;
import com.taobao.reader.ui.BaseFragment;

import java.io.File;

import unnamed.FilterListener;
import unnamed.HandlerUrlFilter;
import unnamed.ReaderRuntime;
import unnamed.ReaderUtils;
import unnamed.UrlFilter;
import unnamed.WebRootCache;
import unnamed.WebViewContainer;

public abstract class BaseWebFragment extends
		BaseFragment implements View.OnClickListener, FilterListener {

	/**
	 * Read from the hosting activity's "url" intent extra in onCreate.
	 */
	protected String initialUrl = null;
    /**
     * Address after local or bundled substitution but before parameters are added, so reload
     * rebuilds the parameters fresh each time.
     */
    private String currentUrl;
    /**
     * Becomes true only after a cookie sync succeeds; a failed sync leaves it false, so the next
     * load tries again.
     */
    private boolean urlRecorded = false;

	protected WebViewContainer webViewHolder;
	private PullToRefreshLinearLayoutView refreshLayout;
	private View rootView;
	
	protected HybridWebView webView;
	
	 /*
     * Path suffix of the page, appended to the local cache directory or the bundled mall path.
     */
    protected String getPathSuffix() {
    	return null;
    };
    
    /**
	 * 根据URL打开页面
	 * @param url
	 */
	public void loadUrl(String url) {
		// Does nothing for an empty address or before onCreate has created the WebView.
		if (!TextUtils.isEmpty(url) && this.webView != null) {
			// 出错页面直接打开
			if ("file:///android_asset/web/error.html".equals(url)) {
				this.webView.loadUrl(url);
			} else {
				Activity activity = this.getActivity();
				if (null != activity) {
					WebRootCache cache = WebRootCache.getInstance(activity, false);
					// Null when the cache holds no unpacked version, in which case a non-empty
					// suffix sends the load to the bundled asset copy.
					File localFile = cache.findLatestVersionDir();
			        if (localFile != null) {
			        	String absoluteFile = localFile.getAbsolutePath() + getPathSuffix();
			        	if (!TextUtils.isEmpty(absoluteFile)) {
			        		File file = new File(absoluteFile);
			        		// If the cached file is absent, the original address is kept rather
			        		// than the bundled copy.
			        		if (file.exists()) {
			        			url = "file:" + absoluteFile;
			        		}
			            } else if (!TextUtils.isEmpty(getPathSuffix())) {
			            	url = getBundledMallUrl();
			            }
			        } else if (!TextUtils.isEmpty(getPathSuffix())) {
			        	url = getBundledMallUrl();
			        }

					boolean isWhitelisted = ReaderUtils.isWhitelistedUrl(url);
					String paramUrl;
					if (isWhitelisted) {
						paramUrl = ReaderUtils.appendCommonParams(activity, url);
					} else {
						paramUrl = url;
					}
					// Extra parameters go only to whitelisted addresses that contain neither
					// "jump." nor "pass.".
					if (!url.contains("jump.") && !url.contains("pass.") && isWhitelisted) {
						UserDO user = ReaderRuntime.getInstance().getCurrentUser();
						if (user != null && !TextUtils.isEmpty(user.getNickname())) {
							paramUrl += "&username=" + Uri.encode(user.getNickname());
						}
					
						DisplayMetrics metrics = ReaderRuntime.getInstance().getDisplayMetrics(this.getActivity());
						if (metrics != null) {
							// Sends the shorter screen side, so a 1080x1920 display gives
							// width=1080 in either orientation.
							paramUrl += "&width="
									+ (metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels
											: metrics.heightPixels);
						}
					}
					
					StringBuilder urlSb = new StringBuilder(paramUrl);
					// Hook for subclasses to add their own parameters after the common ones.
					this.appendParams(urlSb);
					String finalUrl = urlSb.toString();
					// 记录接口
					if (shouldTrackUrl() && !urlRecorded) {
						boolean result = ReaderUtils.syncCookiesForCurrentUser(activity, finalUrl);
						if (result) {
							urlRecorded = true;
						}
					}
					this.webView.loadUrl(finalUrl);
					this.currentUrl = url;
				}
			}
		}
	}
	
	private String getBundledMallUrl() {
		return "file:///android_asset/html/mall" + getPathSuffix();
	}
	
	protected void appendParams(StringBuilder url) {
		
	}

    public void reload() {
		this.loadUrl(this.currentUrl);
	}
	
	/**
	 * Stops the pull-to-refresh animation whether the page loads or fails.
	 */
	private HybridWebViewClient.OnLoadListener loadListener = new HybridWebViewClient.OnLoadListener() {
		@Override
		public void onPageFinished(WebView view, String url) {
			if (refreshLayout != null) {
				refreshLayout.onRefreshComplete();
			}
		}
		@Override
		public void onPageError() {
			if (refreshLayout != null) {
				refreshLayout.onRefreshComplete();
			}
		}
	};
	
	private final PullToRefreshBase.OnRefreshListener2<LinearLayout> refreshListener = new PullToRefreshBase.OnRefreshListener2<LinearLayout>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<LinearLayout> refreshView) {
			reload();
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<LinearLayout> refreshView) {
		}
	};
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	protected UrlFilter createJsBridge() {
        return new HandlerUrlFilter(this.getActivity(), this);
    }
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Activity activity = this.getActivity();
		// Requires the fragment to be attached, since getActivity is dereferenced without a check.
		this.initialUrl = activity.getIntent().getStringExtra("url");
		this.webViewHolder = new WebViewContainer(activity);
		this.webViewHolder.ensureCreated();
		this.webViewHolder.setUrlFilter(createJsBridge());
        this.webView = this.webViewHolder.getWebView();
        HybridWebViewClient webClient = webView.getHybridWebViewClient();
        if (webClient != null) {
        	webClient.addOnLoadListener(this.loadListener);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept across view recreations; on reuse it is only removed from its old
		// parent so the caller can attach it again.
		if (this.rootView == null) {
			this.rootView = inflater.inflate(R.layout.base_web_fragment,
					container, false);
			this.refreshLayout = (PullToRefreshLinearLayoutView) this.rootView.findViewById(R.id.web_container);
			
			if (this.refreshLayout != null) {	
				this.refreshLayout.setOnRefreshListener(this.refreshListener);
				this.refreshLayout.setMode(getRefreshMode());
			}

            // The container may still sit in a previous parent, and Android refuses to add a view
            // that already has one.
            if (webViewHolder != null && webViewHolder.getParent() != null) {
                ((ViewGroup)webViewHolder.getParent()).removeView(webViewHolder);
            }
			refreshLayout.addView(webViewHolder);
		} else {
			ViewGroup parent =  (ViewGroup)rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		// From Lollipop on, the WebView renders in a software layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			useSoftwareLayer();
		}
		return this.rootView;
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void useSoftwareLayer() {
		if (null != webViewHolder && null != webViewHolder.webView) {
			webViewHolder.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	@Override
	public void onDestroy() {
		// Only the container is released here; the WebView reference is kept so the following
		// steps can still clean it up.
		if (this.webViewHolder != null) {
			this.webViewHolder.release();
			this.webViewHolder = null;
		}

		if (this.webView != null) {
			HybridWebViewClient webClient = this.webView.getHybridWebViewClient();
	        if (webClient != null) {
	        	// Removing the listener first stops page callbacks from reaching a destroyed
	        	// fragment.
	        	webClient.removeOnLoadListener(this.loadListener);
	        }
	        try {
                webView.clearCache(false);
                webView.clearHistory();
                webView.removeAllViews();
                webView.destroy();
	        }catch (Exception e) {

            }
		}
		super.onDestroy();
	}
	
	 /**
     * Whether can pull to refresh
     * @return
     */
	public PullToRefreshBase.Mode getRefreshMode() {
		// Pulling is off by default; subclasses override this to enable it, and it is applied once
		// when the root view is first built.
		return PullToRefreshBase.Mode.DISABLED;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@TargetApi(11)
	@Override
	public void onResume() {
		// Forwards lifecycle to the WebView so its timers and scripts resume and pause with the
		// fragment.
		if (this.webView != null) {
			this.webView.onResume();
		}
		super.onResume();
	}
	
	protected boolean shouldTrackUrl() {
		return true;
	}

	@TargetApi(11)
	@Override
	public void onPause() {
		if (this.webView != null) {
			this.webView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// Lets a refresh button in the layout retry the current page.
		if (viewId == R.id.tv_refresh) {
			this.reload();
		}
	}
    public HybridWebView getWebView() {
        return webView;
    }
}
