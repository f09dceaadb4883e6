/*
 * Lists the current user's books that match a fixed status value, and tapping a row resets that
 * book's status to 0. The constructor finds the views and starts loader 0. onCreateLoader builds
 * the query, and onLoadFinished passes the cursor to showData, which either installs a new
 * RecycleAdapter or shows the empty-state layout. The adapter binds each row through a ViewHolder
 * stored as the view's tag, and its scroll callback writes the shared scrollState field. That
 * field decides whether bindHolder takes covers only from the image cache or loads them fully.
 * loadVisibleCovers later fills any visible cover that is still blank.
 */
package com.taobao.reader.ui.bookshelf.manager;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.widget.FixedSizedImageView;

import unnamed.BookDao;
import unnamed.BookInfo;
import unnamed.BooksContract;
import unnamed.ImageCache;
import unnamed.ReaderRuntime;
import unnamed.StoragePaths;
import unnamed.StringUtils2;

public class RecycleManager implements LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener{
	private ListView listView;
	private final FragmentActivity 	 activity;
	
	private View noDataLayout;
	private ImageView noDataImage;
	private TextView firstHintView;
	private TextView secondHintView;
	private View listContainer;
	/**
	 * Every cache call here, including removeThumbnailTasks, passes this same type value.
	 */
	private final int 	    bitmapType = 1;
	private final ImageCache imageCacheManager;
	
	/**
	 * Written by the adapter's onScrollStateChanged and read in bindHolder. It starts idle, so the
	 * first binds load covers fully rather than only from the cache.
	 */
	private int scrollState = RecycleAdapter.SCROLL_STATE_IDLE;
	
	public RecycleManager(FragmentActivity activity, ImageCache imageCacheManager){
		this.activity = activity;
		this.imageCacheManager = imageCacheManager;
		initViews();
		// Loader id 0 is the same id that onLoaderReset destroys and re-creates. Its results
		// arrive in onLoadFinished.
		activity.getSupportLoaderManager().initLoader(0, null, this);
	}
	
	private View findView(int id) {
		return activity.findViewById(id);
	}

	private void initViews() {
		listView 		 = (ListView) activity.findViewById(R.id.listview_recycle);
		listContainer    = findView(R.id.listview_recycle);
		noDataLayout     = findView(R.id.linearlayout_recyle_no_data);
		noDataImage      = (ImageView)findView(R.id.image_view);
		firstHintView    = (TextView)findView(R.id.textview_recyle_first);
		secondHintView   = (TextView)findView(R.id.textview_recyle_second);
	}

	/**
	 * Does not re-query. It only starts loads for on-screen rows whose cover is still blank.
	 */
	public void refresh() {
		loadVisibleCovers();
	}
	
	private BookInfo getBookFromView(View view) {
		BookInfo book = null;
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		if (viewHolder != null) {
			book = viewHolder.book;
		}
		return book;
	}
	
	protected ImageView getCoverFromView(View view) {
		ImageView cover = null;
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		if (viewHolder != null) {
			cover = viewHolder.cover;
		}
		return cover;
	}
	
	/**
	 * Only covers with no drawable are loaded. bindView clears each cover before binding, so a row
	 * bound during a fling whose image was not in the cache is still blank and gets a full load
	 * here.
	 */
	private void loadVisibleCovers() {
		if (listView != null && imageCacheManager != null) {
			int count = listView.getChildCount();
			View view;
			ImageView imageViewThumbnail;
			for (int index = 0; index < count; ++index) {
				view = listView.getChildAt(index);
				if (view != null) {
					imageViewThumbnail = getCoverFromView(view);
					if (imageViewThumbnail != null
							&& imageViewThumbnail.getDrawable() == null) {
						loadCover(view, imageViewThumbnail);
					}
				}
			}
		}
	}
	
