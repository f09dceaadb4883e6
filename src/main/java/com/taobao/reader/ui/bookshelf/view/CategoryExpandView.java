/*
 * Shows the books of one bookshelf category in a drag-sortable grid, with a tappable title that
 * can be renamed and a delete target that appears while an item is dragged. The constructor
 * registers one task status listener on two task managers and a bitmap listener on the image
 * cache, and onDetachedFromWindow removes them. Progress callbacks from tasks only post
 * MSG_PROGRESS_CHANGED messages, and handleMessage applies them to the visible cell whose book
 * item id matches. Reorders and deletes schedule MSG_UPDATE_BOOKLIST, which reloads mBookList from
 * BookDao. Books selected in edit state are kept in mItems, and bindView reads them back so
 * recycled cells show the right state.
 */
package com.taobao.reader.ui.bookshelf.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.widget.CircleProgressBar;
import com.taobao.reader.widget.FixedSizedImageView;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.HashMap;
import java.util.List;

import unnamed.AndroidUtil;
import unnamed.BaseTask;
import unnamed.BatchDownloadTask;
import unnamed.BookDao;
import unnamed.BookInfo;
import unnamed.ChapterSyncTask;
import unnamed.DownloadTaskManager;
import unnamed.DownloadTask;
import unnamed.EditState;
import unnamed.ImageCache;
import unnamed.OnlineTaskManager;
import unnamed.ReaderRuntime;
import unnamed.ReaderUtils;
import unnamed.StringUtils2;
import unnamed.TaskManager;
import unnamed.UrlBuilder;

