/*
 * Hosts the bookshelf grid, its three-way filter bar and the recent-reading strip, and keeps them
 * in step with shelf syncs and EventBus events. The root view is kept across view recreation, so
 * the grid, bounce header, navigation and first sync are set up only on the first onViewCreated.
 * The filter is a static int (0, 1 or 2) saved per user under "app_setting_book_nav" and reapplied
 * through applyNavState after sync, login, login failure or a delayed message 4. Edit mode goes
 * from NORMAL to EDITIONG on "event_type_edit_mod" and back on "event_type_bookshelf_exit_edit",
 * which the back, move and delete paths post.
 */
package com.taobao.reader.ui.bookshelf.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.sync.BookShelfSyncService;
import com.taobao.reader.ui.BaseFragment;
import com.taobao.reader.ui.bookshelf.activity.BookShelfSelectCategoryActivity;
import com.taobao.reader.ui.bookshelf.manager.RecentlyManager;
import com.taobao.reader.widget.BounceLinearLayout;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.EventBus;
import unnamed.MessagePushHelper;
import unnamed.BookInfo;
import unnamed.UserSession;
import unnamed.DownloadEvent;
import unnamed.ReadEvent;
import unnamed.EventSubscriber;
import unnamed.ReaderRuntime;
import unnamed.PreferenceUtils;
import unnamed.BookDao;
import unnamed.BookDeleter;
import unnamed.EditState;
import unnamed.BookshelfAdapter;
import unnamed.GiftChecker;
import unnamed.ShortcutHelper;
import unnamed.AndroidUtil;
import unnamed.LogUtil2;

/**
 * Fragment that shows the book grid, the all/downloaded/not-downloaded filter bar and the
 * recent-reading strip. It reacts to sync, login, network and edit events from EventBus.
 */
public class BookshelfFragment extends BaseFragment {

	/**
	 * Request code for BookShelfSelectCategoryActivity; onActivityResult handles only results
	 * carrying this code.
	 */
	private static int requestCodeSelectCategory = 1;
	/**
	 * Static, so the filter choice outlives fragment instances: 0 runs showAllBooks, 1
	 * showDownloadedBooks, 2 showNotDownloadedBooks. initNavigation may overwrite it from
	 * preferences.
	 */
	private static int bookNavState = 0;

	private View rootView;

	private EditState editMode = EditState.NORMAL;
	/**
	 * Set and cleared only by the adapter's onExpand and onCollapse callbacks, so it tracks
	 * whether a category is expanded rather than a selection count.
	 */
	private boolean hasSelectedBooks = false;
	/**
	 * True until the first startSync, which passes it on as isSyncSerialBook so only that first
	 * sync asks for serial books.
	 */
	private boolean firstSync = true;
	/**
	 * Last hint value seen while attached; onPause pauses the grid only when it is true.
	 */
	private boolean visibleToUser = false;
	private int headerBackgroundRes = R.drawable.bookshel_motto_default;
	private GiftChecker bookSyncHelper;
	/**
	 * Cleared when onCreateView reuses rootView, so onViewCreated runs its one-time setup only
	 * once per instance.
	 */
	private boolean firstCreate = true;
	/**
	 * When true, the next visible hint starts a sync and resets it.
	 */
	private boolean pendingSync = false;
	/**
	 * Lets the network-available event act only on a change from unavailable to available.
	 */
	private boolean networkAvailable = true;

	private Handler handler;

	private UserDO currentUser;
	private View booksGridView;

	private BookshelfAdapter bookGridAdapter;

	/**
	 * Compared with the user on login to choose between keeping the filter and resetting it to all
	 * books.
	 */
	private String currentUserId = null;
	
	private RecentlyManager recentlyManager;
	private BounceLinearLayout bounceLayout;
	private View bookNavLayout;

	private BookshelfEventListener eventListener;

