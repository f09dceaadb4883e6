/*
 * Binds the pages of a paginated book to a small pool of recycled views. Each page position is
 * mapped through athena to a chapter index and an in-chapter page, and its bitmap is requested
 * from BookPageCache. Bitmaps that are not ready arrive later through the bitmap listener, which
 * finds the matching holders by chapter and page. Subclasses provide the container (child count,
 * child lookup, scrolling, layout change), while this class keeps the current position, chapter,
 * bookmark state and a reload token that is part of every cache key. Touch, pull-to-bookmark,
 * purchase, note and video events enter through listeners built in the constructor, and a Handler
 * bound to this class runs the paging-finished, delayed-redraw and decoding-hint messages. release
 * nulls athena, the cache and the activity, and many methods check those fields before they use
 * them.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.ReaderPlugApplication;
import com.taobao.reader.athena.Athena;
import com.taobao.reader.athena.DataObject;
import com.taobao.reader.reader.ui.activity.ReadBookActivity;
import com.taobao.reader.reader.widget.AudioViewCustom;
import com.taobao.reader.reader.widget.ReadPageImageView;
import com.taobao.reader.reader.widget.VideoViewCustom;
import com.taobao.reader.widget.BounceRelativeLayout;
import com.taobao.reader.widget.PinchImageView;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Implements Handler.Callback so that the Handler created in the constructor routes every message
 * to handleMessage on the thread that built the adapter.
 */
public abstract class BookPageAdapter implements Handler.Callback {
    /**
     * Callbacks out to the hosting screen. Every call site checks pageListener for null first, so
     * a missing listener just drops the event.
     */
    public interface PageActionListener {
        void onMultiTouchStart(BounceRelativeLayout v, MotionEvent event);
        void onMultiTouchMove(BounceRelativeLayout v, MotionEvent event);
        void onBounceEnd(BounceRelativeLayout v);
        void onPageClicked();
        void onReaderTouchDown();
        void onPageSwitched(int chapterIndex, int chapterPage, int pagePosition, boolean hasPanel);
        void onBookmarkStateChanged(boolean bartoast2);
        void onReaderTouchUp();
    }

    /**
     * Value object passed as the tag argument of loadBitmap and handed back in the prepared and
     * failed callbacks. A page of -1 means the absolute page number is not known yet because
     * paging is still partial.
     */
    public static class PageInfo {
        public int page;
        public int chapterIndex;
        public int chapterPage;
        public String chapterName;
        /**
         * Media and image objects on the page. bindMediaObjects turns them into overlay views.
         */
        public ArrayList<DataObject.AthObject> athObjects;
        public long bookmarkId;
        public ArrayList<DataObject.AthLineInfo> lineInfos;
        /**
         * Error messages collected for a failed load. onPageBitmapFailed joins them with ";" into
         * the failure text.
         */
        public List<String> errors = new ArrayList<String>();
    }

    /**
     * Stored as the tag of every page view. holderChapterIndex and holderPageIndex identify which
     * page the view shows, so asynchronous bitmaps can be matched to it; recyclePageView sets them
     * to -1 so late results no longer match.
     */
    static class PageViewHolder {
        public ReadPageImageView pageImage;
        public TextView pageNumberText;
        public TextView chapterNameText;
        public TextView noAuthChapterText;
        public ImageButton bookmarkButton;
        public BounceRelativeLayout bounceLayout;
        public View decodingHint;
        public TextView failedText;
        public View noAuthLayout;
        public TextView noAuthTipText;
        public TextView buyButton;
        public View buyOnlineLayout;
        public TextView buySingleButton;
        public TextView buyWanbenButton;
        public RelativeLayout multiMediaLayout;
        public TextView addMarkTip;
        public ImageView addMarkIcon;
        /**
         * Absolute page position the view is bound to, or -1 after recycling. redrawVisibleViews
         * and refreshBitmaps skip negative positions.
         */
        public int position;
        public int holderChapterIndex;
        public int holderPageIndex;

        private PageViewHolder() {
            this.position = 0;
            this.holderChapterIndex = 0;
            this.holderPageIndex = 0;
        }
    }

    /**
     * Pool entry for a page view or a media overlay view. A position of -1 marks the entry as free
     * for findFreeViewInfo or the obtain*View methods to reuse.
     */
    public static class PageViewInfo {
        public View view;
        public int position;

        public PageViewInfo() {
            this.position = -1;
        }
    }

    public static class MediaObjectInfo {
        public DataObject.AthObject athObject;
        public int chapterIndex;
    }

    /**
     * Tag object for a navigation load into a chapter that is not paginated yet. gotoKind is the
     * same token passed to loadBitmap and recorded in pendingGotoType.
     */
    public static class GotoPageInfo {
        public int chapterIndex;
        public int offset;
        public int bookmarkType;
        public int length;
        public String chapterPath;
        public int gotoKind;
        /**
         * The failure callback calls gotoPosition only when this is zero or more, so the default
         * of -1 means the load ends without a jump.
         */
        public int targetPosition = -1;
        public List<String> errorMessages = new ArrayList<String>();
    }

    protected Athena athena;
    /**
     * Reading position to restore on the next repaginate. saveReadingProgress fills it only while
     * it is null, and repaginate clears it after full paging.
     */
    private DataObject.AthBookmark currentBookmark;
    private PageActionListener pageListener;
    private ArrayList<PageViewInfo> pinchViewInfos;
    private ArrayList<PageViewInfo> videoViewInfos;
    private ArrayList<PageViewInfo> audioViewInfos;
    /**
     * Set by onObjectAction and passed once to bindAudioView for the next audio object, then reset
     * to false.
     */
    private boolean isVideoPlaying;
    /**
     * Set by the video play-state listener. releaseVideoView does nothing while this is false.
     */
    private boolean isVideoActive;
    protected ReadBookActivity activity;
    private PageStyler skinManager;
    protected BookInfo book;
    protected int chapterCount;
    protected int totalPages;
    private int previousPosition;
    private int currentPage;
    /**
     * True until the first updatePageInfo, so the first onPageChanged call runs even when the new
     * page equals currentPage.
     */
    private boolean needsUpdate;
    /**
     * Pool of page views with initial capacity 5. getPageView adds an entry only when no free
     * entry exists, so the pool grows to the largest number of pages bound at the same time.
     */
    private final ArrayList<PageViewInfo> viewInfos;
    protected int chapterIndex;
    protected int chapterPage;
    private int statusBarHeight;
    /**
     * Bookmark state captured when a pull starts, so the icon and tip shown while dragging
     * describe what releasing will do, not a state already changed by the toggle.
     */
    private boolean bounceHasBookmark;
    /**
     * Position whose view should fade in the next time getPageView binds it; -1 means none.
     * getPageView resets it after one use.
     */
    private int pendingAnimPosition;
    private long lastPageTurnTime;
    /**
     * Height of the zoom icon drawable, read lazily the first time a pinch image is bound. 0 means
     * not read yet.
     */
    private int zoomIconSize;
    /**
     * Part of every page cache key. Bumping it makes keys built earlier stop matching, so every
     * visible page is rendered again.
     */
    private int reloadToken;
    /**
     * True while the book is only partly paginated. Absolute page numbers, page-number text and
     * edge toasts are suppressed in that state.
     */
    private boolean isPartialPaging;
    /**
     * loadBitmap token of the navigation load in flight, or 0 when none is pending.
     * flushPendingGoto uses it to cancel that load before a new one starts.
     */
    private int pendingGotoType;
    /**
     * When true, a tap on the left side also goes to the next page.
     */
    private boolean isPageDown;
    protected BookPageCache pageCache;
    protected ReadPageNoteManager pageLayout;
    private final Handler handler;
    private final ImageCache.BitmapListener bitmapListener;
    private final ReadPageNoteManager.NoteActionListener pageLoadListener;
    private final BounceRelativeLayout.OnBounceRelativeListener bounceListener;
    private final ReadPageImageView.OnReadPageImageClickListener pageImageClickListener;
    private final View.OnClickListener buttonClickListener;
    private final VideoViewCustom.OnPlayStateListener videoStateListener;
    private final Animation fadeInAnimation;
    private final Animation hideLeftAnimation;
    private final Animation hideRightAnimation;

