/*
 * Shows one book's details, reached either with a parcelled BookInfo or with a numeric id, and
 * keeps its own back history within the activity. onCreate and onNewIntent read those extras into
 * mBookInfo or mBookId, which createMallMgr turns into a BookDetailController. Before a new intent
 * replaces these fields, pushHistory records the book being left. onBackPressed pops the last
 * entry and relaunches it with EXTRA_BACK so that the return is not recorded again.
 */
package com.taobao.reader.ui.mall.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.mall.dataobject.BaseDataDO.BookInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AndroidUtil;
import unnamed.BaseMallLoader;
import unnamed.BookDetailData;
import unnamed.BookDetailController;

/**
 * 图书详情
 */
public class BookDetailActivity extends BaseMallActivity<BookDetailData> {

	/**
	 * Marks a launch made by popping the history, so pushHistory skips recording for it.
	 */
	public static final String EXTRA_BACK = "extra-back";
	public static final String EXTRA_BOOKINFO = "extra-bookinfo";

	private long mBookId;
	private BookInfo mBookInfo;

	/**
	 * The BookInfo launchers check isAbleToEnter, except the ForBack one, which only restores a
	 * book already shown. The id launchers just require id > 0 and do nothing otherwise.
	 */
	public static final void startDetailActivity(Context ctx, BookInfo bookInfo) {
		if (bookInfo != null && isAbleToEnter(ctx, bookInfo)) {
			Intent intent = new Intent(ctx, BookDetailActivity.class);
			intent.putExtra(EXTRA_BOOKINFO, bookInfo);
			AndroidUtil.startActivity(ctx, intent, true);
		}
	}
	
	public static final void startDetailActivityForBack(Context ctx, BookInfo bookInfo) {
		if (bookInfo != null) {
			Intent intent = new Intent(ctx, BookDetailActivity.class);
			intent.putExtra(EXTRA_BOOKINFO, bookInfo);
			intent.putExtra(EXTRA_BACK, true);
			AndroidUtil.startActivity(ctx, intent, true);
		}
	}
	
	/**
	 * Same as the first launcher, but starts through AndroidUtil.startActivityKeepFlags instead of
	 * startActivity.
	 */
	public static final void startDetailActivityNoFlag(Context ctx, BookInfo bookInfo) {
		if (bookInfo != null && isAbleToEnter(ctx, bookInfo)) {
			Intent intent = new Intent(ctx, BookDetailActivity.class);
			intent.putExtra(EXTRA_BOOKINFO, bookInfo);
			AndroidUtil.startActivityKeepFlags(ctx, intent, true);
		}
	}

	public static final void startDetailActivity(Context ctx, long id) {
		if (id > 0) {
			Intent intent = new Intent(ctx, BookDetailActivity.class);
			intent.putExtra(EXTRA_ID, id);
			AndroidUtil.startActivity(ctx, intent, true);
		}
	}
	
	public static final void startDetailActivityForBack(Context ctx, long id) {
		if (id > 0) {
			Intent intent = new Intent(ctx, BookDetailActivity.class);
			intent.putExtra(EXTRA_ID, id);
			intent.putExtra(EXTRA_BACK, true);
			AndroidUtil.startActivity(ctx, intent, true);
		}
	}
	
