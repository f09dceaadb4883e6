/*
 * Lets the user pick a bookshelf category and hands the choice back to the calling activity as a
 * result. onCreate loads the user's categories from BookDao, builds a synthetic ungrouped entry
 * with id -1 whose cover JSON comes from books of category -1, and attaches CategoryGridAdapter to
 * the grid. The adapter shows the ungrouped entry first, then the loaded categories, then an
 * add-category tile and, outside debug mode, an add-shortcut tile. Each pick ends in returnResult,
 * which puts the chosen id under category_id and finishes: -1 for ungrouped, -2 for the shortcut
 * tile, or the id of an existing or newly inserted category.
 */
package com.taobao.reader.ui.bookshelf.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.reader.ui.bookshelf.view.TextInputDialog;
import com.taobao.reader.widget.FixedSizedImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppFlags;
import unnamed.BookDao;
import unnamed.BookInfo;
import unnamed.ImageCache;
import unnamed.PairJsonConverter;
import unnamed.ReaderRuntime;
import unnamed.StringUtils2;

/**
 * 选择书架分组
 * 
 */
public class BookShelfSelectCategoryActivity extends BaseActivity {

    /**
     * Compared against SCROLL_STATE_FLING in bindItem: while it equals FLING, small covers are
     * taken only from the cache rather than requested by url.
     */
    protected int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

    private LayoutInflater mInflater;

    private ImageCache mImageCacheManager;

    /**
     * Stays null when ReaderRuntime has no current user; it is still passed to the BookDao queries
     * and stored on new categories.
     */
    private String mUserId;

    /**
     * Holds a grid item's child views so bindItem can reach them through the view's tag;
     * coverImage1 to coverImage4 are the small covers inside coverLayout.
     */
    static class CategoryViewHolder {
        public RelativeLayout coverLayout;

        public ImageView coverImage1;

        public ImageView coverImage2;

        public ImageView coverImage3;

        public ImageView coverImage4;

        public TextView nameView;

        public TextView countView;

        public FixedSizedImageView coverView;

        public ImageView selectedView;

        private CategoryViewHolder() {
        }
    }

    /**
     * Positions run as: 0 the ungrouped entry, 1 to n the entries of mBookList at index position -
     * 1, then the add-category tile, then in non-debug mode the add-shortcut tile.
     */
    class CategoryGridAdapter extends BaseAdapter {

        /**
         * The add-category and add-shortcut tiles are each inflated once and returned for every
         * call at their position, so they are never bound as category items.
         */
        private View addCategoryView;

        private View addShortcutView;

