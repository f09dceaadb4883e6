/*
 * Vertical layout that builds its HybridWebView lazily on first use through ensureCreated,
 * getWebView or setUrlFilter, and tears it down in release.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taobao.reader.R;
import com.taobao.reader.hybrid.webview.HybridWebView;

public class WebViewContainer extends LinearLayout {
	protected boolean created = false;
	protected Context context;
	public HybridWebView webView;

	public WebViewContainer(Context context) {
		super(context);
		this.context = context;
	}

	public void ensureCreated() {
		if (!created) {
			createWebView();
		}
	}

	private void createWebView() {
		this.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout webViewLayout = new RelativeLayout(context);
		webView = new HybridWebView(context);
		webView.setBackgroundColor(context.getResources().getColor(R.color.gray_c));
		RelativeLayout.LayoutParams webViewLp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webViewLayout.addView(webView, webViewLp);
		// Height 0 with weight 1 makes the web view area take all leftover vertical space.
		webViewLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		this.addView(webViewLayout);
		created = true;
	}

	public HybridWebView getWebView() {
		if (!created) {
			createWebView();
		}
		return webView;
	}

	public void setUrlFilter(UrlFilter urlFilter) {
		if (!created) {
			createWebView();
		}
		webView.setUrlFilter(urlFilter);
	}

	/**
	 * created is left true, so after release getWebView returns null rather than building a new
	 * view; the context is dropped either way.
	 */
	public void release() {
		if (created) {
			this.removeAllViews();
			webView.destroy();
			webView = null;
		}
		context = null;
	}
}
