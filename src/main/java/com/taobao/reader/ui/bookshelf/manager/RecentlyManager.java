/*
 * Drives the recently-read strip: a CursorLoader fetches up to four of the current user's books
 * that match buildSelection, newest last_read_time first. Each load rebuilds a ViewPager of book
 * cards plus one dot indicator per card, and the page-change listener keeps the selected dot in
 * step with the shown page. A ViewChangedListener is told when the strip empties or reappears with
 * a height; when the view is not measured yet, the height report waits for a global-layout
 * listener. Tapping a card opens the book through BookOpenManager, a long press opens a dialog to
 * hide it, and release() destroys the opener and drops the layout listener.
 */
package com.taobao.reader.ui.bookshelf.manager;

import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.reader.ui.activity.ReadBookActivity;
import com.taobao.reader.widget.BaseImageView;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.BaseMallLoader;
import unnamed.BookDownloadReporter;
import unnamed.BookInfo;
import unnamed.BookOpenManager;
import unnamed.BooksContract;
import unnamed.DateFormatter;
import unnamed.HideRecentDialog;
import unnamed.ReaderRuntime;

public class RecentlyManager implements LoaderManager.LoaderCallbacks, View.OnClickListener, View.OnLongClickListener {
	private final FragmentActivity activity;
	private final LinearLayout indicatorContainer;
	private final ViewPager viewPager;
	private final View recentlyReadView;
	private final BookOpenManager bookOpener;
	/**
	 * A one-shot switch: disableNextLoad clears it, and the next populateBooks call ignores its
	 * cursor and sets it back, so exactly one load result is skipped.
	 */
	private boolean loadEnabled = true;
	
	private boolean pendingReload = false;
	
	private ViewChangedListener viewChangedListener;
	
	public RecentlyManager(FragmentActivity activity) {
		this.activity = activity;
		View recentlyRead = activity.findViewById(R.id.ll_recently_read);
		indicatorContainer = (LinearLayout)recentlyRead.findViewById(R.id.ll_recent_read_indiator);
		viewPager = (ViewPager) recentlyRead.findViewById(R.id.vp_recent_read);
		viewPager.setOnPageChangeListener(pageChangeListener);
		
		recentlyReadView = recentlyRead;
		
        // Loader id 0 is the only one used here; reloadLoader destroys and re-inits this same id.
        activity.getSupportLoaderManager().initLoader(0, null, this);
        
        bookOpener = new BookOpenManager(activity, ReadBookActivity.class);
	}
	
	public void release() {
		if (bookOpener != null) {
			bookOpener.destroy();
		}
		removeLayoutListener();
		if (layoutListener != null) {
			layoutListener = null;
		}
	}
	
	public void removeLayoutListener() {
		if (recentlyReadView != null) {
			ViewTreeObserver viewTreeObserver = recentlyReadView.getViewTreeObserver();
			if (viewTreeObserver != null && viewTreeObserver.isAlive() && layoutListener != null) {
				viewTreeObserver.removeGlobalOnLayoutListener(layoutListener);
			}
		}
	}
	
	/**
	 * Holds three placeholders, which onCreateLoader fills in order with the user id, then "0" for
	 * category_type and "0" for download_status. An override must keep the same three
	 * placeholders.
	 */
	protected String buildSelection() {
		return "user_id = ? and  category_type =? and download_status= ? and read_page_count > 0 and hide_from_recent=0 and status>=0";
	}
	
	/**
	 * Destroying first makes initLoader build a fresh loader and query again, rather than reuse
	 * the existing loader and its cursor.
	 */
	public void reloadLoader() {
		activity.getSupportLoaderManager().destroyLoader(0);
		activity.getSupportLoaderManager().initLoader(0, null, this);
	}
	