        @Override
        public int getCount() {
            // Example with three categories: non-debug gives 3 + 2 + 1 = 6 (ungrouped, three
            // categories, add-category, add-shortcut) and debug gives 5. With a null list the
            // count is 1 in non-debug mode, so the only tile is add-shortcut, and 0 in debug mode.
            int count = 0;
            if (mBookList != null) {
                int baseCount = mBookList.size() + 2;
                count = AppFlags.debugMode ? baseCount : baseCount + 1;
            } else {
                count = AppFlags.debugMode ? 0 : 1;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            // The special tiles are matched from the end, so their positions move with the
            // category count; in debug mode only the last position is special and it is
            // add-category.
            if (AppFlags.debugMode) {
                if (position == getCount() - 1) {
                    if (addCategoryView == null) {
                        addCategoryView = mInflater.inflate(R.layout.bookshelf_grid_add_category_item, null);
                    }
                    v = addCategoryView;
                    return v;
                }
            } else {
                // Non-debug mode: second to last is add-category, last is add-shortcut.
                if (position == getCount() - 2) {
                    if (addCategoryView == null) {
                        addCategoryView = mInflater.inflate(R.layout.bookshelf_grid_add_category_item, null);
                    }
                    v = addCategoryView;
                    return v;
                } else if (position == getCount() - 1) {
                    if (addShortcutView == null) {
                        addShortcutView = mInflater.inflate(R.layout.bookshelf_grid_add_shortcut_item, null);
                    }
                    v = addShortcutView;
                    return v;
                }
            }
            // A recycled view may be one of the special tiles, which carries no CategoryViewHolder
            // tag, so a fresh item view is inflated in that case instead of rebinding it.
            if (convertView == null || convertView.equals(addCategoryView) || convertView.equals(addShortcutView)) {
                v = newItemView();
            } else {
                v = convertView;
            }

            BookInfo data = null;
            // Position 0 is the synthetic ungrouped entry built at the end of onCreate; every
            // other item position p reads mBookList index p - 1.
            if (position == 0) {
                data = mDefaultCateogry;
            } else {
                data = mBookList.get(position - 1);
            }
            bindItem(v, data);
            return v;
        }

        /**
         * Inflates a category tile and stores its views in a new holder set as the view's tag,
         * which bindItem depends on.
         */
        private View newItemView() {
            View view = mInflater.inflate(R.layout.bookshelf_griditem, null);
            CategoryViewHolder holder = new CategoryViewHolder();
            holder.countView = (TextView) view.findViewById(R.id.tv_category_count);
            holder.nameView = (TextView) view.findViewById(R.id.tv_category_name);
            holder.coverView = (FixedSizedImageView) view.findViewById(R.id.imageview_book_cover);
            holder.selectedView = (ImageView) view.findViewById(R.id.bookshelf_editor_selected);
            /* small cover */
            holder.coverLayout = (RelativeLayout) view.findViewById(R.id.layout_category_cover);
            holder.coverImage1 = (ImageView) view.findViewById(R.id.imageview_category_book_cover1);
            holder.coverImage2 = (ImageView) view.findViewById(R.id.imageview_category_book_cover2);
            holder.coverImage3 = (ImageView) view.findViewById(R.id.imageview_category_book_cover3);
            holder.coverImage4 = (ImageView) view.findViewById(R.id.imageview_category_book_cover4);
            view.setTag(holder);
            return view;
        }

        /**
         * Views are reused, so every visual state is reset here before the entry's own data is
         * applied; a view without a holder tag is left untouched.
         */
        private void bindItem(View view, BookInfo data) {
            CategoryViewHolder holder = (CategoryViewHolder) view.getTag();
            if (holder == null) {
                return;
            }

            view.setVisibility(View.VISIBLE);
            view.clearAnimation();
            // Id -1 marks the ungrouped entry, which gets its own background and hides the book
            // count.
            if (data.getId() == -1L) {// 未分组
                holder.coverLayout.setBackgroundResource(R.drawable.bookshelf_cateogry_item_ungroup);
                holder.countView.setVisibility(View.INVISIBLE);
            } else {
                holder.coverLayout.setBackgroundResource(R.drawable.bookshelf_category_cover_bg);
                holder.countView.setVisibility(View.VISIBLE);
            }

            holder.coverView.setImageDrawable(null);
            holder.selectedView.setVisibility(View.INVISIBLE);
            holder.selectedView.setSelected(false);
            /* 设置小封面 */
            holder.coverImage1.setVisibility(View.INVISIBLE);
            holder.coverImage2.setVisibility(View.INVISIBLE);
            holder.coverImage3.setVisibility(View.INVISIBLE);
            holder.coverImage4.setVisibility(View.INVISIBLE);
            // Category type 1 shows the grid of small covers and the book count; other types show
            // the single cover view instead.
            if (data.getCategoryType() == 1) {
                holder.selectedView.setVisibility(View.INVISIBLE);
                holder.coverView.setVisibility(View.INVISIBLE);
                holder.coverLayout.setVisibility(View.VISIBLE);
                String urls = data.getThumbnailUrl();
                holder.countView.setText(getString(R.string.total_book_count, data.getCategorySubCount()));
                if (!TextUtils.isEmpty(urls)) {
                    // The thumbnail string is JSON from PairJsonConverter holding (item id,
                    // thumbnail url) pairs, the same form onCreate writes for the ungrouped entry;
                    // only the first four are drawn, each into the coverLayout child at the same
                    // index.
                    ArrayList<Pair<String, String>> urlPairs = PairJsonConverter.parsePairs(urls);
                    if (urlPairs != null) {
                        int size = urlPairs.size();
                        for (int i = 0; i < size; i++) {
                            if (i >= 4) {
                                break;
                            }
                            Pair<String, String> pair = urlPairs.get(i);
                            // Both halves are needed: the item id is the cache key and picks the
                            // save directory, and the url is what gets fetched.
                            if (!TextUtils.isEmpty(pair.first) && !TextUtils.isEmpty(pair.second)) {
                                ImageView iamgeChild = ((ImageView) holder.coverLayout.getChildAt(i));
                                if (iamgeChild != null) {
                                    iamgeChild.setVisibility(View.VISIBLE);
                                    // During a fling only already cached bitmaps are loaded, so
                                    // tiles that scroll past start no url requests.
                                    if (mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
                                        getBitmap(pair.first, 1, iamgeChild);
                                    } else {
                                        requestBitmap(pair.first, 1, pair.second,
                                                BookInfo.getItemDirPathById(pair.first), iamgeChild);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                holder.selectedView.setVisibility(View.VISIBLE);
                holder.coverView.setVisibility(View.VISIBLE);
                holder.coverLayout.setVisibility(View.INVISIBLE);
            }
            holder.selectedView.setVisibility(View.INVISIBLE);
            // An empty or null name clears the label so a reused view does not keep an earlier
            // category's name.
            if (!TextUtils.isEmpty(data.getName())) {
                holder.nameView.setText(StringUtils2.toDisplay(data.getName()));
            } else {
                holder.nameView.setText(null);
            }
        }
    }

    private GridView mGridView;

    private CategoryGridAdapter mGridAdapter;

    private List<BookInfo> mBookList;

    private BookInfo mDefaultCateogry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user id is read before the queries because it scopes both BookDao calls below.
        UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
        if (userDO != null) {
            mUserId = userDO.getUserId();
        }
        mImageCacheManager = ReaderRuntime.getInstance().getDownloader();

        setContentView(R.layout.bookshelf_select_category);
        mGridView = (GridView) findViewById(R.id.tbgridview_books);
        mInflater = getLayoutInflater();

        mBookList = BookDao.queryCategories(this, mUserId);
        mGridAdapter = new CategoryGridAdapter();
        mGridView.setAdapter(mGridAdapter);
        // Click positions follow the adapter layout, so each branch mirrors the position checks in
        // getView.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ungrouped entry returns -1 as the category id.
                if (position == 0) {
                    returnResult(Activity.RESULT_OK, -1L);
                } else {
                    // The add-category tile sits at count - 2 in non-debug mode and at count - 1
                    // in debug mode, where there is no shortcut tile.
                    int pos = mGridAdapter.getCount() - 2;
                    if (position == (AppFlags.debugMode ? pos + 1 : pos)) {
                        TextInputDialog commonMessageDialog = new TextInputDialog(BookShelfSelectCategoryActivity.this,
                                new TextInputDialog.OnInputFinishListener() {
                                    @Override
                                    public boolean onFinish(String message) {
                                        // An empty name falls back to the default group name
                                        // string instead of being rejected.
                                        if (TextUtils.isEmpty(message)) {
                                            message = getString(R.string.bookshelf_group_enmty_name);
                                        }
                                        // A -1 result from maxCategorySort cancels the pick with
                                        // id -1 and inserts nothing; otherwise the new category
                                        // sorts after the current maximum, e.g. a maximum of 5
                                        // gives sort 6.
                                        int maxCategoryId = BookDao.maxCategorySort(BookShelfSelectCategoryActivity.this,
                                                -1L);
                                        if (maxCategoryId == -1) {
                                            returnResult(Activity.RESULT_CANCELED, -1L);
                                            return true;
                                        }
                                        BookInfo mGroup = new BookInfo();
                                        mGroup.setUserId(mUserId);
                                        mGroup.setName(message);
                                        mGroup.setCategoryType(1);
                                        mGroup.setCategorySort(maxCategoryId + 1);
                                        mGroup.setDownloadStatus(0);
                                        // The id returned by insertBook is passed back as the
                                        // chosen category.
                                        long groupId = BookDao.insertBook(BookShelfSelectCategoryActivity.this, mGroup);
                                        returnResult(Activity.RESULT_OK, groupId);
                                        return true;
                                    }
                                });
                        commonMessageDialog.show();
                    } else if (!AppFlags.debugMode && position == mGridAdapter.getCount() - 1) {
                        returnResult(Activity.RESULT_OK, -2L);
                    } else {
                        // Remaining positions are categories; when the list is null or its size is
                        // below position - 1 nothing is returned and the activity stays open.
                        if (!(mBookList == null || mBookList.size() < position - 1)) {
                            BookInfo category = mBookList.get(position - 1);
                            returnResult(Activity.RESULT_OK, category.getId());
                        }
                    }
                }
            }
        });
        // The ungrouped entry is built after the adapter is attached; this works because the grid
        // binds its views after onCreate returns.
        mDefaultCateogry = new BookInfo();
        // Books of category -1 are read with the arguments 4 and 0, and each becomes an (item id,
        // thumbnail url) pair; a null result leaves the list empty, so the JSON holds no pairs and
        // no small covers appear.
        List<BookInfo> books = BookDao.queryCategoryBooksPage(this, mUserId, -1L, 4, 0);
        ArrayList<Pair<String, String>> bookPairs = new ArrayList<Pair<String, String>>();
        if (books != null) {
            for (int i = 0; i < books.size(); i++) {
                BookInfo bookDO = books.get(i);
                bookPairs.add(new Pair<String, String>(bookDO.getItemId(), bookDO.getThumbnailUrl()));
            }
        }
        String url = PairJsonConverter.toJson(bookPairs);
        mDefaultCateogry.setId(-1L);
        mDefaultCateogry.setItemId("-1");
        mDefaultCateogry.setThumbnailUrl(url);
        // Category type 1 makes bindItem draw these pairs as small covers.
        mDefaultCateogry.setCategoryType(1);
        mDefaultCateogry.setName(getString(R.string.bookshelf_no_group));
    }

    /**
     * 请求图片
     */
    protected final void requestBitmap(String key, int requestType, String url, String savePath, ImageView imageView) {
        // Both loaders do nothing when the cache manager or key is null, so the image view keeps
        // whatever it already shows.
        if (mImageCacheManager != null && key != null) {
            mImageCacheManager.loadBitmapByUrl(key, requestType, url, savePath, imageView);
        }
    }

    protected final void getBitmap(String key, int requestType, ImageView imageView) {
        if (mImageCacheManager != null && key != null) {
            mImageCacheManager.loadCachedBitmap(key, requestType, imageView);
        }
    }

    private static final String CATEGORY_ID = "category_id";

    /**
     * Every pick goes through here: the id is placed under category_id in the result intent before
     * finish, in the canceled case too.
     */
    private void returnResult(int resultCode, long categoryId) {
        Intent intent = new Intent();
        intent.putExtra(CATEGORY_ID, categoryId);
        setResult(resultCode, intent);
        finish();
    }
}