	/**
	 * 判断是否可以进入详情页
	 * 
	 * @param ctx for show toast
	 */
	private static final boolean isAbleToEnter(Context ctx, BookInfo bookInfo) {
		// Checks run in order: pending auction, closed auction, then option not allowed. The first
		// match shows its toast when ctx is non-null and returns false; a null bookInfo returns
		// false without a toast.
		boolean isAble = false;
		if (bookInfo != null) {
			if (bookInfo.isAuctionPending()) {
				if (ctx != null) {
				    AndroidUtil.showToast(ctx,
	                        R.string.book_deleted_warning, Toast.LENGTH_LONG);
				}
				isAble = false;
			} else if (bookInfo.isAuctionClosed()) {
			    if (ctx != null) {
	                AndroidUtil.showToast(ctx,
	                        R.string.book_off_shelve_warning, Toast.LENGTH_LONG);
			    }
				isAble = false;
			} else if (!bookInfo.isOptionAllowed()) {
			    if (ctx != null) {
	                AndroidUtil.showToast(ctx,
	                        R.string.book_pc_only_warning, Toast.LENGTH_LONG);
			    }
				isAble = false;
			} else {
				isAble = true;
			}
		}
		return isAble;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmall_detail);
		Intent intent = getIntent();
		if (intent != null) {
			// On the first create both fields are still unset, so pushHistory records nothing
			// here.
			pushHistory();
			mBookInfo = intent.getParcelableExtra(EXTRA_BOOKINFO);
			if (mBookInfo == null) {
				// The id is read only when no BookInfo came in; a missing extra reads as 0.
				mBookId = intent.getLongExtra(EXTRA_ID, 0);
				if (mBookId <= 0) {
				}
			}

		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			// setIntent must come first because pushHistory reads EXTRA_BACK through getIntent().
			setIntent(intent);
			// Runs before the fields are overwritten, so it records the book currently displayed,
			// not the incoming one.
			pushHistory();
			mBookInfo = intent.getParcelableExtra(EXTRA_BOOKINFO);
			if (mBookInfo == null) {
				mBookId = intent.getLongExtra(EXTRA_ID, 0);
			}
		}
		// super.onNewIntent calls loadData, which builds the new controller from the fields just
		// set.
		super.onNewIntent(intent);
	}
	
	/**
	 * Ids of books shown earlier, with the most recent one last. The map keeps the BookInfo for
	 * ids that had one, so a return can relaunch with the full object instead of the bare id.
	 */
	private List<Long> mHistoryStack;
	private Map<Long, BookInfo>	mHistoryStackMap;
	
	private void pushHistory() {
		boolean isBack = getIntent().getBooleanExtra(EXTRA_BACK, false);
		if (!isBack) {
			if (mBookInfo != null) {
				if (mHistoryStack == null) {
					mHistoryStack = new ArrayList<Long>();
				}
				// Visiting the same book twice pushes its id twice, while the map holds one entry
				// per id, the latest.
				mHistoryStack.add(mBookInfo.id);

				if (mHistoryStackMap == null) {
					mHistoryStackMap = new HashMap<Long, BookInfo>();
				}
				mHistoryStackMap.put(mBookInfo.id, mBookInfo);

			} else if (mBookId > 0){
				if (mHistoryStack == null) {
					mHistoryStack = new ArrayList<Long>();
				}
				mHistoryStack.add(mBookId);
			}
		}
	}

	private boolean popAndGotoHistory() {
		boolean isTreated = false;
		if (mHistoryStack != null && mHistoryStack.size() > 0) {
			isTreated = true;
			
			// When launches reach this instance through onNewIntent, opening A, then B, then C
			// leaves [A, B]. Back pops B and relaunches it with EXTRA_BACK, leaving [A]; the next
			// back goes to A, and with an empty list the normal back runs.
			Long bookId = mHistoryStack.remove(mHistoryStack.size() - 1);
			BookInfo bookInfo = null;
			if (mHistoryStackMap != null) {
				bookInfo = mHistoryStackMap.get(bookId);
			}
			if (bookInfo == null) {
				startDetailActivityForBack(this, bookId);
			} else {
				startDetailActivityForBack(this, bookInfo);
			}
		}

		return isTreated;
	}

	@Override
	public void onBackPressed() {
		if (!popAndGotoHistory()) {
			super.onBackPressed();
		}
	}

	@Override
	protected BaseMallLoader<BookDetailData> createMallMgr() {
		// BookInfo takes precedence over the id; with neither, no loader is created and nothing
		// loads.
		return mBookInfo != null ? new BookDetailController(this, mBookInfo) : (mBookId > 0) ? new BookDetailController(this, mBookId)
		        : null;
	}

}
