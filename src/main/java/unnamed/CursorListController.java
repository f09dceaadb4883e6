/*
 * Drives a list or grid view from a content-provider cursor, and leaves row views, thumbnails,
 * clicks and search handling to subclasses. A cursor from startQuery or from the loader callbacks
 * is wrapped in a new HeaderFooterCursorAdapter. That adapter shifts positions by headerCount so
 * extra rows can sit before and after the cursor rows. It also listens to scrolling, cancelling
 * thumbnail work during a fling and loading thumbnails once scrolling settles. The main-thread
 * handler delays search typing by 1000 ms and content changes by 300 ms before calling the
 * subclass hooks. The list must be bound before a query completes, or no adapter is attached.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.taobao.reader.R;

import java.lang.ref.WeakReference;

public abstract class CursorListController
{
    protected FragmentActivity activity;
    protected ImageCache imageCacheManager;
    protected AbsListView listView;
    protected HeaderFooterCursorAdapter adapter;

    /**
     * Kept in step with the adapter's scroll callback; starts idle, so loadVisibleThumbnails can
     * run before any scrolling has happened.
     */
    protected int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Set on every getView call, including header and footer rows, so it holds the last position
     * requested rather than the first visible one.
     */
    protected int lastPosition = 0;

    /**
     * Non-null only while an async query is in flight: cleared in onQueryComplete and release, and
     * used by startQuery to cancel the previous token-1 query.
     */
    private ActivityQueryHandler queryHandler = null;
    /**
     * The cursor from the last completed async query, kept so it can be unmanaged and closed when
     * a newer result replaces it.
     */
    private Cursor queryCursor = null;

    /**
     * Passed to removeThumbnailTasks so only thumbnail tasks of this type are cancelled on fling
     * or release.
     */
    protected int thumbnailType = 0;

    protected View headView;
    protected EditText searchView;
    protected ImageButton clearButton;
    protected String filterText;
    private boolean dirty = false;
    /**
     * Rows placed before the cursor rows; the adapter subtracts this from every position, and
     * footerCount adds rows after them.
     */
    private int headerCount = 0;
    private int footerCount = 0;

    /**
     * Query arguments that onCreateLoader reads each time the loader is created.
     */
    private Uri loaderUri;
    private String[] loaderProjection;
    private String loaderSelection;
    private String[] loaderSelectionArgs;
    private String loaderSortOrder;
    
    public CursorAdapter getAdapter()
    {
        return this.adapter;
    }
    
    public int getItemCount()
    {
        // The view's count includes header and footer rows, because the adapter's getCount adds
        // them; it is 0 before a list is bound or after release.
        return (this.listView != null) ? this.listView.getCount() : 0;
    }
    
    /**
     * The adapter reads this field on every call instead of caching it, so a new value takes
     * effect on its next getCount or getView; nothing notifies the list here.
     */
    public void setHeaderCount(int headerCount)
    {
        this.headerCount = headerCount;
    }
    
    public int getHeaderCount()
    {
        return this.headerCount;
    }
    
    public void setFooterCount(int footerCount)
    {
        this.footerCount = footerCount;
    }
    
    public int getFooterCount()
    {
        return this.footerCount;
    }

    /**
     * Runs the token-1 query through AsyncQueryHandler and, on completion, installs the cursor
     * only if the activity held in the weak reference still exists and is not finishing.
     */
    final class ActivityQueryHandler extends AsyncQueryHandler
    {
        protected final WeakReference<Activity> activityRef;

        public ActivityQueryHandler(ContentResolver cr, Activity activity)
        {
            super(cr);
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor)
        {
            // Cleared first, so a later startQuery does not cancel on a handler whose work has
            // already finished.
            queryHandler = null;
            Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing())
            {
                // Hands the cursor's lifecycle to the activity; the cursor this one replaces is
                // unmanaged below before it is closed.
                activity.startManagingCursor(cursor);
                switch (token)
                {
                    // startQuery only ever issues token 1; a result with any other token is
                    // managed but otherwise ignored.
                    case 1:
                        try
                        {
                            // Reports true when the result has zero rows, before the adapter is
                            // replaced.
                            onEmptyStateChanged(cursor.getCount() <= 0);
                            if(listView != null)
                            {
                                // A fresh adapter is built for each result rather than swapping
                                // cursors. It uses the application context, so rows are created
                                // with that context rather than the activity.
                                adapter = new HeaderFooterCursorAdapter(CursorListController.this.activity.getApplicationContext(), cursor);
                                if(listView instanceof ListView)
                                {
                                    ((ListView)listView).setAdapter(adapter);
                                }
                                else if(listView instanceof GridView)
                                {
                                    ((GridView)listView).setAdapter(adapter);
                                }
                                
                                // The adapter doubles as the scroll listener, which ties fling and
                                // idle states to thumbnail cancelling and loading.
                                listView.setOnScrollListener(adapter);
                            }
                            // Only the newest query cursor stays managed; the one it replaces is closed.
                            if (queryCursor != null && queryCursor != cursor)
                            {
                                activity.stopManagingCursor(queryCursor);
                                queryCursor.close();
                            }
                            queryCursor = cursor;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        break;
                }
            }
            else
            {
                // The activity is gone or finishing, so nothing will manage this cursor; it is
                // closed here.
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
    }

    public CursorListController(FragmentActivity activity)
    {
        this.activity = activity;
    }

    /**
     * With a null imageCacheManager, every getThumbnail overload returns null and
     * loadVisibleThumbnails does nothing.
     */
    public CursorListController(FragmentActivity activity, ImageCache imageCacheManager, int thumbnailType)
    {
        this.activity = activity;
        this.imageCacheManager = imageCacheManager;
        this.thumbnailType = thumbnailType;
    }

    /**
     * Also called with a null cursor for header and footer rows, so implementations must handle a
     * null cursor.
     */
    protected abstract View createItemView(Context context, Cursor cursor, ViewGroup parent);

    /**
     * Called with a null cursor for header and footer rows; the row's header or footer tag tells
     * which one it is.
     */
    protected abstract void bindItemView(View view, Context context, Cursor cursor);

    /**
     * Positions 0 to headerCount-1 are headers, then come the cursor rows, then footerCount
     * footers. For example, 2 headers, 5 cursor rows and 1 footer give a count of 8: position 3 is
     * cursor row 1 and position 7 is footer 0.
     */
    class HeaderFooterCursorAdapter extends CursorAdapter implements OnScrollListener
    {

        public HeaderFooterCursorAdapter(Context context, Cursor c)
        {
            super(context, c);
        }
        
        /**
         * Returns null for header and footer positions; only cursor rows have items.
         */
        public Object getItem(int position)
        {
            int count = super.getCount();
            Object item = null;
            if(position >= headerCount && position < headerCount + count)
            {
                item = super.getItem(position - headerCount);
            }
            
            return item;
        }

        @Override
        public long getItemId(int position)
        {
            int count = super.getCount();
            if(position >= headerCount && position < headerCount + count)
            {
                return super.getItemId(position - headerCount);
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = null;
            int count = super.getCount();
            lastPosition = position;
            if(position >= headerCount && position < headerCount + count)
            {
                view = super.getView(position - headerCount, convertView, parent);
            }
            else
            {
                // Header and footer rows are bound without a cursor; the tag carries their index
                Context context = parent.getContext();
                // The adapter keeps the single default view type, so a recycled convertView here
                // may have been a cursor row, and a cursor row may receive a former header view
                // whose tag is still set.
                view = (convertView != null) ? convertView : newView(context, null, parent);
                if(position < headerCount)
                {
                    // Tags are keyed by resource ids. A header's tag is its position; a footer's
                    // is its index after the cursor rows, e.g. with 2 headers and 5 rows, position
                    // 8 gives 8-2-5 = 1.
                    view.setTag(R.string.bookshelf_header_view, Integer.valueOf(position));
                }
                else
                {
                    view.setTag(R.string.bookshelf_footer_view, Integer.valueOf(position - headerCount - count));
                }
                bindView(view, context, null);
            }

            return view;
        }
        
        /**
         * While any header or footer rows exist, the invalidation is dropped so the list keeps
         * showing them instead of treating the data as gone; with none, the normal invalidation
         * runs.
         */
        public void notifyDataSetInvalidated()
        {
            if(headerCount + footerCount == 0)
            {
                super.notifyDataSetInvalidated();
            }
        }
        
        @Override
        public int getCount()
        {
            int count = super.getCount();
            // Extra rows are added only when there are any, e.g. 5 cursor rows with 2 headers and
            // 1 footer give 8.
            if(headerCount + footerCount > 0)
            {
                count += headerCount + footerCount;
            }
            return count;
        }
        
        @Override
        protected void onContentChanged()
        {
            
            // Debounce content changes so a burst of updates triggers a single refresh

            handler.removeMessages(CONTENT_CHANGING);
            // Each change restarts the 300 ms wait, so a burst of changes 100 ms apart refreshes
            // once, 300 ms after the last. The handler's CONTENT_CHANGING case then calls
            // notifyContentChanged.
            handler.sendEmptyMessageDelayed(CONTENT_CHANGING, 300);
        }
        
        /**
         * Runs the inherited content-change handling directly, bypassing the delay added in
         * onContentChanged.
         */
        public void notifyContentChanged()
        {
            super.onContentChanged();
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // The previous state is kept so a fling that is stopped by a touch can be recognised
            // below.
            int oldState = CursorListController.this.scrollState;
            CursorListController.this.scrollState = scrollState;
            
            // During a fling, rows pass too quickly to be worth loading, so this controller's
            // pending thumbnail tasks are dropped.
            if (scrollState == OnScrollListener.SCROLL_STATE_FLING && imageCacheManager != null)
            {
                imageCacheManager.removeThumbnailTasks(thumbnailType);
            }
            
            // Thumbnails load when scrolling stops, or when a touch catches a fling, because
            // loading was cancelled when the fling began.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE || 
                    (oldState == OnScrollListener.SCROLL_STATE_FLING && scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL))
            {
                loadVisibleThumbnails();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // Forwards every scroll to the onListScroll hook, which does nothing by default.
            onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            return CursorListController.this.createItemView(context, cursor, parent);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            CursorListController.this.bindItemView(view, context, cursor);
        }
    }

    /**
     * Expects a non-null view, unlike bindListViewById, which skips the listeners when no view has
     * that id.
     */
    protected final void bindListView(AbsListView listView)
    {
        this.listView = listView;
        this.listView.setOnItemClickListener(this.itemClickListener);
        this.listView.setOnItemLongClickListener(this.itemLongClickListener);
        this.listView.setRecyclerListener(recyclerListener);
    }

    protected final void bindListViewById(int listViewId)
    {
        // The cast fails with an exception if the id belongs to a view that is not an AbsListView.
        this.listView = (AbsListView) activity.findViewById(listViewId);
        if (this.listView != null)
        {
            this.listView.setOnItemClickListener(this.itemClickListener);
            this.listView.setOnItemLongClickListener(this.itemLongClickListener);
            this.listView.setRecyclerListener(recyclerListener);
        }
    }

    /**
     * The edit field and the clear button are looked up inside the head view, not the whole
     * activity. Each view that is missing is skipped, and so are its listeners.
     */
    protected final void bindSearchViews(int headViewId, int editViewId,
            int closeId)
    {

        this.headView = activity.findViewById(headViewId);

        if (this.headView != null)
        {
            this.searchView = (EditText) this.headView.findViewById(editViewId);
            if (this.searchView != null)
            {
                this.searchView.addTextChangedListener(this.textWatcher);
                this.searchView
                        .setOnEditorActionListener(new OnEditorActionListener()
                        {
                            @Override
                            public boolean onEditorAction(TextView textview,
                                    int i, KeyEvent keyevent)
                            {
                                // The search action sends SUBMIT_SEARCH at once, replacing any
                                // queued one. True is returned for every action, so all editor
                                // actions are consumed.
                                if (i == EditorInfo.IME_ACTION_SEARCH)
                                {
                                    handler.removeMessages(SUBMIT_SEARCH);
                                    handler.sendEmptyMessage(SUBMIT_SEARCH);
                                }
                                return true;
                            }
                        });
            }

            this.clearButton = (ImageButton) this.headView
                    .findViewById(closeId);
            if (this.clearButton != null)
            {
                this.clearButton.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * Passes on the list's current child for the position, found by subtracting the first visible
     * position. If no child is found there, the click is dropped.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> adapterview, View view,
                int position, long id)
        {
            int first = adapterview.getFirstVisiblePosition();
            View viewCur = adapterview.getChildAt(position - first);

            if (viewCur != null)
            {
                if (viewCur == view)
                {
                    CursorListController.this.handleItemClick(adapterview, viewCur, position,
                            id);
                }
                else
                {
                    CursorListController.this.handleItemClick(adapterview, viewCur, position,
                            id);
                }
            }
        }

    };

    private final AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterview, View view,
                int position, long id)
        {
            // The result is returned as is; the default handleItemLongClick returns true, so long
            // clicks are consumed.
            return CursorListController.this.handleItemLongClick(adapterview, view, position,
                    id);
        }
    };

    /**
     * Tells subclasses, through onViewRecycled, when a row view moves to the scrap heap, so
     * per-row state can be cleared before reuse.
     */
    private final AbsListView.RecyclerListener recyclerListener = new AbsListView.RecyclerListener()
    {
        @Override
        public void onMovedToScrapHeap(View view)
        {
            onViewRecycled(view);
        }
    };

    protected final void startQuery(Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder)
    {

        // Any earlier query still pending is cancelled so its result cannot arrive after this one.
        if (queryHandler != null)
        {
            queryHandler.cancelOperation(1);
        }

        queryHandler = new ActivityQueryHandler(activity.getContentResolver(), activity);
        // Cookie 0 is unused; token 1 routes the result to the only case in onQueryComplete.
        queryHandler.startQuery(1, 0, uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * The loader owns its cursors, so onLoadFinished only wraps the cursor in a new adapter;
     * unlike onQueryComplete, it neither closes a previous cursor nor reports the empty state.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>()
    {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            return new CursorLoader(activity, loaderUri, loaderProjection, loaderSelection,
                    loaderSelectionArgs, loaderSortOrder);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
        {
            try
            {
                if(listView != null)
                {
                    adapter = new HeaderFooterCursorAdapter(activity.getApplicationContext(), cursor);
                    if(listView instanceof ListView)
                    {
                        ((ListView)listView).setAdapter(adapter);
                    }
                    else if(listView instanceof GridView)
                    {
                        ((GridView)listView).setAdapter(adapter);
                    }

                    listView.setOnScrollListener(adapter);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        @SuppressLint("NewApi")
        public void onLoaderReset(Loader<Cursor> loader)
        {
            // swapCursor detaches the cursor without closing it, leaving closing to the loader
            // that owns it.
            adapter.swapCursor(null);
        }
    };

    /**
     * Meant for when the owner is torn down: it cancels thumbnail work and the pending query,
     * detaches the adapter and drops the activity and list, so the controller is not meant to be
     * used afterwards.
     */
    public void release()
    {
        if (imageCacheManager != null)
        {
            imageCacheManager.removeThumbnailTasks(thumbnailType);
            imageCacheManager = null;
        }
        if (queryHandler != null)
        {
            queryHandler.cancelOperation(1);
            queryHandler = null;
        }
        if(listView instanceof ListView)
        {
            ((ListView)listView).setAdapter(null);
        }
        else if(listView instanceof GridView)
        {
            ((GridView)listView).setAdapter(null);
        }
        // Drops a pending delayed search so onSearchTextChanged does not run after release.
        handler.removeMessages(SEARCH_TEXT_CHANGED);
        listView = null;
        activity = null;
    }

    public void refreshThumbnails()
    {
        loadVisibleThumbnails();
    }

    /**
     * Returning null, the default, makes loadVisibleThumbnails skip the row; subclasses return the
     * image views of a row that show thumbnails.
     */
    protected ImageView[] getThumbnailViews(View listItemView)
    {
        return null;
    }
    
    

    /**
     * Called only for image views that have no drawable yet; viewIndex is the view's index in the
     * array from getThumbnailViews.
     */
    protected void loadThumbnail(View listRowView, ImageView imageView, int viewIndex)
    {
        
    }

    /**
     * Returns null when there is no image cache or no bookId; otherwise the cache call's result is
     * returned as is.
     */
    protected final Bitmap getThumbnail(String bookId, int stage,
            String thumbURL, String thumbDir, ImageView imageView, Object obj)
    {

        if (imageCacheManager == null || bookId == null)
        {
            return null;
        }

        return imageCacheManager.loadBitmapWithValue(bookId, stage, thumbURL,
                thumbDir, imageView, obj);
    }

    protected final Bitmap getThumbnail(String bookId, int stage,
            String thumbURL, String thumbDir, ImageView imageView)
    {
        if (imageCacheManager == null || bookId == null)
        {
            return null;
        }

        return imageCacheManager.loadBitmapByUrl(bookId, stage, thumbURL,
                thumbDir, imageView);
    }

    /**
     * The shortest overload only asks for an already cached bitmap; it passes no URL or directory.
     */
    protected final Bitmap getThumbnail(String bookId, int stage,
            ImageView imageView)
    {

        if (imageCacheManager == null || bookId == null)
        {
            return null;
        }

        return imageCacheManager.loadCachedBitmap(bookId, stage, imageView);
    }

    /**
     * Walks only the list's current children, so only rows on screen, headers and footers
     * included, are considered. Image views that already show a drawable are skipped, so shown
     * thumbnails are not reloaded.
     */
    protected void loadVisibleThumbnails()
    {
        if (this.listView != null && this.imageCacheManager != null)
        {
            View listRowView;
            ImageView[] imageViewThumbnails;
            int i;
            int size = this.listView.getChildCount();

            for (int index = 0; index < size; index++)
            {
                listRowView = this.listView.getChildAt(index);

                if (listRowView != null)
                {
                    imageViewThumbnails = getThumbnailViews(listRowView);

                    if (imageViewThumbnails != null
                            && imageViewThumbnails.length > 0)
                    {
                        for (i = 0; i < imageViewThumbnails.length; i++)
                        {

                            if (imageViewThumbnails[i] != null
                                    && imageViewThumbnails[i].getDrawable() == null)
                            {
                                loadThumbnail(listRowView, imageViewThumbnails[i], i);
                            }
                        }
                    }
                }
            }
        }
    }

    protected void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {

    }

    /**
     * Receives true when an async query returns zero rows; the loader path never calls it.
     */
    protected void onEmptyStateChanged(boolean emptyState)
    {

    }

    /**
     * Gets the trimmed search text, or null when the clear button empties the field.
     */
    protected void onSearchTextChanged(String searchText)
    {

    }
    
    public void handleItemClick(AdapterView<?> adapterview, View clickView, int position, long id)
    {
        
    }
    
    /**
     * Returns true by default, which consumes every long click.
     */
    public boolean handleItemLongClick(AdapterView<?> adapterview, View longClickView, int position, long id)
    {
        return true;
    }
    
    

    /**
     * Receives every message whose what is not 1, 2 or 3, so subclass messages must use other
     * codes.
     */
    protected void handleUiMessage(Message msg)
    {

    }

    /**
     * Built without a Looper while the controller is constructed, so messages run on the thread
     * that created the controller.
     */
    @SuppressLint("HandlerLeak")
    final protected Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case SEARCH_TEXT_CHANGED:
                    if (searchView != null)
                    {
                        String searchText = searchView.getText().toString();
                        if (searchText != null)
                        {
                            searchText = searchText.trim();
                        }
                        onSearchTextChanged(searchText);
                    }
                    break;
                case CONTENT_CHANGING:
                    if (adapter != null)
                    {
                        adapter.notifyContentChanged();
                    }
                    break;
                case SUBMIT_SEARCH:
                    if (searchView != null)
                    {
                        String searchText = searchView.getText().toString();
                        if (searchText != null)
                        {
                            searchText = searchText.trim();
                        }
                        onSearchTextChanged(searchText);
                        // Hide keyboard
                        AndroidUtil.hideSoftKeyboard(searchView);
                    }
                    break;
                default:
                    handleUiMessage(msg);
                    break;
            }
        }
    };

    /**
     * Message codes handled by the handler above; handleUiMessage never sees them.
     */
    private final int SEARCH_TEXT_CHANGED = 1;
    private final int CONTENT_CHANGING = 2;
    private final int SUBMIT_SEARCH = 3;
    protected String filterKey;
    protected String[] filterKeys;

    private final TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable s)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before,
                int count)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count)
        {
            // The clear button shows only while there is text. INVISIBLE keeps its layout space,
            // so the search field does not shift.
            if (s.length() > 0)
            {
                if (clearButton != null)
                {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
            else if (clearButton != null)
            {
                clearButton.setVisibility(View.INVISIBLE);
            }

            // Each keystroke restarts the 1000 ms wait. Typing three characters 200 ms apart
            // searches once, about a second after the last one.
            handler.removeMessages(SEARCH_TEXT_CHANGED);
            handler.sendEmptyMessageDelayed(SEARCH_TEXT_CHANGED, 1000);
        }
    };

    final protected View.OnClickListener clickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // setText(null) fires onTextChanged, which posts a delayed search; removing it right
            // after means only the immediate onSearchTextChanged(null) runs.
            if (clearButton != null && clearButton.getId() == v.getId())
            {
                searchView.setText(null);
                handler.removeMessages(SEARCH_TEXT_CHANGED);
                onSearchTextChanged(null);
            }
            else
            {
                v.getId();
                // Clicks on any other view using this listener go to onViewClick.
                onViewClick(v);
            }
        }
    };
    
    protected void onViewClick(View v)
    {
        
    }

    protected void onViewRecycled(View view)
    {

    }
}
