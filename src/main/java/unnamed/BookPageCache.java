/*
 * Renders book pages into full-screen bitmaps on top of an image-cache base class. It also keeps
 * per-chapter and per-page side data (bookmark ids, note highlight lines, titles, page objects)
 * for the rendering engine held in athena. createTaskBitmap is the entry for background tasks: for
 * a page tag it first calls loadChapterPage, which checks chapter access, downloads or paginates
 * the chapter and fills pageInfoCache with bookmarks and notes; it then renders the page, draws
 * its image objects and copies the cached side data onto the tag. Page bitmaps are recycled
 * through a bounded pool, governed by a persisted reuse mode that can step down from probing to
 * plain reuse or to none. Chapter entries live in a weighted LRU, and removing one posts message
 * 50 to the owner handler, whose handling depaginates the chapter and drops its page entries so
 * the next load rebuilds them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.taobao.reader.R;
import com.taobao.reader.athena.Athena;
import com.taobao.reader.athena.DataObject.AthBookmark;
import com.taobao.reader.athena.DataObject.AthImage;
import com.taobao.reader.athena.DataObject.AthLine;
import com.taobao.reader.athena.DataObject.AthLineInfo;
import com.taobao.reader.athena.DataObject.AthObjImageStruct;
import com.taobao.reader.athena.DataObject.AthObject;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import unnamed.BookPageAdapter.GotoPageInfo;
import unnamed.BookPageAdapter.MediaObjectInfo;

public class BookPageCache extends ImageCache {

    private final String logTag = "BookPageCacheManager";
    /**
     * Rendering engine; release sets it to null, so methods copy it into a local first and return
     * early when it is null.
     */
    private Athena athena;
    /**
     * Play-button icon loaded on the first video-cover draw and reused for later pages, with its
     * bounds set to its intrinsic size.
     */
    private Drawable playButtonDrawable;
    /**
     * True while clearChapterCache removes entries, so the LRU removal callback posts no
     * depaginate messages for them.
     */
    private boolean clearingCache;
    private final String itemId;
    private String userName;
    /**
     * Page-bitmap reuse level read from preferences (default 2) and written back after each probe.
     * 2 reuses pooled bitmaps and checks that rendering changes them, 1 reuses without checking,
     * and 0 stops createTaskBitmap polling the pool and makes isReusable false.
     */
    private int bitmapReuseMode;
    /**
     * Count of page bitmaps allocated by this class; pooled bitmaps are polled only once it
     * reaches 3.
     */
    private int bitmapCreatedCount;
    /**
     * Number of mode-2 probes whose sampled centre came out identical before and after rendering;
     * at 2 the mode drops to 0.
     */
    private int reuseMismatchCount;
    /**
     * Receives message 50 when a chapter leaves the LRU, with obj set to its index. It also
     * receives message 100 when a chapter is paginated after an access check.
     */
    private final Handler ownerHandler;
    /**
     * Keys are the decimal chapter index, for example "12". The weight is six per page, so the
     * budget given to createChapterCache bounds total cached pages rather than chapters.
     */
    private LruCache<String, ChapterInfo> chapterInfoCache;
    /**
     * Keys come from pageKey, for example "3-7". Entries are created on demand by rendering,
     * bookmark loading and note loading, and are dropped per chapter when message 50 is handled.
     */
    private final ConcurrentHashMap<String, PageInfo> pageInfoCache;
    private final BookDownloadManager downloadManager;
    /**
     * Holds at most 10 page bitmaps; offers use a zero wait, so a bitmap offered to a full pool is
     * simply not kept.
     */
    private final BlockingQueue<Bitmap> bitmapPool;

    /**
     * Per-chapter record in the LRU; the two flags make bookmarks and notes load once for as long
     * as the entry stays cached.
     */
    public static class ChapterInfo {

        /**
         * pageCount is taken from the engine after pagination and sets the entry's LRU weight.
         */
        public int pageCount, chapterIndex;
        public boolean notesLoaded;
        public boolean bookmarksLoaded;

    }

    /**
     * Side data for one chapter page, shared between rendering and the note and bookmark methods.
     */
    public static class PageInfo {

        public int chapterIndex, pageIndex;
        public String chapterTitle;
        /**
         * Id of the bookmark on this page; 0 for a fresh entry or after resetBookmarkId.
         */
        long bookmarkId;
        /**
         * Note highlight groups drawn on this page; null until addLineInfo adds the first one.
         */
        ArrayList<AthLineInfo> lineInfos;
        /**
         * Objects the engine reported for the page in its last render.
         */
        public ArrayList<AthObject> objects;

        public PageInfo(int cindex, int pindex) {
            chapterIndex = cindex;
            pageIndex = pindex;
        }
    }

    /**
     * Builds both caches, registers the download listener that wakes threads waiting in
     * downloadOnlineChapter, and reads the stored reuse mode. With no current user, userName stays
     * null and the note and bookmark queries run with null.
     */
    public BookPageCache(Context context, int maxtasksize, boolean asyncstart,
                         int bitmapcachesize, int softcachesize, int filecachemax,
                         boolean usediskcache, Athena athena, String itemId,
                         int chapterCacheSize, Handler handler) {
        super(context, maxtasksize, asyncstart, bitmapcachesize, softcachesize,
                filecachemax, usediskcache);
        this.athena = athena;
        this.itemId = itemId;
        createChapterCache(chapterCacheSize);
        pageInfoCache = new ConcurrentHashMap<String, PageInfo>();
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        if (user != null)
            userName = user.getUserId();
        ownerHandler = handler;
        downloadManager = ReaderRuntime.getInstance().getPrimaryCache();
        downloadManager.addListener(chapterDownloadListener);
        bitmapPool = new ArrayBlockingQueue<Bitmap>(10);
        bitmapReuseMode = PreferenceUtils.getInt("taobao_reader_config", context,
                "reader_bitmap_reuse", 2);
    }

    /**
     * Replaces the chapter LRU with a new one of the given weight budget; entries of any earlier
     * cache object get no removal callbacks.
     */
    public void createChapterCache(int chapterCacheSize) {
        chapterInfoCache = new LruCache<String, ChapterInfo>(chapterCacheSize) {

            @Override
            protected void entryRemoved(boolean evicted, String key,
                                        ChapterInfo oldValue, ChapterInfo newValue) {
                onEntryEvicted(evicted, key, oldValue, newValue);
            }

            @Override
            protected int sizeOf(String key, ChapterInfo value) {
                return weightOf(key, value);
            }

            protected int weightOf(String key, ChapterInfo value) {
                // Six units per page: with a budget of 600, chapters of 40, 30 and 30 pages weigh
                // 240 + 180 + 180 and just fit, and loading another evicts the least recently
                // used.
                return value == null ? 1 : value.pageCount * 6;
            }

            // Runs on every removal, because the evicted flag is not checked: explicit remove
            // calls and replacement by put count as well as evictions.
            protected void onEntryEvicted(boolean evicted, String key,
                                          ChapterInfo oldValue, ChapterInfo newValue) {
                // Posting to the owner handler moves depagination and page-entry cleanup onto the
                // handler's thread, via handleOtherMessage.
                if (oldValue != null && !clearingCache) {
                    ownerHandler.sendMessage(ownerHandler.obtainMessage(
                            50,
                            oldValue.chapterIndex));
                }
            }
        };
    }

    /**
     * Removes each chapter entry with clearingCache set, so no message 50 is posted, then drops
     * any already queued. The engine's pagination and pageInfoCache are left untouched.
     */
    public void clearChapterCache() {
        if (chapterInfoCache != null) {
            synchronized (chapterInfoCache) {
                if (chapterInfoCache.size() > 0) {
                    // Iterates a snapshot copy, because removing from the live cache while
                    // iterating it is not allowed.
                    Map<String, ChapterInfo> infomap = chapterInfoCache
                            .snapshot();
                    if (infomap != null) {
                        clearingCache = true;
                        try {
                            for (Map.Entry<String, ChapterInfo> entry : infomap
                                    .entrySet()) {
                                String key = entry.getKey();
                                if (key != null) {
                                    chapterInfoCache.remove(key);
                                }
                            }
                        } finally {
                            // In finally, so the flag is reset even if a removal throws; otherwise
                            // all later eviction messages would stay silenced.
                            ownerHandler.removeMessages(50);
                            clearingCache = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Lets the base cache hand a page bitmap back for reuse only while reuse is enabled and the
     * bitmap still matches the engine's screen size. For example, after a rotation a 1080x1920
     * bitmap no longer fits a 1920x1080 screen.
     */
    @Override
    protected boolean isReusable(BitmapInfo bmpInfo) {
        Athena eng = athena;
        return bitmapReuseMode >= 1
                && eng != null && bmpInfo != null && bmpInfo.bitmap != null
                && !bmpInfo.bitmap.isRecycled()
                && eng.getScreenWidth() == bmpInfo.bitmap.getWidth()
                && eng.getScreenHeight() == bmpInfo.bitmap.getHeight();
    }

    /**
     * Empties the pool without recycling, whatever the orientation argument.
     */
    public void clearBitmapPool(int orientation) {
        if (bitmapPool != null) {
            bitmapPool.clear();
        }
    }

    /**
     * Used when a render is cancelled or fails, so the bitmap allocated or polled for it can serve
     * the next page. The contains check keeps one bitmap from being queued twice.
     */
    private void returnBitmapToPool(Bitmap bitmap) {
        if (bitmapPool != null && bitmap != null) {
            try {
                if (!bitmapPool.contains(bitmap)) {
                    bitmapPool.offer(bitmap, 0, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onReuseBitmap(BitmapInfo bmpInfo) {
        if (bitmapPool != null && bmpInfo != null) {
            try {
                if (!bitmapPool.contains(bmpInfo.bitmap)) {
                    bitmapPool.offer(bmpInfo.bitmap, 0, TimeUnit.MILLISECONDS);
                } else {
                    // A bitmap already in the pool means this page was handled before, so its
                    // images are left alone.
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (bmpInfo.value instanceof BookPageAdapter.PageInfo) {
                BookPageAdapter.PageInfo pageInfo = (BookPageAdapter.PageInfo) bmpInfo.value;
                if (pageInfo != null && pageInfo.athObjects != null) {
                    int size = pageInfo.athObjects.size();
                    for (int i = 0; i < size; i++) {
                        AthObject obj = pageInfo.athObjects.get(i);
                        if (obj != null
                                && obj.objectType == 3) {
                            AthObjImageStruct data = obj.image;
                            if (data != null && data.bitmap != null
                                    && !data.bitmap.isRecycled()) {
                                // Nulling the field after recycling keeps later passes from
                                // drawing or counting a recycled bitmap.
                                data.bitmap.recycle();
                                data.bitmap = null;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected int getExtraSize(BitmapInfo thumbInfo) {
        int bmpSize = 0;
        if (thumbInfo != null) {
            if (thumbInfo.value instanceof BookPageAdapter.PageInfo) {
                BookPageAdapter.PageInfo pageInfo = (BookPageAdapter.PageInfo) thumbInfo.value;
                if (pageInfo != null && pageInfo.athObjects != null) {
                    int size = pageInfo.athObjects.size();
                    for (int i = 0; i < size; i++) {
                        AthObject obj = pageInfo.athObjects.get(i);
                        if (obj != null
                                && obj.objectType == 3) {
                            AthObjImageStruct data = obj.image;
                            if (data != null && data.bitmap != null
                                    && !data.bitmap.isRecycled()) {
                                bmpSize += data.bitmap.getRowBytes() * data.bitmap.getHeight();
                            }
                        }
                    }
                }
            }
        }
        return bmpSize;
    }

    @Override
    protected Bitmap createTaskBitmap(ThumbnailTask task) {
        Athena eng = athena;
        if (eng == null || task == null) {
            return null;
        }
        // With interrupt off, a cancel only sets the flag, so the isCancelled checks between steps
        // are what end the work.
        task.setInterruptOnCancel(false);
        if (task.getTag() instanceof BookPageAdapter.PageInfo) {
            BookPageAdapter.PageInfo pageTag = (BookPageAdapter.PageInfo) task.getTag();
            if (task.isCancelled()) return null;
            // Makes sure the chapter is downloaded and paginated, and its bookmarks and notes are
            // in pageInfoCache, before the page is rendered. Access errors are appended to the
            // tag's error list.
            loadChapterPage(task, pageTag.chapterIndex,
                    pageTag.errors);
            if (task.isCancelled()) return null;
            String key = pageKey(pageTag.chapterIndex, pageTag.chapterPage);
            // The entry may already hold a bookmark id or lines from loadChapterPage. A missing
            // one is created so the title and objects set below have a place.
            PageInfo cachedPage = pageInfoCache.get(key);
            if (cachedPage == null) {
                cachedPage = new PageInfo(pageTag.chapterIndex, pageTag.chapterPage);
                putPageInfo(key, cachedPage);
            }

            // When lineInfos is non-null, the tag shares that same list, so later addLineInfo
            // calls on this page also show on the tag.
            pageTag.bookmarkId = cachedPage.bookmarkId;
            pageTag.lineInfos = cachedPage.lineInfos;
            Bitmap bitmap = null;
            int[] orignalPixels = null;

            try {
                // Pooled bitmaps are tried only after three have been created here. poll waits up
                // to 500 ms for one to come back before a new one is allocated.
                if (bitmapCreatedCount >= 3 && bitmapReuseMode >= 1) {
                    bitmap = bitmapPool.poll(500, TimeUnit.MILLISECONDS);
                    if (bitmap != null) {
                        // Cleared to transparent so no pixels of the previous page remain under
                        // the new one.
                        bitmap.eraseColor(0);
                        if (bitmapReuseMode == 2) {
                            // Sample the centre of the pooled bitmap to detect whether rendering changes it
                            final int maxBitMapPxSize = Math.min(200, bitmap.getWidth());
                            final int userBitmapHeight = Math.min(200, bitmap.getHeight());
                            // Example: a 1080x1920 bitmap samples 200x200 pixels starting at (440,
                            // 860).
                            final int leftPx = bitmap.getWidth() / 2 - 100;
                            final int topPx = bitmap.getHeight() / 2 - 100;
                            orignalPixels = new int[maxBitMapPxSize * userBitmapHeight];
                            bitmap.getPixels(orignalPixels, 0, maxBitMapPxSize, leftPx, topPx, maxBitMapPxSize, userBitmapHeight);
                        }
                    }
                }
                final int bmpWidth = eng.getScreenWidth();
                final int bmpHeight = eng.getScreenHeight();
                // A zero dimension cannot be allocated, so the task ends with null.
                if (bmpWidth == 0 || bmpHeight == 0) return null;
                // Reached when pooling is off, when fewer than three bitmaps exist yet, or when
                // the pool stayed empty for 500 ms.
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight,
                            Bitmap.Config.ARGB_8888);
                    if (AppConfig.densityAware && context != null) {
                        DisplayMetrics dm = context.getResources().getDisplayMetrics();
                        if (null != dm) {
                            bitmap.setDensity(dm.densityDpi);
                        }
                    }
                    bitmapCreatedCount++;
                }

                AthImage imagedata = new AthImage();
                // imagedata receives page details from the engine; chapterName is the one used
                // below.
                boolean isSuccesss = eng.renderPage(imagedata, pageTag.chapterIndex, pageTag.chapterPage, bitmap);
                // The bitmap goes back to the pool rather than being dropped, so a cancelled
                // render costs no allocation next time.
                if (task.isCancelled() || !isSuccesss) {
                    returnBitmapToPool(bitmap);
                    return null;
                }

                // Probe of a reused bitmap in mode 2. An identical centre sample before and after
                // rendering counts toward dropping reuse, and the page is re-rendered into a fresh
                // bitmap; a changed sample settles the mode at 1. For example, two identical
                // probes set the mode to 0, after which no more probes run.
                if (bitmapReuseMode == 2 && bitmapCreatedCount >= 3
                        && orignalPixels != null) {
                    final int maxBitMapPxSize = Math.min(200, bitmap.getWidth());
                    final int userBitmapHeight = Math.min(200, bitmap.getHeight());
                    final int leftPx = bitmap.getWidth() / 2 - 100;
                    final int topPx = bitmap.getHeight() / 2 - 100;
                    int[] newPixels = new int[maxBitMapPxSize * userBitmapHeight];
                    bitmap.getPixels(newPixels, 0, maxBitMapPxSize, leftPx, topPx, maxBitMapPxSize, userBitmapHeight);
                    if (Arrays.equals(orignalPixels, newPixels)) {
                        reuseMismatchCount++;
                        if (reuseMismatchCount >= 2) {
                            bitmapReuseMode = 0;
                        }
                        //调用下一级模式
                        bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
                        if (AppConfig.densityAware && context != null) {
                            DisplayMetrics dm = context.getResources().getDisplayMetrics();
                            if (null != dm) {
                                bitmap.setDensity(dm.densityDpi);
                            }
                        }
                        bitmapCreatedCount++;
                        isSuccesss = eng.renderPage(imagedata, pageTag.chapterIndex, pageTag.chapterPage, bitmap);
                        if (task.isCancelled() || !isSuccesss) {
                            returnBitmapToPool(bitmap);
                            return null;
                        }
                    } else {
                        bitmapReuseMode = 1;
                    }
                    // Saved after each probe, so the chosen mode holds across sessions through the
                    // constructor's read.
                    PreferenceUtils.putInt("taobao_reader_config", context, "reader_bitmap_reuse", bitmapReuseMode);
                }

                // Object positions for the page; used for drawing images and kept on both the tag
                // and the cache entry.
                ArrayList<AthObject> objlist = eng.getObjectsInfo(
                        pageTag.chapterIndex, pageTag.chapterPage);
                // A cancel here returns the finished bitmap to the pool, and the task yields null.
                if (task.isCancelled()) {
                    returnBitmapToPool(bitmap);
                    bitmap = null;
                } else {
                    pageTag.athObjects = objlist;
                    pageTag.chapterName = imagedata.chapterName;
                    cachedPage.chapterTitle = pageTag.chapterName;
                    cachedPage.objects = objlist;
                    // Paints video covers and full-screen images onto the page, and keeps other
                    // decoded images on their objects for the caller.
                    drawPageObjects(task, pageTag, objlist, bitmap);
                    if (task.isCancelled()) {
                        returnBitmapToPool(bitmap);
                        bitmap = null;
                    }
                }
            } catch (OutOfMemoryError e) {
                // On out-of-memory the task returns null rather than rethrowing.
                bitmap = null;
            } catch (NullPointerException e) {
                e.printStackTrace();
                bitmap = null;
            } catch (InterruptedException e) {
                // Only the pool poll throws this, and it does so before any bitmap exists, so null
                // is returned.
                e.printStackTrace();
            }
            return bitmap;
        } else if (task.getTag() instanceof MediaObjectInfo) {
            if (task.isCancelled()) return null;
            MediaObjectInfo mediaTag = (MediaObjectInfo) task.getTag();
            if (task.isCancelled()) return null;
            if (mediaTag.athObject.image != null) {
                // Raw image bytes for the media object, read from the chapter's data by its path.
                byte[] byteData = eng.getObjectData(mediaTag.chapterIndex, 0, mediaTag.athObject.image.path);
                if (task.isCancelled()) return null;
                if (byteData != null) {
                    Bitmap bitmap = null;
                    // Try twice the screen size first, fall back to screen size on OOM
                    int scaledRatio = 2;
                    for (; scaledRatio > 0; scaledRatio--) {
                        if (task.isCancelled()) break;
                        // Example on a 1080x1920 screen: the first pass bounds the decode to
                        // 2160x3840, the second to 1080x1920.
                        int maxWidth = eng.getScreenWidth() * scaledRatio;
                        int maxHeight = eng.getScreenHeight() * scaledRatio;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A bounds-only decode fills outWidth and outHeight without allocating
                        // pixels; the sample size calculation needs them.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(byteData, 0, byteData.length, options);
                        // Calculate inSampleSize
                        options.inSampleSize = BitmapUtils.calculateInSampleSize(options,
                                maxWidth, maxHeight, false);
                        options.inJustDecodeBounds = false;
                        try {
                            bitmap = BitmapFactory.decodeByteArray(byteData, 0, byteData.length, options);
                            // The loop exits on the first decode that does not throw, even if it
                            // returned null.
                            break;
                        } catch (OutOfMemoryError e) {
                        }
                    }

                    if (task.isCancelled()) return null;
                    if (bitmap != null) {
                        return bitmap;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else if (task.getTag() instanceof GotoPageInfo) {
            if (task.isCancelled()) return null;
            GotoPageInfo tag = (GotoPageInfo) task.getTag();
            // Pagination is needed before a position can be turned into a page index.
            // loadChapterPage also runs the access check and may download the chapter.
            if (!eng.isChapterPaginated(tag.chapterIndex)) {
                loadChapterPage(task, tag.chapterIndex, tag.errorMessages);
            }
            // Each kind fills targetPosition differently: 100001 uses an offset and length, 100000
            // a bookmark offset and type, and 100002 a chapter path converted to a whole-book
            // index. Any other kind leaves it unchanged.
            if (tag.gotoKind == 100001) {
                tag.targetPosition = eng.getPageIndexByOffset(
                        tag.chapterIndex, tag.offset, tag.length);
            } else if (tag.gotoKind == 100000) {
                tag.targetPosition = eng.getPageIndexOfBookmark(
                        tag.chapterIndex, tag.offset, tag.bookmarkType);
            } else if (tag.gotoKind == 100002) {
                int indexInChapter = this.athena.getChapterPageByPath(tag.chapterPath);
                tag.targetPosition = eng.getTotalPageIndex(tag.chapterIndex, indexInChapter);
            }
        }
        // Goto tasks deliver their result through the tag's targetPosition, so the bitmap is null.
        return null;
    }

    /**
     * Decodes the images of type 3 and type 7 objects that have a path and an area, each bounded
     * to the screen size. Type 7 and full-screen images are painted into bitmap2 at their area;
     * other decoded images are stored on the object only when a task is given. Without a task, no
     * cancel checks run.
     */
    public void drawPageObjects(ThumbnailTask task, BookPageAdapter.PageInfo pageTag,
                                ArrayList<AthObject> athlist, Bitmap bitmap2) {
        if (athlist == null || bitmap2 == null || pageTag == null) return;
        Athena athena = this.athena;
        if (athena == null) return;
        Canvas cv = null;
        int size = athlist.size();
        for (int i = 0; i < size; i++) {
            if (task != null && task.isCancelled()) {
                break;
            }
            AthObject obj = athlist.get(i);
            if (obj != null && (obj.objectType == 3
                    || obj.objectType == 7)) {
                AthObjImageStruct image = obj.image;
                if (image != null && image.path != null && obj.areaRect != null) {
                    byte[] imgdata = athena.getObjectData(pageTag.chapterIndex, 0, image.path);
                    if (task != null && task.isCancelled()) break;
                    // An object whose data cannot be read is skipped, unlike a failed decode
                    // below, which ends the loop.
                    if (imgdata == null) continue;
                    Bitmap curbitmap = null;
                    int maxWidth = athena.getScreenWidth();
                    int maxHeight = athena.getScreenHeight();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(imgdata, 0, imgdata.length, options);
                    // Calculate inSampleSize
                    options.inSampleSize = BitmapUtils.calculateInSampleSize(options,
                            maxWidth, maxHeight, false);
                    options.inJustDecodeBounds = false;
                    try {
                        curbitmap = BitmapFactory.decodeByteArray(imgdata, 0, imgdata.length, options);
                        // A null decode stops the loop, so objects after it are neither drawn nor
                        // decoded.
                        if (curbitmap == null) break;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }

                    if (curbitmap != null) {
                        // Video covers and full-screen images are drawn onto the page bitmap
                        if (obj.objectType == 7 || obj.image.isFullScreen()) {
                            // One canvas is created on first need and reused for every object
                            // painted on this page.
                            if (cv == null) {
                                cv = new Canvas(bitmap2);
                            }
                            Rect src = new Rect(0, 0, curbitmap.getWidth(), curbitmap.getHeight());
                            Rect dest = new Rect(obj.areaRect.startX,
                                    obj.areaRect.startY, obj.areaRect.endX,
                                    obj.areaRect.endY);
                            cv.drawBitmap(curbitmap, src, dest, null);
                            // Recycled right after drawing, since only its pixels on the page
                            // bitmap are kept.
                            curbitmap.recycle();
                            if (obj.objectType == 7) {
                                Context context = ReaderRuntime.getInstance().getContext();
                                if (context != null) {
                                    if (playButtonDrawable == null) {
                                        playButtonDrawable = context.getResources().getDrawable(R.drawable.btn_play_normal);
                                        playButtonDrawable.setBounds(0, 0, playButtonDrawable.getIntrinsicWidth(), playButtonDrawable.getIntrinsicHeight());
                                    }
                                    if (playButtonDrawable != null) {
                                        // save and restore undo the translation, so later objects
                                        // are drawn in page coordinates.
                                        cv.save();
                                        // Centres the icon in the area, with the half-gap computed
                                        // in integers. A 600-wide area at x=240 with a 120-wide
                                        // icon gives tx = 240 + 240 = 480.
                                        float tx = (dest.width() - playButtonDrawable.getIntrinsicWidth()) / 2 + obj.areaRect.startX;
                                        float ty = (dest.height() - playButtonDrawable.getIntrinsicHeight()) / 2 + obj.areaRect.startY;
                                        cv.translate(tx, ty);
                                        playButtonDrawable.draw(cv);
                                        cv.restore();
                                    }
                                }
                            }
                        } else {
                            // The decoded image is left for the view to draw and is counted in
                            // getExtraSize; it is recycled later in onReuseBitmap.
                            if (task != null)
                                image.bitmap = curbitmap;
                        }
                    }
                }
            }
            if (task != null && !task.isCancelled()) {
                if (cv != null) {
                    cv.save(Canvas.ALL_SAVE_FLAG);
                }
            }
        }
    }

    /**
     * Returns the engine's pagination result, or 0 when nothing was paginated or access was
     * refused. The order matters: access check and download, then pagination, then the ChapterInfo
     * entry, then bookmarks and notes, since bookmark pages and note lines are resolved against
     * the current pagination.
     */
    private int loadChapterPage(ThumbnailTask task, int chapterIndex,
                                List<String> errorMessages) {
        int result = 0;
        Athena eng = athena;
        if (eng == null || errorMessages == null) return result;
        BookInfo book = eng.getBookDO();
        if (task == null || chapterInfoCache == null || book == null)
            return result;
        if (!eng.isChapterPaginated(chapterIndex)) {
            int errorCode = checkChapterStatus(book, chapterIndex, errorMessages);
            // Codes 4, 5 and 6 end the load without paginating; any message was already added by
            // checkChapterStatus.
            if (errorCode == 4
                    || errorCode == 5
                    || errorCode == 6) {
                return 0;
            }
            // After a successful download (1), or with the file already present (3), the owner is
            // told the pagination result. arg1 is 1 for a goto task, arg2 is the chapter index and
            // obj is the result.
            if (errorCode == 1
                    || errorCode == 3) {
                result = eng.paginateChapter(chapterIndex);
                boolean isGotoPage = task.getTag() instanceof GotoPageInfo;
                ownerHandler.sendMessage(ownerHandler.obtainMessage(
                        100, isGotoPage ? 1 : 0,
                        chapterIndex, result));
            } else {
                // Code 2, for books whose charge type is not 5, paginates without a message.
                result = eng.paginateChapter(chapterIndex);
            }
        }
        String key = chapterIndex + "";
        // Check, then lock and check again, so two tasks loading the same chapter share one
        // ChapterInfo and its loaded flags. The lock object is the same one clearChapterCache
        // synchronizes on.
        ChapterInfo info = chapterInfoCache.get("" + chapterIndex);
        if (info == null) {
            info = new ChapterInfo();
            info.chapterIndex = chapterIndex;
            // The page count is read after the pagination above, so the LRU weight reflects the
            // chapter's pages.
            info.pageCount = eng.getChapterSize(chapterIndex);
            synchronized (chapterInfoCache) {
                try {
                    ChapterInfo cached = chapterInfoCache.get(key);
                    if (cached != null) {
                        info = cached;
                    } else {
                        chapterInfoCache.put(key, info);
                    }
                } catch (Exception e) {
                }
            }
        }
        if (task.isCancelled()) return result;

        if (pageInfoCache == null) return result;
        String entryFile = eng.getChapterPathByIndex(chapterIndex);
        if (entryFile == null) return result;
        // Bookmarks load once per cached chapter entry. A cancel midway returns with the flag
        // still false, so the next load walks the list again from the start.
        if (!info.bookmarksLoaded) {
            ArrayList<BookmarkEntry> bmList = BookNoteResolver
                    .getEntryBookmarks(context, userName, itemId, entryFile);
            if (bmList != null && bmList.size() > 0) {
                int index = 0, page;
                String pageKey, bmType;
                BookmarkEntry bookMarkDO;
                int size = bmList.size();
                for (; index < size; index++) {
                    if (task.isCancelled()) {
                        return result;
                    }
                    bookMarkDO = bmList.get(index);
                    AthBookmark bm = new AthBookmark();
                    bm.cIndex = chapterIndex;
                    bm.offset = (int) bookMarkDO.getStartPosition();
                    bmType = bookMarkDO.getBookmarkType();
                    if (!TextUtils.isEmpty(bmType))
                        bm.bmType = Integer.valueOf(bmType);
                    // The engine maps the bookmark's offset and type to a page of the current
                    // pagination. The id overwrites any earlier id for that page, so with two
                    // bookmarks on one page the later one wins.
                    page = eng.getBookmarkPage(bm);
                    pageKey = pageKey(chapterIndex, page);
                    PageInfo pageInfo = pageInfoCache.get(pageKey);
                    if (pageInfo == null) {
                        pageInfo = new PageInfo(chapterIndex, page);
                    }
                    pageInfo.bookmarkId = bookMarkDO.getId();
                    putPageInfo(pageKey, pageInfo);
                }
            }
            info.bookmarksLoaded = true;
        }

        // Notes whose lines fall on one page become one AthLineInfo. Notes crossing pages are
        // split per page by addNoteLines, each part carrying the same note id.
        if (!info.notesLoaded) {
            ArrayList<NoteEntry> noteList = BookNoteDao
                    .queryNotesByChapterName(context, userName, itemId,
                            entryFile);
            if (noteList != null && noteList.size() > 0) {
                int index = 0;
                NoteEntry bookNoteDO;
                int size = noteList.size();
                for (; index < size; index++) {
                    if (task.isCancelled()) {
                        return result;
                    }
                    bookNoteDO = noteList.get(index);
                    ArrayList<AthLine> athLineList = eng.getSelectedLines(
                            chapterIndex,
                            (int) bookNoteDO.getStartPosition(),
                            (int) bookNoteDO.getEndPosition());
                    // An empty selection skips this note, and later notes of this chapter are
                    // still placed.
                    if (athLineList == null || athLineList.size() == 0)
                        continue;
                    boolean coverDifPage = spansMultiplePages(athLineList);
                    if (!coverDifPage) {
                        AthLineInfo lineInfo = new AthLineInfo();
                        lineInfo.athLineList = athLineList;
                        lineInfo.color = bookNoteDO.getFirstColor();
                        lineInfo.lineStyle = bookNoteDO.getSecondColor();
                        lineInfo.id = bookNoteDO.getId();
                        lineInfo.chapterIndex = chapterIndex;
                        lineInfo.startPosition = (int) bookNoteDO.getStartPosition();
                        lineInfo.endPosition = (int) bookNoteDO.getEndPosition();
                        lineInfo.description = bookNoteDO.getNoteDescription();
                        lineInfo.content = bookNoteDO.getNoteContent();
                        // A selection made only of null lines has no page and is dropped.
                        int page = firstLinePage(athLineList);
                        if (page >= 0) {
                            lineInfo.chapterPageIndex = page;
                            addLineInfo(chapterIndex, lineInfo);
                        }
                    } else {
                        addNoteLines(chapterIndex, athLineList, bookNoteDO);
                    }
                }
            }
            info.notesLoaded = true;
        }
        return result;
    }

    /**
     * Adds a newly created note to pageInfoCache by the same rules as loadChapterPage. A chapter
     * index of -1 on the note is replaced by looking up its entry file path. Lines are added even
     * if the chapter has not been loaded, and addLineInfo appends without checking ids.
     */
    public void addBookNote(NoteEntry bookNoteDO) {
        Athena eng = athena;
        if (eng == null || bookNoteDO == null) return;
        int chapterIndex;
        if (bookNoteDO.getChapterIndex() != -1) {
            chapterIndex = bookNoteDO.getChapterIndex();
        } else {
            chapterIndex = athena.getChapterIndexByPath(bookNoteDO.getEntryFile());
        }
        ArrayList<AthLine> athLineList = eng.getSelectedLines(chapterIndex,
                (int) bookNoteDO.getStartPosition(),
                (int) bookNoteDO.getEndPosition());
        if (athLineList == null || athLineList.size() == 0)
            return;
        boolean coverDifPage = spansMultiplePages(athLineList);
        if (!coverDifPage) {
            AthLineInfo lineInfo = new AthLineInfo();
            lineInfo.athLineList = athLineList;
            lineInfo.color = bookNoteDO.getFirstColor();
            lineInfo.lineStyle = bookNoteDO.getSecondColor();
            lineInfo.id = bookNoteDO.getId();
            lineInfo.chapterIndex = chapterIndex;
            lineInfo.startPosition = (int) bookNoteDO.getStartPosition();
            lineInfo.endPosition = (int) bookNoteDO.getEndPosition();
            lineInfo.description = bookNoteDO.getNoteDescription();
            lineInfo.content = bookNoteDO.getNoteContent();

            int page = firstLinePage(athLineList);
            if (page >= 0) {
                lineInfo.chapterPageIndex = page;
                addLineInfo(chapterIndex, lineInfo);
            }
        } else {
            addNoteLines(chapterIndex, athLineList, bookNoteDO);
        }
    }

    /**
     * Returns a status code for loadChapterPage: 2 when the charge type is not 5; 6 for a missing
     * book or a chapter index outside the table of contents; 5 for a null entry. It returns 4,
     * after deleting the local file, when auth info is empty or a type 1 chapter is not
     * authorized; 3 when the chapter file exists; otherwise the result of resolveChapterAccess or
     * downloadOnlineChapter.
     */
    private int checkChapterStatus(BookInfo book, int chapterIndex, List<String> errorMessages) {
        if (book == null || (5 == book.getChargeType() && (book.getTocList() == null || !(chapterIndex >= 0 && chapterIndex < book.getTocList().size())))) {
            return 6;
        }
        if (5 == book.getChargeType()) {
            Chapter tocDO = book.getTocList().get(chapterIndex);
            if (tocDO == null) {
                return 5;
            }

            String chapterAuthorInfo = book.getChapterAuthInfo();
            // Authorized means non-empty auth info plus either a chapter type other than 1 or a
            // seq id listed as authorized.
            if (!TextUtils.isEmpty(chapterAuthorInfo) && (1 != tocDO.getType() || ReaderUtils.isChapterAuthorized(tocDO.getSeqId(), chapterAuthorInfo))) {
                // With sp 0, a blank key must be fetched first. A present key with a missing file
                // goes straight to download, and a present key with the file falls through to 3.
                if (book.getSp() == 0) {
                    if (StringUtils2.isBlank(tocDO.getKey())) {
                        return resolveChapterAccess(book, tocDO, errorMessages);
                    } else {
                        if (!FileUtils3.fileExists(book.getBookFilePath() + book.getChapterFileName(tocDO.getSeqId()))) {
                            return downloadOnlineChapter(book, tocDO, errorMessages);
                        }
                    }
                } else if (1 == book.getSp()) {
                    if (FileUtils3.fileExists(book.getBookFilePath() + book.getChapterFileName(tocDO.getSeqId()))) {
                        return 3;
                    } else {
                        return resolveChapterAccess(book, tocDO, errorMessages);
                    }
                } else {
                    return resolveChapterAccess(book, tocDO, errorMessages);
                }
            } else {
                //未购买的删除本地文件
                FileUtils3.deleteFile(book.getBookFilePath() + book.getChapterFileName(tocDO.getSeqId()));
                errorMessages.add(ReaderRuntime.getInstance().getContext()
                        .getString(R.string.reader_error_info_authorize_error));
                return 4;
            }
        } else {
            return 2;
        }
        return 3;
    }

    /**
     * Fetches download details for the chapter and saves the returned sp on the book and in the
     * database. sp 1 stores only the URL; other sp values need a valid key, which is stored with
     * the URL and written to the saved table of contents. A missing file is then downloaded, while
     * a present one gives 3. A failed request gives 4 for code -20 and 5 otherwise, each with a
     * message.
     */
    private int resolveChapterAccess(BookInfo book, Chapter tocDO, List<String> errorMessages) {
        int errorCode;
        DownloadInfo down = BookKeyManager.getOnlineDownloadUrl(book, tocDO.getSeqId());
        if (down.isSuccess()) {
            book.setSp(down.getSp());
            BookDao.updateSp(context, book.getId(), down.getSp());
            if (down.getSp() == 1) {
                tocDO.setDownloadUrl(down.getDownloadUrl());
            } else if (!StringUtils2.isValidKey(down.getKey())) {
                errorMessages.add(ReaderRuntime.getInstance().getContext()
                        .getString(R.string.reader_error_info_download_key_error)
                        + down.getMessage());
                return 5;
            } else {
                tocDO.setDownloadUrl(down.getDownloadUrl());
                tocDO.setKey(down.getKey());
                TocStore.save(book.getId(), book.getUserId(), book.getTocList());
                BookDao.updateTocString(context, book.getId(), book.getTocString());
            }
            if (!FileUtils3.fileExists(book.getBookFilePath()
                    + book.getChapterFileName(tocDO.getSeqId()))) {
                return downloadOnlineChapter(book, tocDO, errorMessages);
            } else {
                errorCode = 3;
            }
        } else {
            if (down.getCode() == -20) {
                errorMessages.add(ReaderRuntime.getInstance().getContext()
                        .getString(R.string.reader_error_info_authorize_error));
                return 4;
            } else {
                errorMessages.add(ReaderRuntime.getInstance()
                        .getContext()
                        .getString(R.string.reader_error_info_download_key_error)
                        + down.getMessage());
                errorCode = 5;
            }
        }
        return errorCode;
    }

    /**
     * Returns 1 only when the download reports 0, the waiter is woken and the file then exists.
     * Any other path returns 5 with a message, and a non-zero download result is also sent as a
     * tracking event.
     */
    private int downloadOnlineChapter(BookInfo book, Chapter tocDO,
                                      List<String> errorMessages) {
        int ret = 5;
        int downloadResult;
        // The chapter monitor is held from the download request until wait releases it, so the
        // listener cannot notify before this thread is waiting.
        synchronized (tocDO) {
            downloadResult = downloadManager.downloadChapter(
                    book.getBookFilePath()
                            + book.getChapterFileName(tocDO.getSeqId()), tocDO);
            if (downloadResult == 0) {
                // Wait until the download task listener notifies on the chapter
                try {
                    // Blocks with no timeout until chapterDownloadListener calls notifyAll on a task's tag2.
                    // This wakes only if the download task's tag2 is this same Chapter object.
                    // Cancelling type 105 tasks in release also wakes it.
                    tocDO.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // The wait ends the same way on exit, cancel, retried error or interrupt, so the file's
        // existence decides the outcome.
        if (downloadResult == 0) {
            if (!FileUtils3.fileExists(book.getBookFilePath()
                    + book.getChapterFileName(tocDO.getSeqId()))) {
                errorMessages.add(ReaderRuntime.getInstance().getContext()
                        .getString(R.string.reader_error_info_download_error));
            } else {
                ret = 1;
            }
        } else {
            // Download result 5 is reported as no network; any other code is shown raw.
            if (5 == downloadResult) {
                errorMessages.add(ReaderRuntime.getInstance().getContext()
                        .getString(R.string.toast_no_network));
            } else {
                errorMessages.add("下载文件失败:" + downloadResult);
            }

            if (downloadResult != 0) {
                Properties pt = new Properties();
                pt.put("bookDownloadError", "downloadOnlineChapter error:" + downloadResult);
                TBS.Ext.trackEventProperties("24014", pt);
            }
        }
        return ret;
    }

    /**
     * Null keys are ignored because ConcurrentHashMap rejects them.
     */
    private void putPageInfo(String key, PageInfo info) {
        if (pageInfoCache == null || key == null) return;
        pageInfoCache.put(key, info);
    }

    /**
     * Page index of the first non-null line, or -1 when the list is null or holds only nulls. For
     * example, lines on pages 4, 4, 5 give 4.
     */
    private int firstLinePage(ArrayList<AthLine> linelist) {
        if (linelist == null) return -1;
        for (int i = 0; i < linelist.size(); i++) {
            AthLine lineDO = linelist.get(i);
            if (lineDO != null) {
                return lineDO.pIndex;
            }
        }
        return -1;
    }

    /**
     * True once two non-null lines disagree on pIndex. Pages 4, 4, 5 give true, pages 4, 4 give
     * false, and a list of nulls gives false.
     */
    public boolean spansMultiplePages(ArrayList<AthLine> linelist) {
        if (linelist == null) return false;
        int prevPindex = -1;
        for (int i = 0; i < linelist.size(); i++) {
            AthLine lineDO = linelist.get(i);
            if (lineDO == null) continue;
            if (prevPindex == -1) {
                prevPindex = lineDO.pIndex;
            }
            if (prevPindex != -1 && prevPindex != lineDO.pIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits lines into one AthLineInfo per page, in order of first appearance. Pages 4, 4, 5 give
     * two groups: page 4 with two lines and page 5 with one. Only athLineList and chapterPageIndex
     * are set, and each line's group is found by a linear scan.
     */
    public ArrayList<AthLineInfo> groupLinesByPage(ArrayList<AthLine> linelist) {
        if (linelist == null) return null;
        ArrayList<AthLineInfo> infolist = new ArrayList<AthLineInfo>();
        for (int i = 0; i < linelist.size(); i++) {
            AthLine lineDO = linelist.get(i);
            if (lineDO == null) continue;
            AthLineInfo info = findLineInfo(infolist, lineDO.pIndex);
            if (info == null) {
                info = new AthLineInfo();
                info.chapterPageIndex = lineDO.pIndex;
                info.athLineList = new ArrayList<AthLine>();
                infolist.add(info);
            }
            info.athLineList.add(lineDO);
        }
        return infolist;
    }

    /**
     * Linear search by page index; null when no group has it.
     */
    private AthLineInfo findLineInfo(ArrayList<AthLineInfo> infolist,
                                     int pageIndex) {
        if (infolist == null) return null;
        for (int i = 0; i < infolist.size(); i++) {
            AthLineInfo lineInfo = infolist.get(i);
            if (lineInfo != null && lineInfo.chapterPageIndex == pageIndex) {
                return lineInfo;
            }
        }
        return null;
    }

    /**
     * When a task is already registered under this key and no view is given, returns null instead
     * of asking the base class again for that key.
     */
    @Override
    public Bitmap loadBitmap(String key, int placeId, ImageView imageView,
                             boolean syncLoad, Object tag) {
        BaseTask task = getTask(key);
        if (task != null && imageView == null) return null;
        return super.loadBitmap(key, placeId, imageView, syncLoad, tag);
    }

    /*
      Cancels page tasks that are more than one page away from the current position.
     */
    public void cancelStaleTasks(int currentPosition) {
        if (tasks == null) return;
        Iterator<Map.Entry<String, BaseTask>> iterator = tasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, BaseTask> entry = iterator.next();
            String key = entry.getKey();
            BaseTask task = entry.getValue();
            if (task != null && task.getTag() instanceof BookPageAdapter.PageInfo) {
                BookPageAdapter.PageInfo tag = (BookPageAdapter.PageInfo) task.getTag();
                if (tag != null) {
                    // tag.page of -1 means no whole-book index was set, so one is computed from
                    // chapter and page. Example: at position 10, tasks for 9, 10 and 11 stay,
                    // while 8 and 12 are stopped.
                    int curPage = tag.page;
                    if (curPage == -1 && athena != null) {
                        curPage = athena.getTotalPageIndex(tag.chapterIndex,
                                tag.chapterPage);
                    }
                    if (Math.abs(curPage - currentPosition) > 1) {
                        // Removed through the iterator before stopping, so the map is not changed
                        // outside this iteration.
                        iterator.remove();
                        stopTask(task);
                    }
                }
            }
        }
    }

    /**
     * LruCache.get also marks the chapter as recently used, so checking can delay its eviction.
     */
    public boolean isChapterCached(int chapterIndex) {
        return chapterInfoCache != null && chapterInfoCache.get("" + chapterIndex) != null;
    }

    /**
     * Clears the page's bookmark id to 0 if the page entry exists; no entry is created.
     */
    public void resetBookmarkId(int chapterIndex, int pageIndex) {
        if (pageInfoCache == null) return;
        PageInfo pageInfo = pageInfoCache
                .get(pageKey(chapterIndex, pageIndex));
        if (pageInfo != null) {
            pageInfo.bookmarkId = 0;
        }
    }

    /**
     * Creates the page entry if needed, so a bookmark set on a page not yet rendered is there for
     * its render.
     */
    public void setBookmarkId(int chapterIndex, int pageIndex, long bookMarkId) {
        if (pageInfoCache == null) return;
        String pageKey = pageKey(chapterIndex, pageIndex);
        PageInfo pageInfo2 = pageInfoCache.get(pageKey);
        if (pageInfo2 == null) {
            pageInfo2 = new PageInfo(chapterIndex, pageIndex);
            putPageInfo(pageKey, pageInfo2);
        }
        pageInfo2.bookmarkId = bookMarkId;
    }

    /**
     * Returns the cached list itself, so changes made by the caller show in the cache.
     */
    public ArrayList<AthLineInfo> getPageLines(int chapterIndex,
                                               int pageIndex) {
        if (pageInfoCache == null) return null;
        PageInfo pageInfo = pageInfoCache
                .get(pageKey(chapterIndex, pageIndex));
        return pageInfo == null ? null : pageInfo.lineInfos;
    }

    public PageInfo getCachedPageInfo(int chapterIndex, int pageIndex) {
        return pageInfoCache == null ? null : pageInfoCache
                .get(pageKey(chapterIndex, pageIndex));
    }

    /**
     * Returns "" without a book, an engine or a cached entry. For charge type 5, the entry's title
     * is first overwritten with the chapter path and then the table-of-contents name is preferred.
     * A blank name falls back to the entry's title, which for type 5 is now that path.
     */
    public String getChapterTitle(int chapterIndex, int pageIndex, BookInfo bookDO) {
        String chapterName = "";
        if (bookDO == null || athena == null) {
            return chapterName;
        }
        PageInfo pageInfo = getCachedPageInfo(chapterIndex, pageIndex);
        if (pageInfo != null) {
            if (5 == bookDO.getChargeType()) {
                pageInfo.chapterTitle = athena.getChapterPathByIndex(chapterIndex);
                if (bookDO.getTocList() != null && bookDO.getTocList().size() > chapterIndex && bookDO.getTocList().get(chapterIndex) != null) {
                    Chapter tocDO = bookDO.getTocList().get(chapterIndex);
                    chapterName = tocDO.getName();
                }
            }
            if (StringUtils2.isBlank(chapterName)) {
                chapterName = pageInfo.chapterTitle;
            }
        }
        return chapterName;
    }

    /**
     * Gives every page group the same note metadata; with a null note, only the lines and page
     * index are set.
     */
    public void addNoteLines(int chapterIndex, ArrayList<AthLine> linelist,
                             NoteEntry bookNoteDO) {
        if (linelist == null) return;
        ArrayList<AthLineInfo> infolist = groupLinesByPage(linelist);
        for (int j = 0; j < infolist.size(); j++) {
            AthLineInfo lineInfo = infolist.get(j);
            if (lineInfo == null) continue;
            if (bookNoteDO != null) {
                lineInfo.color = bookNoteDO.getFirstColor();
                lineInfo.lineStyle = bookNoteDO.getSecondColor();
                lineInfo.id = bookNoteDO.getId();
                lineInfo.chapterIndex = chapterIndex;
                lineInfo.startPosition = (int) bookNoteDO.getStartPosition();
                lineInfo.endPosition = (int) bookNoteDO.getEndPosition();
                lineInfo.description = bookNoteDO.getNoteDescription();
                lineInfo.content = bookNoteDO.getNoteContent();
            }
            addLineInfo(chapterIndex, lineInfo);
        }
    }

    /**
     * Appends to the page's list, creating the page entry and the list on demand; entries with the
     * same id are not merged.
     */
    public void addLineInfo(int chapterIndex, AthLineInfo lineInfo) {
        if (lineInfo == null || pageInfoCache == null) return;
        String pageKey = pageKey(chapterIndex, lineInfo.chapterPageIndex);
        PageInfo pageInfo2 = pageInfoCache.get(pageKey);
        if (pageInfo2 == null) {
            pageInfo2 = new PageInfo(chapterIndex, lineInfo.chapterPageIndex);
            putPageInfo(pageKey, pageInfo2);
        }
        ArrayList<AthLineInfo> infolist = pageInfo2.lineInfos;
        if (infolist == null) {
            infolist = new ArrayList<AthLineInfo>();
            pageInfo2.lineInfos = infolist;
        }
        infolist.add(lineInfo);
    }

    /**
     * Removes every line group with the given id from each page the selection touches, and returns
     * the whole-book indices of the changed pages for redraw. null means no engine, no cache or an
     * empty selection; an empty set means nothing matched.
     */
    public Set<Integer> removeLinesById(long id, int chapterIndex,
                                        int startPos, int endPos) {
        if (pageInfoCache == null || athena == null) return null;
        ArrayList<AthLine> linelist = athena.getSelectedLines(chapterIndex,
                startPos, endPos);
        if (linelist == null || linelist.size() == 0) return null;
        Set<Integer> updPages = new HashSet<Integer>();
        int pIndex = -1;
        int size = linelist.size();
        for (int j = 0; j < size; j++) {
            AthLine line = linelist.get(j);
            // Consecutive lines on the same page are looked up once: pages 4, 4, 5 visit 4, then
            // 5.
            if (line == null || pIndex == line.pIndex) continue;
            pIndex = line.pIndex;
            PageInfo info = pageInfoCache.get(pageKey(chapterIndex, pIndex));
            if (info == null) continue;
            ArrayList<AthLineInfo> infolist = info.lineInfos;
            if (infolist != null) {
                // Walking backwards keeps the remaining indices valid while removing.
                for (int i = infolist.size() - 1; i >= 0; i--) {
                    AthLineInfo lineInfo = infolist.get(i);
                    if (lineInfo.id == id) {
                        infolist.remove(i);
                        int page = athena
                                .getTotalPageIndex(chapterIndex,
                                        lineInfo.chapterPageIndex);
                        updPages.add(page);
                    }
                }
            }
        }
        return updPages;
    }

    /**
     * Example: chapter 3, page 7 gives "3-7".
     */
    private String pageKey(int chapterIndex, int pageIndex) {
        return chapterIndex + "-" + pageIndex;
    }

    @Override
    public void release() {
        athena = null;
        if (pageInfoCache != null) {
            pageInfoCache.clear();
        }
        ownerHandler.removeMessages(50);
        if (chapterInfoCache != null) {
            clearChapterCache();
        }
        if (downloadManager != null) {
            downloadManager.cancelTasksByType(105);
            downloadManager.removeListener(chapterDownloadListener);
        }
        // Pooled bitmaps are recycled before the base class releases its own.
        recycleAllBitmaps();
        super.release();
    }

    /**
     * Drains the pool one poll at a time until it returns null, recycling each bitmap not already
     * recycled.
     */
    private void recycleAllBitmaps() {
        if (bitmapPool != null) {
            Bitmap bmp = bitmapPool.poll();
            while (bmp != null) {
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
                bmp = bitmapPool.poll();
            }
        }
    }

    /**
     * Does what clearTasks does and also drops all page side data and chapter entries. Chapter
     * removal here posts no depaginate messages, so the engine keeps its pagination.
     */
    public void resetAll() {
        cancelAllTasks();
        clearMemory();
        pageInfoCache.clear();
        if (chapterInfoCache != null)
            clearChapterCache();
    }

    /**
     * Cancels tasks and clears the base memory cache, but keeps chapter and page side data.
     */
    public void clearTasks() {
        cancelAllTasks();
        clearMemory();
    }

    @Override
    public void handleOtherMessage(Message msg) {
        // Runs for each chapter that leaves the LRU outside clearChapterCache. The engine forgets
        // that chapter's pagination and every page entry of the chapter is dropped, so bookmarks
        // and notes load again under a new ChapterInfo.
        if (msg.what == 50) {
            Integer chapterIndex = (Integer) msg.obj;
            if (chapterIndex == null || athena == null || pageInfoCache == null)
                return;
            int cindex = chapterIndex;
            athena.depaginateChapter(cindex);

            Iterator<Map.Entry<String, PageInfo>> iterator = pageInfoCache.entrySet().iterator();
            String key;
            PageInfo info;
            while (iterator.hasNext()) {
                Map.Entry<String, PageInfo> entry = iterator.next();
                key = entry.getKey();
                info = entry.getValue();
                if (info != null && cindex == info.chapterIndex) {
                    iterator.remove();
                    if (key != null) {
                        pageInfoCache.remove(key);
                    }
                }
            }
        } else {
            super.handleOtherMessage(msg);
        }
    }

    /**
     * Wakes threads blocked in downloadOnlineChapter by calling notifyAll on a type 105 task's
     * tag, holding that tag's monitor as Object.notifyAll requires.
     */
    private final TaskManager.TaskStatusListener chapterDownloadListener = new TaskManager.TaskStatusListener() {

        @Override
        public void onTaskStarted(BaseTask task) {

        }

        @Override
        public void onPostProgress(BaseTask task) {

        }

        @Override
        public void onTaskExited(BaseTask task) {
            if (task != null && task.getTag() != null
                    && task.getType() == 105) {
                synchronized (task.getTag()) {
                    task.getTag().notifyAll();
                }

            }
        }

        @Override
        public void onErrorOccurred(BaseTask task, Exception e) {
            if (task != null && task.getTag() != null
                    && task.getType() == 105) {
                // An error on the first try leaves the waiter blocked; only an error after a
                // retry, or the task's exit or cancel, wakes it.
                if (task.isRetried()) {
                    synchronized (task.getTag()) {
                        task.getTag().notifyAll();
                    }
                }
            }
        }

        @Override
        public void onTaskCancelled(BaseTask task) {
            if (task != null && task.getTag() != null
                    && task.getType() == 105) {
                synchronized (task.getTag()) {
                    task.getTag().notifyAll();
                }

            }
        }
    };

}
