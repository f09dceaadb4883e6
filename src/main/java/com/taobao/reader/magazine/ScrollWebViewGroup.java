/*
 * Pages a chapter's resource URLs horizontally, one WebView per page, and tells a SlidingPager
 * when the reader has reached the very end. loadChapter turns the manifest into a URL list and
 * installs a PageAdapter. The adapter gives each page a WebView: it reuses one whose PageInfo was
 * freed by destroyItem, or creates a new one, then loads the URL directly or through a
 * WebViewLoadQueue. Touches on every WebView pass through one GestureDetector, which forwards
 * down, tap and scroll events to the WebViewClickListener. Load-state changes from the shared
 * MookWebClient are relayed to the queue. pageViews is the pool that the adapter, destroyWebViews
 * and reloadWebViews all walk.
 */
package com.taobao.reader.magazine;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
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
import com.taobao.reader.task.http.response.json.MookManifest;

import java.util.ArrayList;
import java.util.List;

import unnamed.DebugLog;
import unnamed.PagerAdapter;
import unnamed.WebViewLoadListener;
import unnamed.WebViewLoadQueue;
import unnamed.WebViewLoadRequest;

public class ScrollWebViewGroup extends ScrollViewGroup<WebView> implements SlidingPager.SlidingFilter {

    private static final ScrollViewGroup.PageTemplate<WebView> emptyPageTemplate = new ScrollViewGroup.PageTemplate<WebView>() {
    };

    private MookWebClient webClient;
    private List<String> urls;
    private int startPosition;
    private WebViewLoadQueue webViewLoadQueue;
    /**
     * When true, instantiateItem still creates and attaches pages but starts no load for them;
     * reloadWebViews can load them later.
     */
    private boolean lowMemory = false;// 作用：不预加载内容
    private WebViewClickListener clickListener;

    /**
     * Set as each WebView's tag when the view is created; destroyItem sets state to -1 when the
     * page leaves the adapter.
     */
    private static class WebViewTag {
        // 0 初始状态，-1 表示已销毁
        public int state = 0;
        public WebView webView;
    }

    /**
     * Pool entry that pairs a WebView with the adapter position it currently shows; position -1
     * marks the entry free for reuse by instantiateItem.
     */
    public static class PageInfo {
        public boolean loaded;
        public int position = -1;
        public WebView webView;
    }

    /**
     * Gains one entry for each WebView created and never loses any; entries are only freed by
     * setting their position to -1. Its size therefore counts every WebView made by any
     * PageAdapter of this group.
     */
    private final ArrayList<PageInfo> pageViews = new ArrayList<PageInfo>(3);

    public List<PageInfo> getPageViews() {
        return pageViews;
    }

    public void setLowMemory(boolean lowMemory) {
        this.lowMemory = lowMemory;
    }

    public void setScrollWebViewOnclickListener(WebViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ScrollWebViewGroup(Context context) {
        super(context);
        initWebClient();
    }

    public ScrollWebViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebClient();
    }

    public interface WebViewClickListener {
        public void onPageSelected(int position);

        public void onDown2();

        public void onSingleTapUp2();

        public void onScroll2(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    }

