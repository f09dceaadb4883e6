/*
 * Shows one chapter as a horizontal pager of WebViews, one page per resource URL in the chapter
 * manifest. setChapterInfo builds the adapter. The adapter reuses WebViews whose ViewInfo slot was
 * freed (position -1) or else creates new ones, then loads each page URL directly or through a
 * WebViewLoadQueue, which MookWebClient tells when a page finishes. Touches on each WebView pass
 * through a GestureDetector, and its down, single-tap and scroll events, together with page
 * selection, go to the ScrollWebViewListener. The edge checks use the current WebView's vertical
 * scroll, and canCenterSlideDown also requires the last page.
 */
package com.taobao.reader.magazine.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.taobao.reader.hybrid.webview.WebViewWithLoading;
import com.taobao.reader.magazine.MookWebClient;
import com.taobao.reader.magazine.WebViewLoadListener;
import com.taobao.reader.magazine.WebViewLoadObject;
import com.taobao.reader.magazine.WebViewLoadQueue;
import com.taobao.reader.task.http.response.json.MookManifest;

import java.util.ArrayList;
import java.util.List;

import unnamed.LogUtils;

public class ScrollWebViewGroup extends ScrollViewGroup<WebView> implements SlidingPager.CenterSlidFilter {

	private List<String> mUriContent;
	private ScrollWebViewListener mScrollWebViewOnclickListener;
	private WebViewLoadQueue mWebViewLoadQueue;
	private int mChapterIndex;
	public static interface ScrollWebViewListener {
		void onPageSelected(int position);
		void onPageClick(View childView);
		void onEventUp();
		void onEventDown();
		void onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY);
	}
	
	/**
	 * When true, instantiateItem attaches views without loading any URL; reloadUrl can fill them
	 * later.
	 */
	private boolean mIsLowMemory = false;

	/* page info */
	public static class ViewInfo {
		/**
		 * A slot in the view cache; position -1 marks it free for reuse by instantiateItem.
		 */
		public int position = -1;
		public WebView view;
		public boolean isDestroy;
	}
	
	/**
	 * Only sets the initial capacity; the list grows if the pager needs more views.
	 */
	private static final int MAX_CHILD_VIEW_CHOUNT = 3;

	private final ArrayList<ViewInfo> mArrayPageViews = new ArrayList<ViewInfo>(MAX_CHILD_VIEW_CHOUNT);

	private static final OnScrollListener<WebView> defaultOnRefreshListener = new OnScrollListener<WebView>() {
		public void OnScrollCurrent(ScrollViewGroup<WebView> refreshView) {
			refreshView.getCurentScrollableView().reload();
		}
	};
	
	private MookWebClient mMookWebClient;
	
	private final OnPageChangeListener mOnPageChangeListner = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			if (mScrollWebViewOnclickListener != null) {
				
				mScrollWebViewOnclickListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

	};
	
	public ScrollWebViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

    public ScrollWebViewGroup(Context context) {
        super(context);
        init();
    }

	private final WebChromeClient defaultWebChromeClient = new WebChromeClient() {
		public void onProgressChanged(android.webkit.WebView view,
				int newProgress) {
		}
	};

	public List<ViewInfo> getPageViews() {
		return mArrayPageViews;
	}
	
	public void setLowMemory(boolean isLowMemory) {
		mIsLowMemory = isLowMemory;
	}
	
	public void setScrollWebViewOnclickListener(
			ScrollWebViewListener scrollWebViewOnclickListener) {
		this.mScrollWebViewOnclickListener = scrollWebViewOnclickListener;
	}

	public void setChapterInfo(MookManifest chapterInfo, int chapterIndex) {
		// A chapter with no resources leaves the previous adapter, URL list and chapter index
		// unchanged.
		List<String> uriContent = new ArrayList<String>(chapterInfo.res.size());
		for(MookManifest.MookResInfo res : chapterInfo.res) {
			uriContent.add(res.url);
		}	
		if (uriContent.size() > 0) {
			mUriContent = uriContent;
			setAdapter(new ScrollGroupViewAdapter(mUriContent));
			setOnPageChangeListener(mOnPageChangeListner);
			mChapterIndex = chapterIndex;
		}
	}

	private void init() {
		mMookWebClient = new MookWebClient(getContext());
		// Each finished page load is passed to the load queue when one is set.
		mMookWebClient.setWebViewLoadListener(new WebViewLoadListener() {
			
			@Override
			public void onPageFinished(WebViewLoadListener.WebViewLoadTO to) {
				if(mWebViewLoadQueue != null)
					mWebViewLoadQueue.notifyWebViewLoadFinish(to);
			}
		});
	}

	protected WebView creatScrollableView(Context context, int sequenceNumber) {
		// Every view shares the chrome client and MookWebClient, runs JavaScript, and sends its
		// touches to the gesture detector.
		WebView webView = new WebViewWithLoading(context, this);
		webView.setWebChromeClient(defaultWebChromeClient);
		webView.setWebViewClient(mMookWebClient);
		webView.getSettings().setJavaScriptEnabled(true);
		// The gesture callbacks all return false, leaving touches for the WebView to handle
		// itself.
		webView.setOnTouchListener(mOnTouchListener);
		
		    webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

			// swallow long clicks so no text selection or context menu appears
			webView.setOnLongClickListener(new OnLongClickListener() {

		 		@Override
		 		public boolean onLongClick(View v) {
		 			return true;
		 		}
		 		
		 	});
			
		return webView;
	}
	
	@TargetApi(11)
	private void setLayerSoft(WebView webview) {
		webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	public void setWebViewLoadQueue(WebViewLoadQueue webViewloadQueue) {
		mWebViewLoadQueue = webViewloadQueue;
	}

	@Override
	protected boolean isReadyForScrollUp() {
		boolean isReadyForScrollDown = false;
		WebView webView = getCurentScrollableView();
		if (webView != null && webView.getScrollY() == 0) {
			isReadyForScrollDown = true;
		}
		return isReadyForScrollDown;
	}
	@Override
	protected boolean isReadyForScrollDown() {
		boolean isReadyForScrollUp = false;
		WebView scrollView = getCurentScrollableView();
		if (scrollView != null) {
			// Content height is scaled into screen pixels: content 1000 at scale 1.5 is 1500, so
			// with a view 800 high the check passes once scrollY reaches 700.
			float exactContentHeight = FloatMath
					.floor(scrollView.getContentHeight()
							* scrollView.getScale());
			isReadyForScrollUp = (scrollView.getScrollY() >= (exactContentHeight - scrollView
					.getHeight()));
		}
		return isReadyForScrollUp;
	}

	static class ViewHolder {
		public WebView webView;
		public int position = 0;

		private ViewHolder() {
		}
	}

	class ScrollGroupViewAdapter extends AbsScrollGroupViewAdapter {

		private final List<String> mChapterContentInfo;

		ScrollGroupViewAdapter(List<String> content) {
			this.mChapterContentInfo = content;
		}

		@Override
		public int getCount() {
			return mChapterContentInfo == null ? 0 : mChapterContentInfo.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The WebView leaves the pager but keeps its page; setting the slot and holder to -1
			// frees the slot for the next instantiateItem.
			container.removeView((View) object);
			ViewInfo viewInfo = getViewByPosition(position);
			if (viewInfo != null) {
				viewInfo.position = -1;
				ViewHolder holder = (ViewHolder) viewInfo.view.getTag();
				holder.position = -1;
				
				if(holder.webView != null) {
					if(LogUtils.isEnabled()) {
						LogUtils.verbose("webview","webview destroyed !!!!!!!!!!!");	
					}
				}
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Takes the first free slot; a new WebView and a new slot appended to the cache are
			// made when no slot is free or the slot is flagged isDestroy.
			ViewInfo viewInfo = getEmptyView();
			WebView view;
			if (viewInfo == null || viewInfo.isDestroy) {
				if(LogUtils.isEnabled()) {
					LogUtils.verbose("webview", "webview created !!!!!!!!!!!");	
				}
				ViewHolder holder = new ViewHolder();
				view = creatScrollableView(getContext(), position);
				view.setTag(holder);
				viewInfo = new ViewInfo();
				mArrayPageViews.add(viewInfo);
			} else {
				view = viewInfo.view;
				ViewHolder holder = (ViewHolder) view.getTag();
			}
			viewInfo.view = view;
			viewInfo.position = position;
			// Without a queue the URL loads at once; with one, the view, chapter index, page index
			// and URL are queued together.
			String content = mChapterContentInfo.get(position);
			if (!mIsLowMemory) {
				if(mWebViewLoadQueue != null) {
					WebViewLoadObject loadObj = new WebViewLoadObject();
					loadObj.setWebView(view);
					loadObj.setChapterIndex(mChapterIndex);
					loadObj.setPageIndex(position);
					loadObj.setUrl(content);
					mWebViewLoadQueue.add(loadObj);
				} else {
					view.loadUrl(content);
				}
			}
			
			container.addView(view);
			return view;
		}

	}
	
	@TargetApi(9)
	final class InternalWebViewSDK9 extends WebViewWithLoading {
		static final float OVERSCROLL_SCALE_FACTOR = 1.5f;
		static final int OVERSCROLL_FUZZY_THRESHOLD = 2;
		

        public InternalWebViewSDK9(Context context) {
			super(context);
		}

	}
	
	/**
	 * Returns the first slot showing this page, or null when the page is not cached.
	 */
	private ViewInfo getViewByPosition(int position) {
		for (int i = 0; i < mArrayPageViews.size(); i++) {
			ViewInfo viewInfo = mArrayPageViews.get(i);
			if (viewInfo != null && viewInfo.position == position) {
				return viewInfo;
			}
		}
		return null;
	}

	private void addPageToCache(ViewInfo info) {
		ViewInfo viewInfo = null;
		for (int i = 0; i < mArrayPageViews.size(); i++) {
			viewInfo = mArrayPageViews.get(i);
			// Fills the first free slot; if none is free, the last slot visited, the final entry,
			// is overwritten.
			if (viewInfo.position == -1) {
				viewInfo.view = info.view;
				viewInfo.position = info.position;
				return;
			}
		}
		viewInfo.view = info.view;
		viewInfo.position = info.position;
	}

	private ViewInfo getEmptyView() {
		for (int i = 0; i < mArrayPageViews.size(); i++) {

			ViewInfo viewInfo = mArrayPageViews.get(i);

			// A slot is free when its position is below 0.
			if (viewInfo != null && viewInfo.position < 0) {

				return viewInfo;
			}
		}
		return null;
	}

	private final GestureDetector mGestureDetector = new GestureDetector(
			getContext(), new GestureDetector.OnGestureListener() {

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					if(mScrollWebViewOnclickListener != null) {
						mScrollWebViewOnclickListener.onEventUp();
					}
					return false;
				}

				@Override
				public void onShowPress(MotionEvent e) {

				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {

					if(mScrollWebViewOnclickListener != null) {
						mScrollWebViewOnclickListener.onScroll(e1, e2, distanceX, distanceY);
					}

					return false;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					return false;
				}

				@Override
				public boolean onDown(MotionEvent e) {

					if (mScrollWebViewOnclickListener != null) {

						mScrollWebViewOnclickListener.onEventDown();

					}
					return false;
				}

			});

	private final OnTouchListener mOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return mGestureDetector.onTouchEvent(event);
		}

	};

	@Override
	public boolean canCenterSlideDown() {
		// True only on the last page when its WebView is scrolled to the bottom.
		boolean last = false;

		AbsScrollGroupViewAdapter adapter = getAdapter();
		if (adapter != null) {
			last = getCurrentItem() == adapter.getCount() - 1;
		}

		return isReadyForScrollDown() && last;
	}
	
	/**
	 * Unloads the content of every cached web view.
	 */
	public void destroyItem() {
		for (ViewInfo viewInfo : mArrayPageViews) {
			if (viewInfo != null && viewInfo.view != null) {
				// Slots keep their views and positions, so reloadUrl can load the same pages
				// again.
				viewInfo.view.loadUrl("");
				if (LogUtils.isEnabled()) {
					LogUtils.verbose("webview", "webview destroyed external !!!!!!!!!!!");
				}
			} 
		}
	}
	
	public void reloadUrl() {
		for (ViewInfo viewInfo : mArrayPageViews) {
			if (viewInfo != null && mUriContent != null) {
				int position = viewInfo.position;
				WebView webView = viewInfo.view;
				// Only slots holding a page index within the current URL list are reloaded; freed
				// slots are skipped.
				if(webView != null && position >= 0 && position < mUriContent.size()) {
					String url = mUriContent.get(position);
					webView.loadUrl(url);
				}
			} 
		}

	}
}
