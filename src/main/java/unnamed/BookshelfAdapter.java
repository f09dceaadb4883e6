/*
 * Drives the bookshelf grid. It queries the current user's book and category rows, binds each row
 * into a recycled cell that can be dragged, and turns taps, long presses, drags, merges and
 * deletions into BookDao writes, downloads or reader launches. Download and chapter-sync task
 * listeners post progress messages to the handler, and handleUiMessage finds the visible cell by
 * item id to update its circular bar. In edit mode, two maps hold the selection and are shared by
 * grid taps, the expanded category panel and cell binding. Expanding a category stacks a dim mask
 * and a CategoryExpandView over the page group, and release undoes the constructor's listener
 * registrations.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.login.activity.LoginActivity;
import com.taobao.reader.magazine.MookCacheManager;
import com.taobao.reader.mall.dataobject.BaseDataDO;
import com.taobao.reader.reader.ui.activity.MookMenuActivity;
import com.taobao.reader.reader.ui.activity.ReadBookActivity;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.reader.ui.bookshelf.view.CategoryExpandView;
import com.taobao.reader.ui.bookshelf.view.DeleteCategoryDialog;
import com.taobao.reader.ui.bookshelf.view.DeleteView;
import com.taobao.reader.ui.bookshelf.view.DragItemView;
import com.taobao.reader.ui.bookshelf.view.DragSortGridView;
import com.taobao.reader.widget.BaseImageView;
import com.taobao.reader.widget.BounceLinearLayout;
import com.taobao.reader.widget.CircleProgressBar;
import com.taobao.reader.widget.FixedSizedImageView;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * <pre>
 * 我的书架Adapter
 * </pre>
 */
public class BookshelfAdapter extends BaseGridAdapter {

    /**
     * Task manager in which updateProgress looks up chapter-sync tasks (type 1001) by item id.
     * When it is null, no listener is registered and updateProgress draws nothing.
     */
    private final OnlineTaskManager httpManager;
    /**
     * Task manager queried by item id for download tasks of types 101, 104 and 106. When it is
     * null, no listener is registered and updateProgress draws nothing.
     */
    private final DownloadTaskManager downloadManager;

    /**
     * Message code for progress updates: arg1 carries the percent and obj the item id of the cell
     * to update in handleUiMessage.
     */
    private final static int msgProgress = 100;
    /**
     * Message code for deletions: obj carries the BookInfo that handleUiMessage passes to
     * addBooksToShelf.
     */
    private final static int msgDelete = 200;
    private CategoryExpandView categoryExpandView;
    private FrameLayout maskLayout;
    private final RelativeLayout pageGroup;
    private DeleteView deleteView;
    /**
     * Books picked in edit mode, keyed by book id. Grid taps and the expanded category panel both
     * fill it, it is handed to CategoryExpandView when a panel opens, and clearSelection empties
     * it.
     */
    private final HashMap<Long, BookInfo> selectedBooks = new HashMap<Long, BookInfo>();
    private final int initialCount = 0;
    /**
     * Current grid mode. EDITIONG shows selection icons and masks, FILTERING turns off drag
     * sorting and merging, and NORMAL opens books on tap.
     */
    private EditState status = EditState.NORMAL;
    private final Drawable addBookDrawable;
    private final Drawable giftDrawable;
    private final Drawable coverShadowDrawable;
    private BookshelfBanner shelfBanner;
    /**
     * Keeps handleItemClick from stacking a second panel while one category is open;
     * hideCategoryExpand resets it.
     */
    private boolean categoryExpanded = false;
    /**
     * True from showMask until the release animation has run for its full duration, so the press
     * animation is not restarted over a running pair.
     */
    private boolean maskAnimating = false;
    private final DragSortGridView gridView;
    private BounceLinearLayout bounceLayout;
    private LinearLayout pushBackLayout;
    /**
     * For each category id, how many of its books are in selectedBooks; it drives the count badge
     * drawn on category cells.
     */
    private final HashMap<Long, Integer> selectedCounts = new HashMap<Long, Integer>();
    /**
     * Grid position of the category opened in edit mode, or -1 when none is open.
     * updateCategoryCount uses it to find the cell whose badge must change.
     */
    private int expandedPosition = -1;
    private final int defaultPosition = 0;

    private ScaleAnimation pressAnimation;
    private ScaleAnimation releaseAnimation;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private ExpandCategoryListener categoryListener;
    private BookOpenManager readerLauncher;
    private ShelfChangeListener shelfListener;
    /**
     * Cached VIP flag of the current user. bindItemView rereads it when it is null or when the
     * first cursor row is bound.
     */
    private Boolean isVip = null;
    /**
     * Sync task most recently started by fetchBookInfo. While it is non-null, fetchBookInfo
     * returns at once; BookInfoSyncTask.onFinish clears it.
     */
    private BookInfoSyncTask pendingTask;
    /**
     * Cell whose book is opened once the login started in handleItemClick completes.
     */
    private ViewHolder pendingHolder;

    /**
     * Registers taskListener with both task managers, and the key provider and bitmap listener
     * with the image cache, each only when that object is non-null; release removes the same
     * registrations. The page group and grid are looked up in the activity's view tree, and the
     * grid is used right away, so the activity's layout must already be set. setupDeleteView adds
     * to pageGroup and therefore runs after pageGroup is found.
     */
    public BookshelfAdapter(FragmentActivity activity, EditState status) {
        super(activity, ReaderRuntime.getInstance().getDownloader(), 1);
        this.status = status;

        downloadManager = ReaderRuntime.getInstance().getPrimaryCache();
        if (downloadManager != null) {
            downloadManager.addListener(taskListener);
        }
        httpManager = ReaderRuntime.getInstance().getSecondaryCache();
        if (httpManager != null) {
            httpManager.addListener(taskListener);
        }

        if (imageCacheManager != null) {
            imageCacheManager.setUsingKeysProvider(thumbnailCallback);
            imageCacheManager.addListener(bitmapCallback);
        }

        // Loaded once here and shared by every cell bound later.
        addBookDrawable = activity.getResources().getDrawable(R.drawable.bookshelf_grid_add_book_item);
        giftDrawable = activity.getResources().getDrawable(R.drawable.bookshelf_gift_icon);
        coverShadowDrawable = activity.getResources().getDrawable(R.drawable.bookshelf_cover_shadow);


        // The launcher opens books in ReadBookActivity. release nulls it, and every caller checks
        // for null before using it.
        readerLauncher = new BookOpenManager(activity, ReadBookActivity.class);

        pageGroup = (RelativeLayout) activity.findViewById(R.id.pagegroup);

        gridView = (DragSortGridView) activity.findViewById(R.id.tbgridview_books);

        gridView.setOnReorderingListener(gridViewListener);

        bounceLayout = (BounceLinearLayout) activity
                .findViewById(R.id.bouncerelativelayout_book);
        pushBackLayout = (LinearLayout) activity
                .findViewById(R.id.layout_push_back);
        bindListView(gridView);
        initAnimations();
        loadBookshelf();
        setupDeleteView();
        // The banner is refreshed in onResume, paused in onPause, and its request is cancelled in
        // release.
        shelfBanner = new BookshelfBanner(this.activity);
    }

    /**
     * Every new cell comes from createDragItemView, which may reuse a cached view.
     */
    @Override
    protected View createItemView(Context context, Cursor cursor, ViewGroup parent) {
        return createDragItemView(context, cursor, parent);
    }

    /**
     * Refreshes the count badge on the category cell recorded in expandedPosition after a
     * selection change in the expanded panel. The cell's child index is expandedPosition minus the
     * first visible position; for example, 7 - 4 gives child 3. If that cell is scrolled off,
     * getChildAt returns null, and neither the badge nor the listener is updated. A missing or
     * zero count hides the badge.
     */
    private void updateCategoryCount(BookInfo bookDO) {
        if (bookDO == null || expandedPosition == -1) {
            return;
        }
        Integer count = selectedCounts.get(bookDO.getCategoryParent());
        int first = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(expandedPosition - first);

        if (v != null) {
            ViewHolder holder = (ViewHolder) v.getTag();
            if (count != null && count > 0) {
                holder.selectCount.setVisibility(View.VISIBLE);
                holder.selectCount.setText("" + count);
            } else {
                holder.selectCount.setVisibility(View.INVISIBLE);
            }

            // The listener gets the total size of selectedBooks, not the count for this one
            // category.
            if (categoryListener != null) {
                categoryListener.onSelectedCountChanged(selectedBooks.size());
            }
        }
    }

    /**
     * Builds the drag-to-delete target and adds it to pageGroup hidden, against the left edge and
     * centred vertically. It is shown when a drag starts and hidden when reordering stops or on
     * pause.
     */
    private void setupDeleteView() {
        deleteView = createDeleteView();
        deleteView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A rule value of -1 is RelativeLayout.TRUE.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        pageGroup.addView(deleteView, params);
    }

    /**
     * Builds the six animations once. release nulls them, so the mask and panel methods need them
     * and cannot run after release.
     */
    private void initAnimations() {
        // Press shrinks the push-back layout to 90% about its centre over 700 ms after a 100 ms
        // delay, with an overshoot. fillAfter keeps it shrunk until the release animation runs.
        pressAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        pressAnimation.setDuration(700);
        pressAnimation.setStartOffset(100);
        pressAnimation.setFillAfter(true);
        pressAnimation.setInterpolator(new OvershootInterpolator());

        // Release grows the layout from 90% back to full size in 400 ms; hideMask uses this
        // duration to know when the pair has finished.
        releaseAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        releaseAnimation.setDuration(400);
        releaseAnimation.setFillAfter(true);

        fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.alpha0to1);
        fadeInAnimation.setDuration(500);

        fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.alpha1to0);
        fadeOutAnimation.setDuration(400);

        slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
        slideInAnimation.setInterpolator(new DecelerateInterpolator());
        slideInAnimation.setDuration(500);

        slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);
        slideOutAnimation.setInterpolator(new AccelerateInterpolator());
        slideOutAnimation.setDuration(400);
    }

    /**
     * Brings the delete target above any mask or category panel added to pageGroup later, then
     * shows it.
     */
    private void showDeleteView() {
        if (deleteView != null) {
            pageGroup.bringChildToFront(deleteView);
            deleteView.show();
        }
    }

    private DeleteView createDeleteView() {
        DeleteView deleteView = new DeleteView(activity);
        deleteView.setBackgroundResource(R.drawable.bookshelf_delete_category_selector);
        return deleteView;
    }

    /**
     * Pauses the grid, the open category panel and the banner. It also hides the delete target if
     * a drag left it on screen and removes loginCallback, so that listener stops receiving login
     * results while the page is paused.
     */
    public void onPause() {
        if (gridView != null)
            gridView.onPause();
        if (deleteView != null) {
            // The target is hidden only when it is visible, so hide is not called on an already
            // hidden view.
            if (deleteView.getVisibility() == View.VISIBLE) {
                deleteView.hide();
            }
        }
        if (categoryExpandView != null) {
            categoryExpandView.onPause();
        }
        if (shelfBanner != null) {
            shelfBanner.onPause();
        }
        if (loginCallback != null) {
            ReaderUtils.removeLoginListener(loginCallback);
        }
    }

    public void onResume() {
        if (shelfBanner != null) {
            shelfBanner.refresh();
        }
    }

    public void setExpandCategoryListener(ExpandCategoryListener expandCategoryListener) {
        categoryListener = expandCategoryListener;
    }


    /**
     * Returns the live map rather than a copy, so a caller that changes it changes the adapter's
     * selection.
     */
    public HashMap<Long, BookInfo> getSelectedBooks() {
        return selectedBooks;
    }

    /**
     * Does nothing when the mode is unchanged. Otherwise it redraws visible cells for the edit
     * state and passes the mode to an open category panel. Drag sorting and merging are turned off
     * only in FILTERING and turned back on for any other mode.
     */
    public void setStatus(EditState status) {
        if (this.status != status) {
            this.status = status;
            updateEditMode(status == EditState.EDITIONG);
            if (categoryExpandView != null) {
                categoryExpandView.setGridStatus(status);
            }
            if (status == EditState.FILTERING) {
                gridView.setSortEnabled(false);
                gridView.setMergeEnabled(false);
            } else {
                gridView.setSortEnabled(true);
                gridView.setMergeEnabled(true);
            }
        }
    }

    /**
     * Updates only the cells now on screen; cells bound later pick up the mode in bindItemView.
     * Category cells are recognised by their visible cover layout and only lose their count badge
     * when edit mode ends. Book cells get their selection icon unchecked, and the icon and the
     * mask are shown or hidden with the mode.
     */
    private void updateEditMode(boolean b) {
        if (listView != null) {
            int count = getItemCount();
            int first = listView.getFirstVisiblePosition();
            for (int i = 0; i < listView.getChildCount(); i++) {
                // When edit mode starts, the loop stops at the cell whose position is count - 1,
                // so that last cell and any after it keep their look. For example, with count 10
                // and first visible position 4, children from index 5 on are skipped.
                if (b && first + i >= count - 1) {
                    break;
                }
                View child = listView.getChildAt(i);
                View layoutCategoryCover = child.findViewById(R.id.layout_category_cover);
                if (layoutCategoryCover != null && layoutCategoryCover.getVisibility() == View.VISIBLE) {
                    if (!b) {
                        View catSelCount = child.findViewById(R.id.bookshelf_select_count);
                        if (catSelCount != null) {
                            catSelCount.setVisibility(View.INVISIBLE);
                        }
                    }
                    continue;
                }
                View sel = child.findViewById(R.id.bookshelf_editor_selected);
                if (sel != null) {
                    sel.setSelected(false);
                    sel.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
                }

                View mask = child.findViewById(R.id.imageview_book_cover_mask);
                if (mask != null) {
                    mask.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }


    /**
     * Top-level query: rows of the current user whose category_parent is -1 and whose status is
     * not negative, so books inside a category are left out. Rows sort by category_sort, then by
     * category type, then by the most recent reading time. Nothing is queried while no user is
     * signed in.
     */
    protected void loadBookshelf() {
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        if (user != null) {
            final String[] projection = null;
            final String selection = "user_id = ? and  category_parent =? and status >=0 ";
            // The second argument fills category_parent with the string -1.
            final String[] selectionArgs = {user.getUserId(), "-1"};
            final String sortOrder = "category_sort desc ,category_type desc ,last_read_time desc";
            queryBooks(BooksContract.BOOKS_URI, projection, selection, selectionArgs, sortOrder);
        }
    }

    public void reloadBookshelf() {
        loadBookshelf();
    }

    /**
     * Lists the user's single books (category_type 0) at any nesting level whose download_status
     * is 1, 2 or 3. Categories are excluded.
     */
    public void loadDownloadingBooks() {
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        if (user != null) {
            final String[] projection = null;
            final String selection = "user_id = ? and  status >=0 and category_type = ? and (download_status = ? or download_status = ? or download_status = ?)";
            final String[] selectionArgs = {user.getUserId(), "0", "1", "2", "3"};
            final String sortOrder = "category_sort desc ,category_type desc ,last_read_time desc";
            queryBooks(BooksContract.BOOKS_URI, projection, selection, selectionArgs, sortOrder);
        }
    }

    /**
     * Lists the user's single books whose download_status is 0, in the same order as the main
     * shelf.
     */
    public void loadUnfinishedBooks() {
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        if (user != null) {
            final String[] projection = null;
            final String selection = "user_id = ? and  status >=0 and category_type = ? and download_status = ? ";
            final String[] selectionArgs = {user.getUserId(), "0", "0"};
            final String sortOrder = "category_sort desc ,category_type desc ,last_read_time desc";
            queryBooks(BooksContract.BOOKS_URI, projection, selection, selectionArgs, sortOrder);
        }
    }

    /**
     * Drops every registration made in the constructor, destroys the launcher and cancels the
     * banner request. It then nulls the animations, the listener and the panel views before the
     * base release runs.
     */
    @Override
    public void release() {
        if (downloadManager != null) {
            downloadManager.removeListener(taskListener);
        }
        if (httpManager != null) {
            httpManager.removeListener(taskListener);
        }
        if (imageCacheManager != null) {
            imageCacheManager.setUsingKeysProvider(null);
            imageCacheManager.removeListener(bitmapCallback);
        }
        if (readerLauncher != null) {
            readerLauncher.destroy();
            readerLauncher = null;
        }
        if (shelfBanner != null) {
            shelfBanner.cancelRequest();
            shelfBanner = null;
        }

        pressAnimation = null;
        releaseAnimation = null;
        fadeInAnimation = null;
        fadeOutAnimation = null;
        slideInAnimation = null;
        slideOutAnimation = null;
        categoryListener = null;

        categoryExpandView = null;
        maskLayout = null;
        super.release();
    }

    /**
     * The manager that opens the shelf's books; null after release.
     */
    public BookOpenManager getReaderLauncher() {
        return readerLauncher;
    }

    /**
     * The call goes to the launcher only while it exists; after release it is dropped.
     */
    public void handleExternalCall(UserSession externalCallDO) {
        if (readerLauncher != null) {
            readerLauncher.requestOpenByExternalCall(externalCallDO);
        }
    }

    /**
     * Passes the synced count to the launcher's onOrderSynced; after release it is ignored.
     */
    public void updateReaderCount(int count) {
        if (readerLauncher != null) {
            readerLauncher.onOrderSynced(count);
        }
    }

    /**
     * Reads the book from the cell's holder. The result is null for the add-book cell or for a
     * view without a holder.
     */
    public BookInfo getBookOfView(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        return (holder != null ? holder.book : null);
    }

    /**
     * Lists the image views that show thumbnails for a cell: the single cover for a book row, the
     * four mini covers for a category row, and null otherwise. thumbnailCallback uses it to
     * collect the cache keys now on screen.
     */
    @Override
    protected ImageView[] getThumbnailViews(View child) {
        ViewHolder holder = (ViewHolder) child.getTag();
        if (holder != null) {
            BookInfo bookDO = holder.book;
            if (bookDO != null) {
                if (bookDO.getCategoryType() == 0) {
                    return new ImageView[]{holder.coverImage};
                } else if (bookDO.getCategoryType() == 1) {
                    return new ImageView[]{
                            holder.categoryCover1,
                            holder.categoryCover2,
                            holder.categoryCover3,
                            holder.categoryCover4};
                }
            }
        }
        return null;
    }


    /**
     * Reuses a view from the LayoutCache under the key bookshelf_griditem when one is there and is
     * a DragItemView; otherwise it inflates R.layout.bookshelf_griditem. Either way, a new
     * ViewHolder is filled with every sub-view and set as the tag. bindItemView, handleUiMessage
     * and the listeners all read that tag back.
     */
    protected DragItemView createDragItemView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutCache viewCacheManager = ReaderRuntime.getInstance().getTrackManager();
        View viewtemp = null;
        if (viewCacheManager != null) {
            viewtemp = viewCacheManager.getCachedView("bookshelf_griditem");
        }

        DragItemView view = null;
        if (viewtemp != null && viewtemp instanceof DragItemView) {
            view = (DragItemView) viewtemp;
        } else {
            view = new DragItemView(context, R.layout.bookshelf_griditem, null);
        }

        ViewHolder holder = new ViewHolder();
        holder.coverMask = (ImageView) view.findViewById(R.id.imageview_book_cover_mask);
        holder.categoryCount = (TextView) view.findViewById(R.id.tv_category_count);
        holder.bookName = (TextView) view.findViewById(R.id.tv_bookname);
        holder.readProgress = (TextView) view.findViewById(R.id.tv_read_progress);
        holder.coverImage = (FixedSizedImageView) view.findViewById(R.id.imageview_book_cover);
        holder.progressBar = (CircleProgressBar) view.findViewById(R.id.cpb_download_progress);
        holder.selectedIcon = (ImageView) view.findViewById(R.id.bookshelf_editor_selected);
        holder.stopIcon = (ImageView) view.findViewById(R.id.iv_download_stop);
        holder.categoryCoverLayout = (RelativeLayout) view.findViewById(R.id.layout_category_cover);
        holder.categoryCover1 = (ImageView) view.findViewById(R.id.imageview_category_book_cover1);
        // Mini covers that are BaseImageView skip drawing their background once a foreground image
        // is set.
        if (holder.categoryCover1 instanceof BaseImageView) {
            ((BaseImageView) holder.categoryCover1).setUnDrawBgWhenForegroundExists(true);
        }
        holder.categoryCover2 = (ImageView) view.findViewById(R.id.imageview_category_book_cover2);
        if (holder.categoryCover2 instanceof BaseImageView) {
            ((BaseImageView) holder.categoryCover2).setUnDrawBgWhenForegroundExists(true);
        }
        holder.categoryCover3 = (ImageView) view.findViewById(R.id.imageview_category_book_cover3);
        if (holder.categoryCover3 instanceof BaseImageView) {
            ((BaseImageView) holder.categoryCover3).setUnDrawBgWhenForegroundExists(true);
        }
        holder.categoryCover4 = (ImageView) view.findViewById(R.id.imageview_category_book_cover4);
        if (holder.categoryCover4 instanceof BaseImageView) {
            ((BaseImageView) holder.categoryCover4).setUnDrawBgWhenForegroundExists(true);
        }
        holder.notDownloadIcon = (ImageView) view.findViewById(R.id.iv_notdownload);
        holder.noPicName = (TextView) view.findViewById(R.id.textview_nopic_book_name);
        holder.tagIcon = (ImageView) view.findViewById(R.id.imageview_book_tag);
        holder.updateFlag = (ImageView) view.findViewById(R.id.imageview_book_update_flag);
        holder.zsTag = (ImageView) view.findViewById(R.id.imageview_tag_zs);
        holder.cornerMask = (ImageView) view.findViewById(R.id.imageview_corner_mask);
        holder.coverImage.setRemoveBgWhenForegroundExists(true);
        holder.selectCount = (TextView) view.findViewById(R.id.bookshelf_select_count);
        view.setTag(holder);
        return view;
    }


    /**
     * Every sub-view is first put back to a neutral state because cells are recycled; otherwise
     * the icons, texts and tags of an earlier row would remain. The cell is then set up as one of
     * three kinds: the add-book cell (null cursor), a category row (category_type 1) or a book row
     * (category_type 0). Each row is read into a fresh BookInfo kept in the holder, and the
     * edit-mode selection is applied last.
     */
    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // A view without a holder is replaced by a freshly built cell for the rest of this call.
        if (holder == null) {
            view = createDragItemView(context, cursor, null);
            holder = (ViewHolder) view.getTag();
        }

        view.setVisibility(View.VISIBLE);
        view.clearAnimation();


        holder.progressBar.setVisibility(View.INVISIBLE);
        holder.notDownloadIcon.setVisibility(View.GONE);
        holder.selectedIcon.setVisibility(View.INVISIBLE);
        holder.categoryCoverLayout.setVisibility(View.INVISIBLE);
        holder.categoryCount.setText(null);
        holder.categoryCover1.setVisibility(View.INVISIBLE);
        holder.categoryCover2.setVisibility(View.INVISIBLE);
        holder.categoryCover3.setVisibility(View.INVISIBLE);
        holder.categoryCover4.setVisibility(View.INVISIBLE);
        holder.tagIcon.setVisibility(View.GONE);
        holder.updateFlag.setVisibility(View.GONE);
        holder.zsTag.setVisibility(View.GONE);
        // getUsingKeys reads the cover's tag as its cache key, so clearing it stops this cell's
        // old key from being reported.
        holder.coverImage.setTag(null);

        holder.bookName.setText(null);
        holder.noPicName.setText(null);
        holder.noPicName.setVisibility(View.GONE);

        holder.selectCount.setVisibility(View.INVISIBLE);
        holder.readProgress.setText(null);

        // A null cursor stands for the "add book" item
        if (cursor == null) {
            holder.coverImage.setImageDrawable(addBookDrawable);
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.coverMask.setVisibility(View.INVISIBLE);
            holder.stopIcon.setVisibility(View.INVISIBLE);
            holder.book = null;
        } else {
            BookInfo bookDO = new BookInfo(true);
            bookDO.readFromCursor(cursor);
            holder.book = bookDO;
            // Category cells can be dragged and can accept merges but cannot be merged into
            // another cell; only category cells get setShowCenterViewFence(true).
            if (bookDO.getCategoryType() == 1) {
                ((DragItemView) view).setShowCenterViewFence(true);
                ((DragItemView) view).setAllowMerge(false);
                ((DragItemView) view).setAllowDrag(true);
                view = (DragItemView) view;
                ((DragItemView) view).setAcceptMerge(true);

                holder.stopIcon.setVisibility(View.INVISIBLE);
                holder.selectedIcon.setVisibility(View.INVISIBLE);
                holder.coverImage.setVisibility(View.INVISIBLE);
                holder.categoryCoverLayout.setVisibility(View.VISIBLE);
                holder.cornerMask.setVisibility(View.INVISIBLE);
                // A category's thumbnail field holds a pair list that PairJsonConverter parses.
                // The parsed pairs are stored on the BookInfo so loadThumbnail can reuse them. Up
                // to four pairs fill the mini covers in child order, and a pair with an empty
                // first value leaves its slot hidden.
                String urls = bookDO.getThumbnailUrl();
                if (!TextUtils.isEmpty(urls)) {
                    ArrayList<Pair<String, String>> urlPairs = PairJsonConverter.parsePairs(urls);
                    if (urlPairs != null) {
                        bookDO.setUrlPairs(urlPairs);
                        int size = urlPairs.size();
                        for (int i = 0; i < size && i < 4; ++i) {
                            Pair<String, String> pair = urlPairs.get(i);
                            if (!TextUtils.isEmpty(pair.first)) {
                                ImageView iamgeChild = (ImageView) holder.categoryCoverLayout.getChildAt(i);
                                if (iamgeChild != null) {
                                    iamgeChild.setVisibility(View.VISIBLE);

                                    // While the grid is flinging, the shorter getThumbnail
                                    // overload gets only the first value. Otherwise the second
                                    // value and the directory derived from the first are passed as
                                    // well.
                                    if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                                        getThumbnail(pair.first, 1, iamgeChild);
                                    } else {
                                        getThumbnail(pair.first, 1, pair.second,
                                                BookInfo.getItemDirPathById(pair.first),
                                                iamgeChild);
                                    }
                                }
                            }
                        }
                    }
                }

                holder.bookName.setMaxLines(1);
                if (!TextUtils.isEmpty(bookDO.getName())) {
                    holder.bookName.setText(Html.fromHtml(StringUtils2.toDisplay(bookDO.getName())));
                } else {
                    holder.bookName.setText(null);
                }

                // The count line shows the category's sub count through the total_book_count
                // string.
                holder.categoryCount.setText(activity.getString(R.string.total_book_count, bookDO.getCategorySubCount()));
            } else if (bookDO.getCategoryType() == 0) {
                ((DragItemView) view).setShowCenterViewFence(false);
                ((DragItemView) view).setAllowMerge(true);
                ((DragItemView) view).setAllowDrag(true);
                ((DragItemView) view).setAcceptMerge(true);
                // Charge type 8 rows show the gift drawable and can be neither dragged nor merged.
                // Charge type 9 rows show the guide icon and can be dragged but not merged.
                // Neither kind calls loadCover.
                if (bookDO.getChargeType() == 8) {
                    holder.coverImage.setImageDrawable(giftDrawable);
                    ((DragItemView) view).setAllowDrag(false);
                    ((DragItemView) view).setAcceptMerge(false);
                    view = (DragItemView) view;
                    ((DragItemView) view).setAllowMerge(false);
                } else if (bookDO.getChargeType() == 9) {
                    holder.coverImage.setImageDrawable(context.getResources().getDrawable(R.drawable.bookshelf_user_guide_icon));
                    ((DragItemView) view).setAllowDrag(true);
                    ((DragItemView) view).setAcceptMerge(false);
                    view = (DragItemView) view;
                    ((DragItemView) view).setAllowMerge(false);
                } else if (bookDO.getChargeType() == 99) {
                    loadCover(holder, bookDO);
                } else {
                    // Tags are set in order, and the last match wins the shared tagIcon.
                    // Authorization type 0 shows the example tag, charge type 4 or 101 replaces
                    // it, and charge type 5 shows the online or finished tag chosen by getIsDone,
                    // plus the update flag. For example, authorization 0 with charge 5 ends with
                    // the online tag.
                    loadCover(holder, bookDO);
                    // isVip is reread from the current user when the first cursor row is bound or
                    // when it has never been set.
                    if (isVip == null || cursor.getPosition() == 0) {
                        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
                        isVip = (user != null) && user.isVip();
                    }
                    if (bookDO.getAuthorizationType() == 5) {
                        holder.zsTag.setBackgroundResource(R.drawable.icon_zs);
                        holder.zsTag.setVisibility(View.VISIBLE);
                    }
                    if (bookDO.getAuthorizationType() == 0) {
                        holder.tagIcon.setBackgroundResource(R.drawable.list_grid_example);
                        holder.tagIcon.setVisibility(View.VISIBLE);
                    } else if (bookDO.getAuthorizationType() == 5) {
                        holder.zsTag.setBackgroundResource(R.drawable.icon_zs);
                        holder.zsTag.setVisibility(View.VISIBLE);
                    }

                    if (bookDO.getChargeType() == 4 || bookDO.getChargeType() == 101) {
                        holder.tagIcon.setBackgroundResource(R.drawable.list_grid_xuanzai);
                        holder.tagIcon.setVisibility(View.VISIBLE);
                    }
                    if (bookDO.getChargeType() == 5) {
                        if (bookDO.getIsDone() == 1) {
                            holder.tagIcon.setBackgroundResource(R.drawable.list_grid_online_finish);
                        } else {
                            holder.tagIcon.setBackgroundResource(R.drawable.list_grid_online);
                        }
                        holder.tagIcon.setVisibility(View.VISIBLE);

                        if (bookDO.getUpdateFlag() == 1) {
                            holder.updateFlag.setVisibility(View.VISIBLE);
                        }
                    }
                    holder.cornerMask.setVisibility(View.VISIBLE);
                }

                // Any download status other than 0 shows the not-downloaded icon and no reading
                // percent. Status 0 rows that are not charge type 8, 9 or 99 show the percent from
                // ReaderUtils.getReadPercent, or the "none" text when that percent is 0 or less.
                if (bookDO.getDownloadStatus() != 0) {
                    holder.notDownloadIcon.setVisibility(View.VISIBLE);
                } else if (bookDO.getChargeType() != 8
                        && bookDO.getChargeType() != 9 && bookDO.getChargeType() != 99) { //如果下载完成并且不是礼包类书籍
                    int readPercent = ReaderUtils.getReadPercent(bookDO);
                    if (readPercent <= 0) {
                        holder.readProgress.setText(activity.getString(R.string.bookshelf_read_progress_txt_none));
                    } else {
                        holder.readProgress.setText(activity.getString(R.string.bookshelf_read_progress_txt, readPercent + "%"));
                    }
                }
                // The selection icon is made visible for every book row here; the edit-state block
                // below hides it again outside edit mode.
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.coverImage.setVisibility(View.VISIBLE);
                holder.categoryCoverLayout.setVisibility(View.INVISIBLE);

                holder.bookName.setMaxLines(2);
                if (!TextUtils.isEmpty(bookDO.getName())) {
                    holder.bookName.setText(Html.fromHtml(StringUtils2.toDisplay(bookDO.getName())));
                }
                holder.categoryCount.setText("");

                // Draws the progress of any download running for this row.
                updateProgress(holder);

            }


            // In edit mode, a selected book shows its checked icon without the mask, and an
            // unselected book gets the mask and an unchecked icon. Categories never get the mask;
            // instead they show how many of their books are selected, looked up in selectedCounts
            // by the category's own id.
            if (status == EditState.EDITIONG) {
                if (selectedBooks.containsKey(bookDO.getId())) {
                    holder.coverMask.setVisibility(View.INVISIBLE);
                    holder.selectedIcon.setSelected(true);
                } else {
                    if (bookDO.getCategoryType() == 0) {
                        holder.coverMask.setVisibility(View.VISIBLE);
                        holder.selectedIcon.setSelected(false);
                    } else {
                        holder.coverMask.setVisibility(View.INVISIBLE);
                    }
                }

                if (bookDO.getCategoryType() == 1) {
                    Integer count = selectedCounts.get(bookDO.getId());
                    if (count != null && count > 0) {
                        holder.selectCount.setVisibility(View.VISIBLE);
                        holder.selectCount.setText("" + count);
                    }
                }
            } else {
                holder.coverMask.setVisibility(View.INVISIBLE);
                holder.selectedIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Requests the book's cover through the base adapter's getThumbnail. While the grid is
     * measuring, a null view is passed, so the result is not bound to this cell and no shadow is
     * set. While flinging, the shorter overload with only the item id is used; otherwise the full
     * request runs only when a thumbnail URL exists. When no bitmap comes back at once, the cover
     * shows the shadow drawable as its background.
     */
    private void loadCover(ViewHolder holder, BookInfo bookDO) {
        ImageView imageViewCover = holder.coverImage;
        if (gridView != null && gridView.isOnMeasure()) {
            imageViewCover = null;
        }
        Bitmap bitmap = null;
        if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            bitmap = getThumbnail(bookDO.getItemId(), 1, imageViewCover);
        } else if (!TextUtils.isEmpty(bookDO.getThumbnailUrl())) {
            bitmap = getThumbnail(bookDO.getItemId(), 1,
                    bookDO.getThumbnailUrl(), bookDO.getItemDirPath(), imageViewCover, holder.book);
        }
        if (bitmap == null && imageViewCover != null) {
            imageViewCover.setBackgroundDrawable(coverShadowDrawable);
        }
    }

    /**
     * Sets the bar for a book from its live tasks and stored sizes, and does nothing unless both
     * task managers exist. For status 2, the download task's percent is mapped as in
     * onPostProgress, and then a type-1001 sync task overrides it. For status 2 or 3 on books
     * whose charge type is not 5, the bar is set last from stored sizes, which win over the task
     * values.
     */
    private void updateProgress(ViewHolder holder) {
        if (downloadManager != null && httpManager != null) {
            if (holder.book.getDownloadStatus() == 2) {
                BaseTask task = downloadManager.getTask(holder.book.getItemId());
                int percent = 0;
                if (task != null) {
                    if (task.getType() == 101
                            || task.getType() == 106) {
                        DownloadTask downloadTask = (DownloadTask) task;
                        if (downloadTask.getTotalLength() > 0) {
                            percent = downloadTask.getProgressPercent();
                            holder.progressBar.setProgress(percent);
                        }
                    } else if (task.getType() == 104) {
                        BatchDownloadTask downloadTask = (BatchDownloadTask) task;
                        // Type 104 fills the last fifth of the bar: 50% becomes 80 + 10 = 90.
                        percent = 80 + downloadTask.getProgressPercent() / 5;
                        holder.progressBar.setProgress(percent);
                    }
                }

                BaseTask httpTask = httpManager.getTask(holder.book.getItemId());

                if (httpTask != null && httpTask.getType() == 1001) {
                    ChapterSyncTask downloadTask = (ChapterSyncTask) httpTask;
                    // Chapter sync fills the first four fifths of the bar: 50% becomes 40.
                    percent = 4 * downloadTask.getProgressPercent() / 5;
                    holder.progressBar.setProgress(percent);
                }
            }

            if (holder.book.getDownloadStatus() == 2
                    || holder.book.getDownloadStatus() == 3) {
                holder.progressBar.setVisibility(View.VISIBLE);
                if (holder.book.getChargeType() != 5) {
                    long downloadedSize = holder.book.getDownloadedFileSize();
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // A file size of 0 shows 0 instead of dividing by zero. Otherwise, for
                    // example, 3,000,000 of 12,000,000 bytes gives 25; the multiplication by 100
                    // is done in long arithmetic before the division.
                    if (holder.book.getFileSize() == 0) {
                        holder.progressBar.setProgress(0);
                    } else {
                        int progress = (int) (100 * downloadedSize / holder.book.getFileSize());
                        holder.progressBar.setProgress(progress);
                    }
                }
            }
            // The stop icon is shown for status 3 only.
            if (holder.book.getDownloadStatus() == 3) {
                holder.stopIcon.setVisibility(View.VISIBLE);
            } else {
                holder.stopIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shared by both task managers. It never touches views directly. It posts msgProgress messages
     * with the item id as obj, and handleUiMessage then updates the matching cell. For type-106
     * tasks it also unpacks the mook after the task exits.
     */
    private final TaskManager.TaskStatusListener taskListener = new TaskManager.TaskStatusListener() {
        @Override
        public void onTaskStarted(BaseTask task) {

        }

        @Override
        public void onPostProgress(BaseTask task) {
            // Type 101 reports its own percent over the full 0 to 100 range.
            if (task.getType() == 101) {
                DownloadTask downloadTask = (DownloadTask) task;
                // Pending progress messages queued with the same identifier are dropped first.
                // Only the newest percent reaches handleUiMessage, and view updates happen there
                // through handler rather than inside this callback.
                handler.removeMessages(msgProgress, downloadTask.getIdentifier());
                handler.sendMessage(handler.obtainMessage(msgProgress, downloadTask
                        .getProgressPercent(), 0, downloadTask.getIdentifier()));
            } else if (task.getType() == 104) {
                // Decoding takes the last fifth of the progress bar
                DownloadTask downloadTask = (DownloadTask) task;
                handler.removeMessages(msgProgress, downloadTask.getIdentifier());
                handler.sendMessage(handler.obtainMessage(msgProgress, 80 + downloadTask
                        .getProgressPercent() / 5, 0, downloadTask.getIdentifier()));
            } else if (task.getType() == 1001) {
                ChapterSyncTask synTask = (ChapterSyncTask) task;
                handler.removeMessages(msgProgress, synTask.getIdentifier());
                // Chapter sync maps to 0 to 80, the same mapping updateProgress uses; for example,
                // 75% becomes 60.
                handler.sendMessage(handler.obtainMessage(msgProgress, 4 * synTask.getProgressPercent() / 5, 0,
                        synTask.getIdentifier()));
            } else if (task.getType() == 106) {
                // Above 90% the progress is reported while unpacking the mook
                DownloadTask downloadTask = (DownloadTask) task;
                handler.removeMessages(msgProgress, downloadTask.getIdentifier());
                int percent = downloadTask.getProgressPercent();
                // Values above 90 are not sent from here. onTaskExited reports 91, 93, 95 to 99
                // and 100 itself.
                if (percent <= 90) {
                    handler.sendMessage(handler.obtainMessage(msgProgress, percent, 0,
                            downloadTask.getIdentifier()));
                }
            }
        }

        // Post-processes a finished type-106 download whose tag is a charge type 99 BookInfo. It
        // clears the mook directory, unzips the downloaded archive into it and deletes the
        // archive. It then rewrites every HTML page through MookCacheManager.replaceHtml and
        // reports completion. Progress is sent as 91 before unzipping, 93 after it, 95 plus a
        // share of 5 per page, and 100 at the end.
        @Override
        public void onTaskExited(BaseTask task) {
            if (task instanceof DownloadTask && ((DownloadTask) task).getType() == 106) {
                Object obj = task.getTag();
                if (obj != null && obj instanceof BookInfo) {
                    final BookInfo bookDO = (BookInfo) obj;
                    if (bookDO.getChargeType() == 99) {
                        final String itemId = bookDO.getItemId();
                        String mookPath = StoragePaths.getInstance().getMookDir(bookDO.getItemId());
                        File mookDir = new File(mookPath);
                        // Everything in the mook directory except .mook and .mook_TMP files is
                        // deleted before unzipping, so pages from an earlier unpack do not remain.
                        File[] cachedFiles = mookDir.listFiles();
                        if (cachedFiles != null) {
                            for (File file : cachedFiles) {
                                String filename = file.getName();
                                if (!TextUtils.isEmpty(filename)
                                        && !filename.endsWith(".mook")
                                        && !filename.endsWith(".mook_TMP")) {
                                    file.delete();
                                }
                            }
                        }
                        handler.removeMessages(msgProgress, itemId);
                        handler.sendMessage(handler.obtainMessage(msgProgress, 91, 0, itemId));

                        // 解压mook文件
                        try {
                            ZipUtil.unzip(bookDO.getBookFilePath(), mookDir.getAbsolutePath());
                            FileUtils3.deleteFile(bookDO.getBookFilePath());

                            handler.removeMessages(msgProgress, itemId);
                            handler.sendMessage(handler.obtainMessage(msgProgress, 93, 0,
                                    itemId));
                        } catch (Exception e) {
                            ReaderUtils.showFormattedToast(R.string.info_download_error, bookDO.getName());
                            return;
                        }
                        // If the directory cannot be listed, 100 is sent to hide the bar, but
                        // handleDownloadFinished is not called.
                        File[] files = mookDir.listFiles();
                        if (files == null) {
                            handler.removeMessages(msgProgress, itemId);
                            handler.sendMessage(handler.obtainMessage(msgProgress, 100, 0,
                                    itemId));
                        } else {
                            int count = files.length, i = 0;
                            for (File file : files) {
                                String filename = file.getName().toLowerCase();
                                if (filename.endsWith(".html")
                                        || filename.endsWith(".xhtml")
                                        || filename.endsWith(".htm")) {
                                    // Each HTML page is read whole, passed through replaceHtml
                                    // with its own file name and the path of manifest.json in the
                                    // mook directory, and written back to the same path.
                                    File renameFile = new File(file.getAbsolutePath());
                                    FileInputStream in = null;
                                    FileOutputStream out = null;
                                    try {
                                        in = new FileInputStream(file);
                                        String content = IOUtils.toString(in);
                                        content = MookCacheManager.replaceHtml(content, renameFile.getName(),
                                                mookDir.getAbsolutePath() + File.separator + "manifest.json");
                                        out = new FileOutputStream(renameFile);
                                        IOUtils.write(content, out);
                                        if (!renameFile.equals(file)) {
                                            file.delete();
                                        }
                                        // i counts every listed file, HTML or not, and the share
                                        // is 5 * i / count truncated. For example, the page at i =
                                        // 4 of 10 files gives (int) 2.0 = 2, which is sent as 97.
                                        int percent = (int) (5.0f * i / count);
                                        handler.removeMessages(msgProgress, itemId);
                                        handler.sendMessage(handler.obtainMessage(msgProgress,
                                                percent + 95, 0, itemId));
                                    } catch (FileNotFoundException e) {
                                        handler.removeMessages(msgProgress, itemId);
                                        handler.sendMessage(handler.obtainMessage(msgProgress, 100, 0,
                                                itemId));
                                    } catch (IOException e) {
                                        handler.removeMessages(msgProgress, itemId);
                                        handler.sendMessage(handler.obtainMessage(msgProgress, 100, 0,
                                                itemId));
                                    } finally {
                                        IOUtils.closeQuietly(in);
                                        IOUtils.closeQuietly(out);
                                    }
                                }

                                i++;
                            }

                            handler.removeMessages(msgProgress, itemId);
                            handler.sendMessage(handler.obtainMessage(msgProgress, 100, 0,
                                    itemId));

                            // Only the path that lists and rewrites the pages marks the book
                            // finished.
                            handleDownloadFinished(task, bookDO);
                        }
                    }
                }
            }
        }

        @Override
        public void onErrorOccurred(BaseTask task, Exception e) {
        }

        @Override
        public void onTaskCancelled(BaseTask task) {

        }

        // Marks a charge type 99 book complete only when the task ended with error code 0 and was
        // not cancelled. Both the in-memory status and the stored row become 0, and the row also
        // gets the downloaded length. The toast string depends on whether the task used a local
        // file and whether the book has a name; each choice has a variant ending in 1 for an empty
        // name.
        private void handleDownloadFinished(BaseTask task, BookInfo bookDO) {
            if (bookDO.getChargeType() == 99 && task instanceof DownloadTask) {
                DownloadTask downloadTask = (DownloadTask) task;
                long id = bookDO.getId();
                if (downloadTask.getErrorCode() == 0 && !downloadTask.isCancelled()) {

                    bookDO.setDownloadStatus(0);

                    BookDao.updateDownloadState(activity, id,
                            0, downloadTask.getDownloadedLength());
                    int resId = R.string.info_download_done;
                    if(TextUtils.isEmpty(bookDO.getName())){
                        resId = R.string.info_download_done1;
                    }
                    if (downloadTask.isLocalFileUsed()) {
                        resId = R.string.info_download_done_used_localfile;
                        if (TextUtils.isEmpty(bookDO.getName())) {
                            resId = R.string.info_download_done_used_localfile1;
                        }
                    }

                    ReaderUtils.showFormattedToast(resId, bookDO.getName());

                }
            }
        }
    };

    /**
     * Tells the image cache which keys the visible cells are showing: the string tag of every
     * thumbnail view from getThumbnailViews, mapped to itself. It returns null when the grid has
     * no children, no list is bound or there is no image cache.
     */
    private final ImageCache.UsingKeysProvider thumbnailCallback = new ImageCache.UsingKeysProvider() {
        @Override
        public Map<String, String> getUsingKeys() {
            Map<String, String> mapUsing = null;
            if (listView != null && imageCacheManager != null) {
                int childCount = listView.getChildCount();
                if (childCount != 0) {
                    mapUsing = new HashMap<String, String>(childCount);
                    for (int i = 0; i < childCount; ++i) {
                        View child = listView.getChildAt(i);
                        if (child != null) {
                            ImageView[] imageViewThumbnails = getThumbnailViews(child);
                            if (imageViewThumbnails != null && imageViewThumbnails.length > 0) {
                                for (int j = 0; j < imageViewThumbnails.length; j++) {
                                    if (imageViewThumbnails[j] != null) {
                                        String key = (String) imageViewThumbnails[j].getTag();
                                        if (key != null) {
                                            mapUsing.put(key, key);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return mapUsing;
        }
    };

    /**
     * Only failures are handled. For a named single book, the first visible cell with the same
     * item id shows the book's name as text over the missing cover. A cell that already shows the
     * name is passed over.
     */
    private final ImageCache.BitmapListener bitmapCallback = new ImageCache.BitmapListener() {
        @Override
        public void onBitmapPrepared(String url, Bitmap bitmap, Object tag) {
        }

        @Override
        public void onBitmapFailed(String url, int errId, Object tag) {
            if (tag instanceof BookInfo) {
                BookInfo bookDO = (BookInfo) tag;
                if (bookDO != null && !TextUtils.isEmpty(bookDO.getName())
                        && bookDO.getCategoryType() == 0
                        && listView != null) {
                    int childCount = listView.getChildCount();
                    for (int i = 0; i < childCount; ++i) {
                        View child = listView.getChildAt(i);
                        if (child != null && child.getTag() instanceof ViewHolder) {
                            ViewHolder holder = (ViewHolder) child.getTag();
                            if (holder.book != null
                                    && bookDO.getItemId() != null
                                    && bookDO.getItemId().equals(holder.book.getItemId())
                                    && holder.noPicName.getVisibility() != View.VISIBLE) {
                                holder.noPicName.setText(StringUtils2.toDisplay(bookDO.getName()));
                                holder.noPicName.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                    }

                }
            }
        }
    };

    /**
     * Routes a grid tap. When a footer is present, the last position is the add-book cell, and
     * tapping it posts the event that switches to the mall. A category tap opens its panel unless
     * one is already open, and in edit mode records the position for badge updates. A book tap
     * toggles its selection in edit mode and reports the new selection size; in other modes it
     * goes through the login check and then opens or downloads the book.
     */
    @Override
    public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (getFooterCount() > 0 && position == parent.getCount() - 1) {
            TBS.Adv.trackControl(CT.Button, "bookshelfadditem");
            EventBus.getDefault().post(new DownloadEvent("event_type_switch_mall"));
        } else {
            if (holder != null && holder.book != null) {
                BookInfo bookDO = holder.book;
                if (bookDO.getCategoryType() == 1) {
                    TBS.Adv.trackControl(CT.Button, "bookshelfcategoryexpand");
                    if (!categoryExpanded) {
                        categoryExpanded = true;
                        showCategoryExpand(activity, bookDO, mCategoryExpandViewLsnr);
                        categoryListener.onExpand(bookDO);
                        if (status == EditState.EDITIONG) {
                            expandedPosition = position;
                        }
                    }
                } else if (bookDO.getCategoryType() == 0) {
                    if (status == EditState.EDITIONG) {
                        boolean selected = holder.selectedIcon.isSelected();
                        if (selected) {
                            holder.selectedIcon.setSelected(false);
                            holder.coverMask.setVisibility(View.VISIBLE);
                            // selectedBooks is keyed by book id, so the same book picked from the
                            // grid and from a category panel is a single entry.
                            selectedBooks.remove(bookDO.getId());
                        } else {
                            holder.selectedIcon.setSelected(true);
                            holder.coverMask.setVisibility(View.INVISIBLE);
                            selectedBooks.put(bookDO.getId(), bookDO);
                        }

                        if (categoryListener != null) {
                            categoryListener.onSelectedCountChanged(selectedBooks.size());
                        }
                    } else {
                        handleItemClick(holder);
                    }
                }
            }
        }
    }

    /**
     * Registered only for the login started in handleItemClick, and removed in onPause. On
     * completion it opens the stored cell's book and forgets the cell. On failure it starts
     * LoginActivity unless the activity is paused.
     */
    private final LoginManager.LoginListener loginCallback = new LoginManager.LoginListener() {

        @Override
        public void onLoginSuccess() {

        }

        @Override
        public void onLoginComplete() {
            openOrDownloadBook(pendingHolder);
            pendingHolder = null;
        }

        @Override
        public void onLoginCanceled() {

        }

        @Override
        public void onLoginFailed(LoginInfo loginInfo) {
            if (!ReaderUtils.isActivityPaused(activity)) {
                Intent intent = new Intent();
                intent.setClass(activity, LoginActivity.class);
                AndroidUtil.startActivity(activity, intent, false);
            }
        }

    };

    /**
     * When the device check in ReaderUtils passes and a network is available, the cell is stored
     * in pendingHolder and a login runs first; the book opens from onLoginComplete. If no
     * LoginManager is returned, the tap does nothing. In every other case the book opens or
     * downloads at once.
     */
    private void handleItemClick(ViewHolder holder) {
        if (ReaderUtils.isXiaomi() && AndroidUtil.isNetworkAvailable(activity)) {
            LoginManager loginManager = ReaderUtils.addLoginListener(loginCallback);
            if (loginManager != null) {
                pendingHolder = holder;
                loginManager.login(activity, loginCallback);
            }
        } else {
            openOrDownloadBook(holder);
        }
    }

    /**
     * Chooses an action from the book's charge type first and its download status second. Gift and
     * guide rows open their web pages, and on systems older than Honeycomb charge type 99 always
     * opens MookMenuActivity. Status 0 opens the book, 1 and 3 start a download when online, and 2
     * cancels the running download. Any other status does nothing.
     */
    private void openOrDownloadBook(ViewHolder holder) {
        if (holder == null || holder.book == null) {
            return;
        }
        if (holder.book.getChargeType() == 8) {
            showGift(holder.book);
        } else if (holder.book.getChargeType() == 9) {
            showGuide(holder.book);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && holder.book.getChargeType() == 99) {
            MookMenuActivity.startMookMenuActivity(activity, NumberUtil.parseLong(holder.book.getRawItemId()));
        } else {
            switch (holder.book.getDownloadStatus()) {
                case 0:
                    TBS.Adv.trackControl(CT.Button, "bookshelfopenbook");
                    if (holder.book.getChargeType() == 99) {
                        MookMenuActivity.startMookMenuActivity(activity, NumberUtil.parseLong(holder.book.getRawItemId()));
                    } else {
                        if (readerLauncher != null) {
                            BookDownloadReporter.reportDownloadError("BookShelfFragmentManager downloadOrOpenBook requestOpenBook userid:", holder.book);
                            readerLauncher.requestOpenBook(holder.book);
                        }
                    }
                    break;
                case 1:
                case 3:
                    TBS.Adv.trackControl(CT.Button, "bookshelfdownload");
                    if (!AndroidUtil.isNetworkAvailable(activity)) {
                        ReaderUtils.showToast(R.string.networkerr);
                    } else if (holder.book.getChargeType() == 0) {
                        ReaderUtils.showToast(R.string.bookshelf_local_not_exist);
                        BookDao.deleteBook(activity, holder.book.getId());
                    } else {
                        BookDownloadReporter.reportDownloadError("BookShelfFragmentManager downloadOrOpenBook DOWNLOAD_STATUS_INIT userid:", holder.book);
                        ReaderUtils.downloadBook(holder.book);
                    }
                    break;
                case 2:
                    TBS.Adv.trackControl(CT.Button, "bookshelfdownloadpause");
                    // Pausing cancels the book's task; the download manager then marks it paused (3).
                    // Without a task, only the in-memory BookInfo and the stop icon change here.
                    if (!ReaderUtils.cancelDownload(holder.book.getItemId())) {
                        holder.book.setDownloadStatus(3);
                        if (holder.stopIcon != null) {
                            holder.stopIcon.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Always returns true, so the long press is consumed even when nothing starts. Outside edit
     * mode and away from the add-book footer, a gift row opens its page, and any row whose cell
     * allows dragging starts a drag. During that drag the footer cell is hidden and the delete
     * target appears.
     */
    @Override
    public boolean handleItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (status != EditState.EDITIONG &&
                (getFooterCount() <= 0 || position != parent.getAdapter().getCount() - 1)) {

            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder != null && holder.book != null) {
                if (holder.book.getChargeType() == 8) {
                    showGift(holder.book);
                } else if (((DragItemView) view).allowDrag()) {
                    TBS.Adv.trackControl(CT.Button, "bookshelfstartdrag");
                    if (getFooterCount() > 0) {
                        setLastItemVisibility(View.INVISIBLE);
                    }
                    gridView.startDrag(view, position);
                    showDeleteView();
                }
            }
        }
        return true;
    }

    /**
     * Changes only the last child, and only when the grid's last position is on screen, because
     * that child is then the footer cell.
     */
    private void setLastItemVisibility(int visibility) {
        if (listView != null) {
            int lastIndex = listView.getLastVisiblePosition();
            int childCount = listView.getChildCount();
            if (lastIndex == listView.getCount() - 1 && childCount > 0) {
                View viewLast = listView.getChildAt(childCount - 1);
                viewLast.setVisibility(visibility);
            }
        }
    }

    /**
     * showMask and hideMask are paired through maskAnimating. Show runs the press animation once,
     * and hide runs release and clears the flag after release's 400 ms duration.
     */
    private void showMask() {
        if (!maskAnimating) {
            pushBackLayout.startAnimation(pressAnimation);
            maskAnimating = true;
        }
    }

    private void hideMask() {
        if (maskAnimating) {
            pushBackLayout.startAnimation(releaseAnimation);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    maskAnimating = false;
                }
            }, releaseAnimation.getDuration());
        }
    }

    /**
     * Replaces any earlier mask and panel with new ones, so pageGroup holds at most one of each.
     * The mask is a full-size black layer at alpha 0x99 that fades in. The panel is built with the
     * current mode, given the current selection, and slides in from the bottom.
     */
    private void showCategoryExpand(Context context, BookInfo bookDO, CategoryExpandView.CategoryExpandViewListener listerner) {
        showMask();
        pageGroup.removeView(maskLayout);
        maskLayout = new FrameLayout(activity);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        maskLayout.setLayoutParams(param);
        maskLayout.setBackgroundColor(Color.argb(0x99, 0x00, 0x00, 0x00));
        pageGroup.addView(maskLayout);

        maskLayout.startAnimation(fadeInAnimation);

        pageGroup.removeView(categoryExpandView);
        categoryExpandView = new CategoryExpandView(context, bookDO,
                listerner, status);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        categoryExpandView.setLayoutParams(params);
        categoryExpandView.addSelectedItems(selectedBooks);
        pageGroup.addView(categoryExpandView);
        categoryExpandView.startAnimation(slideInAnimation);
        View v = categoryExpandView.findViewById(R.id.bookshelf_category_rename_layout);
        // diffY is the height of the panel's rename header plus the system bar height, read right
        // after the panel is added. Before layout, getHeight returns 0.
        int y = 0;
        if (v != null) {
            y = v.getHeight();

            y = y + ((BaseActivity) activity).getSystenBarHight();
        }
        final int diffY = y;

        // Forward touches to the grid, shifted by the header height
        pageGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch on the page group is copied with its y moved up by diffY, passed to
                // the grid and recycled. Returning false leaves the event unconsumed.
                MotionEvent me = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                        event.getAction(), event.getX(), event.getY() - diffY, 2);
                gridView.onTouchEvent(me);
                me.recycle();
                return false;
            }
        });
    }

    /**
     * Does nothing unless both the panel and the mask exist. The expanded flag is reset at once,
     * so a new expand is allowed. The views are removed only when the slide-out ends, and the
     * callback runs after that. cancelClickListener is called on the panel before its animation
     * starts.
     */
    public void hideCategoryExpand(final HideListener callback) {
        if (categoryExpandView != null && maskLayout != null) {
            hideMask();
            categoryExpanded = false;
            maskLayout.startAnimation(fadeOutAnimation);
            // The listener is set on the shared slideOutAnimation on every call, so the newest
            // callback replaces an older one.
            slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    pageGroup.removeView(categoryExpandView);
                    pageGroup.removeView(maskLayout);
                    if (callback != null) {
                        callback.onHidden();
                    }
                }
            });

            categoryExpandView.cancelClickListener();
            categoryExpandView.startAnimation(slideOutAnimation);

            if (categoryListener != null) {
                categoryListener.onCollapse();
            }
        }
    }


    /**
     * Grid drag callbacks. Positions are adapter positions and are accepted only from 0 to count -
     * 1 - headers - footers; for example, 12 entries with one footer and no header allow 0 to 10.
     * Rows are read back from the cursor into fresh BookInfo objects.
     */
    private final DragSortGridView.DragSortListener gridViewListener = new DragSortGridView.DragSortListener() {

        @Override
        public void onReorder(int start, int dest) {
            int adapterCount = getAdapter().getCount();
            if (start >= 0 && start <= adapterCount - 1 - getHeaderCount() - getFooterCount()
                    && dest >= 0 && dest <= adapterCount - 1 - getHeaderCount() - getFooterCount()) {
                Cursor c = (Cursor) getAdapter().getItem(start);
                BookInfo from = new BookInfo();
                from.readFromCursor(c);
                c = (Cursor) getAdapter().getItem(dest);
                BookInfo to = new BookInfo();
                to.readFromCursor(c);

                if (from != null && to != null) {
                    // BookDao.moveBook gets both sort values and the target's parent. The dragged
                    // row then takes the target's category_sort and is saved on its own with
                    // updateCategorySortOne.
                    BookDao.moveBook(activity, from.getCategorySort(), to.getCategorySort(), to.getCategoryParent());
                    from.setCategorySort(to.getCategorySort());
                    BookDao.updateCategorySortOne(activity, from);
                }
            }
        }

        @Override
        public void onStopReorder() {
            if (getFooterCount() > 0) {
                setLastItemVisibility(View.VISIBLE);
            }
            if (deleteView != null && deleteView.isShown()) {
                deleteView.hide();
            }
        }

        @Override
        public void onSmoothScrollFinish() {
            if (getFooterCount() > 0) {
                setLastItemVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onItemMerge(int sourceIndex, int destIndex) {
            int adapterCount = getAdapter().getCount();
            if (sourceIndex >= 0 && sourceIndex <= adapterCount - 1 - getHeaderCount() - getFooterCount()
                    && destIndex >= 0 && destIndex <= adapterCount - 1 - getHeaderCount() - getFooterCount()) {
                Cursor c = (Cursor) getAdapter().getItem(sourceIndex);
                BookInfo from = new BookInfo();
                from.readFromCursor(c);
                c = (Cursor) getAdapter().getItem(destIndex);
                BookInfo to = new BookInfo();
                to.readFromCursor(c);

                // A category is never merged into another cell. After a book is merged into a
                // target, every category's thumbnails and sub count are refreshed for the current
                // user.
                if (from != null && to != null && from.getCategoryType() != 1) {
                    BookDao.mergeBookIntoCategory(activity, from, to);
                    BookDao.updateCategoryThumbnailsCurrentUser(activity, null);
                    BookDao.updateCategorySubCountCurrentUser(activity, null);
                }
            }
        }

        @Override
        public void onDragOut(View dragView, int startPosition) {
        }

        @Override
        public void onDragging(int x, int y) {
            // Tells the grid whether the drag point is over the delete target.
            boolean hit = deleteView.pointHit(new Point(x, y));
            gridView.updateDeleteViewHit(hit);
        }

        // Returns true only for a single book, whose deletion is posted as msgDelete. For a
        // category, a dialog is shown and false is returned. In that dialog, keeping the books
        // moves them to the top level, deleting posts msgDelete for the category, and cancel runs
        // onReorder from the drag's start position to its last dragging position.
        @Override
        public boolean onDelete(int deletePos) {
            int adapterCount = getAdapter().getCount();
            boolean deleted = false;
            if (deletePos >= 0 && deletePos <= adapterCount - 1 - getHeaderCount() - getFooterCount()) {

                Cursor c = (Cursor) getAdapter().getItem(deletePos);
                final BookInfo book = new BookInfo();
                book.readFromCursor(c);

                if (book.getCategoryType() == 1) {
                    DeleteCategoryDialog dlg = new DeleteCategoryDialog(activity, new DeleteCategoryDialog.DeleteCategoryListener() {
                        @Override
                        public void dontDeleteBook() {
                            removeCategoryBooks(book);

                        }

                        @Override
                        public void deleteBook() {
                            Message msg = handler.obtainMessage(msgDelete);
                            msg.obj = book;
                            // With a zero delay, the delete runs through handleUiMessage after the
                            // current drag or dialog callback has returned.
                            handler.sendMessageDelayed(msg, 0);
                        }

                        @Override
                        public void cancel() {
                            int newPosition = gridView.getmLastDraggingPosition();
                            int oldPosition = gridView.getmStartPosition();
                            if (oldPosition != -1) {
                                onReorder(oldPosition, newPosition);
                            }
                        }
                    });
                    dlg.show();

                } else if (book.getCategoryType() == 0) {
                    Message msg = handler.obtainMessage(msgDelete);
                    msg.obj = book;
                    handler.sendMessageDelayed(msg, 0);
                    deleted = true;
                }
            }
            return deleted;

        }
    };

    /**
     * Called once the category panel has slid out and been removed.
     */
    public interface HideListener {
        public void onHidden();
    }

    /**
     * Callbacks from the open category panel.
     */
    private final CategoryExpandView.CategoryExpandViewListener mCategoryExpandViewLsnr = new CategoryExpandView.CategoryExpandViewListener() {

        @Override
        public void onRequestCollapse() {

        }

        @Override
        public void onCategoryNameChanged(BookInfo bookDO, String newName) {
            BookDao.updateBookName(activity, bookDO);
        }

        @Override
        public void collapse() {
            hideCategoryExpand((HideListener) null);
        }

        // In NORMAL mode, a tap in the panel behaves like a grid tap, except that charge type 99
        // always opens MookMenuActivity and pausing a download touches no stop icon. In edit mode,
        // it toggles the book in selectedBooks, changes the count for its parent category by one,
        // and then refreshes that category's badge.
        @Override
        public void onItemClicked(BookInfo bookDO, View view, int position) {
            if (bookDO != null) {
                if (status == EditState.NORMAL) {
                    if (bookDO.getChargeType() == 99) {
                        MookMenuActivity.startMookMenuActivity(activity, NumberUtil.parseLong(bookDO.getRawItemId()));
                    } else if (bookDO.getChargeType() == 8) {
                        showGift(bookDO);
                    } else if (bookDO.getChargeType() == 9) {
                        showGuide(bookDO);
                    } else {
                        switch (bookDO.getDownloadStatus()) {
                            case 0:
                                TBS.Adv.trackControl(CT.Button, "bookshelfopenbook");
                                if (readerLauncher != null) {
                                    BookDownloadReporter.reportDownloadError("BookShelfFragmentManager onItemClicked DOWNLOAD_STATUS_COMPLETED requestOpenBook userid:", bookDO);
                                    readerLauncher.requestOpenBook(bookDO);
                                }
                                break;
                            case 1:
                            case 3:
                                TBS.Adv.trackControl(CT.Button, "bookshelfdownload", "item_id=" + bookDO.getRawItemId());
                                if (!AndroidUtil.isNetworkAvailable(activity)) {
                                    ReaderUtils.showToast(R.string.networkerr);
                                } else {
                                    BookDownloadReporter.reportDownloadError("BookShelfFragmentManager onItemClicked DOWNLOAD_STATUS_INIT userid:", bookDO);
                                    ReaderUtils.downloadBook(bookDO);
                                }
                                break;
                            case 2:
                                TBS.Adv.trackControl(CT.Button, "bookshelfdownloadpause", "item_id=" + bookDO.getRawItemId());
                                if (!ReaderUtils.cancelDownload(bookDO.getItemId())) {
                                    bookDO.setDownloadStatus(3);
                                }
                                break;
                        }
                    }
                } else if (status == EditState.EDITIONG) {
                    if (selectedBooks.containsKey(bookDO.getId())) {
                        selectedBooks.remove(bookDO.getId());
                        Integer count = selectedCounts.get(bookDO.getCategoryParent());
                        selectedCounts.put(bookDO.getCategoryParent(), --count);
                    } else {
                        selectedBooks.put(bookDO.getId(), bookDO);
                        Integer count = selectedCounts.get(bookDO.getCategoryParent());
                        // A category with no stored count starts at 0, so its first pick stores 1.
                        count = count == null ? 0 : count;
                        selectedCounts.put(bookDO.getCategoryParent(), ++count);
                    }

                    updateCategoryCount(bookDO);
                }
            }
        }

        @Override
        public void onDragOut(final View dragView, final BookInfo bookDO) {
            if (bounceLayout != null) {
                bounceLayout.hideHeadView();
            }

            HashMap<Long, BookInfo> items = new HashMap<Long, BookInfo>();
            items.put(bookDO.getId(), bookDO);
            BookDao.moveBooksToCategory(activity, items, -1L);

            BookDao.updateCategoryThumbnailsCurrentUser(activity, null);
            BookDao.updateCategorySubCountCurrentUser(activity, null);

            hideCategoryExpand(new HideListener() {
                @Override
                public void onHidden() {
                    if (gridView != null) {
                        gridView.startDragIn(dragView);
                    }
                }
            });
        }

        @Override
        public void onDelete(BookInfo bookDO) {
            Message msg = handler.obtainMessage(msgDelete);
            msg.obj = bookDO;
            handler.sendMessageDelayed(msg, 0);
        }
    };

    /**
     * Asks the server for details of the user's books that need completing or that match the two
     * listed sp and charge-type combinations. It is skipped while a sync task is pending, without
     * a network or without a user. Raw item ids are joined with commas and sent in batches of 20,
     * one BookInfoSyncTask per batch.
     */
    public void fetchBookInfo() {
        if (pendingTask != null) {
            return;
        }
        if (!AndroidUtil.isNetworkAvailable(activity)) {
            return;
        }
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        if (user != null && activity != null) {
            ArrayList<BookInfo> list = BookDao.queryBooks(activity, null, "user_id = ? and status >= 0 "
                            + "and (need_completion = ?  or (sp = ? and charge_type = ?) or (book_charactor_info = ? and charge_type = ? ))",
                    new String[]{
                            user.getUserId(), "1", "-1", "5", "-1", "2"
                    }, null);
            if (list != null && list.size() > 0) {
                // Request the book infos in batches of 20 ids
                StringBuffer sb = new StringBuffer();
                // A batch is sent whenever i reaches a multiple of 20 above 0, before that book is
                // added. For example, 45 books give requests for books 0 to 19 and 20 to 39 in the
                // loop, and 40 to 44 after it. Null entries add nothing.
                for (int i = 0; i < list.size(); ++i) {
                    if (i != 0 && i % 20 == 0) {
                        if (sb.length() > 1) {
                            String url = UrlBuilder.getBookInfosUrl();
                            // The substring drops the trailing comma. A length of 1 or less means
                            // no id was added.
                            url += "?ids=" + sb.substring(0, sb.length() - 1);
                            // pendingTask holds the batch started most recently.
                            pendingTask = new BookInfoSyncTask(ReaderUtils.appendCommonParams(activity, url), null, activity);
                            pendingTask.startTask();
                        }
                        sb = sb.delete(0, sb.length());
                    }
                    BookInfo book = list.get(i);
                    if (book != null) {
                        sb.append(book.getRawItemId()).append(",");
                    }
                }

                if (sb.length() > 1) {
                    String url = UrlBuilder.getBookInfosUrl();
                    url += "?ids=" + sb.substring(0, sb.length() - 1);
                    pendingTask = new BookInfoSyncTask(ReaderUtils.appendCommonParams(activity, url), null, activity);
                    pendingTask.startTask();
                }
            }
        }
    }

    /**
     * HTTP request whose result rewrites the matching stored book rows.
     */
    class BookInfoSyncTask extends HttpTask {
        private final Context context2;

        public BookInfoSyncTask(String urlResource,
                                Map<String, String> postParams, Context context) {
            super(context, urlResource, postParams);
            context2 = context;
        }

        @Override
        protected void onStart() {
            super.onStart();
        }

        /**
         * On success, each returned book becomes an update of the row with the same user and item
         * id. The item id is resolved from the mapped local charge type and the server id, and
         * need_completion is set to 0. All updates go to the content resolver as one batch. Any
         * exception is swallowed, and pendingTask is cleared in every case so fetchBookInfo can
         * run again.
         */
        @Override
        protected void onFinish() {
            super.onFinish();

            if (isSuccessful()) {
                try {
                    UserDO user = ReaderRuntime.getInstance().getCurrentUser();
                    if (user != null && context2 != null) {
                        String response = getResponse();
                        BookListResponse data = ServerResponse.fromJson(
                                response, BookListResponse.class);
                        // Nothing is written unless the result code is 0 and at least one book is
                        // returned.
                        if (data.getResultCode() == 0 && data.books != null
                                && data.books.length > 0) {
                            ArrayList<ContentProviderOperation> opsList = new ArrayList<ContentProviderOperation>();
                            for (BaseDataDO.BookInfo bookInfo : data.books) {
                                ContentValues values = bookInfo
                                        .toContentValues();
                                values.put("need_completion", 0);
                                int localChartType = BookInfo.mapServerChargeType(bookInfo.type);
                                String itemId = BookInfo.resolveItemId(localChartType,
                                        Long.toString(bookInfo.id));
                                ContentProviderOperation.Builder builder = ContentProviderOperation
                                        .newUpdate(BooksContract.BOOKS_URI)
                                        .withSelection(
                                                "user_id = ? and  item_id = ?",
                                                new String[]{
                                                        user.getUserId(),
                                                        itemId
                                                }).withValues(values);
                                opsList.add(builder.build());
                            }

                            ContentResolver cr = context2
                                    .getContentResolver();
                            if (cr != null) {
                                cr.applyBatch("com.taobao.reader",
                                        opsList);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
            pendingTask = null;
        }

    }

    /**
     * msgProgress updates the first visible cell whose item id equals obj and hides its bar at
     * 100. Cells off screen are skipped and draw their progress through updateProgress when they
     * are bound. msgDelete removes the book or category given in obj.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case msgProgress:
                if (listView != null) {
                    int childCount = listView.getChildCount();
                    String itemId = (String) msg.obj;
                    for (int i = 0; i < childCount; i++) {
                        View child = listView.getChildAt(i);
                        if (child != null) {
                            ViewHolder holder = (ViewHolder) child.getTag();
                            if (holder != null && holder.book != null
                                    && !TextUtils.isEmpty(holder.book.getItemId())
                                    && holder.book.getItemId().equals(itemId)) {
                                holder.progressBar.setVisibility(View.VISIBLE);

                                holder.progressBar.setProgress(msg.arg1);
                                if (msg.arg1 == 100) {
                                    holder.progressBar.setVisibility(View.INVISIBLE);
                                }

                                break;
                            }
                        }
                    }
                }
                break;
            case msgDelete:
                BookInfo bookDO = (BookInfo) msg.obj;
                addBooksToShelf(bookDO);
                break;
        }
    }

    /**
     * Moves every book of the category to the top level and then saves the category row through
     * persist. A category with no books is left untouched.
     */
    private void removeCategoryBooks(BookInfo bookDO) {
        if (bookDO != null) {
            HashMap<Long, BookInfo> items = new HashMap<Long, BookInfo>();
            ArrayList<BookInfo> bookList = BookDao.queryCategoryBooks(activity,
                    bookDO.getUserId(), bookDO.getId());

            if (bookList != null && bookList.size() > 0) {
                BookInfo book;
                for (int i = 0; i < bookList.size(); i++) {
                    book = bookList.get(i);
                    items.put(book.getId(), book);
                }
                BookDao.moveBooksToCategory(activity, items, -1L);

                bookDO.persist(activity);
            }
        }
    }

    /**
     * Despite its name, collects a single book, or all books of a category, and hands them to
     * BookDeleter.deleteBooks, then notifies shelfListener. For a category only its books go into
     * the map, not the category's own row. An empty category returns before anything is deleted.
     */
    private void addBooksToShelf(BookInfo bookDO) {
        if (bookDO != null) {
            HashMap<Long, BookInfo> items = new HashMap<Long, BookInfo>();
            if (bookDO.getCategoryType() == 0) {
                items.put(bookDO.getId(), bookDO);
            } else if (bookDO.getCategoryType() == 1) {
                ArrayList<BookInfo> bookList = BookDao.queryCategoryBooks(activity,
                        bookDO.getUserId(), bookDO.getId());
                if (bookList == null || bookList.size() <= 0) {
                    return;
                }
                BookInfo book;
                for (int i = 0; i < bookList.size(); i++) {
                    book = bookList.get(i);
                    items.put(book.getId(), book);
                }
            }
            BookDeleter.deleteBooks(activity, items);
            if (shelfListener != null) {
                shelfListener.onChanged();
            }
        }
    }

    public interface ExpandCategoryListener {
        public void onCollapse();

        public void onSelectedCountChanged(int count);

        public void onExpand(BookInfo bookDO);
    }

    /**
     * Sub-views of one cell, filled once in createDragItemView. book is the row last bound, or
     * null for the add-book cell.
     */
    static class ViewHolder {
        public ImageView coverMask;
        public TextView categoryCount;
        public TextView noPicName;
        public ImageView notDownloadIcon;
        public TextView bookName;
        public TextView readProgress;
        public CircleProgressBar progressBar;
        public FixedSizedImageView coverImage;
        public BookInfo book;
        public ImageView selectedIcon;
        public RelativeLayout categoryCoverLayout;
        public ImageView categoryCover1;
        public ImageView categoryCover2;
        public ImageView categoryCover3;
        public ImageView categoryCover4;
        public ImageView stopIcon;
        public ImageView tagIcon;
        public ImageView updateFlag;
        public ImageView zsTag;
        public TextView selectCount;
        public ImageView cornerMask;

        private ViewHolder() {
        }
    }

    /**
     * Clears both selection maps together so the counts never refer to books that are no longer
     * selected. Visible cells are not redrawn here.
     */
    public void clearSelection() {
        selectedBooks.clear();
        selectedCounts.clear();
    }

    /**
     * Loads one image view of a cell; for categories, index is the mini-cover slot. Category pairs
     * come from those stored at bind time or are parsed again, and a slot loads only when both of
     * its pair values are non-empty.
     */
    @Override
    protected void loadThumbnail(View child, ImageView imageView, int index) {
        if (child != null) {
            BookInfo bookDO = getBookOfView(child);
            if (bookDO != null && bookDO.getCategoryType() == 0) {
                ViewHolder holder = (ViewHolder) child.getTag();
                getThumbnail(bookDO.getItemId(), 1,
                        bookDO.getThumbnailUrl(), bookDO.getItemDirPath(), imageView, holder.book);
            }
            if (bookDO != null && bookDO.getCategoryType() == 1) {
                ArrayList<Pair<String, String>> urlPairs = bookDO.getUrlPairs();
                if (urlPairs == null) {
                    String urls = bookDO.getThumbnailUrl();
                    if (!TextUtils.isEmpty(urls)) {
                        urlPairs = PairJsonConverter.parsePairs(urls);
                    }
                }
                if (urlPairs != null && urlPairs.size() > index) {
                    Pair<String, String> pair = urlPairs.get(index);
                    if (!TextUtils.isEmpty(pair.first) && !TextUtils.isEmpty(pair.second)) {
                        getThumbnail(pair.first, 1, pair.second, BookInfo.getItemDirPathById(pair.first), imageView);
                    }
                }
            }
        }
    }

    /**
     * The tap is tracked even when the book or activity is null. With a network, opens the gift
     * page, whose URL adds the book's item id as pvgId, under the gift title.
     */
    private void showGift(BookInfo bookDO) {
        TBS.Adv.trackControl(CT.Button, "bookshelfgift");
        if (bookDO == null || activity == null) {
            return;
        }
        if (!AndroidUtil.isNetworkAvailable(activity)) {
            ReaderUtils.showToast(R.string.networkerr);
        } else {
            String giftUrl = UrlBuilder.getNewFreeActivityUrl()
                    + "&pvgId=" + bookDO.getItemId();
            ReaderUtils.openWebPageWithTitle(activity, giftUrl, activity.getString(R.string.bookshelf_gift_got_title));
        }
    }

    public interface ShelfChangeListener {
        public void onChanged();

        public void onEmptyStateChanged(boolean isEmpty);
    }

    /**
     * Forwards the base adapter's empty-state changes to shelfListener when one is set.
     */
    @Override
    protected void onEmptyStateChanged(boolean isEmpty) {
        if (shelfListener != null) {
            shelfListener.onEmptyStateChanged(isEmpty);
        }
    }

    /**
     * Tracked like showGift; opens the guide page only when a network is available.
     */
    private void showGuide(BookInfo bookDo) {
        TBS.Adv.trackControl(CT.Button, "bookshelfguid");
        if (bookDo == null || activity == null) {
            return;
        }
        if (!AndroidUtil.isNetworkAvailable(activity)) {
            ReaderUtils.showToast(R.string.networkerr);
        } else {
            String url = UrlBuilder.getGuideUrl();
            ReaderUtils.openWebPage(activity, url);
        }
    }
}