	/**
	 * Each button sets bookNavState and then calls the matching show method, which also persists
	 * it for the current user.
	 */
	private View.OnClickListener navClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_book_nav_all:
				bookNavState = 0;
				showAllBooks();
				break;
			case R.id.tv_book_nav_download:
				bookNavState = 1;
				showDownloadedBooks();
				break;
			case R.id.tv_book_nav_not_download:
				bookNavState = 2;
				showNotDownloadedBooks();
				break;
			}

		};
	};

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// On a later call, the kept view is detached from its old parent first, because Android
		// refuses to add a view that already has a parent.
		if (rootView == null) {
			View v = ReaderRuntime.getInstance().getTrackManager()
					.getCachedView("bookshelf_fragment_layout");
			if (v != null) {
				rootView = v;
			} else {
				rootView = inflater.inflate(R.layout.bookshelf_fragment_layout,
						null);
			}
		} else {
			final ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			firstCreate = false;
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs once: the handler must exist before message 1 is queued, and initBookGrid registers
		// the event listener before any sync can report back.
		if (firstCreate) {
			handler = new MessageHandler();
			initBookGrid();
			initBounceLayout();
			final Intent intent = getActivity().getIntent();
			if (intent != null) {
				final UserSession externalCallDO = (UserSession) intent
						.getSerializableExtra("param_external_call_do");
				// An external call is handed to the adapter 500 ms later through message 1. This
				// branch starts no sync.
				if (externalCallDO != null) {
					handler.sendMessageDelayed(handler.obtainMessage(1,
							externalCallDO), 500L);
				} else {
					startSync(false);
				}
			} else {
				startSync(false);
			}
		}
	}

	/**
	 * Wires the three filter buttons and restores the filter, and must run after the adapter
	 * exists, because applyNavState reloads through it.
	 */
	private void initNavigation() {
		View view = getView().findViewById(R.id.tv_book_nav_all);
		view.setOnClickListener(navClickListener);
		view = getView().findViewById(R.id.tv_book_nav_download);
		view.setOnClickListener(navClickListener);
		view = getView().findViewById(R.id.tv_book_nav_not_download);
		view.setOnClickListener(navClickListener);
		this.bookNavLayout = getView().findViewById(R.id.rl_book_nav);
		UserDO user = ReaderRuntime.getInstance().getCurrentUser();
		// The saved filter is read only for a non-null user whose isValidUser() returns false.
		// Otherwise the static value stays, and applyNavState writes it back.
		if (user != null && !user.isValidUser()) {
			bookNavState = PreferenceUtils.getInt(user.getUserId(), ReaderRuntime
					.getInstance().getContext(), "app_setting_book_nav", 0);
		}

		applyNavState();
	}

	/**
	 * Any value outside 0 to 2 changes nothing.
	 */
	private void applyNavState() {
		switch (bookNavState) {
		case 0:
			showAllBooks();
			break;
		case 1:
			showDownloadedBooks();
			break;
		case 2:
			showNotDownloadedBooks();
			break;
		}
	}

	/**
	 * The listener registered here is unregistered in onDestroy. The adapter starts in NORMAL with
	 * order type 0 and view type 1.
	 */
	private void initBookGrid() {
		eventListener = new BookshelfEventListener();
		EventBus.getDefault().register(eventListener);
		booksGridView = getActivity().findViewById(R.id.tbgridview_books);
		bookGridAdapter = new BookshelfAdapter(getActivity(), EditState.NORMAL);
		bookGridAdapter.setOrderType(0);
		bookGridAdapter.setViewType(1);
		bookGridAdapter
				.setExpandCategoryListener(new BookshelfAdapter.ExpandCategoryListener() {
					@Override
					public void onSelectedCountChanged(final int count) {
						// Forwards each selection-count change as an "event_type_book_select"
						// event with an int "count".
						final DownloadEvent event = new DownloadEvent(
								"event_type_book_select");
						event.putInt("count", count);
						EventBus.getDefault().post(event);
					}

					@Override
					public void onExpand(final BookInfo category) {
						hasSelectedBooks = true;
					}

					@Override
					public void onCollapse() {
						hasSelectedBooks = false;
					}
				});
		initNavigation();

		// 最近浏览初始化
		recentlyManager = new RecentlyManager(getActivity());
		recentlyManager.setViewChangedListener(new RecentlyManager.ViewChangedListener() {
			@Override
			public void onHeightChanged(final short distance) { //根据最近浏览的高度变化回弹动画的高度
				if (bounceLayout != null) {
					// Header offset is nav height plus the strip's change, e.g. a 48 px bar and
					// distance 120 give scrollTo(0, 168).
					bounceLayout.scrollTo(0, bookNavLayout.getHeight() +distance);
				}
			}

			@Override
			public void onEmpty() {
				// With no recent items the offset drops to the nav bar's height, or 0 when that
				// bar was not found.
				if (bounceLayout != null) {
					if(bookNavLayout != null) {
						bounceLayout.scrollTo(0, bookNavLayout.getHeight());
					} else {
						bounceLayout.scrollTo(0, 0);
					}
				}
			}
		});

		bookSyncHelper = new GiftChecker(getActivity());

		// Kept so a later login can tell whether the same user came back.
		if (ReaderRuntime.getInstance().getCurrentUser() != null) {
			currentUserId = ReaderRuntime.getInstance().getCurrentUser().getUserId();
		}
	}

	/**
	 * The lookup and listener are attached once. The header background is reapplied on every call,
	 * including after each pull-to-top.
	 */
	private void initBounceLayout() {
		if (bounceLayout == null) {
			bounceLayout = (BounceLinearLayout) getActivity().findViewById(
					R.id.bouncerelativelayout_book);

			bounceLayout.setOnBounceLinearLayoutListener(bounceListener);
			bounceLayout.enableAutoHideHeadView(false);
		}
		applyHeaderBackground();
	}

	private void applyHeaderBackground() {
		bounceLayout.setDrawableHeaderBackgroud(headerBackgroundRes);
	}

	private void startSync(final boolean showProgress) {
		// startSync clears firstSync even when no user was known, so a sync that never ran still
		// uses up the serial-book request.
		startSyncService(showProgress, firstSync);
		firstSync = false;
	}

	/**
	 * Remembers the last non-null user in currentUser, so a later call still syncs with that
	 * user's id and session after the runtime user becomes null. If no user was ever seen, nothing
	 * starts.
	 */
	private void startSyncService(final boolean showProgress,
			final boolean isSyncSerialBook) {
		final UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();

		if (userDO != null) {
			currentUser = userDO;
		}
		if (currentUser != null) {
			BookShelfSyncService.startBackupService(getActivity(),
					isSyncSerialBook, currentUser.getUserId(),
					currentUser.getSession());
			firstSync = false;
			if (showProgress) {
				showProgress();
			}
		}
	}

	private void showProgress() {
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// One last sync is started before release. The adapter is then nulled, so event handlers
		// that check for null do nothing afterward.
		startSync(false);
		if (bookGridAdapter != null) {
			bookGridAdapter.release();
			bookGridAdapter = null;
		}
		if (recentlyManager != null) {
			recentlyManager.release();
		}
		if (recentlyManager != null) {
			recentlyManager.release();
		}
		if (bookSyncHelper != null) {
			bookSyncHelper.release();
		}

		if (eventListener != null) {
			EventBus.getDefault().unregister(eventListener);
			eventListener = null;
		}

		super.onDestroy();
	}

	/**
	 * Returns true when the press was consumed. While editing with a category expanded, it only
	 * collapses it. While editing without one, it leaves edit mode and posts the exit event, whose
	 * handler re-enables the bar. In normal mode with a category expanded, it collapses it.
	 */
	public boolean handleBackPressed() {
		boolean handled = false;
		if (editMode == EditState.EDITIONG) {
			if (hasSelectedBooks) {
				bookGridAdapter
						.hideCategoryExpand((BookshelfAdapter.HideListener) null);
			} else {
				bookGridAdapter.setStatus(EditState.NORMAL);
				bookGridAdapter.clearSelection();
				editMode = EditState.NORMAL;
				EventBus.getDefault().post(
						new DownloadEvent("event_type_bookshelf_exit_edit"));
			}
			handled = true;
		} else if (editMode == EditState.NORMAL && hasSelectedBooks) {
			bookGridAdapter
					.hideCategoryExpand((BookshelfAdapter.HideListener) null);
			hasSelectedBooks = false;
			handled = true;
		}
		return handled;
	}

	/** 取消所有导航栏按钮的选中状态 */
	private void clearNavSelection() {
		// Clears all three buttons so that only the one the caller selects afterward stays marked.
		View view = getView().findViewById(R.id.tv_book_nav_all);
		if (view != null) {
			view.setSelected(false);
		}
		view = getView().findViewById(R.id.tv_book_nav_download);
		if (view != null) {
			view.setSelected(false);
		}
		view = getView().findViewById(R.id.tv_book_nav_not_download);
		if (view != null) {
			view.setSelected(false);
		}
	}

	/** 显示所有书籍 */
	private void showAllBooks() {
		// The choice is saved only when a user exists. The adapter goes back to NORMAL and reloads
		// the full shelf before the button is marked.
		bookNavState = 0;
		UserDO user = ReaderRuntime.getInstance().getCurrentUser();
		if (user != null) {
			PreferenceUtils.putInt(user.getUserId(), ReaderRuntime.getInstance()
					.getContext(), "app_setting_book_nav", bookNavState);
		}
		if (bookGridAdapter != null) {
			bookGridAdapter.setStatus(EditState.NORMAL);
			bookGridAdapter.reloadBookshelf();
		}
		clearNavSelection();
		View view = getView().findViewById(R.id.tv_book_nav_all);
		if (view != null) {
			view.setSelected(true);
		}
	}

	/** 显示已下载的书籍 */
	private void showDownloadedBooks() {
		// Puts the adapter in FILTERING and loads through loadUnfinishedBooks, saving state 1.
		bookNavState = 1;
		UserDO user = ReaderRuntime.getInstance().getCurrentUser();
		if (user != null) {
			PreferenceUtils.putInt(user.getUserId(), ReaderRuntime.getInstance()
					.getContext(), "app_setting_book_nav", bookNavState);
		}
		if (bookGridAdapter != null) {
			bookGridAdapter.setStatus(EditState.FILTERING);
			bookGridAdapter.loadUnfinishedBooks();
		}
		clearNavSelection();
		View view = getView().findViewById(R.id.tv_book_nav_download);
		if (view != null) {
			view.setSelected(true);
		}
	}

	/** 显示未下载的书籍 */
	private void showNotDownloadedBooks() {
		// Puts the adapter in FILTERING and loads through loadDownloadingBooks, saving state 2.
		bookNavState = 2;
		UserDO user = ReaderRuntime.getInstance().getCurrentUser();
		if (user != null) {
			PreferenceUtils.putInt(user.getUserId(), ReaderRuntime.getInstance()
					.getContext(), "app_setting_book_nav", bookNavState);
		}
		if (bookGridAdapter != null) {
			bookGridAdapter.setStatus(EditState.FILTERING);
			bookGridAdapter.loadDownloadingBooks();
		}
		clearNavSelection();
		View view = getView().findViewById(R.id.tv_book_nav_not_download);
		if (view != null) {
			view.setSelected(true);
		}
	}

	/**
	 * Clears any old selection before switching the adapter to EDITIONG, and disables the filter
	 * bar until the exit event turns it back on.
	 */
	private void enterEditMode() {
		bookGridAdapter.clearSelection();
		bookGridAdapter.setStatus(EditState.EDITIONG);
		editMode = EditState.EDITIONG;
		if (bounceLayout != null) {
			bounceLayout.hideHeadView();
		}
		setNavEnabled(false);
	}
	
	/**递归设置以当前view为根的整个view树是否可点击*/
	private void setViewTreeEnabled(View view,boolean enabled){
		// Walks depth-first, enabling or disabling the view and then each child in index order.
		if (view != null) {
			view.setEnabled(enabled);
			if(view instanceof ViewGroup){
				ViewGroup parent = (ViewGroup) view;
				for(int i = 0;i<parent.getChildCount();i++){
					View childView = parent.getChildAt(i);
					setViewTreeEnabled(childView, enabled);
				}
			}
		}
	}

	/**导航栏是否可点击*/
	private void setNavEnabled(boolean enabled) {
		// The instanceof test also rejects null, and any layout type other than RelativeLayout is
		// left as it is.
		if(bookNavLayout != null && bookNavLayout instanceof RelativeLayout){
			setViewTreeEnabled(bookNavLayout, enabled);
		}
	}

	/** 移动操作的回调 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results and other request codes are ignored and leave edit mode as it was.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == requestCodeSelectCategory) {
			handleSelectCategoryResult(data);
		}
	}

	public void handleSelectCategoryResult(final Intent data) {
		// A missing extra gives -1, which takes the move branch with that id.
		final long categoryId = data.getLongExtra("category_id", -1L);
		if (bookGridAdapter != null) {
			HashMap<Long, BookInfo> items = bookGridAdapter.getSelectedBooks();
			// Category id -2 adds home-screen shortcuts instead of moving the books.
			if (categoryId == -2) {
				for (Long id : items.keySet()) {
					BookInfo book = items.get(id);
					// Books with charge type 8 or 9 are skipped without notice. Books with a
					// download status other than 0 get a failure toast naming the book, and only
					// status 0 gets a shortcut.
					if (book != null && book.getChargeType() != 8
							&& book.getChargeType() != 9) {
						if (book.getDownloadStatus() != 0) {
							AndroidUtil
									.showToast(
											getActivity(),
											getString(
													R.string.bookshelf_add_shortcut_failed,
													book.getName()),
											Toast.LENGTH_SHORT);
						} else {
							ShortcutHelper.addShortcut(getActivity(),
									items.get(id));
						}
					}
				}
			} else {
				// After the move, the category sub-counts and thumbnails for the current user are
				// recomputed, with a null list passed to both.
				BookDao.moveBooksToCategory(getActivity(), items, categoryId);
				BookDao.updateCategorySubCountCurrentUser(
						(Context) getActivity(), (ArrayList) null);
				BookDao.updateCategoryThumbnailsCurrentUser(
						(Context) getActivity(), (ArrayList) null);
			}
			// Either branch then leaves edit mode, collapses any expanded category and clears the
			// selection.
			bookGridAdapter.setStatus(EditState.NORMAL);
			EventBus.getDefault().post(
					new DownloadEvent("event_type_bookshelf_exit_edit"));
			if (hasSelectedBooks) {
				bookGridAdapter
						.hideCategoryExpand((BookshelfAdapter.HideListener) null);
			}
			bookGridAdapter.clearSelection();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (bookGridAdapter != null) {
			bookGridAdapter.fetchBookInfo();
		}
	}

	@Override
	public void onPause() {
		// The queued messages are dropped, so an external call still waiting out its 500 ms delay
		// is lost if the pause comes first.
		if (visibleToUser) {
			pauseBookGrid();
		}
		handler.removeMessages(3);
		handler.removeMessages(1);
		handler.removeMessages(4);
		super.onPause();
	}

	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Hints that arrive before attachment are ignored and do not update visibleToUser.
		if (getActivity() != null) {
			if (isVisibleToUser) {
				if (bookGridAdapter != null) {
					bookGridAdapter.fetchBookInfo();
				}
				if (pendingSync) {
					startSync(false);
					pendingSync = false;
				}
				// If the grid is not visible, the filter is reapplied 800 ms later. Removing
				// message 4 first keeps only one such request pending.
				if (booksGridView != null
						&& booksGridView.getVisibility() != View.VISIBLE) {
					handler.removeMessages(4);
					handler.sendEmptyMessageDelayed(4, 800L);
				}
			} else {
				pauseBookGrid();
			}
			this.visibleToUser = isVisibleToUser;
		}
	}

	private void pauseBookGrid() {
		if (bookGridAdapter != null) {
			bookGridAdapter.onPause();
		}
	}

	/**
	 * Created in onViewCreated, so messages run on that thread's looper. It handles message 1
	 * (external call) and message 4 (reapply the filter).
	 */
	class MessageHandler extends Handler {
		private MessageHandler() {
		}

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (bookGridAdapter != null) {
					final UserSession externalCallDO = (UserSession) msg.obj;
					bookGridAdapter.handleExternalCall(externalCallDO);
				}
				break;
			case 4:
				applyNavState();
				break;
			}
		}
	}

	/**
	 * The bus calls these methods on the main thread, so they touch views and adapter state
	 * directly.
	 */
	class BookshelfEventListener implements EventSubscriber {
		private BookshelfEventListener() {
		}

		@Override
		public void onEventMainThread(final ReadEvent event) {
			if ("event_type_sync_order_end".equals(event.getEventType())) {
				// The synced count goes to the adapter, gift books are checked, and the filter is
				// reapplied only while a user exists.
				int count = event.getInt("param_sync_count", 0);
				if (bookGridAdapter != null) {
					bookGridAdapter.updateReaderCount(count);
				}
				if (bookSyncHelper != null) {
					bookSyncHelper.checkGiftBooks();
				}

				UserDO user = ReaderRuntime.getInstance()
						.getCurrentUser();
				if (user != null) {
					applyNavState();
				}
			} else if ("event_type_buy_book_success".equals(event.getEventType())) {
				String itemId = event.getString("item_id");
				if (!TextUtils.isEmpty(itemId)
						&& getActivity() != null) {
					UserDO user = ReaderRuntime.getInstance()
							.getCurrentUser();
					// The purchased item's status is set to 0 only for a user whose isValidUser()
					// returns false. A sync with the serial-book flag follows either way.
					if (user != null && !user.isValidUser()) {
						BookDao.updateStatusByItem(getActivity(),
								user.getUserId(), itemId, 0);
					}
				}
				startSyncService(false, true);
			} else if ("event_type_on_login".equals(event.getEventType())) {
				UserDO user = ReaderRuntime.getInstance()
						.getCurrentUser();
				if (user != null) {
					startSyncService(false, true);
					// The same user keeps the current filter. A new user is recorded and reset to
					// all books.
					if (currentUserId != null
							&& currentUserId.equals(user.getUserId())) {
						applyNavState();
					} else {
						currentUserId = user.getUserId();
						showAllBooks();
					}
					if (bookGridAdapter != null) {
						bookGridAdapter.onResume();
					}
					if (recentlyManager != null) {
						recentlyManager.reloadLoader();
					}

					// Push registration happens when the "setting" message status is 1, which is
					// also the default, and the session is non-empty.
					int status = PreferenceUtils.getInt("setting", getActivity(),
							"app_setting_message_status", 1);
					if (status == 1) {
						String sessionId = null;
						if (user != null) {
							sessionId = user.getSession();
						}
						if (!TextUtils.isEmpty(sessionId)) {
							MessagePushHelper.register(getActivity(),
									ReaderRuntime.getInstance()
											.getCurrentUser().getSession());
						}
					}
				}
			} else if ("event_type_on_logout".equals(event.getEventType())) {
				// Push is unregistered under the same status rule, and the shelf then returns to
				// all books and reloads the recent strip.
				final int status = PreferenceUtils.getInt("setting",
						getActivity(), "app_setting_message_status", 1);
				if (status == 1) {
					MessagePushHelper.unregister(getActivity().getApplicationContext());
				}
				showAllBooks();
				if (bookGridAdapter != null) {
					bookGridAdapter.onResume();
				}
				if (recentlyManager != null) {
					recentlyManager.reloadLoader();
				}
			} else if ("event_type_on_login_fail".equals(event.getEventType())) {
				LogUtil2.d("Login", "receive login failed message");
				applyNavState();
				if (recentlyManager != null) {
					recentlyManager.reloadLoader();
				}
			} else if ("event_type_network_available".equals(event.getEventType())) {
				if (!networkAvailable) {
					// A missing pause flag defaults to true, so the refresh is skipped unless the
					// event says the activity is active.
					final boolean isPause = event.getBoolean(
							"mainactivity_is_onpause", true);
					if (bookGridAdapter != null && !isPause) {
						bookGridAdapter.fetchBookInfo();
					}
					networkAvailable = true;
				}
			} else if ("event_type_network_not_available".equals(event
					.getEventType())) {
				networkAvailable = false;
			}
		}

		/**
		 * Carries edit-mode, filter and bulk-operation requests from other screens.
		 */
		public void onEventMainThread(final DownloadEvent event) {
			if ("event_type_edit_mod".equals(event.getEventType())) {
				enterEditMode();
			} else if ("event_type_bookshelf_status_all".equals(event
					.getEventType())) {
				showAllBooks();
			} else if ("event_type_bookshelf_status_not_download"
					.equals(event.getEventType())) {
				showNotDownloadedBooks();
			} else if ("event_type_bookshelf_status_has_download"
					.equals(event.getEventType())) {
				showDownloadedBooks();
			} else if ("event_type_bookshelf_status_vip".equals(event
					.getEventType())) {
			} else if ("event_type_opt_move".equals(event.getEventType())) {
				final Intent intent = new Intent(getActivity(),
						BookShelfSelectCategoryActivity.class);
				BookshelfFragment.this.startActivityForResult(intent,
						requestCodeSelectCategory); // 选择列表项完毕，返回主界面
			} else if ("event_type_opt_delete".equals(event.getEventType())) {
				// Deletes the books selected in the adapter, then posts the exit event so the
				// handler below resets edit state.
				final HashMap<Long, BookInfo> items = bookGridAdapter
						.getSelectedBooks();
				BookDeleter.deleteBooks(BookshelfFragment.this.getActivity(),
						items);
				EventBus.getDefault().post(
						new DownloadEvent("event_type_bookshelf_exit_edit"));
			} else if ("event_type_bookshelf_exit_edit".equals(event
					.getEventType())) {
				// Shared exit path: clears the selection, returns to NORMAL and re-enables the
				// filter bar.
				bookGridAdapter.clearSelection();
				bookGridAdapter.setStatus(EditState.NORMAL);
				editMode = EditState.NORMAL;
				setNavEnabled(true);
			} else if ("event_type_switch_mall".equals(event.getEventType())) {
				// Switching to another tab while editing reuses the back-press rules to collapse
				// or leave edit mode.
				if (editMode == EditState.EDITIONG) {
					handleBackPressed();
				}
			} else if ("event_type_switch_meike".equals(event.getEventType())) {
				if (editMode == EditState.EDITIONG) {
					handleBackPressed();
				}
			} else if ("event_type_bookshelf_completion".equals(event.getEventType())) {
				if (bookGridAdapter != null) {
					bookGridAdapter.fetchBookInfo();
				}
			}
		}
	}

	/**
	 * Acts only when onBounceToTop reports isSHow as false. It then skips the strip's next load,
	 * starts a sync with progress, reapplies the header and refreshes the grid before logging the
	 * pull.
	 */
	private final BounceLinearLayout.OnBounceLinearLayoutListener bounceListener = new BounceLinearLayout.OnBounceLinearLayoutListener() {

		@Override
		public void onBounceToTop(int index, boolean isSHow) {
			if (!isSHow) {
				if (recentlyManager != null) {
					recentlyManager.disableNextLoad();
				}
				startSync(true);
				initBounceLayout();
				if (bookGridAdapter != null) {
					bookGridAdapter.fetchBookInfo();
				}
				TBS.Adv.trackControl(CT.Button, "XiaLaMingYan");
			}
		}
	};

}
