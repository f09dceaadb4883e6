/*
 * Hosts one local HTML page in a WebView, with an optional cover view kept on top. The page is
 * loaded lazily, on the first onMoveIn, moving status from reseted to loading to loadingfinished.
 * Scripts sent before the page finishes wait in pendingJs and are flushed together, after the
 * page's ready call, once the load completes. The page's script talks back through postMessage
 * with JSON commands, which reach handleCommand and are routed to addons. Addons are created by
 * name and cached by id.
 */
package com.ls.xreader.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ls.xreader.a.AudioAddon;
import com.ls.xreader.a.ConfigAddon;
import com.ls.xreader.a.ImageButtonAddon;
import com.ls.xreader.a.JsAddon;
import com.ls.xreader.a.MotionAddon;
import com.ls.xreader.a.NaviAddon;
import com.ls.xreader.a.UtilsAddon;
import com.ls.xreader.a.VideoAddon;
import com.ls.xreader.b.PageLoadListener;
import com.ls.xreader.b.StoryControl;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HtmlPageView extends ViewGroup {
	public enum LoadStatus {
		reseted,
		loading,
		loadingfinished
	}

	public WebView webView;
	public String url;
	
	CoverView coverView;
	
	/**
	 * One addon per command id, created on the first command with that id and reused afterwards;
	 * all are released in release().
	 */
	private HashMap<String,JsAddon> addons;
	
	/**
	 * Scripts waiting for the page to finish loading. They are dropped on release and when the
	 * page moves away before loading finishes.
	 */
	private ArrayList<String> pendingJs;
	public LoadStatus status;
	JsMessageHandler jsHandler;
	public PageLoadListener pageListener;
	public StoryControl storyControl;
	
	/**
	 * Set by pause. It only stops onPageLoaded from flushing the queue; the next enqueueJs, such
	 * as resume's, flushes it anyway.
	 */
	private boolean blocked = false;
	
	private String pageInfo;
	
	public HtmlPageView(Context context, String url) {
		super(context);
		this.url = url;

		addons = new HashMap<String,JsAddon>();
		jsHandler = new JsMessageHandler(this);
		webView = new WebView(getContext());
		
		addView(webView);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		// Page scripts can detect the native host from this token in navigator.userAgent.
		String ua = webSettings.getUserAgentString() + " " + "xnative/1.0";
		webSettings.setUserAgentString(ua);
		webSettings.setAllowFileAccess(true);
		Log.i("user_agent", ua);
		
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setScrollbarFadingEnabled(false);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		setFadingEdgeLength(0);
		pendingJs = new ArrayList<String>();

		webView.setWebViewClient(new PageViewClient());
		webView.setWebChromeClient(new PageViewChromeClient());
		// Exposes this object to page script as window.android; only methods marked
		// @JavascriptInterface can be called.
		webView.addJavascriptInterface(this, "android");
		
		status = LoadStatus.reseted;
	}
	
	
	/**
	 * Leaves the view with no WebView. runJs then does nothing, and status returns to reseted.
	 */
	public void release() {
		for(String key: addons.keySet()) {
			addons.get(key).release();
		}
		webView.stopLoading();
		status = LoadStatus.reseted;
		blocked = false;
		pendingJs.clear();
		removeAllViews();
		webView.removeAllViews();
		webView.destroy();
		webView = null;
	}
	
	/**
	 * The argument must be a CoverView, or the cast throws; onLayout relies on it being set.
	 */
	public void setCover(View cover){
		coverView = (CoverView) cover;
		addView(coverView);
	}


	public void loadPage() {
		if (status == LoadStatus.reseted) {
			status = LoadStatus.loading;
			webView.loadUrl("file://"+url);
			Log.i("curStatus", "start" + pageInfo);
		}
	}

	public void runJs(String js) {
		if (webView != null) {
			if (Looper.getMainLooper().equals(Looper.myLooper())) {
				webView.loadUrl("javascript:{" + js + "}");
			} else{
				// hand the script to the main thread; 102 marks a run-js message
				Message message = jsHandler.obtainMessage();
				message.obj = js;
				message.arg1 = 102;
				message.sendToTarget();	
			}
		}
	}
	
	
	/** Called by the page's script (as android.postMessage) with a JSON command for an addon. */
	@JavascriptInterface
	public void postMessage(String command) {
		// WebView calls JavascriptInterface methods on a background thread, so the command is
		// passed as a message to jsHandler. Its arg1 stays 0, unlike runJs's 102.
		Message message = jsHandler.obtainMessage();
		message.obj = command;
		message.sendToTarget();
	}

	/**
	 * An empty string adds nothing but still triggers a flush. For example, a queue of a(); and
	 * b(); runs as one script, "a();\rb();", and is then cleared.
	 */
	public void enqueueJs(String js) {
		if (js.length() > 0) {
			pendingJs.add(js);	
		}
		
		if (status == LoadStatus.loadingfinished && !pendingJs.isEmpty()) {
			runJs(TextUtils.join("\r", pendingJs));
			pendingJs.clear();
		}
	}
	
	public String getPageInfo() {
		return pageInfo;
	}
	
	public void setPageInfo(String pageInfo) {
		this.pageInfo = pageInfo;
	}

	public class PageViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load any navigated URL itself.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			onPageStart();
		}

		@Override
		public void onPageFinished(WebView wb, String url) {
			super.onPageFinished(wb, url);
			onPageLoaded();
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
	}

	public class PageViewChromeClient extends WebChromeClient  {
		public PageViewChromeClient() {
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Returning false keeps the WebView's default alert and confirm handling.
			return false;
		}
	
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return false;
		}
	}
	
	public void onPageStart() {

	}

	/**
	 * Ignored when status is reseted. The ready script runs before the queue is flushed, so a
	 * queued onPageAppear runs after onPageReady. pageInfo is placed inside single quotes; a null
	 * value becomes 'null'.
	 */
	public void onPageLoaded() {
		if (status != LoadStatus.reseted) {
			status = LoadStatus.loadingfinished;
			Log.i("curStatus", "finish" + pageInfo);
			runJs("xpage.w3c=false;xpage.navi.pageInfo='" + pageInfo + "';" + "xpage.onPageReady();");
			if (!blocked) {
				enqueueJs("");
			}
			if (pageListener != null) {
				pageListener.onPageLoaded();
			}	
		}
	}
    

	public void pause() {
		blocked = true;
		if (status != LoadStatus.reseted) {
			enqueueJs("xpage.block();");
		}
	}

	public void resume() {
		blocked = false;
		if (status != LoadStatus.reseted) {
			enqueueJs("xpage.resume();");
		}
	}

	/**
	 * The appear call is queued before loading starts, so on a fresh page it runs only after the
	 * load finishes.
	 */
	public void onMoveIn() {
		Log.i("PAGE", "move in");
		enqueueJs("xpage.onPageAppear();");
		if (status == LoadStatus.reseted) {
			loadPage();
		}
	}

	/**
	 * Before the load finishes, queued scripts, including a pending onPageAppear, are discarded,
	 * but the page keeps loading.
	 */
	public void onMoveAway() {
		if (status == LoadStatus.loadingfinished) {
			Log.i("PAGE", "move away");
			enqueueJs("xpage.onPageDisappear();");
		} else {
			pendingJs.clear();
		}
	}

	public LoadStatus getCurStatus() {
		return status;
	}
	
	@Override
	public void requestLayout() {
		// bringToFront requests a layout again, so the cover is moved only when it is not on top.
		if (coverView != null && indexOfChild(coverView) != getChildCount() - 1) {
			coverView.bringToFront();			
		}
		super.requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		// The WebView and the cover fill the view. Children between them are laid out again at
		// their own current bounds.
		webView.layout(0, 0, getWidth(), getHeight());
		coverView.layout(0, 0, getWidth(), getHeight());
		int indexFrom = indexOfChild(webView);
		int indexTo = indexOfChild(coverView);
		for(int i = indexFrom+1; i < indexTo; i++){
			View child = getChildAt(i);
			child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Detaching destroys the WebView through release.
		super.onDetachedFromWindow();
		release();
	}
	
	/**
	 * Expects JSON with id, name, cmd and args; name is read only for an unseen id. An unknown
	 * name does nothing. A missing key logs the exception and drops the command, though an addon
	 * created just before stays registered.
	 */
	public void handleCommand(JSONObject commandObj) {
		try {
			String id = commandObj.getString("id");
			JsAddon addon = addons.get(id);
			
			if (addon == null) {
				String name = commandObj.getString("name");
				addon = createAddon(name);
				
				if (addon != null) {
					addon.id = id;
					addons.put(id, addon);
				}
			}
			
			if (addon != null) {
				addon.cmd = commandObj.getString("cmd");
				JSONObject argsObj = commandObj.getJSONObject("args");
				addon.execute(argsObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Names must match exactly, including case. The navi, config and motion addons receive
	 * storyControl as it is at creation time, so it must be set before their first command.
	 */
	private JsAddon createAddon(String name) {
		return name.equals("XAudio") ? new AudioAddon(this) :
			   name.equals("XNavi") ? new NaviAddon(this, storyControl) :
			   name.equals("XConfig") ? new ConfigAddon(this, storyControl) :
			   name.equals("XMotion") ? new MotionAddon(this, storyControl) :
			   name.equals("XUtils") ? new UtilsAddon(this) :
			   name.equals("Video") ? new VideoAddon(this) :
			   name.equals("ImageButton") ? new ImageButtonAddon(this) :
			   null;
	}
}