	/**
	 * The file path passed here is the book's item directory path, taken from the BookInfo held in
	 * the row's ViewHolder.
	 */
	private void loadCover(View view, ImageView cover) {
		if (view != null) {
			BookInfo book = getBookFromView(view);
			if (book != null) {
				loadBitmap(book.getItemId(), this.bitmapType, book.getThumbnailUrl(),
						book.getItemDirPath(), cover);
			}
		}
	}
	
	private final void loadBitmap(String key, int bitmapType,
			String downloadPath, String filePath, ImageView imageView) {
		// With no cache or a null item id, nothing is loaded and the cover keeps whatever it
		// already shows.
		if (imageCacheManager != null && key != null) {
			imageCacheManager.loadBitmapByUrl(key, bitmapType, downloadPath,
					filePath, imageView);
		}
	}

	private final void loadCachedBitmap(String key, int bitmapType,
			ImageView imageView) {
		if (imageCacheManager != null && key != null) {
			imageCacheManager.loadCachedBitmap(key, bitmapType, imageView);
		}
	}
	
	/**
	 * Stored as each row view's tag. The BookInfo is reused across rebinds and is what clicks and
	 * cover loads read.
	 */
	static class ViewHolder {
		public FixedSizedImageView cover;
		public TextView nameView;
		public TextView sizeView;
		public TextView authorView;
		public BookInfo book;
		public ImageView tagView;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		final UserDO user = ReaderRuntime.getInstance().getCurrentUser();
		// With no current user, no loader is built and null is returned.
		if (user == null) {
			return loader;
		}
		Uri uri = BooksContract.BOOKS_URI;
		String[] projection = null;
		// For example, user id "u1" gives the arguments ["u1", "-2", "0"]. Rows must match those
		// three columns and have any charge_type other than 0, and they are sorted newest
		// gmt_modify first.
		String selection = "user_id = ? and  status = ?  and category_type = ?  and charge_type != 0";
		String[] selectionArgs = new String[] { user.getUserId(),
				"-2",
				"0" };
		String sortOrder = "gmt_modify desc";
		loader = new CursorLoader(activity, uri, projection,
				selection, selectionArgs, sortOrder);
		return loader;
	}
	
