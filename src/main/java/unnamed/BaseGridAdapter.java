package unnamed;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Base of the book grids (bookshelf, shelf search). Rows come from a books query that runs in the
 * background and runs again when the books change; a grid of view type 1 ends with one item
 * without a row (the "add book" item), bound with a null cursor. Covers are loaded through the
 * image cache, from memory only while the grid flings.
 */
public abstract class BaseGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {

    /** View type whose grid ends with the "add book" item */
    private static final int VIEW_TYPE_WITH_ADD_ITEM = 1;

    protected FragmentActivity activity;
    protected ImageCache imageCacheManager;
    protected AbsListView listView;
    protected int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /** Selection, selection arguments and sort order a subclass sets for its own query */
    protected String filterKey;
    protected String[] filterKeys;
    protected String filterText;

    protected final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (activity != null) {
                handleUiMessage(msg);
            }
        }
    };

    private final int queryToken;
    private final QueryHandler queryHandler;
    private Cursor cursor;
    private int viewType;
    private int orderType;
    private Uri lastUri;
    private String[] lastProjection;
    private String lastSelection;
    private String[] lastSelectionArgs;
    private String lastOrder;
    private EditText searchEdit;
    private View clearSearchButton;

    private final ContentObserver changeObserver = new ContentObserver(handler) {
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            requery();
        }
    };

    private final View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onViewClick(v);
        }
    };

    public BaseGridAdapter(FragmentActivity activity, ImageCache imageCache, int queryToken) {
        this.activity = activity;
        this.imageCacheManager = imageCache;
        this.queryToken = queryToken;
        this.queryHandler = new QueryHandler(activity.getContentResolver());
    }

    /** 1: the grid ends with the "add book" item */
    public void setViewType(int viewType) {
        this.viewType = viewType;
        notifyDataSetChanged();
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    // ---------------------------------------------------------------- views of the screen

    protected void bindListViewById(int id) {
        bindListView((AbsListView) activity.findViewById(id));
    }

    protected void bindListView(AbsListView view) {
        listView = view;
        if (view != null) {
            view.setAdapter(this);
            view.setOnItemClickListener(this);
            view.setOnItemLongClickListener(this);
            view.setOnScrollListener(this);
        }
    }

    /** Search box: the text goes to onSearchTextChanged, the clear button empties it. */
    protected void bindSearchViews(int headerId, int editId, int clearButtonId) {
        View header = activity.findViewById(headerId);
        if (header != null) {
            header.setOnClickListener(viewClickListener);
        }
        clearSearchButton = activity.findViewById(clearButtonId);
        if (clearSearchButton != null) {
            clearSearchButton.setOnClickListener(viewClickListener);
            clearSearchButton.setVisibility(View.GONE);
        }
        searchEdit = (EditText) activity.findViewById(editId);
        if (searchEdit != null) {
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (clearSearchButton != null) {
                        clearSearchButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                    }
                    onSearchTextChanged(s.toString());
                }
            });
        }
    }

    /** A click on the search header or the clear button; the clear button empties the search. */
    protected void onViewClick(View v) {
        if (v != null && v == clearSearchButton && searchEdit != null) {
            searchEdit.setText("");
        }
    }

    protected void onSearchTextChanged(String s) {
    }

    // ---------------------------------------------------------------- query

    /** Runs the adapter's query again */
    public void loadData() {
        queryBooks();
    }

    /** The adapter's own query; subclasses that have one put it here */
    protected void queryBooks() {
    }

    /** Queries in the background; the rows replace the current ones when they arrive. */
    protected void queryBooks(Uri uri, String[] projection, String selection, String[] selectionArgs, String order) {
        lastUri = uri;
        lastProjection = projection;
        lastSelection = selection;
        lastSelectionArgs = selectionArgs;
        lastOrder = order;
        queryHandler.cancelOperation(queryToken);
        queryHandler.startQuery(queryToken, null, uri, projection, selection, selectionArgs, order);
    }

    private void requery() {
        if (lastUri != null && activity != null) {
            queryBooks(lastUri, lastProjection, lastSelection, lastSelectionArgs, lastOrder);
        }
    }

    private void changeCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return;
        }
        Cursor old = cursor;
        if (old != null) {
            old.unregisterContentObserver(changeObserver);
            old.close();
        }
        cursor = newCursor;
        if (newCursor != null) {
            newCursor.registerContentObserver(changeObserver);
        }
        notifyDataSetChanged();
    }

    private final class QueryHandler extends AsyncQueryHandler {
        QueryHandler(android.content.ContentResolver resolver) {
            super(resolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor result) {
            if (activity == null) {
                if (result != null) {
                    result.close();
                }
                return;
            }
            // The empty state is reported before the grid is rebound.
            if (result != null) {
                onEmptyStateChanged(result.getCount() <= 0);
            }
            changeCursor(result);
        }
    }

    // ---------------------------------------------------------------- adapter

    /** Rows and the trailing item */
    public int getItemCount() {
        return getCount();
    }

    public int getFooterCount() {
        return viewType == VIEW_TYPE_WITH_ADD_ITEM ? 1 : 0;
    }

    public int getHeaderCount() {
        return listView instanceof ListView ? ((ListView) listView).getHeaderViewsCount() : 0;
    }

    /** The adapter the grid shows (with its headers, if any) */
    public ListAdapter getAdapter() {
        if (listView != null && listView.getAdapter() != null) {
            return listView.getAdapter();
        }
        return this;
    }

    @Override
    public int getCount() {
        return (cursor == null ? 0 : cursor.getCount()) + getFooterCount();
    }

    /** The cursor moved to the row, or null for the trailing item */
    @Override
    public Object getItem(int position) {
        if (cursor != null && position >= 0 && position < cursor.getCount() && cursor.moveToPosition(position)) {
            return cursor;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cursor row = (Cursor) getItem(position);
        View view = convertView;
        if (view == null) {
            view = createItemView(activity, row, parent);
        }
        bindItemView(view, activity, row);
        return view;
    }

    protected abstract View createItemView(Context context, Cursor cursor, ViewGroup parent);

    /** Binds a row; a null cursor is the trailing "add book" item. */
    protected abstract void bindItemView(View view, Context context, Cursor cursor);

    /** The cover views of an item */
    protected ImageView[] getThumbnailViews(View view) {
        return null;
    }

    /** Loads the full cover into one of an item's cover views (index: its place in getThumbnailViews) */
    protected void loadThumbnail(View view, ImageView imageView, int index) {
    }

    /** The query gave no rows (true) or some rows (false). */
    protected void onEmptyStateChanged(boolean isEmpty) {
    }

    // ---------------------------------------------------------------- covers

    /** The cover from memory only */
    protected Bitmap getThumbnail(String itemId, int type, ImageView imageView) {
        if (imageCacheManager == null || itemId == null) {
            return null;
        }
        return imageCacheManager.loadCachedBitmap(itemId, type, imageView);
    }

    /** The cover from memory, the book's folder or the url */
    protected Bitmap getThumbnail(String itemId, int type, String url, String dir, ImageView imageView) {
        return getThumbnail(itemId, type, url, dir, imageView, null);
    }

    protected Bitmap getThumbnail(String itemId, int type, String url, String dir, ImageView imageView, BookInfo book) {
        if (imageCacheManager == null || itemId == null) {
            return null;
        }
        return imageCacheManager.loadBitmapWithValue(itemId, type, url, dir, imageView, book);
    }

    // ---------------------------------------------------------------- events

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        handleItemClick(parent, view, position, id);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return handleItemLongClick(parent, view, position, id);
    }

    public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public boolean handleItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int newState) {
        int oldState = scrollState;
        scrollState = newState;
        // Covers were taken from memory only while flinging: load the full covers of the items on
        // screen.
        if (oldState == SCROLL_STATE_FLING && newState != SCROLL_STATE_FLING && listView != null) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                View child = listView.getChildAt(i);
                ImageView[] covers = getThumbnailViews(child);
                if (covers != null) {
                    for (int index = 0; index < covers.length; index++) {
                        if (covers[index] != null) {
                            loadThumbnail(child, covers[index], index);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    protected void handleUiMessage(Message msg) {
    }

    /** Stops the query, lets go of the rows and of the covers on screen. */
    public void release() {
        queryHandler.cancelOperation(queryToken);
        handler.removeCallbacksAndMessages(null);
        if (listView != null) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                ImageView[] covers = getThumbnailViews(listView.getChildAt(i));
                if (covers != null) {
                    for (ImageView cover : covers) {
                        if (cover != null) {
                            cover.setImageDrawable(null);
                        }
                    }
                }
            }
            listView.setOnScrollListener(null);
            listView = null;
        }
        changeCursor(null);
        activity = null;
    }
}