    /**
     * The listeners are built before initPageCache because the cache registers bitmapListener
     * there. initPageCache also sets statusBarHeight, which the ReadPageNoteManager constructor
     * below reads, so the two calls must stay in this order.
     */
    public BookPageAdapter(final ReadBookActivity activity, final BookInfo bookDO, final Athena athena) {
        this.isVideoPlaying = false;
        this.isVideoActive = false;
        this.chapterCount = 0;
        this.totalPages = 0;
        this.previousPosition = -1;
        this.currentPage = 0;
        this.needsUpdate = true;
        this.viewInfos = new ArrayList<PageViewInfo>(5);
        this.chapterIndex = 0;
        this.chapterPage = 0;
        this.statusBarHeight = 0;
        this.bounceHasBookmark = false;
        this.pendingAnimPosition = -1;
        this.lastPageTurnTime = 0L;
        this.zoomIconSize = 0;
        this.reloadToken = 0;
        this.isPartialPaging = false;
        this.pendingGotoType = 0;
        this.isPageDown = false;
        this.bitmapListener = new ImageCache.BitmapListener() {
            @Override
            public void onBitmapPrepared(final String bitmapKey, final Bitmap bitmap, final Object objValue) {
                BookPageAdapter.this.onPageBitmapPrepared(bitmapKey, bitmap, objValue);
            }

            @Override
            public void onBitmapFailed(final String bitmapKey, final int errId, final Object objValue) {
                // Navigation loads report through the failure callback carrying a GotoPageInfo.
                // The jump happens only for a non-negative targetPosition, and the pending type is
                // cleared either way so a later goto does not cancel an already finished load.
                if (objValue instanceof GotoPageInfo) {
                    final GotoPageInfo errinfo = (GotoPageInfo) objValue;
                    if (errinfo.targetPosition >= 0) {
                        BookPageAdapter.this.gotoPosition(errinfo.targetPosition);
                    }
                    BookPageAdapter.this.pendingGotoType = 0;
                } else {
                    // Any other tag is treated as a page load that failed.
                    BookPageAdapter.this.onPageBitmapFailed(bitmapKey, objValue);
                }
            }
        };
        this.pageLoadListener = new ReadPageNoteManager.NoteActionListener() {
            @Override
            public void onChapterLink(final int chapterIdx, final String chapterPath) {
                BookPageAdapter.this.gotoChapterPath(chapterIdx, chapterPath);
            }

            @Override
            public void onNotesRemoved(final Set<Integer> pageIndices) {
                BookPageAdapter.this.invalidatePageSet(pageIndices);
            }

            @Override
            public void onLineChanged(final boolean lookPreviousPage, final boolean lookNextPage,
                                      final long lineId, final String lineDesc, final int style) {
                // Line updates need both the cache and athena. After release both are null and the
                // event is dropped.
                if (BookPageAdapter.this.pageCache == null || BookPageAdapter.this.athena == null) {
                    return;
                }
                // A line can continue across several consecutive pages, so the walk goes backward
                // from the page before the current one. It stops at the first page that does not
                // contain the line; a page with no cached lines is skipped with continue and does
                // not stop the walk.
                if (lookPreviousPage && BookPageAdapter.this.currentPage > 0) {
                    for (int i = BookPageAdapter.this.currentPage - 1; i >= 0; --i) {
                        boolean bFindLine = false;
                        // The in-chapter page of each absolute page is combined with the current
                        // chapterIndex to look up the cached lines.
                        final int chapterOffset = BookPageAdapter.this.athena.getPageInChapter(i);
                        if (chapterOffset >= 0) {
                            final ArrayList<DataObject.AthLineInfo> lineInfos = BookPageAdapter.this.pageCache.getPageLines(BookPageAdapter.this.chapterIndex, chapterOffset);
                            if (lineInfos == null) {
                                continue;
                            }
                            for (int cnt = lineInfos.size(), k = 0; k < cnt; ++k) {
                                final DataObject.AthLineInfo lineinfo = lineInfos.get(k);
                                if (lineinfo != null && lineinfo.id == lineId) {
                                    bFindLine = true;
                                    // A non-null description means the note text changed;
                                    // otherwise only the style value is copied into the line's
                                    // color.
                                    if (lineDesc != null) {
                                        lineinfo.description = lineDesc;
                                    } else {
                                        lineinfo.color = style;
                                    }
                                    // Only pages that currently have a bound view are redrawn.
                                    // Other pages pick up the changed line info the next time they
                                    // are bound from the cache.
                                    final PageViewInfo viewInfo = BookPageAdapter.this.findViewInfoAt(i);
                                    if (viewInfo != null) {
                                        final PageViewHolder holder = (PageViewHolder) viewInfo.view.getTag();
                                        if (holder != null) {
                                            holder.pageImage.invalidate();
                                        }
                                    }
                                }
                            }
                        }
                        if (!bFindLine) {
                            break;
                        }
                    }
                }
                // Same update for the pages after the current one, bounded by totalPages - 1.
                if (lookNextPage && BookPageAdapter.this.currentPage < BookPageAdapter.this.totalPages - 1) {
                    boolean bFindLine = false;
                    for (int i = BookPageAdapter.this.currentPage + 1; i < BookPageAdapter.this.totalPages; ++i) {
                        final int chapterOffset = BookPageAdapter.this.athena.getPageInChapter(i);
                        if (chapterOffset >= 0) {
                            final ArrayList<DataObject.AthLineInfo> lineInfos = BookPageAdapter.this.pageCache.getPageLines(BookPageAdapter.this.chapterIndex, chapterOffset);
                            if (lineInfos == null) {
                                continue;
                            }
                            for (int cnt = lineInfos.size(), k = 0; k < cnt; ++k) {
                                final DataObject.AthLineInfo lineinfo = lineInfos.get(k);
                                if (lineinfo != null && lineinfo.id == lineId) {
                                    bFindLine = true;
                                    if (lineDesc != null) {
                                        lineinfo.description = lineDesc;
                                    } else {
                                        lineinfo.color = style;
                                    }
                                    final PageViewInfo viewInfo = BookPageAdapter.this.findViewInfoAt(i);
                                    if (viewInfo != null) {
                                        final PageViewHolder holder = (PageViewHolder) viewInfo.view.getTag();
                                        if (holder != null) {
                                            holder.pageImage.invalidate();
                                        }
                                    }
                                }
                            }
                        }
                        if (!bFindLine) {
                            break;
                        }
                    }
                }
            }

            @Override
            public void onObjectAction(final int chapterIdx, final int offset,
                                       final DataObject.AthObject obj, final boolean isVideoPlaying) {
                // Jumps to the object's page, then stores the video flag that the next audio
                // binding consumes.
                BookPageAdapter.this.gotoChapterPage(chapterIdx, offset);
                BookPageAdapter.this.isVideoPlaying = isVideoPlaying;
            }
        };
        this.bounceListener = new BounceRelativeLayout.OnBounceRelativeListener() {
            @Override
            public void onMoveStart(final BounceRelativeLayout v) {
                // Samples the bookmark state once at pull start. onMoving and onBounce compare
                // against it.
                BookPageAdapter.this.bounceHasBookmark = (BookPageAdapter.this.getCurrentBookmarkId() > 0L);
            }

            @Override
            public void onMoving(final BounceRelativeLayout v, final int offset) {
                // The threshold is a tenth of the view height; for a height of 1200 it is 120, so
                // a scrollY of -150 counts as past it. Without a bookmark, passing the threshold
                // shows the icon as a preview of adding one. With a bookmark, passing it hides the
                // icon as a preview of removal, and the tip texts switch between their drop and
                // reverse forms.
                if (!BookPageAdapter.this.bounceHasBookmark) {
                    if (Math.abs(v.getScrollY()) > v.getHeight() / 10) {
                        BookPageAdapter.this.showBookmarkIcon(true, true);
                        BookPageAdapter.this.updateMarkTip(true, false);
                    } else {
                        BookPageAdapter.this.showBookmarkIcon(false, true);
                        BookPageAdapter.this.updateMarkTip(false, false);
                    }
                } else if (Math.abs(v.getScrollY()) > v.getHeight() / 10) {
                    BookPageAdapter.this.showBookmarkIcon(false, true);
                    BookPageAdapter.this.updateMarkTip(true, true);
                } else {
                    BookPageAdapter.this.showBookmarkIcon(true, true);
                    BookPageAdapter.this.updateMarkTip(false, true);
                }
            }

            @Override
            public void onBounce(final BounceRelativeLayout v, final int offset) {
                // A pull of at least a tenth of the page height toggles the bookmark
                if (Math.abs(offset) >= v.getHeight() / 10) {
                    // The bookmark is toggled first, and the state is then read again from the
                    // current view's bookmark tag, which addBookmark and removeBookmark have just
                    // updated.
                    BookPageAdapter.this.toggleBookmark();
                    BookPageAdapter.this.bounceHasBookmark = (BookPageAdapter.this.getCurrentBookmarkId() > 0L);
                    // After a removal the icon stays hidden and the tip text is set to its remove
                    // form.
                    if (!BookPageAdapter.this.bounceHasBookmark) {
                        BookPageAdapter.this.showBookmarkIcon(false, true);
                        BookPageAdapter.this.updateMarkTip(true, true);
                    }
                }
            }

            @Override
            public void onMultipointDragStart(final BounceRelativeLayout v, final MotionEvent event) {
                if (BookPageAdapter.this.pageListener != null) {
                    BookPageAdapter.this.pageListener.onMultiTouchStart(v, event);
                }
            }

            @Override
            public void onMultipointDragMoving(final BounceRelativeLayout v, final MotionEvent event) {
                if (BookPageAdapter.this.pageListener != null) {
                    BookPageAdapter.this.pageListener.onMultiTouchMove(v, event);
                }
            }

            @Override
            public void onMultipointDragEnd(final BounceRelativeLayout v) {
                if (BookPageAdapter.this.pageListener != null) {
                    BookPageAdapter.this.pageListener.onBounceEnd(v);
                }
            }
        };
        this.pageImageClickListener = new ReadPageImageView.OnReadPageImageClickListener() {
            @Override
            public void onPageLeftClick(final ReadPageImageView readpageView, final MotionEvent event) {
                // With page-down mode on, both sides of the page go forward.
                if (BookPageAdapter.this.isPageDown) {
                    BookPageAdapter.this.goNextPage();
                } else {
                    BookPageAdapter.this.goPrevPage();
                }
            }

            @Override
            public void onPageRightClick(final ReadPageImageView readpageView, final MotionEvent event) {
                BookPageAdapter.this.goNextPage();
            }

            @Override
            public void onPageClick(final ReadPageImageView readpageView, final MotionEvent event) {
                if (BookPageAdapter.this.pageListener != null) {
                    BookPageAdapter.this.pageListener.onPageClicked();
                }
            }

            @Override
            public void onEventDown(final ReadPageImageView readpageView, final MotionEvent event) {
                if (BookPageAdapter.this.pageListener != null) {
                    BookPageAdapter.this.pageListener.onReaderTouchDown();
                }
            }

            @Override
            public void onEventUp(final ReadPageImageView readpageView, final MotionEvent event, final boolean callBackSuper) {
                if (BookPageAdapter.this.pageListener != null) {
                    BookPageAdapter.this.pageListener.onReaderTouchUp();
                }
            }
        };
        this.buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // One listener serves the bookmark button and the three buy buttons, and
                // dispatches on the view id.
                if (v.getId() == R.id.imagebutton_bookmark) {
                    TBS.Adv.trackControl(CT.Button, "deletbookmark");
                    BookPageAdapter.this.toggleBookmark();
                } else if (v.getId() == R.id.book_buy_btn) {
                    TBS.Adv.trackControl(CT.Button, "contentbuy");
                    // Defaults to chapter 0 when the button has no Integer tag. onPageBitmapFailed
                    // stores a one-based chapter number there.
                    Integer chapterIndex = 0;
                    final Object tag = v.getTag();
                    if (BookPageAdapter.this.activity != null) {
                        if (tag != null && tag instanceof Integer) {
                            chapterIndex = (Integer) tag;
                        }
                        BookPageAdapter.this.activity.doBuy(chapterIndex);
                    }
                } else if (v.getId() == R.id.book_buy_btn_single) {
                    TBS.Adv.trackControl(CT.Button, "contentbuysingle");
                    final Object tag2 = v.getTag();
                    // The single-chapter buy runs only when an Integer tag is present, unlike the
                    // general buy button, which falls back to 0.
                    if (tag2 != null && tag2 instanceof Integer && BookPageAdapter.this.activity != null) {
                        final int chapterIndex2 = (Integer) tag2;
                        BookPageAdapter.this.activity.doBuy(chapterIndex2);
                    }
                } else if (v.getId() == R.id.book_buy_btn_wanben) {
                    TBS.Adv.trackControl(CT.Button, "contentbuywanben");
                    if (BookPageAdapter.this.activity != null) {
                        // The whole-book button passes -1 instead of a chapter number.
                        BookPageAdapter.this.activity.doBuy(-1);
                    }
                }
            }
        };
        this.videoStateListener = new VideoViewCustom.OnPlayStateListener() {
            @Override
            public void onPlayStateChange(final boolean start) {
                BookPageAdapter.this.isVideoActive = start;
            }
        };
        this.activity = activity;
        this.book = bookDO;
        this.athena = athena;
        // The handler is created before initPageCache because the cache is constructed with it.
        this.handler = new Handler(this);
        this.initPageCache();
        this.pageLayout = new ReadPageNoteManager(this.activity, this.pageCache, this.athena, this.book, this.statusBarHeight, this.pageLoadListener);
        this.skinManager = ReaderPlugApplication.getReaderSkinStyleManager();
        // The animations are loaded once here and reused. The bookmark icon animations in
        // setBookmarkIcon and showBookmarkIcon are loaded on each use instead.
        this.fadeInAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.alpha0to1);
        this.hideLeftAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.readpagehide_l);
        this.hideRightAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.readpagehide_r);
    }

    private void initPageCache() {
        // Sizes the page cache from the app memory class and the screen. arg is width × height ×
        // 4, and the memory limit is a whole multiple of it. Example: a 720×1280 screen with
        // memory class 64 has 921600 pixels, which is at least 786432, so the limit is 3 × 3686400
        // = 11059200 and maxTasks is 2 × 1048576 = 2097152.
        final ActivityManager manager = (ActivityManager) this.activity.getSystemService(Context.ACTIVITY_SERVICE);
        final int memClass = manager.getMemoryClass();
        final int scrWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        final int scrHeight = this.activity.getResources().getDisplayMetrics().heightPixels;
        // The status bar height is 0 when AppFlags hides the status bar. It is also passed on to
        // ReadPageNoteManager.
        this.statusBarHeight = (AppFlags.hideStatusBar ? 0 : ReaderUtils.getStatusBarHeight(this.activity));
        final int arg = scrWidth * scrHeight * 4;
        float pageCacheLimit = 0.0f;
        int maxTasks = 1048576;
        // Cache budgets grow with the memory class; large screens keep fewer pages
        if (memClass <= 32) {
            pageCacheLimit = arg * 3;
        } else if (memClass <= 64) {
            if (scrWidth * scrHeight >= 786432) {
                pageCacheLimit = arg * 3;
            } else {
                pageCacheLimit = arg * 4;
            }
            maxTasks *= 2;
        } else if (memClass <= 128) {
            if (scrWidth * scrHeight >= 786432) {
                pageCacheLimit = arg * 3;
            } else {
                pageCacheLimit = arg * 5;
            }
            maxTasks *= 3;
        } else {
            if (scrWidth * scrHeight >= 786432) {
                pageCacheLimit = arg * 5;
            } else {
                pageCacheLimit = arg * 6;
            }
            maxTasks *= 4;
        }
        (this.pageCache = new BookPageCache(this.activity.getApplicationContext(), 1, false, (int) pageCacheLimit, 0, 0, true, this.athena, this.book.getItemId(), maxTasks, this.handler)).addListener(this.bitmapListener);
    }

    /**
     * saveReadingState runs first because it reads book, athena and activity, which are nulled
     * below. Calls after release find null fields; some methods return early on that, and others
     * use athena without a check.
     */
    public void release() {
        this.saveReadingState();
        this.skinManager = null;
        this.athena = null;
        this.book = null;
        if (this.pageLayout != null) {
            this.pageLayout.release();
            this.pageLayout = null;
        }
        if (this.pageCache != null) {
            // The listener is removed before the cache is released, so bitmap callbacks no longer
            // reach this adapter.
            this.pageCache.removeListener(this.bitmapListener);
            this.pageCache.release();
            this.pageCache = null;
        }
        this.pageListener = null;
        this.viewInfos.clear();
        this.activity = null;
    }

    public void setPageListener(final PageActionListener listener) {
        this.pageListener = listener;
    }

    public void applySkin() {
        // Reapplies the current skin to every pooled page view, bound or free.
        if (this.viewInfos != null && this.viewInfos.size() != 0 && this.skinManager != null) {
            for (int i = 0; i < this.viewInfos.size(); ++i) {
                final PageViewInfo viewInfo = this.viewInfos.get(i);
                this.skinManager.applyToView(viewInfo.view);
            }
        }
    }

    /**
     * Acts only when the value differs from athena's font color. Queued tasks are cleared and the
     * token bumped so pending or future loads use the new setting, and refreshBitmaps re-renders
     * visible pages into their existing bitmaps.
     */
    public void setBackgroundColor(final int color) {
        if (this.athena != null && this.athena.getFontColor() != color) {
            if (this.pageCache != null) {
                this.pageCache.clearTasks();
            }
            ++this.reloadToken;
            this.athena.setFontColor(color);
            this.refreshBitmaps();
        }
    }

    /**
     * Same sequence as setBackgroundColor, applied to athena's Chinese code conversion setting;
     * nothing happens if the value is unchanged.
     */
    public void setFlipMode(final int flipMode) {
        if (this.athena != null && this.athena.getChineseCodeConvert() != flipMode) {
            if (this.pageCache != null) {
                this.pageCache.clearTasks();
            }
            ++this.reloadToken;
            this.athena.setChineseCodeConvert(flipMode);
            this.refreshBitmaps();
        }
    }

    public void setFontSize(final float size) {
        if (this.pageLayout != null) {
            this.pageLayout.setNoteTextSize(size);
        }
    }

    public void setPageDown(final boolean isPageDown) {
        this.isPageDown = isPageDown;
    }

    /**
     * Bumping the token before redrawing gives every visible page a new cache key, so getPageView
     * requests a fresh bitmap instead of reusing the cached one.
     */
    public void invalidatePages() {
        if (this.athena == null) {
            return;
        }
        ++this.reloadToken;
        this.redrawVisibleViews();
    }

    public View getCurrentPageView() {
        return this.getPageViewAt(this.currentPage);
    }

    /**
     * Matches on the page number stored in the image view by getPageView, not on
     * PageViewInfo.position. Returns null when the pool is empty or no view shows that page.
     */
    public View getPageViewAt(final int position) {
        if (this.viewInfos == null || this.viewInfos.size() == 0) {
            return null;
        }
        for (int i = 0; i < this.viewInfos.size(); ++i) {
            final PageViewInfo viewInfo = this.viewInfos.get(i);
            final PageViewHolder holder = (PageViewHolder) viewInfo.view.getTag();
            if (holder != null && holder.pageImage.getCurrentPage() == position) {
                return viewInfo.view;
            }
        }
        return null;
    }

    /**
     * The decision is based on the bookmark tag of the current page view, so a page whose view is
     * not bound yet counts as having no bookmark.
     */
    public void toggleBookmark() {
        final long bookmarkId = this.getCurrentBookmarkId();
        if (bookmarkId == 0L) {
            TBS.Adv.trackControl(CT.Button, "addbookmark");
            if (this.addBookmark() > 0L) {
                // The grant runs only when the add produced a positive id.
                AssignmentManager.getInstance(this.activity).grantActions(2L);
            }
        } else {
            TBS.Adv.trackControl(CT.Button, "delbookmark");
            this.removeBookmark();
        }
    }

    /**
     * Saves the bookmark through ReaderHelper for the current chapter and in-chapter page, titled
     * with the cached chapter title. On a positive id it records the id in the cache so later
     * rebinds show the icon, updates the current view's icon, and notifies the listener. A
     * non-positive id changes nothing and is returned as is.
     */
    public long addBookmark() {
        if (this.pageCache == null) {
            return 0L;
        }
        final String strIndex = this.pageCache.getChapterTitle(this.chapterIndex, this.chapterPage, this.book);
        final long bookmarkId = ReaderHelper.addBookmark(this.book.getItemId(), this.chapterIndex, this.chapterPage, strIndex);
        if (bookmarkId > 0L) {
            this.pageCache.setBookmarkId(this.chapterIndex, this.chapterPage, bookmarkId);
            this.setBookmarkIcon(null, bookmarkId, true);
            if (this.pageListener != null) {
                this.pageListener.onBookmarkStateChanged(true);
            }
        }
        return bookmarkId;
    }

    /**
     * The note goes into the cache, and the redraw is delayed so several notes added in quick
     * succession cause only one redraw.
     */
    public void addNote(final NoteEntry note) {
        if (this.pageCache != null) {
            this.pageCache.addBookNote(note);
            this.postRedrawDelayed(500L);
        }
    }

    /**
     * Debounces the redraw: any pending message 1000 is removed before a new one is queued. Three
     * calls 200 ms apart with a delay of 500 ms give a single redraw 500 ms after the last call.
     */
    private void postRedrawDelayed(final long delayed) {
        if (this.handler != null) {
            if (this.handler.hasMessages(1000)) {
                this.handler.removeMessages(1000);
            }
            this.handler.sendEmptyMessageDelayed(1000, delayed);
        }
    }

    /**
     * Resolves the entry file to a chapter index, registers the id, then writes the resolved index
     * back to the entry and persists it. Integer.parseInt throws NumberFormatException if the
     * bookmark type string is not a decimal integer.
     */
    public long addBookmarkEntry(final BookmarkEntry obj) {
        if (this.athena == null) {
            return 0L;
        }
        final int nIndex = this.athena.getChapterIndexByPath(obj.getEntryFile());
        final long bookmarkId = this.addBookmarkAt(obj.getId(), nIndex, (int) obj.getStartPosition(), Integer.parseInt(obj.getBookmarkType()));
        obj.setChapterIndex(nIndex);
        BookNoteResolver.updateBookmark(this.activity, obj);
        this.postRedrawDelayed(500L);
        return bookmarkId;
    }

    /**
     * Records an existing bookmark id and does not create one; ids of 0 or below return without
     * touching the cache. The icon and the listener follow only when the resolved page is the
     * current page of the current chapter.
     */
    public long addBookmarkAt(final long bookmarkId, final int nChapterIndex, final int offset, final int type) {
        if (this.pageCache == null) {
            return 0L;
        }
        final DataObject.AthBookmark bookmark = new DataObject.AthBookmark();
        bookmark.cIndex = nChapterIndex;
        bookmark.offset = offset;
        bookmark.bmType = type;
        // The page is resolved before the id check, so athena must be non-null even when
        // bookmarkId is 0. Only pageCache is checked above.
        final int pageIndex = this.athena.getBookmarkPage(bookmark);
        if (bookmarkId > 0L) {
            this.pageCache.setBookmarkId(nChapterIndex, pageIndex, bookmarkId);
            if (nChapterIndex == this.chapterIndex && pageIndex == this.chapterPage) {
                this.setBookmarkIcon(null, bookmarkId, true);
                if (this.pageListener != null) {
                    this.pageListener.onBookmarkStateChanged(true);
                }
            }
        }
        return bookmarkId;
    }

    /**
     * Builds a bookmark describing the current reading position. It returns null when athena is
     * missing or when getBookmarkInfo returns 1.
     */
    public DataObject.AthBookmark getBookmarkAtCurrentPage() {
        if (this.athena == null) {
            return null;
        }
        int chapterIndex = this.chapterIndex;
        int chapterPage = this.chapterPage;
        // On the end page the bookmark points at the last page of the last chapter
        if (this.currentPage == this.totalPages) {
            chapterIndex = this.athena.loadChapterCount() - 1;
            chapterPage = this.athena.getChapterPageCount(chapterIndex) - 1;
        }
        final DataObject.AthBookmark bookmark = new DataObject.AthBookmark();
        // getBookmarkInfo fills the supplied object. A return value of 1 is treated as no
        // bookmark.
        if (this.athena.getBookmarkInfo(chapterIndex, chapterPage, bookmark) == 1) {
            return null;
        }
        return bookmark;
    }

    public void clearPageCache() {
        if (this.pageCache != null) {
            this.pageCache.cancelAllTasks();
        }
    }

    /**
     * Returns true right away when a position is already held. Otherwise it captures the current
     * bookmark and copies chapter path, chapter index, offset and type into the book's last-read
     * fields. It returns false when athena or book is missing, the chapter path is empty or no
     * bookmark could be built; in the last case currentBookmark stays null.
     */
    public boolean saveReadingProgress() {
        if (this.currentBookmark == null) {
            if (this.athena != null && this.book != null) {
                this.currentBookmark = this.getBookmarkAtCurrentPage();
                final String chapterPath = this.athena.getChapterPathByIndex(this.chapterIndex);
                if (!TextUtils.isEmpty(chapterPath) && this.currentBookmark != null) {
                    this.book.setLastEntryFile(chapterPath);
                    this.book.setLastChapterId(this.chapterIndex);
                    this.book.setLastChapterOffset(this.currentBookmark.offset);
                    this.book.setLastChapterType(this.currentBookmark.bmType);
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * The cache entry, icon and listener are updated only when ReaderHelper reports a successful
     * removal, so a failed removal leaves the icon showing.
     */
    public void removeBookmark() {
        final long bookmarkId = this.getCurrentBookmarkId();
        if (bookmarkId == 0L) {
            return;
        }
        if (ReaderHelper.removeBookmark(bookmarkId)) {
            if (this.pageCache != null) {
                this.pageCache.resetBookmarkId(this.chapterIndex, this.chapterPage);
            }
            this.setBookmarkIcon(null, 0L, true);
            if (this.pageListener != null) {
                this.pageListener.onBookmarkStateChanged(false);
            }
        }
    }

    /**
     * Resolves the chapter path to an index with athena, then delegates to setBookmarkAt.
     */
    public void restoreBookmark(final long bookmarkId, final String chapterPath, final int offset, final int type) {
        final int chapterIndex = this.athena.getChapterIndexByPath(chapterPath);
        this.setBookmarkAt(bookmarkId, chapterIndex, offset, type);
    }

    /**
     * Looks for a bound page whose bookmark tag equals the id. On the first match it hides that
     * page's icon, resets the cached id of the page the bookmark resolves to, and tells the
     * listener only if that page is the current one. Without a match only the cache entry is
     * reset. An id of 0, a missing athena or an empty pool ends the call at once.
     */
    public void setBookmarkAt(final long bookmarkId, final int chapterIndex, final int offset, final int type) {
        if (bookmarkId == 0L) {
            return;
        }
        if (this.athena == null) {
            return;
        }
        if (this.viewInfos == null || this.viewInfos.size() == 0) {
            return;
        }
        for (int i = 0; i < this.viewInfos.size(); ++i) {
            final PageViewInfo viewInfo = this.viewInfos.get(i);
            final PageViewHolder holder = (PageViewHolder) viewInfo.view.getTag();
            if (holder != null) {
                // Bookmark tags are stored as Long by setBookmarkIcon and getPageView, so the cast
                // holds; the comparison unboxes and compares values.
                final Long tmp = (Long) holder.bookmarkButton.getTag();
                if (tmp != null && tmp == bookmarkId) {
                    this.setBookmarkIcon(viewInfo.view, 0L, true);
                    if (this.pageCache != null) {
                        this.applyBookmarkPage(chapterIndex, offset, type);
                    }
                    if (this.pageListener != null && holder.pageImage.getCurrentPage() == this.currentPage) {
                        this.pageListener.onBookmarkStateChanged(false);
                    }
                    return;
                }
            }
        }
        this.applyBookmarkPage(chapterIndex, offset, type);
    }

    /**
     * Only chapters already in the cache are touched. The bookmark's chapter offset is resolved to
     * an in-chapter page, and that page's cached id is reset.
     */
    public void applyBookmarkPage(final int chapterIndex, final int offset, final int type) {
        if (this.pageCache != null && this.pageCache.isChapterCached(chapterIndex)) {
            final DataObject.AthBookmark bookmark = new DataObject.AthBookmark();
            bookmark.cIndex = chapterIndex;
            bookmark.offset = offset;
            bookmark.bmType = type;
            final int pageIndex = this.athena.getBookmarkPage(bookmark);
            this.pageCache.resetBookmarkId(chapterIndex, pageIndex);
        }
    }

    /**
     * The current view's bookmark tag is the only source. 0 means no bookmark or no bound view.
     */
    public long getCurrentBookmarkId() {
        final View view = this.getCurrentPageView();
        if (view != null) {
            final PageViewHolder holder = (PageViewHolder) view.getTag();
            if (holder != null && holder.bookmarkButton.getTag() != null) {
                return (Long) holder.bookmarkButton.getTag();
            }
        }
        return 0L;
    }

    public int getChapterIndex() {
        return this.chapterIndex;
    }

    public int getChapterPage() {
        return this.chapterPage;
    }

    public int getPagePosition() {
        return this.currentPage;
    }

    /**
     * Any playing video is stopped before the page changes. At page 0 a first-page toast is shown
     * instead.
     */
    public void goPrevPage() {
        this.releaseVideoView(null);
        if (this.currentPage > 0) {
            final int newPosition = this.currentPage - 1;
            this.scrollToPage(newPosition, true);
            this.lastPageTurnTime = System.currentTimeMillis();
        } else {
            this.showEdgeToast(true);
        }
    }

    public void goNextPage() {
        this.releaseVideoView(null);
        // The upper bound includes the end page from getDisplayPageCount. With 120 pages and an
        // end page, the last reachable position is 120.
        if (this.currentPage < this.getDisplayPageCount() - 1) {
            final int newPosition = this.currentPage + 1;
            this.scrollToPage(newPosition, true);
            this.lastPageTurnTime = System.currentTimeMillis();
        } else {
            this.showEdgeToast(false);
        }
    }

    public boolean isPageReady() {
        return this.pageLayout != null && this.pageLayout.hasVisiblePanel();
    }

    public boolean isAutoPlaying() {
        return this.pageLayout != null && this.pageLayout.hasActivePanel();
    }

    public boolean isTtsActive() {
        return this.pageLayout != null && this.pageLayout.isAudioPlaying();
    }

    public void pauseTts() {
        if (this.pageLayout != null) {
            this.pageLayout.stopAudio();
        }
    }

    public void resumeTts() {
        if (this.pageLayout != null) {
            if (this.pageLayout.hasVisiblePanel()) {
                this.pageLayout.resetPanels();
            }
        }
    }

    /**
     * After a rotation, queued tasks are cancelled and cached bitmaps and the bitmap pool are
     * cleared, so every page is rendered again at the new size. Always returns true.
     */
    public boolean onOrientationChanged(final int orientation) {
        if (this.pageLayout != null) {
            this.pageLayout.onOrientationChanged(orientation);
        }
        if (this.pageCache != null) {
            this.pageCache.cancelAllTasks();
            this.pageCache.clearMemory();
            this.pageCache.clearBitmapPool(orientation);
        }
        return true;
    }

    /**
     * Resolves the path with athena, forwards the range to addNoteRangeAt, and schedules the
     * debounced redraw.
     */
    public void releaseNoteRange(final long id, final String chapterPath, final int startPos, final int endPos) {
        final int chapterIndex = this.athena.getChapterIndexByPath(chapterPath);
        this.addNoteRangeAt(id, chapterIndex, startPos, endPos);
        this.postRedrawDelayed(500L);
    }

    /**
     * Forwards the note id and range to pageLayout.removeNote; nothing happens after release.
     */
    public void addNoteRangeAt(final long noteId, final int chapterIndex, final int startPos, final int endPos) {
        if (this.pageLayout != null) {
            this.pageLayout.removeNote(noteId, chapterIndex, startPos, endPos);
        }
    }

    /**
     * Refreshes totalPages and the layout. When isGogoPage is 0, it also captures the bookmark for
     * the current page before invalidatePages and then jumps back to it, so the reader stays at
     * the same text after the page count changes.
     */
    public void onPagingFinished(final int isGogoPage) {
        if (this.athena == null) {
            return;
        }
        this.totalPages = this.athena.getTotalPageCount();
        this.onLayoutChanged();
        if (isGogoPage == 0) {
            final DataObject.AthBookmark bookmark = this.getBookmarkAtCurrentPage();
            this.invalidatePages();
            if (bookmark != null) {
                this.gotoPageAt(bookmark.cIndex, bookmark.offset, bookmark.bmType);
            }
        }
    }

    public void setReadProgress(final int nProgress) {
        if (!this.athena.isBookOpen()) {}
    }

    /**
     * Recomputes pagination state after athena has paginated again. It picks the page to show from
     * currentBookmark or from the book's saved last position, and updates chapter fields. It then
     * scrolls, notifies page change and redraws if needed. Returns early if the book is not open
     * or has no chapters.
     */
    public void repaginate(final boolean resetCurrentPage, final boolean isPartialPaging, final boolean clearPages) {
        if (!this.athena.isBookOpen()) {
            return;
        }
        final boolean partRedraw = false;
        boolean isPageReseting = resetCurrentPage;
        if (clearPages) {
            isPageReseting = true;
        }
        this.releaseVideoView(null);
        final DataObject.AthBookmark bookmark = this.currentBookmark;
        this.totalPages = this.athena.getTotalPageCount();
        // The cache is reset when a reset is requested and either this pass is partial, both this
        // pass and the previous one are full, or clearPages is set. The one case kept is a reset
        // from partial to full without clearPages. Example: isPartialPaging false,
        // this.isPartialPaging true and clearPages false skips the reset.
        if (isPageReseting && this.pageCache != null && (isPartialPaging || (!isPartialPaging && !this.isPartialPaging) || clearPages)) {
            ++this.reloadToken;
            this.pageCache.resetAll();
        }
        this.chapterCount = this.athena.loadChapterCount();
        // totalPages and the cache may already have changed when the method returns here with zero
        // chapters.
        if (this.chapterCount == 0) {
            return;
        }
        // Partial paging discards the note text held by pageLayout.
        if (isPartialPaging) {
            if (this.pageLayout != null) {
                this.pageLayout.clearNoteText();
            }
        }
        boolean reset = partRedraw;
        int pos = -1;
        // The saved currentBookmark comes first. Without it the book's last-read fields are used;
        // charge type 5 stores the chapter id directly, and other types resolve the last entry
        // file path. A negative page index leaves currentPage unchanged.
        if (bookmark != null) {
            pos = this.athena.getPageIndexOfBookmark(bookmark.cIndex, bookmark.offset, bookmark.bmType);
            if (pos >= 0) {
                this.currentPage = pos;
            }
        } else {
            int chapterIndex = 0;
            if (5 == this.book.getChargeType()) {
                chapterIndex = this.book.getLastChapterId();
            } else {
                chapterIndex = this.athena.getChapterIndexByPath(this.book.getLastEntryFile());
            }
            pos = this.athena.getPageIndexOfBookmark(chapterIndex, this.book.getLastChapterOffset(), this.book.getLastChapterType());
            if (pos >= 0) {
                this.currentPage = pos;
            }
        }
        // A full pass after a partial one always redraws, even without a requested reset.
        if (isPageReseting || (!isPartialPaging && this.isPartialPaging)) {
            reset = true;
        }
        this.isPartialPaging = isPartialPaging;
        final int chapterIndex = this.athena.getChapterIndexByPage(this.currentPage);
        // A negative chapter lookup keeps the previous chapterIndex, while chapterPage takes
        // whatever getPageInChapter returns.
        this.chapterIndex = ((chapterIndex < 0) ? this.chapterIndex : chapterIndex);
        this.chapterPage = this.athena.getPageInChapter(this.currentPage);
        // Without a reset, page 0 is not scrolled to. With a reset, any non-negative page is
        // scrolled to without animation.
        if ((!isPageReseting && this.currentPage > 0) || (isPageReseting && this.currentPage >= 0)) {
            this.scrollToPage(this.currentPage, false);
        }
        this.onPageChanged(this.currentPage);
        if (reset) {
            this.redrawVisibleViews();
        }
        // The saved position is kept through partial passes so each one returns to the same place,
        // and dropped once paging is full.
        if (!isPartialPaging) {
            this.currentBookmark = null;
        }
        this.onLayoutChanged();
    }

    public int getTotalPages() {
        return this.totalPages;
    }

    public boolean isFullPagination() {
        return !this.isPartialPaging;
    }

    public int getDisplayPageCount() {
        // The end page adds one display slot, only in full pagination with a non-empty book.
        // Example: 120 pages and a charge type with an end page give 121; during partial paging it
        // stays 120.
        return (this.isFullPagination() && this.totalPages > 0 && this.hasEndPage()) ? (this.totalPages + 1) : this.totalPages;
    }

    public boolean hasEndPage() {
        // Charge types 2, 5, 100 and 101 show an end page. A null book has none.
        return this.book != null && (this.book.getChargeType() == 2 || this.book.getChargeType() == 5 || this.book.getChargeType() == 100 || this.book.getChargeType() == 101);
    }

    /**
     * The end page sits at position totalPages, one past the last real page.
     */
    public boolean isOnEndPage() {
        return this.hasEndPage() && this.currentPage == this.totalPages;
    }

    /**
     * Negative offsets and pages outside 0 to totalPages - 1 are ignored, so the end page cannot
     * be reached this way.
     */
    public void gotoChapterPage(final int chapterIndex, final int pageOffset) {
        if (this.athena != null && pageOffset >= 0) {
            final int page = this.athena.getTotalPageIndex(chapterIndex, pageOffset);
            if (page >= 0 && page < this.totalPages) {
                this.scrollToPage(page, false);
            }
        }
    }

    public void gotoPosition(final int position) {
        if (position >= 0) {
            this.scrollToPage(position, false);
        }
    }

    /**
     * A paginated chapter is resolved and jumped to at once. Otherwise any earlier pending goto is
     * cancelled, and a load keyed "index-path" with token 100002 is queued; its failure callback
     * jumps only when targetPosition has been set to a non-negative page. pageCache is not checked
     * for null on this path.
     */
    public void gotoChapterPath(final int chapterIndex, final String chapterPath) {
        if (this.athena == null) {
            return;
        }
        if (this.athena.isChapterPaginated(chapterIndex)) {
            final int pageOffset = this.athena.getChapterPageByPath(chapterPath);
            this.gotoChapterPage(chapterIndex, pageOffset);
        } else {
            this.flushPendingGoto();
            final GotoPageInfo errInfo = new GotoPageInfo();
            errInfo.gotoKind = 100002;
            errInfo.chapterIndex = chapterIndex;
            errInfo.chapterPath = chapterPath;
            this.pageCache.loadBitmap(chapterIndex + "-" + chapterPath, 100002, null, false, errInfo);
            this.pendingGotoType = 100002;
        }
    }

    public void gotoChapterOffset(final String chapterPath, final int chapterOffset, final int bookmarkType) {
        if (this.athena == null || this.pageCache == null || chapterPath == null) {
            return;
        }
        final int chapterIndex = this.athena.getChapterIndexByPath(chapterPath);
        this.gotoPageAt(chapterIndex, chapterOffset, bookmarkType);
    }

    /**
     * Same two-way flow as gotoChapterPath, for a chapter offset and bookmark type, keyed
     * "index-offset-type" with token 100000. A negative chapter index, such as an unresolved path,
     * is ignored.
     */
    public void gotoPageAt(final int chapterIndex, final int offset, final int bookmarkType) {
        if (this.athena == null || this.pageCache == null || chapterIndex < 0) {
            return;
        }
        if (this.athena.isChapterPaginated(chapterIndex)) {
            final int page = this.athena.getPageIndexOfBookmark(chapterIndex, offset, bookmarkType);
            this.gotoPosition(page);
        } else {
            this.flushPendingGoto();
            final GotoPageInfo errInfo = new GotoPageInfo();
            errInfo.gotoKind = 100000;
            errInfo.chapterIndex = chapterIndex;
            errInfo.offset = offset;
            errInfo.bookmarkType = bookmarkType;
            this.pageCache.loadBitmap(chapterIndex + "-" + offset + "-" + bookmarkType, 100000, null, false, errInfo);
            this.pendingGotoType = 100000;
        }
    }

    public void gotoRangeByName(final String chapterPath, final int offset, final int len) {
        if (this.athena == null || this.pageCache == null || chapterPath == null) {
            return;
        }
        final int chapterIndex = this.athena.getChapterIndexByPath(chapterPath);
        this.gotoRangeAt(chapterIndex, offset, len);
    }

    /**
     * Same flow for a text range, keyed "index-offset-length" with token 100001. For a paginated
     * chapter, athena picks the page from the offset and length.
     */
    public void gotoRangeAt(final int chapterIndex, final int offset, final int len) {
        if (this.athena == null || this.pageCache == null || chapterIndex < 0) {
            return;
        }
        if (this.athena.isChapterPaginated(chapterIndex)) {
            final int page = this.athena.getPageIndexByOffset(chapterIndex, offset, len);
            this.gotoPosition(page);
        } else {
            this.flushPendingGoto();
            final GotoPageInfo errInfo = new GotoPageInfo();
            errInfo.gotoKind = 100001;
            errInfo.chapterIndex = chapterIndex;
            errInfo.offset = offset;
            errInfo.length = len;
            this.pageCache.loadBitmap(chapterIndex + "-" + offset + "-" + len, 100001, null, false, errInfo);
            this.pendingGotoType = 100001;
        }
    }

    /**
     * Removes the cache tasks registered under the pending token, then clears it. Token values
     * other than the three goto kinds only clear the field.
     */
    private void flushPendingGoto() {
        if (this.pendingGotoType == 0 || this.pageCache == null) {
            return;
        }
        if (this.pendingGotoType == 100000) {
            this.pageCache.removeThumbnailTasks(100000);
        } else if (this.pendingGotoType == 100001) {
            this.pageCache.removeThumbnailTasks(100001);
        } else if (this.pendingGotoType == 100002) {
            this.pageCache.removeThumbnailTasks(100002);
        }
        this.pendingGotoType = 0;
    }

    /**
     * Stops video views only once their pool exists.
     */
    protected void resetMediaViews() {
        if (this.videoViewInfos != null) {
            this.releaseVideoView(null);
        }
    }

    /**
     * The listener runs before currentPage changes, so the values it receives are those from
     * before this switch. updatePageInfo must run after currentPage is set because it reads it.
     * Negative pages are ignored.
     */
    protected void onPageChanged(final int newPage) {
        if (newPage < 0) {
            return;
        }
        if (this.currentPage != newPage || this.needsUpdate) {
            if (this.pageLayout != null) {
                this.pageLayout.onAudioProgress(newPage);
            }
            if (this.pageListener != null) {
                this.pageListener.onPageSwitched(this.totalPages, newPage, this.previousPosition, !this.isPartialPaging);
            }
            this.previousPosition = this.currentPage;
            this.currentPage = newPage;
            this.updatePageInfo();
            // During partial paging the position is saved to the book on every page change.
            // Clearing currentBookmark first makes saveReadingProgress capture a fresh bookmark
            // instead of returning early.
            if (this.isPartialPaging) {
                this.currentBookmark = null;
                this.saveReadingProgress();
            }
        }
    }

    /**
     * No edge toast during partial paging.
     */
    protected void showEdgeToast(final boolean isFirst) {
        if (this.isPartialPaging) {
            return;
        }
        if (isFirst) {
            AndroidUtil.showToast(this.activity, R.string.reader_page_first, 0);
        } else {
            AndroidUtil.showToast(this.activity, R.string.reader_page_last, 0);
        }
    }

    /**
     * Refreshes chapterIndex and chapterPage from the current position, keeping the old chapter
     * index when the lookup is negative. It asks the cache to cancel tasks for pages far from it,
     * and clears needsUpdate. If pageCache is null, only the flag is cleared.
     */
    private void updatePageInfo() {
        if (this.pageCache != null) {
            if (this.needsUpdate || this.previousPosition < this.currentPage || this.previousPosition <= this.currentPage) {}
            final PageInfo info = new PageInfo();
            info.chapterIndex = this.athena.getChapterIndexByPage(this.currentPage);
            info.chapterPage = this.athena.getPageInChapter(this.currentPage);
            this.chapterIndex = ((info.chapterIndex < 0) ? this.chapterIndex : info.chapterIndex);
            this.chapterPage = info.chapterPage;
            this.pageCache.cancelStaleTasks(this.currentPage);
        }
        this.needsUpdate = false;
    }

    /**
     * Binds a page view for a position. The view comes from convertView, a free pooled entry, or a
     * new inflation in that order. All per-page state is reset, then either the end page is built
     * or the page bitmap is requested. Only newly inflated views get listeners and skin here, and
     * reused views keep theirs from inflation. With no activity it returns an empty placeholder
     * view.
     */
    protected View getPageView(final View parent, final View convertView, final int position) {
        if (this.activity == null) {
            return new View(parent.getContext());
        }
        View view = null;
        PageViewHolder holder = null;
        PageViewInfo viewInfo = null;
        if (convertView == null) {
            viewInfo = this.findFreeViewInfo();
            if (viewInfo != null) {
                view = viewInfo.view;
                holder = (PageViewHolder) view.getTag();
            } else {
                holder = new PageViewHolder();
                view = View.inflate(this.activity, R.layout.reader_readbook_viewpager_item, null);
                holder.pageImage = (ReadPageImageView) view.findViewById(R.id.imageview_bookcontent);
                holder.pageNumberText = (TextView) view.findViewById(R.id.textview_page_number);
                holder.chapterNameText = (TextView) view.findViewById(R.id.textview_chapter_name);
                holder.noAuthChapterText = (TextView) view.findViewById(R.id.textview_chapter_name_for_no_authorized_chapter);
                holder.bookmarkButton = (ImageButton) view.findViewById(R.id.imagebutton_bookmark);
                holder.decodingHint = view.findViewById(R.id.relativelayout_decoding_hint);
                holder.failedText = (TextView) view.findViewById(R.id.textview_failed_content);
                holder.addMarkTip = (TextView) view.findViewById(R.id.text_add_mark_tip);
                holder.addMarkIcon = (ImageView) view.findViewById(R.id.image_add_mark_tip);
                holder.bookmarkButton.setOnClickListener(this.buttonClickListener);
                // Touch handling inside the image goes to pageLayout's listener, while clicks and
                // edge taps come back to this adapter.
                holder.pageImage.setOnReadPageImageViewListener(this.pageLayout.pageImageListener);
                holder.pageImage.setOnReadPageImageClickListener(this.pageImageClickListener);
                if (this.pageCache != null) {
                    this.pageCache.setReferenceImageView(holder.pageImage);
                }
                holder.noAuthLayout = view.findViewById(R.id.ll_book_no_authorization);
                holder.buyButton = (TextView) view.findViewById(R.id.book_buy_btn);
                holder.buyButton.setOnClickListener(this.buttonClickListener);
                holder.buyOnlineLayout = view.findViewById(R.id.ll_book_buy_online);
                holder.buySingleButton = (TextView) view.findViewById(R.id.book_buy_btn_single);
                // The tag is set to the position only when the view is inflated. onPageBitmapFailed
                // replaces it with a one-based chapter number before the button can be shown.
                holder.buySingleButton.setTag(position);
                holder.buySingleButton.setOnClickListener(this.buttonClickListener);
                holder.buyWanbenButton = (TextView) view.findViewById(R.id.book_buy_btn_wanben);
                holder.buyWanbenButton.setOnClickListener(this.buttonClickListener);
                holder.noAuthTipText = (TextView) view.findViewById(R.id.book_no_authorization_tip2);
                holder.bounceLayout = (BounceRelativeLayout) view.findViewById(R.id.bouncerelativelayout_bookcontent);
                holder.multiMediaLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_multi_media);
                viewInfo = new PageViewInfo();
                viewInfo.view = view;
                view.setTag(holder);
                holder.bounceLayout.setOnBounceListener(this.bounceListener);
                // New views are added to the pool. findFreeViewInfo can only return them again
                // after recyclePageView sets their position to -1.
                this.viewInfos.add(viewInfo);
                if (this.skinManager != null) {
                    this.skinManager.applyToView(viewInfo.view);
                }
            }
        } else {
            view = convertView;
            holder = (PageViewHolder) convertView.getTag();
        }
        // Overlay views from the previous binding are released and detached before anything new is
        // added.
        this.recycleMediaViews(holder.multiMediaLayout);
        holder.bounceLayout.scrollTo(0, 0);
        holder.position = position;
        // 4 is View.INVISIBLE. Failure and no-authorization panels start hidden and are shown by
        // onPageBitmapFailed.
        holder.failedText.setVisibility(4);
        holder.noAuthLayout.setVisibility(4);
        holder.pageImage.setAthObjectList(null);
        holder.pageImage.removeAllLine();
        holder.chapterNameText.setText(null);
        holder.pageNumberText.setText(null);
        holder.noAuthChapterText.setVisibility(4);
        holder.bookmarkButton.setVisibility(4);
        holder.bounceLayout.enableTouchEvent(true);
        if (viewInfo != null) {
            viewInfo.position = position;
        }
        // The extra page after the last one shows the end-of-book view
        if (this.isFullPagination() && position > 0 && position == this.totalPages && this.hasEndPage()) {
            holder.decodingHint.setVisibility(4);
            if (this.handler != null) {
                this.handler.removeMessages(2000);
            }
            // The end page is rebuilt and asked to load recommendations on every bind. Touch on
            // the bounce layout is disabled so pulling cannot toggle a bookmark there, and the
            // pending decoding hint is cancelled because no bitmap is loaded.
            final LastPageView endPageView = new LastPageView(this.activity, this.book, this.skinManager);
            endPageView.loadRecommendBooks();
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            holder.bounceLayout.enableTouchEvent(false);
            holder.multiMediaLayout.addView(endPageView, params);
            if (this.skinManager != null) {
                this.skinManager.applyToView(view);
            }
            return view;
        }
        final PageInfo info = new PageInfo();
        if (this.isPartialPaging) {
            // During partial paging, page numbers are not final, so -1 marks the page as unknown.
            // onPageBitmapPrepared fills it in once paging is full.
            info.page = -1;
        } else {
            info.page = position;
        }
        // Chapter and in-chapter page are stored in both the holder and the image view so later
        // bitmap callbacks and line drawing can find this view.
        info.chapterIndex = this.athena.getChapterIndexByPage(position);
        info.chapterPage = this.athena.getPageInChapter(position);
        holder.holderChapterIndex = info.chapterIndex;
        holder.holderPageIndex = info.chapterPage;
        holder.pageImage.setCurrentPage(position);
        holder.pageImage.setChapterInfo(info.chapterIndex, info.chapterPage);
        if (!this.isPartialPaging) {
            if (holder.pageNumberText.getVisibility() == 4) {
                holder.pageNumberText.setVisibility(0);
            }
            // Shows a one-based page number over the total, for example "5/120" at position 4.
            holder.pageNumberText.setText(position + 1 + "/" + this.totalPages);
        } else {
            holder.pageNumberText.setVisibility(4);
        }
        if (this.pageCache != null) {
            // The key combines "chapter-page" with the reload token, the same values passed to
            // loadBitmap below, so it can be looked up in getBitmapInfo when the bitmap is ready.
            final String imageKey = this.pageCache.buildKey(info.chapterIndex + "-" + info.chapterPage, this.reloadToken);
            holder.pageImage.setTag(imageKey);
            // A null result means the load is still pending. The bitmap then arrives later through
            // onPageBitmapPrepared, which matches views by chapter and in-chapter page.
            if (this.pageCache.loadBitmap(info.chapterIndex + "-" + info.chapterPage, this.reloadToken, holder.pageImage, true, info) == null) {
                // Show the decoding hint only if rendering takes longer than a second
                this.handler.removeMessages(2000);
                this.handler.sendMessageDelayed(this.handler.obtainMessage(2000, holder.decodingHint), 1000L);
                holder.pageImage.setImageDrawable(null);
            } else {
                holder.decodingHint.setVisibility(4);
                if (this.handler != null) {
                    this.handler.removeMessages(2000);
                }
                // The prepared callback path is not taken here, so the page number is refreshed on
                // the cached PageInfo and media overlays are bound directly.
                final ImageCache.BitmapInfo bmpinfo = this.pageCache.getBitmapInfo(imageKey);
                if (bmpinfo != null && bmpinfo.value instanceof PageInfo) {
                    final PageInfo p = (PageInfo) bmpinfo.value;
                    if (this.isPartialPaging) {
                        p.page = -1;
                    } else {
                        p.page = position;
                    }
                    this.bindMediaObjects(p, holder.multiMediaLayout, position);
                }
            }
            // Bookmark state and lines come from the cache's page info when present, so the icon
            // is correct even before the bitmap loads.
            long bookmarkId = 0L;
            final BookPageCache.PageInfo pageinfo = this.pageCache.getCachedPageInfo(info.chapterIndex, info.chapterPage);
            if (pageinfo != null) {
                final String strIndex = this.athena.convertChineseCode(pageinfo.chapterTitle);
                holder.pageImage.setAthObjectList(pageinfo.objects);
                // The chapter title is shown from the second page of a chapter on, and not for
                // charge type 5, which takes names from the book's TOC list below.
                if (info.chapterPage > 0 && 5 != this.book.getChargeType()) {
                    holder.chapterNameText.setText(strIndex);
                }
                bookmarkId = pageinfo.bookmarkId;
                holder.pageImage.setAthLineList(pageinfo.lineInfos);
            }
            if (this.book != null && this.book.getTocList() != null && 5 == this.book.getChargeType() && info.chapterIndex >= 0 && info.chapterIndex < this.book.getTocList().size() && info.chapterPage > 0) {
                final String strIndex = this.athena.convertChineseCode(this.book.getTocList().get(info.chapterIndex).getName());
                holder.chapterNameText.setText(strIndex);
            }
            // The tag is the bookmark id that getCurrentBookmarkId and setBookmarkAt read; null
            // means no bookmark.
            if (bookmarkId == 0L) {
                holder.bookmarkButton.setVisibility(4);
                holder.bookmarkButton.setTag(null);
            } else {
                holder.bookmarkButton.setVisibility(0);
                holder.bookmarkButton.setTag(bookmarkId);
            }
        }
        // A requested fade-in runs once for the matching position and then is cleared.
        if (this.pendingAnimPosition >= 0 && position == this.pendingAnimPosition) {
            view.startAnimation(this.fadeInAnimation);
            this.pendingAnimPosition = -1;
        }
        return view;
    }

    /**
     * Frees the pool entry for a position and clears its overlays and bookmark icon. Setting the
     * holder indices to -1 stops bitmap callbacks that arrive late from drawing into the reused
     * view. Returns null when no entry is bound to the position.
     */
    protected View recyclePageView(final View parent, final int position) {
        final PageViewInfo viewInfo = this.findViewInfoAt(position);
        View view = null;
        if (viewInfo != null) {
            viewInfo.position = -1;
            final PageViewHolder holder = (PageViewHolder) viewInfo.view.getTag();
            holder.pageImage.setAthObjectList(null);
            holder.pageImage.removeAllLine();
            holder.bookmarkButton.setVisibility(4);
            this.recycleMediaViews(holder.multiMediaLayout);
            holder.position = -1;
            holder.holderChapterIndex = -1;
            holder.holderPageIndex = -1;
            viewInfo.view.clearAnimation();
            view = viewInfo.view;
        }
        return view;
    }

    /**
     * Persists the reading position for the book. For charge type 5 it also stores the page count
     * and writes the TOC on a background thread. It stops before saving the position when the
     * book's stored total page count is not positive.
     */
    public void saveReadingState() {
        if (this.book != null && this.activity != null) {
            final long bookId = this.book.getId();
            if (5 == this.book.getChargeType() && this.athena != null) {
                BookDao.updateTotalPageCount(this.activity, bookId, this.athena.getTotalPageCount());
                final Thread savetoc = new Thread(new TocSaveTask(this.activity, this.book.getUserId(), bookId, this.book.getRawItemId(), this.book.getTocList()));
                savetoc.start();
            }
            if (this.book.getTotalPageCount() <= 0) {
                return;
            }
            DataObject.AthBookmark bookmark = this.getBookmarkAtCurrentPage();
            // With no bookmark for the page, the position falls back to offset 0 of the current
            // chapter.
            if (bookmark == null) {
                bookmark = new DataObject.AthBookmark();
                bookmark.bmType = 0;
                bookmark.offset = 0;
                bookmark.cIndex = this.chapterIndex;
            }
            int chapterIndex = this.chapterIndex;
            int pos = this.currentPage;
            // On the end page the position saved is the last real page, and the chapter path is
            // that of the last chapter.
            if (this.currentPage == this.totalPages) {
                chapterIndex = this.athena.loadChapterCount() - 1;
                --pos;
            }
            // readFinished stays null when the book status is negative. Otherwise with 120 pages
            // it is true at position 119 or on the end page at 120.
            Boolean readFinished = null;
            if (this.book.getStatus() >= 0) {
                readFinished = (this.currentPage >= this.totalPages - 1);
            }
            BookDao.saveReadPosition(this.activity, bookId, bookmark.cIndex, this.athena.getChapterPathByIndex(chapterIndex), bookmark.offset, bookmark.bmType, pos, this.book.getOpenCount() + 1, readFinished);
        }
    }

    /**
     * Returns the first pinch view with position below zero, or inflates and pools a new one.
     * Unlike the video and audio pools it does not check whether the view is still attached.
     * recycleMediaViews detaches overlays as it frees them.
     */
    private PageViewInfo obtainPinchView() {
        if (this.activity == null) {
            return null;
        }
        if (this.pinchViewInfos == null) {
            this.pinchViewInfos = new ArrayList<PageViewInfo>();
        }
        for (int i = 0, size = this.pinchViewInfos.size(); i < size; ++i) {
            final PageViewInfo info = this.pinchViewInfos.get(i);
            if (info != null && info.position < 0) {
                return info;
            }
        }
        final View pinchview = View.inflate(this.activity, R.layout.reader_page_pinch_imageview, null);
        final PageViewInfo infoObj = new PageViewInfo();
        infoObj.view = pinchview;
        infoObj.position = -1;
        this.pinchViewInfos.add(infoObj);
        return infoObj;
    }

    /**
     * A video view is reused only when it is free and detached, so a view still inside another
     * page's overlay is never added twice.
     */
    private PageViewInfo obtainVideoView() {
        if (this.activity == null) {
            return null;
        }
        if (this.videoViewInfos == null) {
            this.videoViewInfos = new ArrayList<PageViewInfo>();
        }
        for (int i = 0, size = this.videoViewInfos.size(); i < size; ++i) {
            final PageViewInfo info = this.videoViewInfos.get(i);
            if (info != null && info.position < 0 && info.view != null && info.view.getParent() == null) {
                return info;
            }
        }
        final View videoView = View.inflate(this.activity, R.layout.reader_page_videoview, null);
        final PageViewInfo infoObj = new PageViewInfo();
        infoObj.view = videoView;
        infoObj.position = -1;
        this.videoViewInfos.add(infoObj);
        return infoObj;
    }

    private PageViewInfo obtainAudioView(final String path) {
        if (this.audioViewInfos == null) {
            this.audioViewInfos = new ArrayList<PageViewInfo>();
        }
        // Reuse a detached audio view that already plays the same file
        for (int i = 0, size = this.audioViewInfos.size(); i < size; ++i) {
            final PageViewInfo info = this.audioViewInfos.get(i);
            // Only views with position below zero and no parent qualify, and the audio object's
            // first media path must equal the requested path.
            if (info != null && info.position < 0 && info.view != null && info.view.getParent() == null) {
                final DataObject.AthObject obj = (DataObject.AthObject) info.view.findViewById(R.id.audioviewcustom_audio).getTag();
                if (obj != null && obj.media != null && obj.media.pathArray != null && obj.media.pathArray.size() != 0 && obj.media.pathArray.get(0).equals(path)) {
                    return info;
                }
            }
        }
        final View audioView = View.inflate(this.activity, R.layout.reader_page_audioview, null);
        final PageViewInfo infoObj = new PageViewInfo();
        infoObj.view = audioView;
        infoObj.position = -1;
        this.audioViewInfos.add(infoObj);
        return infoObj;
    }

    /**
     * Frees each overlay child according to the object type in its tag: 3 for pinch images, 7 for
     * video and 6 for audio, as bindMediaObjects creates them. It then detaches all children.
     * Children without an object tag are only removed.
     */
    private void recycleMediaViews(final RelativeLayout relativelayoutMultiMedia) {
        if (relativelayoutMultiMedia == null) {
            return;
        }
        int cnt = relativelayoutMultiMedia.getChildCount();
        if (cnt == 0) {
            return;
        }
        for (int i = 0; i < cnt; ++i) {
            final View child = relativelayoutMultiMedia.getChildAt(i);
            if (child != null) {
                final DataObject.AthObject obj = (DataObject.AthObject) child.getTag();
                if (obj != null) {
                    if (obj.objectType == 3) {
                        // A type 3 child was created by obtainPinchView, so pinchViewInfos exists
                        // whenever this loop runs.
                        for (int i2 = 0, size = this.pinchViewInfos.size(); i2 < size; ++i2) {
                            final PageViewInfo viewinfo = this.pinchViewInfos.get(i2);
                            if (viewinfo != null && viewinfo.view == child) {
                                viewinfo.position = -1;
                                final PinchImageView imageView = (PinchImageView) viewinfo.view.findViewById(R.id.pinchimageview_pic);
                                imageView.setImageDrawable(null);
                                imageView.setOnBitmapPinchGestureListener(null);
                                imageView.setTag(null);
                            }
                        }
                    } else if (obj.objectType == 7) {
                        this.releaseVideoView(child);
                    } else if (obj.objectType == 6) {
                        this.releaseAudioView(child);
                    }
                }
            }
        }
        // Detaching is what lets obtainVideoView and obtainAudioView reuse these views, since they
        // require a null parent.
        relativelayoutMultiMedia.removeAllViews();
    }

    /**
     * Stops playback, leaves full screen, drops the player listeners, hides the container with
     * View.GONE and frees the pool slot. It acts only while a video has reported that playback
     * started. A null view applies this to every pooled video view.
     */
    private void releaseVideoView(final View view) {
        if (this.isVideoActive) if (this.videoViewInfos != null) {
            for (int i = 0, size = this.videoViewInfos.size(); i < size; ++i) {
                final PageViewInfo viewinfo = this.videoViewInfos.get(i);
                if (viewinfo == null) {
                    continue;
                }
                // A null view releases every video view
                if ((view == null ? (viewinfo.view != null) : (viewinfo.view == view))) {
                    final VideoViewCustom v = (VideoViewCustom) viewinfo.view.findViewById(R.id.videoviewcustom_video);
                    if (v == null) {
                        continue;
                    }
                    if (v.isFullScreen()) {
                        v.exitFullScreen();
                    }
                    v.stopPlayback();
                    v.setOnPreparedListener(null);
                    v.setOnCompletionListener(null);
                    ((View) v.getParent()).setVisibility(8);
                    viewinfo.position = -1;
                }
            }
        }
    }

    /**
     * Only frees the pool slot for the view, or for all audio views when view is null. Playback
     * state is not touched here.
     */
    private void releaseAudioView(final View view) {
        if (this.audioViewInfos != null) {
            for (int i = 0, size = this.audioViewInfos.size(); i < size; ++i) {
                final PageViewInfo viewinfo = this.audioViewInfos.get(i);
                if (viewinfo != null) {
                    if ((view == null ? (viewinfo.view != null) : (viewinfo.view == view))) {
                        viewinfo.position = -1;
                    }
                }
            }
        }
    }

    /**
     * Creates overlay views for the page's media objects inside its multimedia layout, each placed
     * at the object's area rectangle and marked with the page index. Pinch images need a bitmap
     * that is not recycled, video needs media data, and audio needs at least one media path. Other
     * objects are skipped.
     */
    private void bindMediaObjects(final PageInfo pageInfo, final RelativeLayout relativelayoutMultiMedia, final int pageIndex) {
        if (relativelayoutMultiMedia == null || pageInfo == null || pageInfo.athObjects == null) {
            return;
        }
        for (int i = 0, size = pageInfo.athObjects.size(); i < size; ++i) {
            final DataObject.AthObject obj = pageInfo.athObjects.get(i);
            if (obj != null) {
                if (obj.objectType == 3) {
                    if (obj.areaRect != null) {
                        final DataObject.AthObjImageStruct img = obj.image;
                        if (img != null) {
                            if (img.bitmap != null) {
                                if (!img.bitmap.isRecycled()) {
                                    final PageViewInfo viewInfo = this.obtainPinchView();
                                    if (viewInfo != null) {
                                        if (viewInfo.view != null) {
                                            // The icon height is read once and reused for all
                                            // later images.
                                            if (this.zoomIconSize == 0) {
                                                final Drawable drawable = viewInfo.view.getContext().getResources().getDrawable(R.drawable.icon_zoom);
                                                this.zoomIconSize = drawable.getIntrinsicHeight();
                                            }
                                            // Keep the zoom icon inside images smaller than the icon
                                            if (obj.areaRect.getHeight() < this.zoomIconSize || obj.areaRect.getWidth() < this.zoomIconSize) {
                                                final ImageView zoomImage = (ImageView) viewInfo.view.findViewById(R.id.imageview_pinchimageview_pic);
                                                final RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(-2, -2);
                                                // For an area 40 px wide and a 48 px icon the left
                                                // margin is 0; for an area 300 px wide it would be
                                                // 300 - 48 = 252. The top margin follows the same
                                                // rule with the height.
                                                if (obj.areaRect.getWidth() < this.zoomIconSize) {
                                                    layout.leftMargin = 0;
                                                } else {
                                                    layout.leftMargin = obj.areaRect.getWidth() - this.zoomIconSize;
                                                }
                                                if (obj.areaRect.getHeight() < this.zoomIconSize) {
                                                    layout.topMargin = 0;
                                                } else {
                                                    layout.topMargin = obj.areaRect.getHeight() - this.zoomIconSize;
                                                }
                                                zoomImage.setLayoutParams(layout);
                                            }
                                            final PinchImageView imgView = (PinchImageView) viewInfo.view.findViewById(R.id.pinchimageview_pic);
                                            imgView.setImageBitmap(img.bitmap);
                                            // The image view takes the object's exact size. If it
                                            // has no layout params yet, a null is set back and the
                                            // size is not applied.
                                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
                                            if (params != null) {
                                                params.width = obj.areaRect.getWidth();
                                                params.height = obj.areaRect.getHeight();
                                            }
                                            imgView.setLayoutParams(params);
                                            if (this.pageLayout != null) {
                                                imgView.setMoveable(false);
                                                imgView.setOnClickListener(this.pageLayout.clickListener);
                                                imgView.setOnBitmapPinchGestureListener(this.pageLayout.getPinchListener());
                                            }
                                            imgView.setTag(obj);
                                            viewInfo.view.setTag(obj);
                                            params = (RelativeLayout.LayoutParams) viewInfo.view.getLayoutParams();
                                            if (params == null) {
                                                params = new RelativeLayout.LayoutParams(-2, -2);
                                            }
                                            // The container is positioned at the area's start
                                            // coordinates inside the multimedia layout.
                                            params.leftMargin = obj.areaRect.startX;
                                            params.topMargin = obj.areaRect.startY;
                                            viewInfo.view.setLayoutParams(params);
                                            viewInfo.position = pageIndex;
                                            relativelayoutMultiMedia.addView(viewInfo.view);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (obj.objectType == 7) {
                    if (obj.areaRect != null) {
                        if (obj.media != null) {
                            final PageViewInfo viewInfo = this.obtainVideoView();
                            if (viewInfo != null) {
                                if (viewInfo.view != null) {
                                    final VideoViewCustom videoView = (VideoViewCustom) viewInfo.view.findViewById(R.id.videoviewcustom_video);
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
                                    if (params != null) {
                                        params.width = obj.areaRect.getWidth();
                                        params.height = obj.areaRect.getHeight();
                                    }
                                    videoView.setLayoutParams(params);
                                    videoView.setOnPlayStateListener(this.videoStateListener);
                                    videoView.setTag(obj.media.identify);
                                    viewInfo.view.setTag(obj);
                                    params = (RelativeLayout.LayoutParams) viewInfo.view.getLayoutParams();
                                    if (params == null) {
                                        params = new RelativeLayout.LayoutParams(-2, -2);
                                    }
                                    params.leftMargin = obj.areaRect.startX;
                                    params.topMargin = obj.areaRect.startY;
                                    viewInfo.view.setLayoutParams(params);
                                    viewInfo.position = pageIndex;
                                    // Video containers are added as View.INVISIBLE, unlike audio
                                    // views, which are shown right away.
                                    viewInfo.view.setVisibility(4);
                                    relativelayoutMultiMedia.addView(viewInfo.view);
                                }
                            }
                        }
                    }
                } else if (obj.objectType == 6 && obj.areaRect != null && obj.media != null && obj.media.pathArray != null && obj.media.pathArray.size() != 0) {
                    final PageViewInfo viewInfo = this.obtainAudioView(obj.media.pathArray.get(0));
                    if (viewInfo != null && viewInfo.view != null) {
                        final AudioViewCustom audioView = (AudioViewCustom) viewInfo.view.findViewById(R.id.audioviewcustom_audio);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) audioView.getLayoutParams();
                        audioView.setChapterInfo(pageInfo.chapterIndex, pageInfo.chapterPage);
                        audioView.setTag(obj);
                        // The flag from onObjectAction reaches only the first audio view bound
                        // after it and is then reset.
                        this.pageLayout.bindAudioView(audioView, viewInfo.view, this.isVideoPlaying);
                        this.isVideoPlaying = false;
                        viewInfo.view.setTag(obj);
                        params = (RelativeLayout.LayoutParams) viewInfo.view.getLayoutParams();
                        if (params == null) {
                            params = new RelativeLayout.LayoutParams(-2, -2);
                        }
                        params.leftMargin = obj.areaRect.startX;
                        params.topMargin = obj.areaRect.startY;
                        params.width = obj.areaRect.getWidth();
                        // The audio container is 4 px shorter than the object's area.
                        params.height = obj.areaRect.getHeight() - 4;
                        viewInfo.view.setLayoutParams(params);
                        viewInfo.position = pageIndex;
                        viewInfo.view.setVisibility(0);
                        relativelayoutMultiMedia.addView(viewInfo.view);
                    }
                }
            }
        }
    }

    /**
     * Handles a finished page bitmap. An unknown page number is filled in once paging is full.
     * Every child whose holder shows the same chapter and in-chapter page receives the bitmap,
     * bookmark icon, lines, objects, chapter name and media overlays. Tags that are not PageInfo
     * are ignored.
     */
    private void onPageBitmapPrepared(final String key, final Bitmap bitmap, final Object objValue) {
        final int cnt = this.getChildCount();
        if (objValue != null && objValue instanceof PageInfo) {
            final PageInfo pageInfo = (PageInfo) objValue;
            if (pageInfo.page == -1) {
                if (!this.isPartialPaging) {
                    if (this.athena != null) {
                        pageInfo.page = this.athena.getTotalPageIndex(pageInfo.chapterIndex, pageInfo.chapterPage);
                    }
                }
            }
            for (int i = 0; i < cnt; ++i) {
                final View view = this.getChildAt(i);
                final PageViewHolder holder = (PageViewHolder) view.getTag();
                if (holder != null) {
                    if (holder.holderChapterIndex == pageInfo.chapterIndex) {
                        if (holder.holderPageIndex == pageInfo.chapterPage) {
                            // Only the view at the current position updates the bookmark state
                            // used for pulls and tells the listener about it.
                            if (this.pageListener != null && holder.position == this.currentPage) {
                                this.bounceHasBookmark = (pageInfo.bookmarkId > 0L);
                                this.pageListener.onBookmarkStateChanged(this.bounceHasBookmark);
                            }
                            holder.decodingHint.setVisibility(4);
                            holder.failedText.setVisibility(4);
                            if (this.handler != null) {
                                this.handler.removeMessages(2000);
                            }
                            // A positive id shows the icon without animation. A zero id leaves the
                            // icon state set in getPageView as it is.
                            if (pageInfo.bookmarkId > 0L) {
                                this.setBookmarkIcon(view, pageInfo.bookmarkId, false);
                            }
                            if (pageInfo.lineInfos != null) {
                                holder.pageImage.setAthLineList(pageInfo.lineInfos);
                            }
                            holder.pageImage.setAthObjectList(pageInfo.athObjects);
                            if (pageInfo.chapterPage > 0 && !TextUtils.isEmpty(pageInfo.chapterName) && 5 != this.book.getChargeType()) {
                                final String strIndex = this.athena.convertChineseCode(pageInfo.chapterName);
                                holder.chapterNameText.setText(strIndex);
                            }
                            if (this.book != null && this.book.getTocList() != null && 5 == this.book.getChargeType() && pageInfo.chapterIndex >= 0 && pageInfo.chapterIndex < this.book.getTocList().size() && pageInfo.chapterPage > 0) {
                                final String strIndex = this.athena.convertChineseCode(this.book.getTocList().get(pageInfo.chapterIndex).getName());
                                holder.chapterNameText.setText(strIndex);
                            }
                            // The key is passed with the bitmap, so the image view can keep it
                            // together with the image.
                            holder.pageImage.setImageBitmap(key, bitmap);
                            this.bindMediaObjects(pageInfo, holder.multiMediaLayout, holder.position);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles a failed page load. The decoding hint is hidden on every child visited, and the
     * first holder showing the same chapter and page gets either a purchase panel or the failure
     * text with the chapter name, after which the method returns. Null tags, a released book or
     * athena, and non-PageInfo tags are ignored.
     */
    private void onPageBitmapFailed(final String key, final Object objValue) {
        if (objValue == null) {
            return;
        }
        if (this.book == null || this.athena == null) {
            return;
        }
        final int cnt = this.getChildCount();
        if (objValue instanceof PageInfo) {
            final PageInfo pageInfo = (PageInfo) objValue;
            for (int i = 0; i < cnt; ++i) {
                final View view = this.getChildAt(i);
                final PageViewHolder holder = (PageViewHolder) view.getTag();
                if (holder != null) {
                    holder.decodingHint.setVisibility(4);
                    if (this.handler != null) {
                        this.handler.removeMessages(2000);
                    }
                    if (holder.holderChapterIndex == pageInfo.chapterIndex) {
                        if (holder.holderPageIndex == pageInfo.chapterPage) {
                            boolean bChapterNoAuthorize = false;
                            // The page counts as not authorized when either of two cases holds.
                            // One is a charge type 5 book whose TOC covers the chapter while the
                            // one-based chapter number is not authorized. The other is an
                            // encrypted chapter with no encryption key on the book.
                            if ((this.book.getChargeType() != 5 || this.book.getTocList() == null || pageInfo.chapterIndex < 0 || pageInfo.chapterIndex >= this.book.getTocList().size() || ReaderUtils.isChapterAuthorized(pageInfo.chapterIndex + 1, this.book.getChapterAuthInfo())) && (!this.athena.isChapterEncrypted(pageInfo.chapterIndex) || this.book.getEncryptKey() != null)) {
                                bChapterNoAuthorize = false;
                            } else {
                                bChapterNoAuthorize = true;
                            }
                            String strIndex = null;
                            if (bChapterNoAuthorize) {
                                if (this.book.getChargeType() == 5) {
                                    holder.noAuthTipText.setText(this.activity.getResources().getString(R.string.reader_read_buy_tip2));
                                    // For charge type 5, getIsDone 0 shows the general buy button
                                    // with the one-based chapter number. Any other value hides it
                                    // and shows the single and whole-book buttons, with the single
                                    // button tagged. Example: holderChapterIndex 4 stores tag 5.
                                    if (this.book.getIsDone() == 0) {
                                        holder.buyOnlineLayout.setVisibility(4);
                                        holder.buyButton.setTag(holder.holderChapterIndex + 1);
                                    } else {
                                        holder.buyButton.setVisibility(8);
                                        holder.buyOnlineLayout.setVisibility(0);
                                        holder.buySingleButton.setTag(holder.holderChapterIndex + 1);
                                    }
                                } else {
                                    holder.noAuthTipText.setText(this.activity.getResources().getString(R.string.reader_read_buy_tip3));
                                }
                                holder.noAuthLayout.setVisibility(0);
                                final String path = this.athena.getChapterPathByIndex(holder.holderChapterIndex);
                                strIndex = this.findTocName(path);
                            } else {
                                // The messages are joined with ";" and the trailing separator is
                                // dropped, so ["a", "b"] becomes "a;b". With no messages the
                                // earlier text is kept.
                                if (pageInfo.errors.size() > 0) {
                                    final StringBuffer sb = new StringBuffer();
                                    for (final String msg : pageInfo.errors) {
                                        sb.append(msg).append(";");
                                    }
                                    holder.failedText.setText(sb.subSequence(0, sb.length() - 1));
                                }
                                holder.failedText.setVisibility(0);
                                // Without a network connection a toast is shown as well.
                                if (!AndroidUtil.isNetworkAvailable(ReaderRuntime.getInstance().getContext())) {
                                    AndroidUtil.showToast(ReaderRuntime.getInstance().getContext(), R.string.toast_no_network, 0);
                                }
                            }
                            // For charge type 5 the TOC list name overrides any name found above,
                            // when the index is in range.
                            if (this.book.getTocList() != null && 5 == this.book.getChargeType() && pageInfo.chapterIndex >= 0 && pageInfo.chapterIndex < this.book.getTocList().size()) {
                                strIndex = this.athena.convertChineseCode(this.book.getTocList().get(pageInfo.chapterIndex).getName());
                            }
                            holder.chapterNameText.setText(strIndex);
                            holder.chapterNameText.setVisibility(0);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the display name of the first TOC entry whose chapter path contains the given path
     * as a substring. Returns null when there is no match, no TOC, or an empty path.
     */
    private String findTocName(String path) {
        String name = null;
        if (this.athena == null || this.athena.getTOC() == null || this.athena.getTOC().size() <= 0 || TextUtils.isEmpty(path)) {
            return null;
        }
        for (Iterator<DataObject.AthTOC> tocIterator = this.athena.getTOC().iterator(); tocIterator.hasNext(); ) {
            final DataObject.AthTOC toc = tocIterator.next();
            if (toc == null || TextUtils.isEmpty(toc.chapterPath)) {
                continue;
            }
            if (toc.chapterPath.contains(path)) {
                name = toc.displayName;
                break;
            }
        }
        return name;
    }

    /**
     * The first entry whose position is negative is free; entries are never removed from the pool.
     */
    private PageViewInfo findFreeViewInfo() {
        for (int i = 0; i < this.viewInfos.size(); ++i) {
            final PageViewInfo viewInfo = this.viewInfos.get(i);
            if (viewInfo != null && viewInfo.position < 0) {
                return viewInfo;
            }
        }
        return null;
    }

    /**
     * Finds the pool entry currently bound to an absolute page position, or null.
     */
    private PageViewInfo findViewInfoAt(final int position) {
        for (int i = 0; i < this.viewInfos.size(); ++i) {
            final PageViewInfo viewInfo = this.viewInfos.get(i);
            if (viewInfo != null && viewInfo.position == position) {
                return viewInfo;
            }
        }
        return null;
    }

    /**
     * Sets the bookmark icon and the id tag of a page view; a null view means the current page. An
     * id of 0 hides the icon and clears the tag, and any other id shows it and stores the id. The
     * fade animation runs only when the ignoreTag flag is true and the visibility actually
     * changes.
     */
    private void setBookmarkIcon(View view, final long bookmarkId, final boolean ignoreTag) {
        if (view == null) {
            view = this.getCurrentPageView();
        }
        if (view == null) {
            return;
        }
        final PageViewHolder holder = (PageViewHolder) view.getTag();
        if (holder == null) {
            return;
        }
        if (bookmarkId == 0L) {
            if (holder.bookmarkButton.getVisibility() == 0) {
                holder.bookmarkButton.setVisibility(4);
                if (ignoreTag) {
                    final Animation animation = AnimationUtils.loadAnimation(this.activity, R.anim.alpha1to0);
                    holder.bookmarkButton.startAnimation(animation);
                }
            }
            holder.bookmarkButton.setTag(null);
        } else {
            if (holder.bookmarkButton.getVisibility() == 4) {
                holder.bookmarkButton.setVisibility(0);
                if (ignoreTag) {
                    final Animation animation = AnimationUtils.loadAnimation(this.activity, R.anim.alpha0to1);
                    holder.bookmarkButton.startAnimation(animation);
                }
            }
            holder.bookmarkButton.setTag(bookmarkId);
        }
    }

    /**
     * Changes only the icon's visibility and leaves the bookmark tag alone, so the previews shown
     * during a pull do not change the recorded bookmark state.
     */
    private void showBookmarkIcon(final boolean isShow, final boolean ignoreTag) {
        final View view = this.getCurrentPageView();
        if (view == null) {
            return;
        }
        final PageViewHolder holder = (PageViewHolder) view.getTag();
        if (holder == null) {
            return;
        }
        if (!isShow) {
            if (holder.bookmarkButton.getVisibility() != 4) {
                holder.bookmarkButton.setVisibility(4);
                if (ignoreTag) {
                    final Animation animation = AnimationUtils.loadAnimation(this.activity, R.anim.alpha1to0);
                    holder.bookmarkButton.startAnimation(animation);
                }
            }
        } else if (holder.bookmarkButton.getVisibility() != 0) {
            holder.bookmarkButton.setVisibility(0);
            if (ignoreTag) {
                final Animation animation = AnimationUtils.loadAnimation(this.activity, R.anim.alpha0to1);
                holder.bookmarkButton.startAnimation(animation);
            }
        }
    }

    /**
     * Rebinds every visible child in place through getPageView, which picks up the current reload
     * token. A null child ends the whole pass.
     */
    private void redrawVisibleViews() {
        final int cnt = this.getChildCount();
        if (cnt <= 0) {
            return;
        }
        for (int i = 0; i < cnt; ++i) {
            final View view = this.getChildAt(i);
            if (view == null) {
                return;
            }
            final PageViewHolder holder = (PageViewHolder) view.getTag();
            if (holder != null && holder.position >= 0) {
                this.getPageView(null, view, holder.position);
            }
        }
    }

    /**
     * Re-renders visible pages into their existing bitmaps when possible, avoiding a new cache
     * load. Views with no bitmap, or a recycled one, are rebound through getPageView instead. A
     * failed render leaves that page as it was.
     */
    private void refreshBitmaps() {
        final int cnt = this.getChildCount();
        if (cnt <= 0) {
            return;
        }
        for (int i = 0; i < cnt; ++i) {
            final View view = this.getChildAt(i);
            if (view == null) {
                return;
            }
            final PageViewHolder holder = (PageViewHolder) view.getTag();
            if (holder == null || holder.position < 0) {
                continue;
            }
            final Drawable drawable = holder.pageImage.getDrawable();
            if (drawable == null || !(drawable instanceof BitmapDrawable)) {
                this.getPageView(null, view, holder.position);
            } else {
                final BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                final Bitmap bmp = bitmapDrawable.getBitmap();
                if (bmp == null || bmp.isRecycled()) {
                    this.getPageView(null, view, holder.position);
                } else {
                    // Re-render into the existing bitmap instead of reloading the page
                    final DataObject.AthImage imagedata = new DataObject.AthImage();
                    final boolean renderSucc = this.athena.renderPage(imagedata, holder.holderChapterIndex, holder.holderPageIndex, bmp);
                    if (!renderSucc) {
                        continue;
                    }
                    if (this.pageCache != null) {
                        final BookPageCache.PageInfo pageinfo = this.pageCache.getCachedPageInfo(holder.holderChapterIndex, holder.holderPageIndex);
                        if (pageinfo != null) {
                            final PageInfo info = new PageInfo();
                            info.chapterIndex = holder.holderChapterIndex;
                            info.chapterPage = holder.holderPageIndex;
                            // Page objects are drawn again onto the fresh render, using the cached
                            // object list for that page.
                            this.pageCache.drawPageObjects(null, info, pageinfo.objects, bmp);
                        }
                    }
                    holder.pageImage.invalidate();
                }
            }
        }
    }

    /**
     * Redraws every pooled view whose image shows one of the given absolute pages. Pages with no
     * bound view are skipped.
     */
    private void invalidatePageSet(final Set<Integer> pageSet) {
        if (pageSet == null || this.viewInfos == null) {
            return;
        }
        for (final int page : pageSet) {
            for (int i = 0; i < this.viewInfos.size(); ++i) {
                final PageViewInfo viewInfo = this.viewInfos.get(i);
                final PageViewHolder holder = (PageViewHolder) viewInfo.view.getTag();
                if (holder != null && holder.pageImage.getCurrentPage() == page) {
                    holder.pageImage.invalidate();
                }
            }
        }
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // Messages that arrive after release or while the activity is finishing are not handled.
        if (this.activity == null || this.activity.isFinishing()) {
            return false;
        }
        switch (msg.what) {
            case 100: {
                // Message 100 carries the argument for onPagingFinished in arg1. When obj is an
                // Integer, arg2 is a chapter index and obj its page count, which are saved before
                // mark and note sync starts. Stored note page numbers are reset in either case.
                this.onPagingFinished(msg.arg1);
                if (this.book != null) {
                    BookNoteResolver.resetPageNum(this.activity, this.book.getUserId(), this.book.getItemId());
                    BookNoteDao.clearPageNums(this.activity, this.book.getUserId(), this.book.getItemId());
                    final BookLoader bookLoadManager = this.activity.getBookLoadManager();
                    if (bookLoadManager != null) {
                        if (msg.obj instanceof Integer) {
                            int chapterIndex = msg.arg2;
                            final int pageCount = (Integer) msg.obj;
                            bookLoadManager.saveChapterPageCount(chapterIndex, pageCount);
                            bookLoadManager.startMarkNoteSync();
                        }
                    }
                }
                return true;
            }
            // Debounced redraw queued by postRedrawDelayed.
            case 1000: {
                this.redrawVisibleViews();
                return true;
            }
            // Delayed decoding hint queued by getPageView. Removing message 2000 elsewhere cancels
            // it once the bitmap is ready or the load fails.
            case 2000: {
                if (msg.obj != null && msg.obj instanceof View) {
                    final View view = (View) msg.obj;
                    view.setVisibility(0);
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Sets the pull tip text and icon selection on the current page. hasBookMark picks between the
     * remove and add texts, and doAction picks the reverse text with the icon selected or the drop
     * text with it deselected.
     */
    private void updateMarkTip(final boolean doAction, final boolean hasBookMark) {
        final View view = this.getCurrentPageView();
        if (view == null) {
            return;
        }
        final PageViewHolder holder = (PageViewHolder) view.getTag();
        if (holder == null) {
            return;
        }
        if (hasBookMark) {
            if (doAction) {
                holder.addMarkIcon.setSelected(true);
                holder.addMarkTip.setText(this.activity.getResources().getString(R.string.reader_remove_mark_reverse));
            } else {
                holder.addMarkTip.setText(this.activity.getResources().getString(R.string.reader_remove_mark_drop));
                holder.addMarkIcon.setSelected(false);
            }
        } else if (doAction) {
            holder.addMarkTip.setText(this.activity.getResources().getString(R.string.reader_add_mark_reverse));
            holder.addMarkIcon.setSelected(true);
        } else {
            holder.addMarkTip.setText(this.activity.getResources().getString(R.string.reader_add_mark_drop));
            holder.addMarkIcon.setSelected(false);
        }
    }

    /**
     * Called after paging changes the page count so the container can update its layout.
     */
    protected abstract void onLayoutChanged();

    /**
     * getChildCount and getChildAt expose the page views currently held by the container. The
     * bitmap callbacks and redraws walk only these views.
     */
    protected abstract int getChildCount();

    public abstract void selectPage(final int p0);

    /**
     * Moves the container to an absolute position. Page turns pass true as the second argument,
     * and jumps and repaginate pass false.
     */
    protected abstract void scrollToPage(final int p0, final boolean p1);

    protected abstract View getChildAt(final int p0);

    /**
     * Writes the TOC list to a file and stores its path in the book record, off the UI thread. The
     * context is held weakly, so the thread does not keep the activity alive, and the database
     * update is skipped if the context has been collected.
     */
    class TocSaveTask implements Runnable {

        private final String itemId;
        private final String userId;
        private final long bookId;
        private final WeakReference<Context> contextRef;
        private final List<Chapter> tocList;

        public TocSaveTask(final Context context, final String userId, final long bookId, final String itemId, final List<Chapter> tocList) {
            this.userId = userId;
            this.bookId = bookId;
            this.itemId = itemId;
            this.tocList = tocList;
            this.contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void run() {
            if (this.tocList != null) {
                final String path = BookInfo.writeTocFile(this.userId, this.itemId, this.tocList);
                if (this.contextRef != null && this.contextRef.get() != null) {
                    BookDao.updateTocString(this.contextRef.get(), this.bookId, path);
                }
            }
        }
    }
}