		@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			   showData(loader, cursor);
	}
		
	public void showData(Loader<Cursor> loader,Cursor cursor) {
		// Only an open cursor with at least one row fills the list. A null, closed or empty cursor
		// shows the empty layout with its image and two hint texts instead.
		if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
			listContainer.setVisibility(View.VISIBLE);
			noDataLayout.setVisibility(View.GONE);
			listView.setOnItemClickListener(this);
			// A new adapter is built for every load result and wraps that cursor. The true passed
			// in its constructor asks CursorAdapter to requery automatically.
			RecycleAdapter recycleAdapter = new RecycleAdapter(activity, cursor);
			listView.setAdapter(recycleAdapter);
		} else {
			listContainer.setVisibility(View.GONE);
			noDataLayout.setVisibility(View.VISIBLE);
			Drawable drawable = activity.getResources().getDrawable(R.drawable.recyle_no_data);
			noDataImage.setImageDrawable(drawable);
			
			String hint = activity.getString(R.string.bookshelf_recycle_no_data1);
			firstHintView.setText(hint);
			hint = activity.getString(R.string.bookshelf_recycle_no_data2);
			secondHintView.setText(hint);
			secondHintView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// recreate the loader
		activity.getSupportLoaderManager().destroyLoader(0);
		activity.getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		if (viewHolder != null) {
			BookInfo bookInfo = viewHolder.book;
			if (bookInfo != null) {
				// Status 0 no longer equals the query's status argument. The book also goes after
				// the highest sort value in its parent category: if maxCategorySort returns 7, it
				// gets 8.
				bookInfo.setStatus(0);
				bookInfo.markBackupRequested();
				int bookPos = BookDao.maxCategorySort(activity, bookInfo.getCategoryParent());
				bookPos =  bookPos + 1;
				bookInfo.setCategorySort(bookPos);
				BookDao.updateBook(activity, bookInfo);
			}
		}
	}

	class RecycleAdapter extends CursorAdapter implements AbsListView.OnScrollListener{

		public RecycleAdapter(Context context, Cursor c) {
			super(context, c, true);
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder)view.getTag();
			// A view without a holder (one not made by newView) is left unbound.
			if (holder != null) {
				BookInfo book = holder.book;
				if (book == null) {
					// The holder's BookInfo is reused and simply refilled from the current cursor
					// row.
					book = new BookInfo();
				}
				book.readFromCursor(cursor);
				// Clearing the cover and hiding the tag first stops a recycled row from showing
				// the previous book's image or tag, since bindHolder only ever turns the tag on.
				holder.cover.setImageDrawable(null);
				holder.tagView.setVisibility(View.GONE);
				holder.book = book;
				bindHolder(book, holder);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			BookInfo book = new BookInfo();
			book.readFromCursor(cursor);
			
			View view = LayoutInflater.from(activity).inflate(R.layout.bookshelf_recycle_list_item,null);
			holder.cover = (FixedSizedImageView) view.findViewById(R.id.imageview_book_cover);
			holder.nameView = (TextView) view.findViewById(R.id.textview_book_name);
			holder.authorView = (TextView) view.findViewById(R.id.textview_book_author);
			holder.sizeView = (TextView) view.findViewById(R.id.textview_file_size);
			holder.tagView = (ImageView) view.findViewById(R.id.imageview_book_tag);
			
			holder.book = book;
			view.setTag(holder);
			bindHolder(book, holder);
			
			return view;
		}
		
		private void bindHolder(BookInfo book, ViewHolder holder) {
			if (!TextUtils.isEmpty(book.getName())) {
				String html = StringUtils2.toHtml(book.getName());
				holder.nameView.setText(Html.fromHtml(html));
			} else {
				holder.nameView.setText(null);
			}
			
			if (!TextUtils.isEmpty(book.getAuthor())) {
				String html = StringUtils2.toHtml(book.getAuthor());
				holder.authorView.setText(Html.fromHtml(html));
			} else {
				holder.authorView.setText(null);
			}
			// If a book has authorization type 0 and charge type 4, the second background wins
			// because it is set last.
			if(book.getAuthorizationType() == 0){
				holder.tagView.setBackgroundResource(R.drawable.list_grid_example);
				holder.tagView.setVisibility(View.VISIBLE);
			}
			if (book.getChargeType() == 4) {
				holder.tagView.setBackgroundResource(R.drawable.list_grid_xuanzai);
				holder.tagView.setVisibility(View.VISIBLE);
			}
			// A file size of 0 or less leaves the size text empty.
			if(book.getFileSize() > 0){
				holder.sizeView.setText(activity.getString(R.string.detail_filesize_m,book.getFileSizeMb()));
			} else {
				holder.sizeView.setText(null);
			}
			// While flinging, only an already cached cover is shown. Otherwise a full load is
			// started, with the cover directory plus the item id as the file path.
			if (scrollState == SCROLL_STATE_FLING) {
				loadCachedBitmap(book.getItemId(), bitmapType, holder.cover);
			}else{
				loadBitmap(book.getItemId(), bitmapType, book.getThumbnailUrl(), StoragePaths.getInstance().getCoverDir() + book.getItemId(),
					holder.cover);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int state) {
			// The previous state is kept so the change from fling to touch scroll can be detected
			// below.
			int oldState = RecycleManager.this.scrollState;
			RecycleManager.this.scrollState = state;
			switch (state) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				if (imageCacheManager != null) {
					// Entering a fling drops pending thumbnail tasks of this list's type.
					imageCacheManager.removeThumbnailTasks(bitmapType);
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			}

			// Blank covers are filled when scrolling stops, or when a touch interrupts a fling,
			// because rows bound during the fling may have received only cached images.
			if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					|| (oldState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
					&& state == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)) {
				loadVisibleCovers();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
		
	}


				
}