public class CategoryExpandView extends FrameLayout implements
		Handler.Callback, TextView.OnEditorActionListener {

	/**
	 * Primary task manager from ReaderRuntime. Its tasks of type 101 and 104 feed both the
	 * progress messages and bindDownloadStatus.
	 */
	private DownloadTaskManager mDownloadManager;

	private GridViewAdapter mAdapter;

	private DragSortGridView mGridView;

	private Context mContext;

	/**
	 * Controls selection behaviour. NORMAL hides selection marks and masks, while EDITIONG shows
	 * them and lets a tap toggle a book's selection.
	 */
	private EditState mGridStatus = EditState.NORMAL;
	/**
	 * Books selected in edit state, keyed by book id. The item click listener adds and removes
	 * entries, addSelectedItems merges entries from the owner, and bindView reads it to restore
	 * each recycled cell.
	 */
	private final HashMap<Long, BookInfo> mItems = new HashMap<Long, BookInfo>();

	private Handler mHandler;
	/**
	 * For this message, arg1 carries the percent to show and obj carries the book item id as a
	 * String.
	 */
	private final int MSG_PROGRESS_CHANGED = 100;
	private TextView	mNameView;
    private EditText mReNameEditText;
    private View mRenameLayout;
    private BookInfo mBookDO;
    private List<BookInfo> mBookList;
    private CategoryExpandViewListener mCategoryExpandViewListener;
    /**
     * Sent with a 300 ms delay after a reorder or delete. It makes handleMessage re-query the
     * category's books and refresh the adapter.
     */
    private final int MSG_UPDATE_BOOKLIST = 200;
    private DeleteView mDeleteView;
	/**
	 * Set after the first drag-out is forwarded and not cleared anywhere in this class, so each
	 * instance reports at most one drag-out to the listener.
	 */
	private boolean isDragOut = false;
	private Boolean mIsCurrentUserIsVip = null;

	/**
	 * The task listeners and the handler are set up before the null and user checks. An early
	 * return therefore leaves the listeners registered but inflates no layout, so mGridView,
	 * mAdapter and mDeleteView stay null; handleMessage checks the grid for that case.
	 */
	public CategoryExpandView(Context context, BookInfo bookDO,
			CategoryExpandViewListener categoryExpandViewListener, EditState gridStatus) {
		super(context);
		this.mContext = context;

		mDownloadManager = ReaderRuntime.getInstance().getPrimaryCache();
		if (mDownloadManager != null) {
			mDownloadManager
					.addListener(mOnTransportQueueExecuteListener);
		}
		mHttpSyncManager = ReaderRuntime.getInstance()
				.getSecondaryCache();
		if (mHttpSyncManager != null) {
			mHttpSyncManager.addListener(mOnTransportQueueExecuteListener);
		}
		mHandler = new Handler(this);

		if (context == null || bookDO == null) {
			return;
		}

		UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
		if (userDO == null) {
			return;
		}
		
		// Only reached when context, book and current user all exist. Without a user,
		// mImageCacheManager stays null, and getBitmap and requestBitmap then return null.
		mImageCacheManager = ReaderRuntime.getInstance().getDownloader();
		if (mImageCacheManager != null) {
			mImageCacheManager
					.addListener(mOnBitmapPreparedListener);
		}

		
		mUserId = userDO.getUserId();
		mBookDO = bookDO;
        mCategoryExpandViewListener = categoryExpandViewListener;

		// Inflating with attachToRoot true makes the layout's children children of this
		// FrameLayout, which the findViewById calls below depend on.
		LayoutInflater.from(context).inflate(
				R.layout.bookshelf_category_expand_view, this, true);
		mNameView = (TextView) findViewById(R.id.tv_bookshelf_category_rename);
		mReNameEditText = (EditText) findViewById(R.id.et_bookshelf_category_rename);
		mRenameLayout = findViewById(R.id.bookshelf_category_rename_layout);
		mNameView.setText(bookDO.getName());
		
		// The rename field starts hidden. Tapping the title runs showEditView, and both the editor
		// action and the background click end the edit.
		mReNameEditText.setVisibility(View.GONE);
		mReNameEditText.setOnEditorActionListener(this);
		mNameView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showEditView();
            }
        });

		mGridStatus = gridStatus;
		
		// The category's own id is the parent id for the query. The list is replaced wholesale
		// only when MSG_UPDATE_BOOKLIST is handled.
		mBookList = BookDao.queryCategoryBooks(getContext(), mUserId, bookDO.getId());
		mAdapter = new GridViewAdapter();
		mGridView = (DragSortGridView) findViewById(R.id.tbgridview_category_books);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(mOnItemClickListener);
		// Pull-out must be enabled for the grid to report onDragOut when an item is dragged beyond
		// it.
		mGridView.setCanPullOut(true);
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {
                
                // In edit state a long press does nothing. The method always returns true, so the
                // long press is consumed in every state.
                if (mGridStatus != EditState.EDITIONG) {

                    ViewHolder viewHolder = (ViewHolder) view.getTag();
                    if (viewHolder != null && viewHolder.bookDO != null) {
                        // Charge type 8 items open the gift page instead of starting a drag.
                        if (viewHolder.bookDO.getChargeType() == 8) {
                            onGiftCliked(viewHolder.bookDO);
                        } else {
                            // Starting the drag also shows the delete target. onStopReorder hides
                            // it again when the drag ends.
                            mGridView.startDrag(view, position);
                            showToolView();
                        }
                    }
                }
                return true;
           
            }
		    
		});
		mGridView.setOnReorderingListener(new DragSortGridView.DragSortListener() {
			
			@Override
			public void onStopReorder() {
				if (mDeleteView != null && mDeleteView.isShown()) {
					mDeleteView.hide();
				}
			}
			
			@Override
			public void onSmoothScrollFinish() {
				
			}
			
			@Override
			public void onReorder(int from, int to) {
				if (mAdapter == null) {
					return;
				}
				final int count = mAdapter.getCount();
				// Both positions must be valid adapter indexes. For example, with a count of 5
				// only 0 through 4 pass, and anything else drops the reorder.
				if (from < 0 || from > count - 1 || to < 0 || to > count - 1) {
					return;
				}
				BookInfo fromBook = (BookInfo) mAdapter
						.getItem(from);
				BookInfo toBook = (BookInfo) mAdapter
						.getItem(to);
				if (fromBook == null || toBook == null) {
					return;
				}
				// The database move gets both sort values and the target's parent category. The
				// dragged book then takes the target's sort value in memory and is written on its
				// own.
				BookDao.moveBook(getContext(),
						fromBook.getCategorySort(), toBook.getCategorySort(),
						toBook.getCategoryParent());
				fromBook.setCategorySort(toBook.getCategorySort());
				BookDao.updateCategorySortOne(getContext(), fromBook);
				
				// mBookList keeps the old order until the delayed reload runs and notifies the
				// adapter.
				mHandler.sendEmptyMessageDelayed(MSG_UPDATE_BOOKLIST, 300);
				
			}
			
			@Override
			public void onItemMerge(int fromPostion, int toPosition) {
				
			}
			
            @Override
            public void onDragOut(View dragView, int pos) {
                if (mCategoryExpandViewListener == null || mAdapter == null) {
                    return;
                }
                final int count = mAdapter.getCount();
                // Out-of-range positions are ignored, the same as in onReorder.
                if (pos < 0 || pos > count - 1) {
                    return;
                }
                BookInfo book = (BookInfo) mAdapter.getItem(pos);
				if (!isDragOut) {
					mCategoryExpandViewListener.onDragOut(dragView, book);
					isDragOut = true;
				}
            }
			
			@Override
			public void onDragging(int x, int y) {
				// The drag point is hit-tested against the delete target, and the grid is told
				// whether to show the drop-to-delete state. mDeleteView is only non-null once the
				// constructor has run to its end.
				boolean isHit = mDeleteView.pointHit(new Point(x, y));
				mGridView.updateDeleteViewHit(isHit);
			}
			
			@Override
			public boolean onDelete(int deletePosition) {
				if (mAdapter == null || mCategoryExpandViewListener == null) {
					return false;
				}
				
				// Deleting the last item (count 1 or less) asks the owner to collapse before the
				// delete is forwarded. For example, with a count of 1, collapse runs first and
				// then onDelete.
				if (mAdapter.getCount() <= 1) {
					mCategoryExpandViewListener.collapse();
				}
				BookInfo book = (BookInfo) mAdapter.getItem(deletePosition);
				mCategoryExpandViewListener.onDelete(book);
				// Here mBookDO is the category itself. When its charge type is 5, no reload is
				// scheduled after the delete.
				if (mBookDO.getChargeType() != 5) {
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_BOOKLIST, 300);
                }
				
				return true;
			}
		});
		// The background click listener is attached 350 ms after construction. Until then, a click
		// on the background neither saves a rename nor collapses the view.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setOnClickListener(mOnClickListener);
			}
		}, 350);
		// The delete target is added after the inflated layout so it draws above it. It stays
		// invisible until showToolView brings it to the front and shows it.
		mDeleteView = getToolView();
		mDeleteView.setVisibility(View.INVISIBLE);
		addView(mDeleteView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
	}

	/**
	 * Repeating the current state does nothing. invalidateViews redraws the cells so their
	 * selection marks follow the new state.
	 */
	public void setGridStatus(EditState editState) {
		if (mGridStatus == editState)
			return;
		this.mGridStatus = editState;
		if(mGridStatus == EditState.NORMAL){
            mRenameLayout.setVisibility(View.GONE);
		}else if (mGridStatus == EditState.EDITIONG){
		    mRenameLayout.setVisibility(View.VISIBLE);
		}
		mGridView.invalidateViews();
	}

	public static interface CategoryExpandHeaderViewListener {

		public void collapse();

		public void onCategoryNameChanged(BookInfo bookDO, String name);
	}

	/**
	 * Callbacks to the owner of this view. onItemClick, onDragOut and onDelete check it for null,
	 * but the rename and background-click paths call it directly, so those paths need a non-null
	 * listener.
	 */
	public static interface CategoryExpandViewListener {
		
		public void onItemClicked(BookInfo bookDO, View view, int position);

		public void onRequestCollapse();
		
		public void onDelete(BookInfo bookDO);

		public void collapse();
		
		public void onDragOut(View dragView, BookInfo bookDO);

		public void onCategoryNameChanged(BookInfo bookDO, String name);
	}
	
	/**
	 * Cached child views of one grid cell plus the book currently bound to it. It is stored as the
	 * cell's tag, which lets the click handlers, the bitmap failure callback and handleMessage map
	 * a cell to its book.
	 */
	private static class ViewHolder {
		public BookInfo bookDO;
		public ImageView imageCoverMask;
		public FixedSizedImageView imageViewCover;
		public TextView txBookName;
		public TextView txReadProgress;
		public CircleProgressBar progress;
		public ImageView imageViewSelected;
		public ImageView imageNotdonload;
		public TextView txNopicBookName;
		public ImageView imageViewDownloadStop;
		public ImageView imageViewBookTag;
        public ImageView imageViewUpdateFlag;
        public ImageView imageViewZsFlag;

	}

	/**
	 * Every tap on a cell with a bound book reaches the owner's onItemClicked, after the local
	 * state changes below.
	 */
	private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			if (viewHolder == null || viewHolder.bookDO == null) {
				return;
			}
			BookInfo bookDO = viewHolder.bookDO;
			// In edit state the tap toggles selection. The cover mask is shown when a book is not
			// selected and hidden when it is selected.
			if (mGridStatus == EditState.EDITIONG) {
				boolean selected = viewHolder.imageViewSelected.isSelected();
				if (selected) {
					viewHolder.imageCoverMask.setVisibility(View.VISIBLE);
					viewHolder.imageViewSelected.setSelected(false);
				} else {
					viewHolder.imageCoverMask.setVisibility(View.INVISIBLE);
					viewHolder.imageViewSelected.setSelected(true);
				}
			} else if (mGridStatus == EditState.NORMAL) {
				// In normal state only download status 2 has an effect here: it makes the stop
				// icon visible.
				switch (viewHolder.bookDO.getDownloadStatus()) {
				case 2:
					viewHolder.imageViewDownloadStop
							.setVisibility(View.VISIBLE);
					break;
				}
			}
			// mItems is synced from the selection flag just toggled, so a rebind of this cell
			// keeps the same selection.
			if (mGridStatus == EditState.EDITIONG) {
				if (viewHolder.imageViewSelected.isSelected()) {
					mItems.put(bookDO.getId(), bookDO);
				} else {
					mItems.remove(bookDO.getId());
				}
			}

			if (mCategoryExpandViewListener != null) {
				mCategoryExpandViewListener.onItemClicked(bookDO, view, position);
			}
		}
	};
	
	/**
	 * Every call is tracked. The gift page opens only with a network connection, and the book's
	 * item id is appended to the activity URL as the pvgId parameter.
	 */
	private void onGiftCliked(BookInfo bookDO) {
	    TBS.Adv.trackControl(CT.Button, "bookshelfgift");
        if (bookDO != null && mContext != null) {
            if (!AndroidUtil.isNetworkAvailable(mContext)) {
                ReaderUtils.showToast(R.string.networkerr);
            } else {
                String url = UrlBuilder.getNewFreeActivityUrl() + "&pvgId=" + bookDO.getItemId();
                ReaderUtils.openWebPageWithTitle(mContext, url, mContext.getString(R.string.bookshelf_gift_got_title));
            }
        }
    }
	
	private void onUserGuideCliked(BookInfo bookDO) {
	    TBS.Adv.trackControl(CT.Button, "bookshelfguid");
	    if (bookDO != null && mContext != null) {
            if (!AndroidUtil.isNetworkAvailable(mContext)) {
                ReaderUtils.showToast(R.string.networkerr);
            } else {
                String url = UrlBuilder.getGuideUrl();
                ReaderUtils.openWebPageDefault(mContext, url);
            }
        }
	}

	/**
	 * Reads mBookList directly. getCount returns 0 for a null list, so getItem and getView are
	 * only called while the list exists.
	 */
	class GridViewAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			return mBookList != null ? mBookList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mBookList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they change whenever the books are reordered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// A recycled cell keeps its ViewHolder tag, so only new cells go through newView.
			if (convertView == null) {
				view = newView();
			} else {
				view = convertView;
			}
			BookInfo bookDO = mBookList.get(position);
			bindView(view, bookDO, position);
			return view;

		}

		/**
		 * Builds a drag-capable cell and caches all of its child views in a ViewHolder set as its
		 * tag. bindView and the listeners rely on that tag being present.
		 */
		private View newView() {
			DragItemView view = new DragItemView(getContext(),
					R.layout.bookshelf_griditem, null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.imageCoverMask = (ImageView) view
					.findViewById(R.id.imageview_book_cover_mask);
			viewHolder.txBookName = (TextView) view
					.findViewById(R.id.tv_bookname);
			viewHolder.txReadProgress = (TextView) view
					.findViewById(R.id.tv_read_progress);
			viewHolder.imageViewCover = (FixedSizedImageView) view
					.findViewById(R.id.imageview_book_cover);
			viewHolder.progress = (CircleProgressBar) view
					.findViewById(R.id.cpb_download_progress);
			viewHolder.imageViewSelected = (ImageView) view
					.findViewById(R.id.bookshelf_editor_selected);
			viewHolder.imageNotdonload = (ImageView) view
					.findViewById(R.id.iv_notdownload);
			viewHolder.txNopicBookName = (TextView) view
					.findViewById(R.id.textview_nopic_book_name);
			// Keeps the cover's background drawn even when a foreground image is set.
			viewHolder.imageViewCover.setRemoveBgWhenForegroundExists(false);
			viewHolder.imageViewDownloadStop = (ImageView) view
					.findViewById(R.id.iv_download_stop);
			viewHolder.imageViewBookTag = (ImageView) view.findViewById(R.id.imageview_book_tag);
			viewHolder.imageViewUpdateFlag = (ImageView) view.findViewById(R.id.imageview_book_update_flag);
			viewHolder.imageViewZsFlag = (ImageView) view.findViewById(R.id.imageview_tag_zs);
			view.setTag(viewHolder);
			return view;
		}

		/**
		 * Recycled cells carry the previous book's state, so every visibility, selection and text
		 * is reset first. Then the cover, tags, download progress, selection marks and name are
		 * applied for this book.
		 */
		private void bindView(View view, BookInfo bookDO, int position) {
			ViewHolder viewHolder = (ViewHolder) view.getTag();
			viewHolder.bookDO = bookDO;
			view.setVisibility(View.VISIBLE);
			view.clearAnimation();
			viewHolder.imageViewCover.setImageDrawable(null);
			viewHolder.txNopicBookName.setVisibility(View.GONE);
			viewHolder.imageViewUpdateFlag.setVisibility(View.GONE);
            viewHolder.imageViewZsFlag.setVisibility(View.GONE);
			viewHolder.imageNotdonload.setVisibility(View.GONE);
			viewHolder.imageViewSelected.setVisibility(View.INVISIBLE);

			viewHolder.imageViewBookTag.setVisibility(View.GONE);
			viewHolder.imageViewSelected.setSelected(false);
			viewHolder.txReadProgress.setText(null);
			viewHolder.progress.setVisibility(View.INVISIBLE);
            // Only category type 0 gets a cover, tags and reading progress. Other types get just
            // the name and selection handling.
            if (bookDO.getCategoryType() == 0) {
                if (bookDO.getChargeType() == 8) {
                    viewHolder.imageViewCover.setImageDrawable(getResources().getDrawable(R.drawable.bookshelf_gift_icon));
                } else if (bookDO.getChargeType() == 9) {
                    viewHolder.imageViewCover.setImageDrawable(getResources().getDrawable(R.drawable.bookshelf_user_guide_icon));
                } else {
                    // The item id is the cache name and the holder is the userData. If loading
                    // fails, the bitmap listener can then show the book name in place of the
                    // cover.
                    if (!TextUtils.isEmpty(bookDO.getThumbnailUrl())) {
                        requestBitmap(bookDO.getItemId(), 1,
                                bookDO.getThumbnailUrl(), bookDO.getItemDirPath(), viewHolder.imageViewCover, viewHolder);
                    }
                    // Reading progress is shown only for books with download status 0. For
                    // example, a percent of 37 is passed as "37%" into the format string, and 0 or
                    // less uses the "none" text.
                    if (bookDO.getDownloadStatus() == 0) {
                        int readPercent = ReaderUtils.getReadPercent(bookDO);
                        if (readPercent <= 0) {
                            viewHolder.txReadProgress.setText(mContext
                                    .getString(R.string.bookshelf_read_progress_txt_none));
                        } else {
                            viewHolder.txReadProgress
                                    .setText(mContext.getString(R.string.bookshelf_read_progress_txt, readPercent + "%"));
                        }
                    }
                }
                // The same tag view is reused by the authorization, type 4/101 and type 5
                // branches, in that order. A later branch overwrites the background set by an
                // earlier one.
                if (bookDO.getChargeType() != 99) {
                    if (bookDO.getAuthorizationType() == 0) {
                        viewHolder.imageViewBookTag
                                .setBackgroundResource(R.drawable.list_grid_example);
                        viewHolder.imageViewBookTag.setVisibility(View.VISIBLE);
                    } else if (bookDO.getAuthorizationType() == 5) {
                        viewHolder.imageViewZsFlag.setBackgroundResource(R.drawable.icon_zs);
                        viewHolder.imageViewZsFlag.setVisibility(View.VISIBLE);
                    }
                }
                if (bookDO.getChargeType() == 4
                        || bookDO.getChargeType() == 101) {
                    viewHolder.imageViewBookTag.setBackgroundResource(R.drawable.list_grid_xuanzai);
                    viewHolder.imageViewBookTag.setVisibility(View.VISIBLE);
                }

                // For charge type 5 the tag depends on whether the book is done. The update flag
                // is shown when getUpdateFlag is 1.
                if (bookDO.getChargeType() == 5) {
                    if (bookDO.getIsDone() == 1) {
                        viewHolder.imageViewBookTag.setBackgroundResource(R.drawable.list_grid_online_finish);
                    } else {
                        viewHolder.imageViewBookTag.setBackgroundResource(R.drawable.list_grid_online);
                    }
                    viewHolder.imageViewBookTag.setVisibility(View.VISIBLE);
                    if (bookDO.getUpdateFlag() == 1) {
                        viewHolder.imageViewUpdateFlag.setVisibility(View.VISIBLE);
                    }
                }
            }

            ((DragItemView)view).setAllowMerge(false);
			// Type 0 books show the selection mark and their download state. Any download status
			// other than 0 also shows the not-downloaded icon.
			if (bookDO.getCategoryType() == 0) {
				viewHolder.imageViewSelected.setVisibility(View.VISIBLE);
				viewHolder.imageViewCover.setVisibility(View.VISIBLE);
				bindDownloadStatus(viewHolder);
				if (bookDO.getDownloadStatus() != 0) {
					viewHolder.imageNotdonload.setVisibility(View.VISIBLE);
				}
			}

			// The edit state has the final say: normal state hides the mark and mask again, and
			// edit state sets them from mItems.
			if (mGridStatus == EditState.NORMAL) {
				viewHolder.imageCoverMask.setVisibility(View.INVISIBLE);
				viewHolder.imageViewSelected.setVisibility(View.INVISIBLE);
			} else if (mGridStatus == EditState.EDITIONG) {
				if (mItems.containsKey(bookDO.getId())) {
					viewHolder.imageCoverMask.setVisibility(View.INVISIBLE);
					viewHolder.imageViewSelected.setSelected(true);
				} else {
					viewHolder.imageCoverMask.setVisibility(View.VISIBLE);
					viewHolder.imageViewSelected.setSelected(false);
				}
			}


			// An empty name clears the text so a recycled cell does not show the previous book's
			// name.
			if (!TextUtils.isEmpty(bookDO.getName())) {
				viewHolder.txBookName.setText(StringUtils2.toDisplay(bookDO.getName()));
			} else {
				viewHolder.txBookName.setText(null);
			}

		}

	}

    /**
     * Entries with the same id replace existing ones. Cells show the merged selection only after
     * they are rebound.
     */
    public void addSelectedItems(HashMap<Long, BookInfo> items) {
        mItems.putAll(items);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {

        // IME_NULL covers an Enter key press, as well as the Go and Done actions. Like the
        // outside-click path, this one drops an empty name; the listener saves a non-empty one.
        // All actions are consumed.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            String newName = mReNameEditText.getText().toString();
            hideEditView();
            
            if (!TextUtils.isEmpty(newName)) {
                //update ui
                mNameView.setText(newName);
                mBookDO.setName(newName);
                //update ui of rootview
                mCategoryExpandViewListener.onCategoryNameChanged(mBookDO, newName);
            }
        }
        return true;
    }
    
    /**
     * The cursor is first moved to the end, and selectAll then replaces that with a full
     * selection, so typing overwrites the old name. The keyboard is requested after focus so it
     * targets this field.
     */
    private void showEditView() {
        mNameView.setVisibility(View.INVISIBLE);
        mReNameEditText.setVisibility(View.VISIBLE);
        mReNameEditText.setText(mBookDO.getName());
        mReNameEditText.requestFocus();
        if (!TextUtils.isEmpty(mBookDO.getName())) {
            try {
                mReNameEditText.setSelection(mBookDO.getName().length());
            } catch (Exception e) {
            }
        }
        mReNameEditText.selectAll();
        mReNameEditText.setHighlightColor(Color.parseColor("#ed6c00"));
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(mReNameEditText, 0);
    }
    
    /**
     * Only swaps the views back and hides the keyboard. Any typed text is left unsaved unless the
     * caller handles it.
     */
    public void hideEditView() {
        mNameView.setVisibility(View.VISIBLE);
        mReNameEditText.setVisibility(View.GONE);
        AndroidUtil.hideSoftKeyboard(mReNameEditText);
    }
    
    /**
     * A background click while renaming saves a non-empty name to the database and notifies the
     * owner. An empty name is discarded. When not renaming, the click asks the owner to collapse.
     */
    private final OnClickListener mOnClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            v.getId();
                if (mReNameEditText.getVisibility() == View.VISIBLE) {
                    String newName = mReNameEditText.getText().toString();
                    if (!TextUtils.isEmpty(newName)) {
                        //update ui
                        mNameView.setText(newName);
                        //update database
                        mBookDO.setName(newName);
                        BookDao.updateBookName(getContext(), mBookDO);
                        //update ui of rootview
                        mCategoryExpandViewListener.onCategoryNameChanged(mBookDO, newName);
                    }
                    hideEditView();
                } else {
                    mCategoryExpandViewListener.collapse();
                }
                
        }
    };
    
    /**
     * If this is called within the first 350 ms, the runnable posted by the constructor still
     * attaches the background listener afterwards.
     */
    public void cancelClickListener() {
        if (mNameView != null) {
            mNameView.setOnClickListener(null);
        }
        setOnClickListener(null);
    }
    
    /**
     * Looks only in the image cache and never starts a load. It returns null when there is no
     * cache or no name.
     */
    protected final Bitmap getBitmap(String name, int jobSubType, ImageView imageView) {
        if (mImageCacheManager == null || name == null) {
            return null;
        }
        return mImageCacheManager.loadCachedBitmap(name, jobSubType, imageView);
    }

    /**
     * The userData is handed back in the BitmapListener callbacks. Here it is the cell's
     * ViewHolder.
     */
    protected final Bitmap requestBitmap(String name, int jobSubType,
            String srcUrl, String dir, ImageView imageView, Object userData) {
        if (mImageCacheManager == null || name == null) {
            return null;
        }
        return mImageCacheManager.loadBitmapWithValue(name, jobSubType, srcUrl, dir, imageView, userData);
    }

	/**
	 * Secondary task manager. Its type 1001 chapter sync tasks report progress mapped into the 0
	 * to 80 range.
	 */
	private OnlineTaskManager mHttpSyncManager;

	private ImageCache mImageCacheManager;

	private String mUserId;
	/**
	 * A successful load needs no handling here. On failure, a ViewHolder for a type 0 book with a
	 * name shows that name in text where the cover would be.
	 */
	private final ImageCache.BitmapListener mOnBitmapPreparedListener = new ImageCache.BitmapListener() {

		@Override
		public void onBitmapPrepared(String name, Bitmap bitmap, Object userData) {

		}

		@Override
		public void onBitmapFailed(String name, int errorCode, Object userData) {
			if (userData instanceof CategoryExpandView.ViewHolder) {
			final ViewHolder viewHolder = (ViewHolder) userData;
			final BookInfo bookDO = viewHolder.bookDO;
					
			if (!TextUtils.isEmpty(bookDO.getName())
					&& bookDO.getCategoryType() == 0) {
				viewHolder.txNopicBookName.setVisibility(View.VISIBLE);
				viewHolder.txNopicBookName.setText(StringUtils2
						.toDisplay(bookDO.getName()));
			}}

		}

	};

	/**
	 * Only posts messages, so cell updates happen in handleMessage on the handler's thread. Before
	 * each post, any still-queued update with the same identifier object is removed; Handler
	 * compares that object by reference.
	 */
	private final TaskManager.TaskStatusListener mOnTransportQueueExecuteListener = new TaskManager.TaskStatusListener() {

		@Override
		public void onTaskStarted(BaseTask task) {
		}

		@Override
		public void onPostProgress(BaseTask task) {
			// Type 101 progress is used as is, from 0 to 100.
			if (task.getType() == 101) {
				DownloadTask downloadTask = (DownloadTask) task;
				mHandler.removeMessages(MSG_PROGRESS_CHANGED,
						downloadTask.getIdentifier());
				Message msg = mHandler.obtainMessage(MSG_PROGRESS_CHANGED,
						downloadTask.getProgressPercent(), 0,downloadTask.getIdentifier());
				mHandler.sendMessage(msg);
			}else if(task.getType() == 104){
				DownloadTask downloadTask = (DownloadTask) task;
				mHandler.removeMessages(MSG_PROGRESS_CHANGED,
						downloadTask.getIdentifier());
				// Type 104 progress is mapped into 80 to 100. For example, 50 becomes 50 / 5 + 80
				// = 90, and 100 becomes 100.
				Message msg = mHandler.obtainMessage(MSG_PROGRESS_CHANGED, downloadTask.getProgressPercent() / 5 + 80, 0,
						downloadTask.getIdentifier());
				mHandler.sendMessage(msg);
			} else if (task.getType() == 1001) {
				ChapterSyncTask downloadTask = (ChapterSyncTask) task;

				mHandler.removeMessages(MSG_PROGRESS_CHANGED,
						downloadTask.getIdentifier());
				Message msg = mHandler.obtainMessage(MSG_PROGRESS_CHANGED,
						downloadTask.getProgressPercent() * 4 / 5, 0, downloadTask.getIdentifier());
				mHandler.sendMessage(msg);

			}
		}

		@Override
		public void onTaskExited(BaseTask task) {
		}

		@Override
		public void onErrorOccurred(BaseTask task, Exception e) {
		}

		@Override
		public void onTaskCancelled(BaseTask task) {
		}

	};

	/**
	 * Returns without touching progress or the stop icon unless both task managers exist. For
	 * status 2 it reads the running task's percent, using the same mappings as the progress
	 * listener.
	 */
	private void bindDownloadStatus(ViewHolder viewHolder) {
		if (mDownloadManager == null || mHttpSyncManager == null) {
			return;
		}
		if (viewHolder.bookDO.getDownloadStatus() == 2
				) {
			BaseTask downloadTask = mDownloadManager
					.getTask(viewHolder.bookDO.getItemId());

		   // The primary task sets progress first: type 101 only once its total length is known,
		   // and type 104 mapped to 80 to 100.
		   if (downloadTask != null) {
				if(downloadTask.getType() == 101){
					DownloadTask task = (DownloadTask) downloadTask;
					if (task.getTotalLength() > 0) {
						int percentProgress = task
								.getProgressPercent();
						
						viewHolder.progress
								.setProgress(percentProgress);
						
					}
				}else if(downloadTask.getType() == 104){
					BatchDownloadTask task = (BatchDownloadTask) downloadTask;				
					
					int percentProgress = task.getProgressPercent() / 5 + 80;
					
					viewHolder.progress
							.setProgress(percentProgress);
				}
			} 
			
			BaseTask httpSyncDownloadTask = mHttpSyncManager.getTask(viewHolder.bookDO.getItemId());
			// A chapter sync task for the same item id, if present, overwrites the primary task's
			// value with its 0 to 80 mapping.
			if (httpSyncDownloadTask != null&&httpSyncDownloadTask.getType()==1001) {
				ChapterSyncTask task = (ChapterSyncTask) httpSyncDownloadTask;			
				
					int percent = task.getProgressPercent() * 4 / 5;
					
					viewHolder.progress
							.setProgress(percent);
				}

		}
		
		// Statuses 2 and 3 show the progress ring. For any book whose charge type is not 5, the
		// file-size ratio runs last and overrides the task percentages.
		if (viewHolder.bookDO.getDownloadStatus()==2 || viewHolder.bookDO
				.getDownloadStatus()==3) {
            viewHolder.progress.setVisibility(View.VISIBLE);
            if (viewHolder.bookDO.getChargeType() != 5) {
                long downloadedFileSize = viewHolder.bookDO
                        .getDownloadedFileSize();
                viewHolder.progress.setVisibility(View.VISIBLE);
                if (viewHolder.bookDO.getFileSize() == 0) {
                    viewHolder.progress.setProgress(0);
                } else {
                    // The multiplication is done in long before the division. For example, 300 of
                    // 1200 bytes gives 30000 / 1200 = 25. A file size of 0 takes the branch above
                    // and shows 0.
                    int percent = (int) (downloadedFileSize * 100 / viewHolder.bookDO
                            .getFileSize());
                    viewHolder.progress.setProgress(percent);
                }
            }
			
		}
		
		// The stop icon is shown only for status 3. Every other status that reaches here hides it.
		if (viewHolder.bookDO.getDownloadStatus()==3) {
			viewHolder.imageViewDownloadStop.setVisibility(View.VISIBLE);
		}else{
			viewHolder.imageViewDownloadStop.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Runs on the handler's thread for messages posted by the task listener and by the reorder and
	 * delete paths. It returns true for both known messages and false otherwise.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_PROGRESS_CHANGED:
			if (mGridView == null) {
				return false;
			}
			final int count = mGridView.getChildCount();
			final String downloadTaskId = (String) msg.obj;
			// Only visible children are scanned, so off-screen books pick up their progress from
			// bindDownloadStatus when they are next bound. Only the first match is updated.
			for (int i = 0; i < count; i++) {
				View view = mGridView.getChildAt(i);
				if (view == null) {
					continue;
				}
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				if (viewHolder == null || viewHolder.bookDO == null) {
					continue;
				}
				if (viewHolder.bookDO.getItemId().equals(downloadTaskId)) {
					viewHolder.progress.setProgress(msg.arg1);
					// At exactly 100 the book is marked downloaded in memory (status 0), its
					// progress and stop icons are hidden, and the whole grid is rebound.
					if(msg.arg1==100){
					  viewHolder.progress.setVisibility(View.INVISIBLE);
					  viewHolder.imageViewDownloadStop.setVisibility(View.INVISIBLE);
					  viewHolder.bookDO.setDownloadStatus(0);
					  viewHolder.imageNotdonload.setVisibility(View.GONE);
					  mAdapter.notifyDataSetChanged();
					}
					break;
				}
			}
			return true;
		case MSG_UPDATE_BOOKLIST:
		    if (mBookDO != null && mAdapter != null) {
		        // Re-queries with the same user and category as the constructor, so reorders and
		        // deletes done in the database become visible.
		        mBookList = BookDao.queryCategoryBooks(getContext(), mUserId, mBookDO.getId());
		        mAdapter.notifyDataSetChanged();
		    }
		    return true;
		default:
			break;
		}
		return false;
	}
	
    /**
     * Returns a one-element array holding the cover view for a cell bound to a type 0 book. It
     * returns null for any other cell.
     */
    protected ImageView[] getThumbnailImageView(View view) {
		ViewHolder vh = (ViewHolder) view.getTag();
		if (vh != null && vh.bookDO != null
				&& vh.bookDO.getCategoryType() == 0) {
			ImageView[] ivs = new ImageView[1];
			ivs[0] = vh.imageViewCover;

			return ivs;
		}
		return null;
	}
    
    /**
     * Brought to the front first so the delete target draws above the grid while a drag is in
     * progress.
     */
    private void showToolView() {
        if (mDeleteView != null) {
            bringChildToFront(mDeleteView);
            mDeleteView.show();
        }
    }
    
    /**
     * Creates a new view on each call. The constructor calls it once and keeps the result in
     * mDeleteView.
     */
    private DeleteView getToolView() {
        DeleteView deleteView = new DeleteView(getContext());
        deleteView.setBackgroundResource(R.drawable.bookshelf_delete_category_selector);
        return deleteView;
    }
    
    public void onPause() {
        if (mGridView != null) {
            mGridView.onPause();
        }
    }

    /** The shelf drops this view once it is taken off, so the managers let go of its listeners. */
    @Override
    protected void onDetachedFromWindow() {
        // Each manager is checked separately: the constructor may return before the image cache is
        // fetched, while the two task managers are registered before any early return.
        if (mDownloadManager != null) {
            mDownloadManager.removeListener(mOnTransportQueueExecuteListener);
        }
        if (mHttpSyncManager != null) {
            mHttpSyncManager.removeListener(mOnTransportQueueExecuteListener);
        }
        if (mImageCacheManager != null) {
            mImageCacheManager.removeListener(mOnBitmapPreparedListener);
        }
        super.onDetachedFromWindow();
    }
}