	public void setViewChangedListener(ViewChangedListener viewChangedListener) {
		this.viewChangedListener = viewChangedListener;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		UserDO user = ReaderRuntime.getInstance().getCurrentUser();
		if (user == null) {
			return null;
		}
		
		Uri uri = BooksContract.BOOKS_PAGE_URI;
		String[] projection = null;
		String selection = buildSelection();
		
		String[] selectionArgs = new String[]{user.getUserId(), "0", "0"};
		// The LIMIT clause rides in the sort order because CursorLoader takes no separate limit
		// argument; it caps the strip at four cards.
		String sortOrder = "last_read_time desc" + "  limit 4";
		
		return new CursorLoader(activity, uri, projection, selection, selectionArgs, sortOrder);
	}
	
	public void disableNextLoad() {
		loadEnabled = false;
	}
	
	/**
	 * Holds -1 before the first load, 0 after an empty load, and otherwise the number of cards
	 * shown; populateBooks uses it to spot the change from empty to non-empty.
	 */
	private int lastItemCount = -1;
	
	public void populateBooks(Loader<Cursor> loader, Cursor cursor) {
		if (!loadEnabled) {
			//reset
			loadEnabled = true;
			
			return;
		}
		
		// moveToFirst fails on an empty cursor, so both null and empty results take the else
		// branch that hides the strip.
		if (cursor != null && cursor.moveToFirst()) {
			recentlyReadView.setVisibility(View.VISIBLE);
			indicatorContainer.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(activity);
			
			// The array is sized from getCount and filled once per row, so j ends equal to the row
			// count, which is at most 4 given the limit.
			BookInfo[] books = new BookInfo[cursor.getCount()];
			int j = 0;
			do {
				ImageView indicator = (ImageView)inflater.inflate(R.layout.bookshelf_recently_indicator, indicatorContainer, false);
				indicatorContainer.addView(indicator);
				
				BookInfo book = new BookInfo(true);
				book.readFromCursor(cursor);
				books[j] = book;
				j++;
			} while (cursor.moveToNext());
			
			viewPager.setAdapter(new RecentBooksAdapter(books));
			viewPager.setCurrentItem(0);
			// setCurrentItem(0) may not fire the listener when the pager is already at 0, so the
			// dots are synced directly.
			pageChangeListener.onPageSelected(0);
			
			// A change from empty to any books means the view has just reappeared, so its new
			// height is reported. The first load starts at -1 and never reports.
			if (lastItemCount == 0) {
				// if received items when last item is EMPTY
				if (viewChangedListener != null) {
					// Cast to short for onHeightChanged. A height of 0 means the view was just
					// made visible but not yet measured, so the report is deferred to
					// layoutListener, which runs after the next layout pass.
					short height = (short)recentlyReadView.getHeight();
					if (height == 0 && layoutListener != null) {
						if (recentlyReadView.getViewTreeObserver() != null) {
							recentlyReadView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
						}
					} else {
						viewChangedListener.onHeightChanged(height);
					}
				}
			}
			
			lastItemCount = j;
		} else {
			lastItemCount = 0;
			// the recently-read view was visible before this load
			if (recentlyReadView.getVisibility() == View.VISIBLE && viewChangedListener != null) {
				recentlyReadView.setVisibility(View.GONE);
				viewChangedListener.onEmpty();
			} else {
				recentlyReadView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		populateBooks(loader, (Cursor)data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		reloadLoader();
	}
	
	/**
	 * Removes itself after its first call either way; a layout that still measures 0 therefore
	 * reports nothing.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		
		@Override
		public void onGlobalLayout() {
			short height = (short)recentlyReadView.getHeight();
			if (height != 0 && viewChangedListener != null) {
				viewChangedListener.onHeightChanged(height);
			}
			
			removeLayoutListener();
		}
	};
	
	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Clears every dot and then selects the one at position, so exactly one dot is
			// selected. A position outside 0..count-1 leaves the dots as they were.
			int indicatorCount = indicatorContainer.getChildCount();
			if (position >= indicatorCount  || position < 0) {
				return;
			}
			
			for (int i = 0; i < indicatorCount; i++) {
				View indicator = indicatorContainer.getChildAt(i);
				if (indicator != null) {
					indicator.setSelected(false);
				}
			}
			View indicator = indicatorContainer.getChildAt(position);
			if (indicator != null) {
				indicator.setSelected(true);
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
		@Override
		public void onPageScrollStateChanged(int state) {}
	};
	
	class RecentBooksAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		private final BookInfo[] books;
		
		public RecentBooksAdapter(BookInfo[] books) {
			this.books = books;
			inflater = LayoutInflater.from(activity);
		}

        @Override
        public int getCount() {
            return books.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @SuppressWarnings("deprecation")
		@Override
        public Object instantiateItem(ViewGroup container, int position) {
        	if (books == null) {
        		return null;
        	}
        	if (position < 0 || position >= getCount()) {
        		return null;
        	}
        	
        	BookInfo itemData = books[position];
			if (itemData == null) {
				return null;
			}
			
			View item = inflater.inflate(R.layout.bookshelf_recently_reading_item, container, false);
			BaseImageView bookCover = (BaseImageView) item.findViewById(R.id.iv_mall_bookcover);
			bookCover.setDetachFromWindow(false);
			
			BaseMallLoader.loadCoverById(itemData.getItemId(), itemData.getThumbnailUrl(), bookCover);
			
			String name = itemData.getName();
			if (!TextUtils.isEmpty(name)) {
				TextView bookName = (TextView)item.findViewById(R.id.tv_mall_bookname);
				bookName.setText(Html.fromHtml(name));
			}
			
			TextView readProgress = (TextView)item.findViewById(R.id.tv_read_progress);
			TextView noteCount = (TextView)item.findViewById(R.id.tv_note_count);
			
			final Typeface typeface = ReaderRuntime.getInstance().getTypeface();
			if (typeface != null) {
				readProgress.setTypeface(typeface);	
			} 
			// The shown progress is at least 1, so 0 becomes 1 and 37 stays 37.
			final int nReadProgress = itemData.getReadProgress() < 1 ? 1 : itemData.getReadProgress();
			readProgress.setText(Integer.toString(nReadProgress));
			final int nBookNoteCount = itemData.getNoteCount();
			noteCount.setText(Integer.toString(nBookNoteCount));
			
			TextView readTime = (TextView)item.findViewById(R.id.tv_read_time);
			readTime.setText(DateFormatter.formatReadTime(activity, itemData.getLastReadTime()));
			
			// The layout resource id doubles as the view id, which is how onClick and onLongClick
			// recognise a card; the BookInfo in the tag is what they act on.
			item.setId(R.layout.bookshelf_recently_reading_item);
			item.setOnClickListener(RecentlyManager.this);
			item.setOnLongClickListener(RecentlyManager.this);
			item.setTag(itemData);
			
            if (item != null) {
			container.addView(item);
			}

            return item;
        }
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.layout.bookshelf_recently_reading_item) {
			TBS.Adv.trackControl(CT.Button, "recentlyopenbook");
			
			BookInfo bookDO = (BookInfo)v.getTag();
			if (bookDO != null && bookOpener != null) {
				BookDownloadReporter.reportDownloadError("RecentlyManager downloadOrOpenBook onClick userid:", bookDO);
				bookOpener.requestOpenBook(bookDO);
			}
		} 
	}

	@Override
	public boolean onLongClick(View v) {
		int id = v.getId();
		if (id == R.layout.bookshelf_recently_reading_item) {
			TBS.Adv.trackControl(CT.Button, "recentlyItemLongClick");
			
			Object tag = v.getTag();
			if (tag != null && tag instanceof BookInfo) {
				BookInfo bookDO = (BookInfo)tag;
				HideRecentDialog dialog = new HideRecentDialog(activity, bookDO.getItemId());
				dialog.show();
				
				// Returning true consumes the long press, so the card's click does not also fire
				// and open the book.
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * onEmpty fires when the strip goes from visible to hidden; onHeightChanged fires with the new
	 * height when the strip returns after an empty load.
	 */
	public interface ViewChangedListener {
		void onEmpty();
		void onHeightChanged(short height);
	}
}