    private final ScrollViewGroup.OnPageChangeListener pageChangeListener = new ScrollViewGroup.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (clickListener != null) {
                clickListener.onPageSelected(position);
            }
        }
    };

    /**
     * Throws NullPointerException if chapterInfo.res is null. An empty resource list leaves the
     * current adapter, URLs and start position untouched. pos is kept as startPosition, which each
     * queued load request carries as its chapter index.
     */
    public void loadChapter(MookManifest chapterInfo, int pos) {
        List<String> chapterUrls = new ArrayList<String>(chapterInfo.res.size());
        for (MookManifest.MookResInfo res : chapterInfo.res) {
            chapterUrls.add(res.url);
        }
        if (chapterUrls != null && chapterUrls.size() > 0) {
            urls = chapterUrls;
            setAdapter(new PageAdapter(urls));
            setOnPageChangeListener(pageChangeListener);
            startPosition = pos;
        }
    }

    /**
     * 初始化 webclient 加载总控
     */
    private void initWebClient() {
        // Created once per group and shared by every WebView from createWebView, so this one
        // listener sees the load states of all pages.
        webClient = new MookWebClient(getContext());
        webClient.setWebViewLoadListener(new WebViewLoadListener() {
            @Override
            public void onLoadStateChanged(LoadState to) {
                // The queue may be set after construction, or never; until it is set, load-state
                // changes are dropped.
                if (webViewLoadQueue != null) {
                    webViewLoadQueue.onLoadStateChanged(to);
                }
            }
        });
    }

    protected WebView createWebView(Context context, int pos) {
        WebViewWithLoading wv = new WebViewWithLoading(context, this);
        wv.setWebChromeClient(chromeClient);
        wv.setWebViewClient(webClient);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setOnTouchListener(touchListener);
        // 设置WebView的渲染优先级
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Consuming the long click stops the WebView's default long-press handling.
        wv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        return wv;
    }

    private final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    };

    /**
     * WebView 的手势处理
     */
    private final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (clickListener != null) {
                clickListener.onSingleTapUp2();
            }
            // Every callback returns false, so the detector reports touches as unhandled and
            // touchListener lets the WebView process them as well.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (clickListener != null) {
                clickListener.onScroll2(e1, e2, distanceX, distanceY);
            }
            return false;
        }

        /**
         * 长按事件
         */
        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (clickListener != null) {
                clickListener.onDown2();
            }
            return false;
        }
    });

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns what the detector reports, which stays false given its callbacks, so the
            // WebView still receives the event.
            return gestureDetector.onTouchEvent(event);
        }
    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setLayerSoft(WebView webview) {
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setWebViewLoadQueue(WebViewLoadQueue webViewloadQueue) {
        this.webViewLoadQueue = webViewloadQueue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isAtTop() {
        WebView v = getCurentScrollableView();
        // True only when a current WebView exists and is scrolled exactly to its top.
        return v != null && v.getScrollY() == 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isAtBottom() {

        boolean result = false;
        WebView v = getCurentScrollableView();
        if (v != null) {

            // 按缩放比例计算内容的实际高度
            float exactContentHeight = FloatMath.floor(v.getContentHeight() * v.getScale());

            // With 1500 pixels of content in an 800-pixel view, the bottom is reached once scrollY
            // is 700 or more. Content shorter than the view gives a negative threshold, so it
            // always counts as at the bottom.
            if (v.getScrollY() >= exactContentHeight - v.getHeight()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 找到position对应的pageinfo 如果不存在则返回null
     */
    private PageInfo findPageInfo(int position) {
        // Returns the first match; entries freed by destroyItem hold position -1, so they never
        // match a valid position.
        for (int i = 0; i < pageViews.size(); i++) {
            PageInfo pageinfo = pageViews.get(i);
            if (pageinfo != null && pageinfo.position == position) {
                return pageinfo;
            }
        }
        return null;
    }

    /**
     * 找到一个已经被destroy掉的pageInfo
     */
    private PageInfo getEmptyView() {
        // Returns the first freed entry, which lets instantiateItem reuse its WebView instead of
        // creating another.
        for (int i = 0; i < pageViews.size(); i++) {
            PageInfo pageinfo = pageViews.get(i);
            if (pageinfo != null && pageinfo.position < 0) {
                return pageinfo;
            }
        }
        return null;
    }

    /**
     * Serves one URL per page; getCount follows the list passed in, and pages are taken from and
     * returned to the pageViews pool.
     */
    class PageAdapter extends PagerAdapter {

        private final List<String> contentUrls;

        PageAdapter(List<String> contentUrls) {
            this.contentUrls = contentUrls;
        }

        @Override
        public int getCount() {
            return contentUrls == null ? 0 : contentUrls.size();
        }

        /**
         * 移除webview 并将其标记为可复用
         */
        @Override
        public void destroyItem(ViewGroup container, final int position, Object object) {
            container.removeView((View) object);
            // Resetting the position lets getEmptyView hand this WebView to the next instantiated
            // page.
            PageInfo pv = findPageInfo(position);
            if (pv != null) {
                pv.position = -1;
                WebViewTag holder = (WebViewTag) pv.webView.getTag();
                // Relies on the WebViewTag that instantiateItem set on every WebView it created.
                holder.state = -1;
                if (holder.webView != null) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.print("webview", "webview destroyed !!!!!!!!!!!");
                    }
                }
            }
        }

        /**
         * 填充数据 调用webview loadurl 开始加载协议数据
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PageInfo pv = null;
            WebView webview = null;

            pv = getEmptyView();
            // Reuses a freed entry when one exists, unless its loaded flag is set.
            if (pv != null && !pv.loaded) {

                webview = pv.webView;
                WebViewTag holder = (WebViewTag) webview.getTag();
            } else {
                if (DebugLog.isEnabled()) {
                    DebugLog.print("webview", "webview created !!!!!!!!!!!");
                }

                // Otherwise creates a new WebView, tags it and grows the pool by one entry.
                WebViewTag holder = new WebViewTag();
                webview = createWebView(getContext(), position);
                webview.setTag(holder);

                pv = new PageInfo();
                pageViews.add(pv);
            }

            // Binds the entry to this position so findPageInfo finds it when destroyItem is called
            // for the same position.
            pv.webView = webview;
            pv.position = position;

            String url = contentUrls.get(position);
            // With a queue, the request carrying the WebView, position, URL and startPosition is
            // handed over for the queue to load; without a queue, the URL loads at once.
            if (!lowMemory) {
                if (webViewLoadQueue != null) {
                    WebViewLoadRequest obj = new WebViewLoadRequest();
                    obj.setWebView(webview);
                    obj.setChapterIndex(startPosition);
                    obj.setPosition(position);
                    obj.setUrl(url);
                    webViewLoadQueue.enqueue(obj);
                } else {
                    webview.loadUrl(url);
                }
            }
            // The view is added whether or not loading started, and is returned as the page key
            // that isViewFromObject compares by identity.
            container.addView(webview);
            return webview;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public boolean canSlide() {
        // Lets the SlidingPager slide only on the last page, and only when that page's WebView is
        // scrolled to the bottom; with no adapter it returns false.
        PagerAdapter adapter = getAdapter();
        boolean isLastItem = false;
        if (adapter != null) {
            isLastItem = getCurrentItem() == adapter.getCount() - 1;
        }
        return isAtBottom() && isLastItem;
    }

    public void destroyWebViews() {
        // Loads an empty URL into each pooled WebView but keeps the pool entries and their
        // positions, so reloadWebViews can restore them.
        for (PageInfo pv : pageViews) {
            if (pv != null && pv.webView != null) {
                pv.webView.loadUrl("");
                if (DebugLog.isEnabled()) {
                    DebugLog.print("webview", "webview destroyed external !!!!!!!!!!!");
                }
            }
        }
    }

    public void reloadWebViews() {
        // Reloads only entries whose position is a valid index into the current URL list; freed
        // entries at -1 are skipped.
        for (PageInfo pv : pageViews) {
            if (pv != null && urls != null) {
                int position = pv.position;
                WebView webView = pv.webView;
                if (webView != null && position >= 0 && position < urls.size()) {
                    String url = urls.get(position);
                    webView.loadUrl(url);
                }
            }
        }
    }
}
