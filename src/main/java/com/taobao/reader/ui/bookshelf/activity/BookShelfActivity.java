/*
 * Runs the bookshelf tab inside the ReaderHomeActivity host. It shows the book grid through a
 * BookshelfAdapter, a title bar that switches between a normal and an editing layout, a navigation
 * dropdown that filters the grid, and a "more" dropdown that opens other screens. onCreate wires
 * the views, then reads the host's intent to show a first-run guide, queue a URL or an external
 * book through a weak-referenced Handler, or start a user backup. mGridStatus and
 * mIsExpandCategory are shared by the back, title-tap and tab handlers to decide how far to
 * unwind. Login, logout and sync-end events arrive through a subscriber registered in onCreate and
 * unregistered in onDestroy.
 */
package com.taobao.reader.ui.bookshelf.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.reader.ui.activity.ReadBookActivity;
import com.taobao.reader.reader.ui.manager.UserGuideManager;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.reader.ui.ReaderHomeActivity;
import com.taobao.reader.ui.activity.WifiExplorerActivity;
import com.taobao.reader.ui.bookshelf.TitleBarHost;
import com.taobao.reader.ui.bookshelf.manager.RecentlyManager;
import com.taobao.reader.ui.bookshelf.view.BookshelfGideView;
import com.taobao.reader.ui.manager.UpdateManager;
import com.taobao.reader.ui.user.activity.LocalBookScanActivity;
import com.taobao.reader.widget.BounceLinearLayout;
import com.taobao.reader.widget.dropdown.DropDownView;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import unnamed.AndroidUtil;
import unnamed.AppExitHelper;
import unnamed.BackExitManager;
import unnamed.BitmapUtils;
import unnamed.BookDao;
import unnamed.BookDeleter;
import unnamed.BookInfo;
import unnamed.BookOpenManager;
import unnamed.BookshelfAdapter;
import unnamed.EditState;
import unnamed.EventBus;
import unnamed.GiftChecker;
import unnamed.ImageCache;
import unnamed.JumpUtil;
import unnamed.MessagePushHelper;
import unnamed.PreferenceUtils;
import unnamed.ReadEvent;
import unnamed.ReaderRuntime;
import unnamed.ReaderUtils;
import unnamed.UrlBuilder;
import unnamed.UserManager;
import unnamed.UserSession;

/******
 * 
 * desc   :主页-首页-书架
 *
 ******/
public class BookShelfActivity extends BaseActivity implements TitleBarHost{

	/**
	 * The two what codes MessageHandler switches on: the external-book message carries a
	 * UserSession and the URL message carries a String.
	 */
	private static final int MSG_OPEN_EXTERNAL_BOOK = 0x1;
	private static final int MSG_JUMP_BY_URL = 0x3;
	
	/**
	 * Request code for BookShelfSelectCategoryActivity; onActivityResult only acts on results that
	 * come back with this code.
	 */
	private static int REQUEST_CODE_SELECTED_CATEGORY = 0x1;
	private BounceLinearLayout mBounceLinearLayout;	
	private BookshelfAdapter mBookShelfManager;
	/**
	 * True until the first-run guide has been shown. It is saved and restored under
	 * "param_first_open", so a recreated activity does not show the guide again.
	 */
	private boolean mIsShowGuide = true;
	/**
	 * Mirrors the status last given to the adapter by edit transitions; back handling, tab changes
	 * and the title bar read this field rather than the adapter.
	 */
	private EditState mGridStatus = EditState.NORMAL;
	private TextView mTvTitle,mTvSelectCount;
	private View mBtnEditing,mBtnSearch,mBtnDel,mBtnMove,mDdvMore;
	private DropDownView mDropDownMenu,mNavigationList;
	private UpdateManager mUpdateManager;
	private UserGuideManager mUserGuideManager;
	/**
	 * Set by showRefreshProgressbar and cleared by hideRefreshProgressbar, so each one changes the
	 * spinner only once per backup round.
	 */
	private boolean mIsSyncOrder = false;
	/**
	 * Whether a category is currently open in the grid; set and cleared by the adapter's onExpand
	 * and onCollapse callbacks.
	 */
	private boolean mIsExpandCategory = false;
	public static final String SHORTCUT_ACTITON = "shortcut_action";
	private static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	/**
	 * Selected navigation row (0 for the full shelf, 1 and 2 for the filtered views);
	 * NavigationAdapter reads it to colour the current row.
	 */
	private int mCurrentNavIndex = 0;
	private int mDefaultHeaderBgResId = R.drawable.bookshel_motto_default;
	private BackExitManager mExitProxy;
	/**
	 * Becomes true once the host switches to another tab and is never reset here; it keeps the
	 * shelf guide from appearing after the user has left the tab.
	 */
	private boolean mTabChanged = false;
	private GiftChecker mGiftManager;
	private ProgressBar mProgressbarRefresh;
	private RecentlyManager mRecentlyManager;
	/**
	 * True only until the first backup: the first call to startBackup(boolean) syncs serial books
	 * and later calls do not.
	 */
	private boolean mIsSyncSerialBook = true;
	private EventSubscriber mEventBusSubscriber;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The saved flag overrides the field default, so after recreation the guide stays hidden
		// if it was already shown.
		if(null != savedInstanceState){
			mIsShowGuide = savedInstanceState.getBoolean("param_first_open");
		}
		setContentView(R.layout.bookshelf_activity);
		mExitProxy = new BackExitManager(this);
		initUI();	
		initMoreMenu();
		initNavigationList();
		addTabChangeListener();
		mUpdateManager = new UpdateManager(this,false);//apk自升级
		mUpdateManager.startCheck();
		mGiftManager = new GiftChecker(this);
		// The adapter is built after initUI, because its selection callback below writes to
		// mBtnDel, mBtnMove and mTvSelectCount.
		mBookShelfManager = new BookshelfAdapter(this,EditState.NORMAL);		
		mBookShelfManager.setOrderType(0);
		mBookShelfManager.setViewType(1);
		mBookShelfManager.setExpandCategoryListener(new BookshelfAdapter.ExpandCategoryListener(){
			
			@Override
			public void onSelectedCountChanged(int selectedCount) {
				if(selectedCount > 0){
					// Counts above 100 are capped in the label: 150 shows "100+" and 7 shows "7".
					String strCount = selectedCount > 100 ? "100+" : "" + selectedCount;
					mBtnDel.setEnabled(true);
					mBtnMove.setEnabled(true);
					mTvSelectCount.setVisibility(View.VISIBLE);
					mTvSelectCount.setText(strCount);
					mBtnMove.setVisibility(View.VISIBLE);
					mBtnDel.setVisibility(View.VISIBLE);
				}else{
					// At zero the delete and move buttons keep their visibility but are disabled,
					// and the count label is hidden.
					mBtnDel.setEnabled(false);
					mBtnMove.setEnabled(false);
					mTvSelectCount.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onExpand(BookInfo currentCategory) {
				mIsExpandCategory = true;
				hideRefreshProgressbar();			
			}

			@Override
			public void onCollapse() {
				mIsExpandCategory = false;				
			}
		});
		// getParent() is cast to ReaderHomeActivity, so this activity runs as a child of that
		// host. Without a parent, no guide, URL, external book, initial backup or tab listener is
		// set up here.
		ReaderHomeActivity rootActivity = (ReaderHomeActivity) getParent();
		if(null != rootActivity){
			Intent intent = rootActivity.getIntent();
			if(null != intent){
				// Both the intent extra and mIsShowGuide must be true. When the guide shows,
				// checkShowEgg is deferred until mOnDismissListener runs.
				if(intent.getBooleanExtra("param_first_open", false) && mIsShowGuide){
				    mIsShowGuide = false;
				    mUserGuideManager = new UserGuideManager(this, R.layout.bookshelf_user_guide, mOnDismissListener);			    
				    mUserGuideManager.show();
			    }else{	
			    	checkShowEgg();
			    }
				String openExternalUrl = intent.getStringExtra("url");
				if(!TextUtils.isEmpty(openExternalUrl)){
					// Posted rather than handled inline, so the URL is acted on after onCreate
					// returns.
					Message msg = mHandler.obtainMessage(MSG_JUMP_BY_URL, openExternalUrl);
					mHandler.sendMessageDelayed(msg, 0);
				}
				UserSession externalCallDO = (UserSession) intent.getSerializableExtra("param_external_call_do");
				if(null != externalCallDO){
					Message msg = mHandler.obtainMessage(MSG_OPEN_EXTERNAL_BOOK, externalCallDO);
					// Delayed by 500 ms. While an external book is being opened, the initial
					// backup is not started here.
					mHandler.sendMessageDelayed(msg, 500);
				}else{						
					startBackup(false);
				}
			}else{
				startBackup(false);
			}
			// Second listener on the host; this one only records that the user left the bookshelf
			// tab.
			rootActivity.addHomeTabsChangeListener(new ReaderHomeActivity.ReaderTabChangeListener() {
				
				@Override
				public void onTabChanged(String sTabName) {
					if(!getString(R.string.title_bookshelf).equals(sTabName)){
						mTabChanged = true;
					}
				}
			});
		}
		mRecentlyManager = new RecentlyManager(this);
		mEventBusSubscriber = new EventSubscriber();
		EventBus.getDefault().register(mEventBusSubscriber);
	}

	private void testCode(){
		String url = "http://m.service.daily.example/wap/robot.htm?event=ocs&pscId=1";
		ReaderUtils.openWebPage(this, url);
	}
	
	/**
	 * 启动备份
	 * @param bShowProgressbar 是否要显示备份进度
	 */
	private void startBackup(boolean bShowProgressbar){
		// Passes the one-shot serial flag, then clears it even when no UserManager exists, so only
		// the first call can ask for a serial sync.
		startBackup(bShowProgressbar, mIsSyncSerialBook);
		mIsSyncSerialBook = false;
	}
	
	/**
	 * 启动备份
	 * @param bShowProgressbar 是否要显示备份进度
	 * @param isSyncSerialBook 是否要同步连载书籍
	 */
	private void startBackup(boolean bShowProgressbar, boolean isSyncSerialBook){
		UserManager userBackupManager = ReaderRuntime.getInstance().getUserManager();
		// With no UserManager from ReaderRuntime, nothing starts and no spinner appears. The
		// spinner is hidden again by the sync-end event or when a category expands.
		if(null != userBackupManager){
			userBackupManager.startBackup(isSyncSerialBook);
			mIsSyncSerialBook = false;
			if(bShowProgressbar){
				showRefreshProgressbar();
			}
		}
	}
	
	private void addTabChangeListener(){
		ReaderHomeActivity rootActivity = (ReaderHomeActivity) getParent();
		if(null != rootActivity){
			// Returning to the bookshelf tab while editing resets the grid: the selection is
			// cleared, any category collapsed, and the title bar and navigation list go back to
			// normal.
			rootActivity.addHomeTabsChangeListener(new ReaderHomeActivity.ReaderTabChangeListener() {				
				
				@Override
				public void onTabChanged(String tabName) {
					if(getString(R.string.title_bookshelf).equals(tabName) 
							&& null != mBookShelfManager && EditState.NORMAL != mGridStatus){
						mBookShelfManager.clearSelection();					
						mBookShelfManager.setStatus(EditState.NORMAL);
						mBookShelfManager.hideCategoryExpand((BookshelfAdapter.HideListener)null);
						mGridStatus = EditState.NORMAL;
						setTitleBarStatus(TitleBarStatus.Normal);
						mNavigationList.setVisibility(View.VISIBLE);
					}
					
				}
			});
		}
	}
	
	private void removeTitleBack(TextView tvLeftButton){
		mTvTitle.setCompoundDrawables(null, null, null, null);
	}
	
	private void setTitlBack(TextView tvLeftButton){
		// Bounds must be set before setCompoundDrawables, which draws with the drawable's existing
		// bounds; here they come from its minimum size.
		Drawable drawBack = getResources().getDrawable(R.drawable.back);
		drawBack.setBounds(0, 0, drawBack.getMinimumWidth(), drawBack.getMinimumHeight());
		mTvTitle.setCompoundDrawables(drawBack, null, null, null);
	}
	
	private void initTitalBar(){
		mDdvMore = findViewById(R.id.more_action);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setOnClickListener(mOnClickListener);
		mTvSelectCount = (TextView) findViewById(R.id.tv_select_count);
		mBtnEditing = findViewById(R.id.btn_edit);
		mBtnEditing.setOnClickListener(mOnClickListener);
		mBtnSearch = findViewById(R.id.btn_search);
		mBtnSearch.setOnClickListener(mOnClickListener);
		mBtnDel = findViewById(R.id.btn_delete);
		mBtnDel.setOnClickListener(mOnClickListener);
		mBtnMove = findViewById(R.id.btn_move);
		mBtnMove.setOnClickListener(mOnClickListener);
		mProgressbarRefresh = (ProgressBar) findViewById(R.id.progressbar_refresh);
	}
	
	private void initUI(){
	    setHeaderBackgroundRandom();
	    initTitalBar();
	}
	
	private void setHeaderBackgroundRandom(){
		// The layout is looked up and given its listener only once; later calls, such as after a
		// pull-down, only reset the header image.
		if(null == mBounceLinearLayout){
			mBounceLinearLayout = (BounceLinearLayout) findViewById(R.id.bouncerelativelayout_book);
			mBounceLinearLayout.setOnBounceLinearLayoutListener(mOnBounceLinearLayoutListener);
			mBounceLinearLayout.enableAutoHideHeadView(false);
		}
		setHeaderDefaultProverb();
	}
	
	private void setHeaderDefaultProverb(){
		mBounceLinearLayout.setDrawableHeaderBackgroud(mDefaultHeaderBgResId);
	}
	
	private void initNavigationList(){
		DropDownView ddvNavList = (DropDownView) findViewById(R.id.navigation_list);
		NavigationAdapter adapter =	new NavigationAdapter(this);
		ddvNavList.setAdapter(adapter);		
		ddvNavList.setOnItemClickListener(mOnNavigationListItemClickListener);
		// Anchored to the title, so the list drops down from it when the title is tapped.
		ddvNavList.setAnchorView(mTvTitle);
		mNavigationList = ddvNavList;
	}
	
	private void initMoreMenu(){
		DropDownView ddvMoreMenu = (DropDownView) findViewById(R.id.more_action);
		MoreMenuAdapter adapter = new MoreMenuAdapter(this);
		ddvMoreMenu.setAdapter(adapter);		
		ddvMoreMenu.setOnItemClickListener(mOnDropDownItemClickListener);
		// The key listener lets the Menu key close the popup while the popup has focus.
		ddvMoreMenu.setPopupKeyListener(mPopupKeyListener);
		mDropDownMenu = ddvMoreMenu;
	}
	
	private final View.OnClickListener mOnClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_title:
				TBS.Adv.trackControl(CT.Button, "back");
				// In normal mode, tapping the title opens the navigation list. In edit mode the
				// list is invisible and the title acts as a back button.
				if(mNavigationList.getVisibility() == View.VISIBLE){                            
					if(!mNavigationList.isShow()){
					    mNavigationList.show();
					}
				}else{
					doBack();
				}
				
				break;
			case R.id.btn_edit:
				TBS.Adv.trackControl(CT.Button, "edit");
				changeToEditBookShelf();
				break;
			case R.id.btn_search:
				TBS.Adv.trackControl(CT.Button, "search");
				AndroidUtil.startActivity(BookShelfActivity.this, SearchBookActivity.class, null, false);
				break;
			case R.id.btn_delete:
				TBS.Adv.trackControl(CT.Button, "delete");
				// Deletes everything in the adapter's selection map. Afterwards the selection and
				// any open category are cleared, but edit mode stays on.
				HashMap<Long, BookInfo> selectedBooks = mBookShelfManager.getSelectedBooks();				
				BookDeleter.deleteBooks(BookShelfActivity.this, selectedBooks);				
				mBookShelfManager.clearSelection();
				if(mIsExpandCategory){
					mBookShelfManager.hideCategoryExpand((BookshelfAdapter.HideListener)null);
				}
				mTvSelectCount.setText("");
				mTvSelectCount.setVisibility(View.INVISIBLE);
				mBtnDel.setEnabled(false);
				mBtnMove.setEnabled(false);
				break;
			case R.id.btn_move:
				TBS.Adv.trackControl(CT.Button, "move");
				Intent intent = new Intent(BookShelfActivity.this,BookShelfSelectCategoryActivity.class);
				// The chosen category comes back in onActivityResult.
				startActivityForResult(intent, REQUEST_CODE_SELECTED_CATEGORY);
				break;
			default:
				break;
			}
		}
	};	
	
	private final AdapterView.OnItemClickListener mOnNavigationListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			// The position is stored first, so NavigationAdapter highlights the new row the next
			// time it draws.
			mCurrentNavIndex = position;
			if(0 == position){
				setTitle(R.string.title_bookshelf);
				mBookShelfManager.reloadBookshelf();
				mBookShelfManager.setStatus(EditState.NORMAL);
				mBtnEditing.setEnabled(true);
			}else if(1 == position){
				setTitle(R.string.bookshelf_nav_download);
				mBookShelfManager.loadUnfinishedBooks();
				mBookShelfManager.setStatus(EditState.FILTERING);
				mBtnEditing.setEnabled(false);
				if(null != mBounceLinearLayout){
				    mBounceLinearLayout.hideHeadView();
				}
			}else if(2 == position){
				setTitle(R.string.bookshelf_nav_not_download);
				mBookShelfManager.loadDownloadingBooks();
				mBookShelfManager.setStatus(EditState.FILTERING);
				mBtnEditing.setEnabled(false);
				if(null != mBounceLinearLayout){
				    mBounceLinearLayout.hideHeadView();
				}
			}
		}
	};

	
	private final AdapterView.OnItemClickListener mOnDropDownItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MoreMenuItem menuItem = (MoreMenuItem) parent.getItemAtPosition(position);
			if(null != menuItem){
				TBS.Adv.trackControl(CT.Button, "bookshelfmoremenu");
				// An item whose target is this activity enters edit mode in place; any other
				// target is started as a new activity.
				if(menuItem.targetClass.equals(BookShelfActivity.class)){
					changeToEditBookShelf();					
				}else{					
					AndroidUtil.startActivity(BookShelfActivity.this, menuItem.targetClass, null, false);				    
				}
			}
		}};
		
		private final BounceLinearLayout.OnBounceLinearLayoutListener mOnBounceLinearLayoutListener = new BounceLinearLayout.OnBounceLinearLayoutListener(){

			@Override
			public void onBounceToTop(int nScrollState, boolean bHeaderViewShow) {
				// Only a pull while the header is hidden counts as a refresh. It stops the next
				// recent-books load, starts a backup with the spinner and resets the header image.
				if(!bHeaderViewShow){
					if(null != mRecentlyManager){
						mRecentlyManager.disableNextLoad();
					}
					startBackup(true);
					setHeaderBackgroundRandom();
					TBS.Adv.trackControl(CT.Button, "XiaLaMingYan");
				}				
				
			}
			
		};
		
		/**
		 * Messages posted from onCreate, including the one delayed by 500 ms, are handled here.
		 */
		private final Handler mHandler = new MessageHandler(this);
		private static class MessageHandler extends Handler {			
			
			/**
			 * Held weakly so queued messages do not keep a finished activity alive; once it has
			 * been collected, messages are dropped.
			 */
			private final WeakReference<BookShelfActivity> activityRef;
			
			public MessageHandler(BookShelfActivity activity) {
				activityRef = new WeakReference<BookShelfActivity>(activity);
			}

			@Override
			public void handleMessage(Message msg) {
				BookShelfActivity _activity = activityRef.get();
				if(_activity != null){
					super.handleMessage(msg);
					switch (msg.what) {
					case MSG_OPEN_EXTERNAL_BOOK:
						// onDestroy sets mBookShelfManager to null, so a message that arrives
						// after destruction does nothing.
						if(null != _activity.mBookShelfManager){
							UserSession externalCallDO = (UserSession) msg.obj;
							_activity.mBookShelfManager.handleExternalCall(externalCallDO);
						}
						break;

					case MSG_JUMP_BY_URL:
						String url = (String) msg.obj;
						handleUrl(url);
						break;
					default:
						break;
					}
				}
			}

			/**
			 * Only URLs starting with "read" open a book here; any other non-empty URL goes to
			 * JumpUtil.jumpByUrl. Empty URLs and a destroyed activity are ignored.
			 */
			private void handleUrl(String url){
				if(this.activityRef != null){						
					BookShelfActivity activity = this.activityRef.get();
					if(null != activity && !TextUtils.isEmpty(url)){		
						if(url.startsWith("read")){
							try {
								String openUrl = url.replace(';', '&');
								openUrl = openUrl.replace("://","://a?");		 
								Uri externalUri = Uri.parse(openUrl);
								if(null != externalUri){
									String bookId = externalUri.getQueryParameter("id");									
									String bookName = externalUri.getQueryParameter("n");
									String bookImgUrl = externalUri.getQueryParameter("p");
									String bookFeeType = externalUri.getQueryParameter("t");								
									// Nothing opens unless there is an id, a current user and a
									// launcher from the adapter.
									if(!TextUtils.isEmpty(bookId)){
										BookOpenManager openBookManager = activity.mBookShelfManager.getReaderLauncher();
										UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
										if(null != userDO && null != openBookManager){
											BookInfo jumpBookDO = new BookInfo();
											jumpBookDO.setItemId(bookId);
											// A missing t gives charge type 2; otherwise the
											// number is mapped by BookInfo.mapServerChargeType. A
											// non-numeric t makes parseInt throw, and the catch
											// then ends the call with no book opened.
											if(TextUtils.isEmpty(bookFeeType)){
												jumpBookDO.setChargeType(2);										
											}else{
												jumpBookDO.setChargeType(BookInfo.mapServerChargeType(Integer.parseInt(bookFeeType)));
											}
											jumpBookDO.setUserId(userDO.getUserId());
											jumpBookDO.setName(bookName);
											jumpBookDO.setThumbnailUrl(bookImgUrl);
											openBookManager.requestOpenBook(jumpBookDO);										
										}
									}									
								}
							} catch (Exception e) {		
							}
						}else{	
							JumpUtil.jumpByUrl(activity, url);
						}
					}
				}
			}			
		}
		
	/**
	 * One row of the "more" menu: an icon resource, a title resource and the activity the row
	 * opens.
	 */
	private static class MoreMenuItem{
		int iconRes;
		int titleRes;
		Class<? extends Activity> targetClass;	

		 MoreMenuItem(int iconRes, int titleRes, Class<? extends Activity> targetActivityClass){
			this.iconRes = iconRes;
			this.titleRes = titleRes;
			this.targetClass = targetActivityClass;			
		}
	}
	
	private static class MoreMenuAdapter extends ArrayAdapter<MoreMenuItem>{
		
		/**
		 * Shared by every adapter instance; the three rows are fixed when the class loads.
		 */
		private static MoreMenuItem[] ITEMS = new MoreMenuItem[3];
		
		static {
			ITEMS[0] = new MoreMenuItem(R.drawable.wifi_ic, 
					R.string.uc_fu_scroll_wifi_text, WifiExplorerActivity.class);	
			ITEMS[1] = new MoreMenuItem(R.drawable.local_book_scan_ic, 
					R.string.local_book_search, LocalBookScanActivity.class);
			ITEMS[2] = new MoreMenuItem(R.drawable.recycle_bin_ic, 
					R.string.recycle_bin, RecycleActivity.class);
		}
		
		private final LayoutInflater inflater;

		public MoreMenuAdapter(Context context) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0, ITEMS);
			inflater = LayoutInflater.from(context);			
		}		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			// A row is reused when the list passes a convertView; a new one is inflated only when
			// none is given.
			if(null == convertView){
				v = inflater.inflate(R.layout.reader_home_dropdown_item, parent, false);
			}else{
				v = convertView;
			}
			MoreMenuItem item = getItem(position);											
			if(null != item){
				TextView titleView = (TextView) v.findViewById(R.id.tv_dropitem);				
				titleView.setText(item.titleRes);
				Drawable drawIcon = getContext().getResources().getDrawable(item.iconRes);
				// Intrinsic-size bounds are needed because setCompoundDrawables draws with the
				// drawable's existing bounds.
				drawIcon.setBounds(0, 0, drawIcon.getIntrinsicWidth(), drawIcon.getIntrinsicHeight());
				titleView.setCompoundDrawables(drawIcon, null, null, null);
			}
			return v;
		}
		
	}
	
	/**
	 * Non-static so getView can read mCurrentNavIndex. Items are string resource ids, added in the
	 * same order as the positions mOnNavigationListItemClickListener handles.
	 */
	private class NavigationAdapter extends ArrayAdapter<Integer>{
		private final LayoutInflater inflater;
		public NavigationAdapter(Context context) {
			super(context, 0);
			this.add(R.string.bookshelf_nav_all);
			this.add(R.string.bookshelf_nav_download);	
			this.add(R.string.bookshelf_nav_not_download);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if(null == convertView){
				v = inflater.inflate(R.layout.reader_home_dropdown_item, parent, false);
			}else{
				v = convertView;
			}
			Integer item = getItem(position);
			if(null != item){
				TextView textView = (TextView) v.findViewById(R.id.tv_dropitem);
				// The current row gets an accent colour and every other row opaque black. The
				// highlight moves only when the list redraws.
				if(mCurrentNavIndex == position){
					textView.setTextColor(0xFFEB5C39);				
				}else{
					textView.setTextColor(0xFF000000);
				}
				ViewGroup.LayoutParams lp = textView.getLayoutParams();
				// Width is forced to fill the row each time, whatever the inflated layout set.
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				textView.setLayoutParams(lp);
				textView.setText(item.intValue());
			}
			return v;
		}
	}

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads the same key that onCreate reads and onSaveInstanceState writes.
		mIsShowGuide = savedInstanceState
				.getBoolean("param_first_open");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (null != outState) {
			outState.putBoolean("param_first_open", mIsShowGuide);
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected int regesterBroadcast() {
		// network status (4) | SD card (16)
		return 20;
	}

	@Override
	protected void onReceiveBroadcast(int type, Intent intent) {
		super.onReceiveBroadcast(type, intent);		
		// Type 4 refetches book info only while resumed and online. Type 16 warns on eject or
		// unmount, and refetches on mount when external storage is available.
		switch (type) {
		case 4:
			if(null != mBookShelfManager && !isPause() && AndroidUtil.isNetworkAvailable(getApplicationContext())){					
				mBookShelfManager.fetchBookInfo();
			}
			break;
		case 16:
			String action = intent.getAction();
			if(Intent.ACTION_MEDIA_EJECT.equals(action) 
					|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action)){
				AndroidUtil.showToast(getApplicationContext(), R.string.system_storage_removed, 0);			
			}else if(Intent.ACTION_MEDIA_MOUNTED.equals(action)){
				if(null != mBookShelfManager && !isPause() && AndroidUtil.isExternalStorageAvailable()){
					mBookShelfManager.fetchBookInfo();	
				}
			}
			break;		
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mBookShelfManager != null) {
			// Every resume refetches book info through the adapter.
			mBookShelfManager.onResume();
			mBookShelfManager.fetchBookInfo();
		}
	}
	
	@Override
	protected void onPause() {
		if (mBookShelfManager != null) {
			mBookShelfManager.onPause();
		}
		// Every pause starts a backup without the spinner; after the first backup, serial books
		// are not synced.
		startBackup(false);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The adapter is released and nulled first; the handler and the event subscriber check it
		// for null before using it.
		if(mBookShelfManager !=  null){
			mBookShelfManager.release();
			mBookShelfManager = null;
		}
		
		if(mUpdateManager != null){
			mUpdateManager.destroy();
			mUpdateManager = null;
		}
		if (mUserGuideManager != null) {
			mUserGuideManager.release();
			mUserGuideManager = null;
		}
		if(null != mRecentlyManager){
			mRecentlyManager.release();	
		}
		
		if(null != mGiftManager){
			mGiftManager.release();
		}
		
		if(null != mEventBusSubscriber){
			EventBus.getDefault().unregister(mEventBusSubscriber);
			mEventBusSubscriber = null;
		}
		
		super.onDestroy();
		
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the guide. With no guide showing, normal mode with no open category
		// leaves through BackExitManager; otherwise doBack unwinds one level.
		if(null != mUserGuideManager && mUserGuideManager.isShowing()){
			mUserGuideManager.hide();
		}else{
			if(mGridStatus == EditState.NORMAL && !mIsExpandCategory){
				mExitProxy.onBackPressed();
			}else{
				doBack();
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The exit menu is added only when no guide is showing; true is returned either way.
		if(mUserGuideManager == null || !mUserGuideManager.isShowing()){
			super.onCreateOptionsMenu(menu);
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.exitapp, menu);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuId = item.getItemId();
		boolean handled = true;
		switch(menuId){
		case R.id.menu_exit:
			AppExitHelper.exitApp();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch(keyCode){			
			// The Menu key toggles the "more" dropdown; other keys go to the superclass.
			case KeyEvent.KEYCODE_MENU:
				if(mDropDownMenu.isShow()){
					mDropDownMenu.dismiss();
				}else{
					mDropDownMenu.show();
				}			
				break;
			default:
				handled = super.onKeyUp(keyCode, event);
				break;
		}
		return handled;		
	}	
	
	private final View.OnKeyListener mPopupKeyListener = new View.OnKeyListener(){

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean handled = true;
			switch(keyCode){			
				case KeyEvent.KEYCODE_MENU:
					// Only ACTION_UP toggles, so one press toggles once. Other keys return false
					// and get the popup's default handling.
					if(event.getAction() == KeyEvent.ACTION_UP && mDropDownMenu != null){
						if(mDropDownMenu.isShow()){
							mDropDownMenu.dismiss();
						}else{
							mDropDownMenu.show();
						}
					}						
					break;
				default:
					handled = false;
					break;
			}
			return handled;		
		}};

	private final DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			// Runs when the first-run guide closes, so the check happens after the guide rather
			// than alongside it.
			checkShowEgg();
			
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		if(Activity.RESULT_OK == resultCode && requestCode == REQUEST_CODE_SELECTED_CATEGORY){
			// A missing extra gives -1, which falls through to the move branch.
			long selectedCategoryId = data.getLongExtra("category_id", -1l);
			if(mBookShelfManager != null){
				HashMap<Long,BookInfo> selectedBooks = mBookShelfManager.getSelectedBooks();
				// -2 is treated as a request to make home-screen shortcuts for the selected books
				// instead of moving them.
				if(selectedCategoryId == -2){
					for(Long id : selectedBooks.keySet()){
						BookInfo bookDO = selectedBooks.get(id);
						// Books of charge type 8 are skipped silently. Books with a non-zero
						// download status get a toast naming the book and no shortcut; the loop
						// continues with the rest.
						if(bookDO != null && bookDO.getChargeType() != 8){
							if (bookDO.getDownloadStatus() != 0) {
								String unSupportMakeShortCut= bookDO.getName();
								String msg = getString(R.string.bookshelf_add_shortcut_failed, unSupportMakeShortCut);
								AndroidUtil.showToast(this, msg, Toast.LENGTH_SHORT);								
								continue;
							}
							makeShortCut(selectedBooks.get(id));
						}
					}						
				} else {
				    // After a move, the current user's per-category counts and thumbnails are
				    // recomputed.
				    BookDao.moveBooksToCategory(this, selectedBooks, selectedCategoryId);
				    BookDao.updateCategorySubCountCurrentUser((Context) this,(ArrayList)null);
				    BookDao.updateCategoryThumbnailsCurrentUser((Context) this,(ArrayList)null);
				}
				// Whichever branch ran, any open category is collapsed and the selection cleared.
				// The delete and move buttons stay hidden until the selection callback shows them
				// again.
				if(mIsExpandCategory){
					mBookShelfManager.hideCategoryExpand((BookshelfAdapter.HideListener)null);
				}
				mBookShelfManager.clearSelection();	
				mTvSelectCount.setText("");
				mTvSelectCount.setVisibility(View.INVISIBLE);
				mBtnDel.setVisibility(View.INVISIBLE);
				mBtnMove.setVisibility(View.INVISIBLE);
			}
		}		
	}

	private void hideRefreshProgressbar(){
		// Acts only when a backup round marked itself as started, so repeated calls change
		// nothing.
		if(mIsSyncOrder){
			mIsSyncOrder = false;
			if(null != mProgressbarRefresh && mProgressbarRefresh.getVisibility() == View.VISIBLE){
				mProgressbarRefresh.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	
	private void checkShowEgg(){
		UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
		// Runs only for users who have logged in and whose record was created at or after the
		// fixed start parsed below. If parsing fails, the start stays at the current time.
		if(null != userDO && userDO.getLoginTime() > 0){
			String startTimeStr = "20140504";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
			Date startDate = new Date();
			try {
				startDate = simpleDateFormat.parse(startTimeStr);
			} catch (Exception e) {
			}
			// Compares the account's creation time, in milliseconds, with the parsed start.
			if(userDO.getCreateTime() >= startDate.getTime()){
				SharedPreferences setting = PreferenceUtils.getPreferences(this);
				// The key ends with the user id, so each account gets the page once. The flag is
				// written before the page opens.
				int showEgg = setting.getInt("has_show_egg_activity"+userDO.getUserId(), 0);
				if(showEgg == 0){
					setting.edit().putInt("has_show_egg_activity"+userDO.getUserId(), 1).commit();
					ReaderUtils.openWebPage(BookShelfActivity.this, UrlBuilder.getNewFreeActivityUrl());
				}
			}
		}
	}
	
	private void showRefreshProgressbar(){
		if(!mIsSyncOrder){
			mIsSyncOrder = true;
			if(null != mProgressbarRefresh && mProgressbarRefresh.getVisibility() == View.INVISIBLE){
				mProgressbarRefresh.setVisibility(View.VISIBLE);
			}	
		}
	}
	
	
	private void changeToEditBookShelf(){
		// The adapter status and mGridStatus both move to EDITIONG here; doBack and the tab
		// listener reverse the same steps.
		mNavigationList.setVisibility(View.INVISIBLE);
		mBookShelfManager.clearSelection();			
		mBookShelfManager.setStatus(EditState.EDITIONG);
		mGridStatus = EditState.EDITIONG;					
		setTitleBarStatus(TitleBarStatus.Editting);
		if(null != mBounceLinearLayout){
		    mBounceLinearLayout.hideHeadView();
		}
	}
	
	/**
	* 创建快捷方式
	* @param bookDO
	*/
	private void makeShortCut(BookInfo bookDO){			
		if(null != bookDO){
			try{
				BookInfo book = bookDO;
				// The broadcast carries the book name, a no-duplicate flag, an icon bitmap and the
				// intent the launcher fires.
				Intent shortcutIntent = new Intent(ACTION_INSTALL_SHORTCUT);
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, book.getName());
				shortcutIntent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);						
				Intent openBookIntent = new Intent(BookShelfActivity.this, ReadBookActivity.class);
				// ReadBookActivity receives the SHORTCUT_ACTITON action, the item and user ids,
				// and the book file as a file URI.
				openBookIntent.setAction(SHORTCUT_ACTITON);
				openBookIntent.putExtra("item_id", book.getItemId());
				openBookIntent.putExtra("user_id", book.getUserId());
				Uri uri = Uri.fromFile(new File(book.getBookFilePath()));				
				openBookIntent.setData(uri);		
				ImageCache mLocalCacheManager = ReaderRuntime.getInstance().getDownloader();
				// With no ImageCache from ReaderRuntime, no shortcut is made.
				if(null == mLocalCacheManager){
					return;
				}
				Bitmap sourceIcon = mLocalCacheManager.getCachedBitmap(book.getItemId(),1);					
			    Bitmap shortCutIcon = createShortCutBitmap(sourceIcon);			
				// The icon is round-tripped through PNG bytes and decoded at the same width and
				// height. If compression yields null, the bitmap is recycled and nothing is sent;
				// any exception in this block also ends the call without a broadcast.
				byte[]binIcon = BitmapUtils.bitmapToBytes(shortCutIcon, Bitmap.CompressFormat.PNG);
				if(null == binIcon){
					BitmapUtils.recycleBitmap(shortCutIcon);
				}else{			
					shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
							BitmapUtils.decodeSampledBitmap(binIcon,shortCutIcon.getWidth(), shortCutIcon.getHeight()));
					shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,openBookIntent);
					sendBroadcast(shortcutIntent);
					BitmapUtils.recycleBitmap(shortCutIcon);
				}
			}catch (Exception e) {					
			}
		}
	}
	
	private Bitmap createShortCutBitmap(Bitmap srcBmp){
		// With no cached cover, the default cover resource is used; an OutOfMemoryError there
		// returns null.
		if(null == srcBmp){
			try {
				Resources res = getResources();
				srcBmp = BitmapFactory.decodeResource(res, R.drawable.category_default_bookcover);
			} catch (OutOfMemoryError e) {				
				return srcBmp;
			}				
		}
		
			
		Drawable frame = getResources().getDrawable(R.drawable.shortcut);
		// Without the frame drawable, the source is returned uncropped and unmasked.
		if(null == frame){
			return srcBmp;
		}
		
		Drawable mask = getResources().getDrawable(R.drawable.shortcut_mask);
		Rect srcRect = new Rect(0,0, srcBmp.getWidth(),srcBmp.getHeight());
		// The cover is scaled and centre-cropped to the frame size, so left and top below come
		// out 0.
		Rect destRect = new Rect(0, 0, frame.getIntrinsicWidth(),frame.getIntrinsicHeight());
		srcBmp = BitmapUtils.scaleBitmapToRect(srcBmp, srcRect, destRect);
		// These offsets centre the crop. If scaling left a 100x120 bitmap against a 96x96 frame,
		// left would be 2 and top 12; negative offsets are clamped to 0.
		int left = (srcBmp.getWidth() - frame.getIntrinsicWidth()) / 2;
		int top = (srcBmp.getHeight() - frame.getIntrinsicHeight()) / 2;
		int width = frame.getIntrinsicWidth();
		int height = frame.getIntrinsicHeight();
		if(left < 0){
			left = 0;
		}
		if(top < 0){
			top = 0;
		}
		srcBmp = Bitmap.createBitmap(srcBmp, left, top, width, height);		
		// The mask is applied at the crop size, and the frame is then drawn over the result at its
		// intrinsic size.
		Bitmap resultBmp = BitmapUtils.maskBitmap(srcBmp,mask,srcBmp.getWidth(),srcBmp.getHeight());
		Canvas canvas = new Canvas(resultBmp);	
		frame.setBounds(0, 0, frame.getIntrinsicWidth(),frame.getIntrinsicHeight());
		frame.draw(canvas);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		return resultBmp;
	}
	
	/**
	 * 重置档期导航
	 */
	private void resetNav(){
		// Returns to row 0 and NORMAL status without reloading; the login and logout handlers
		// reload the shelf themselves before calling this.
		mCurrentNavIndex = 0;
		setTitle(R.string.title_bookshelf);
		if(null != mBookShelfManager){
			mBookShelfManager.setStatus(EditState.NORMAL);
		}
		if(null != mBtnEditing){
			mBtnEditing.setEnabled(true);	
		}			
	}
	
	public TitleBarStatus getTitleBarStatus() {	
		return null;
	}
	
	public void doBack() {
		if (mGridStatus == EditState.EDITIONG) {
			// In edit mode with a category open, back only collapses the category and editing
			// continues; a second back leaves edit mode.
			if (mIsExpandCategory) {
				mBookShelfManager.hideCategoryExpand((BookshelfAdapter.HideListener)null);
			} else {
				mBookShelfManager.setStatus(EditState.NORMAL);
				mBookShelfManager.clearSelection();
				setTitleBarStatus(TitleBarStatus.Normal);
				mGridStatus = EditState.NORMAL;
				mNavigationList.setVisibility(View.VISIBLE);
			}
		} else if(mGridStatus == EditState.NORMAL) {
			// In normal mode only an open category is collapsed, and the flag is cleared here
			// directly.
			if (mIsExpandCategory) {
				mBookShelfManager.hideCategoryExpand((BookshelfAdapter.HideListener)null);
				mIsExpandCategory = false;
				setTitleBarStatus(TitleBarStatus.Normal);
			} 
		}		
	}

	public void setTitleBarStatus(TitleBarStatus status) {
		// Normal shows edit, search and more, and hides delete, move and the count. Editting does
		// the reverse, puts the back arrow on the title, and keeps delete and move disabled until
		// a selection is made.
		if (status == TitleBarStatus.Normal) {
			setTitle(R.string.title_bookshelf);
			removeTitleBack(mTvTitle);
			mTvSelectCount.setVisibility(View.INVISIBLE);
			mBtnEditing.setVisibility(View.VISIBLE);
			mBtnSearch.setVisibility(View.VISIBLE);
			mBtnDel.setVisibility(View.INVISIBLE);
			mBtnMove.setVisibility(View.INVISIBLE);			
			mDdvMore.setVisibility(View.VISIBLE);
		} else if (status == TitleBarStatus.Editting) {
			setTitle(R.string.title_edit_bookshelf);
			mTvSelectCount.setText("");
			setTitlBack(mTvTitle);
			mTvSelectCount.setVisibility(View.INVISIBLE);
			mBtnEditing.setVisibility(View.INVISIBLE);
			mBtnSearch.setVisibility(View.INVISIBLE);
			mDdvMore.setVisibility(View.INVISIBLE);
			mBtnDel.setVisibility(View.VISIBLE);
			mBtnDel.setEnabled(false);
			mBtnMove.setVisibility(View.VISIBLE);
			mBtnMove.setEnabled(false);
		}
	}

	
	/**
	 * Registered on the default EventBus; each event is recognised by its string type.
	 */
	private class EventSubscriber{
		public void onEventMainThread(ReadEvent event){
			// On sync end: update the reader count from the event, hide the spinner, check gift
			// books, then possibly show the shelf guide.
			if("event_type_sync_order_end".equals(event.getEventType())){
				int bookCount = event.getInt("param_sync_count", 0);
                if(mBookShelfManager != null){
                    mBookShelfManager.updateReaderCount(bookCount);
                }
                hideRefreshProgressbar();
                if(null != mGiftManager){
    				mGiftManager.checkGiftBooks();
    			}
				
				UserDO user = ReaderRuntime.getInstance().getCurrentUser();
				if(null != user){
					boolean hasShowed = PreferenceUtils.getBoolean(user.getUserId(), getApplicationContext(), "has_show_bookshelf_guider", false);
					//防止多次提示，只提示一次
					if(!hasShowed && hasWindowFocus() && !mTabChanged){
						BookshelfGideView bookshelfGideView = new BookshelfGideView(BookShelfActivity.this);
						bookshelfGideView.showGide();
						PreferenceUtils.putBoolean(user.getUserId(), getApplicationContext(), "has_show_bookshelf_guider", true);
					}
				}
				
			}else if("event_type_on_login".equals(event.getEventType())){
            	// Login forces a serial-book sync regardless of the one-shot flag, then reloads
            	// the shelf and recent list before resetting navigation.
            	startBackup(false,true);
                if(null!=mBookShelfManager){
                	mBookShelfManager.reloadBookshelf();
                	mBookShelfManager.onResume();
                }
                if(null!= mRecentlyManager){
            	   mRecentlyManager.reloadLoader();
                }
				// The message setting defaults to 1 (on) when unset; registration happens only
				// with a non-empty session on the current user.
				int pushMsg = PreferenceUtils.getInt("setting", BookShelfActivity.this, "app_setting_message_status", 1);
				if(pushMsg == 1){
					String xiaomiId = null;
					UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
					if(null != userDO){
						xiaomiId = userDO.getSession();
					}
					// Uses the current user's session; registration is skipped when the session is
					// empty.
					if(!TextUtils.isEmpty(xiaomiId)){
						MessagePushHelper.register(getApplicationContext(),ReaderRuntime.getInstance().getCurrentUser().getSession());			            	
					}
				}
            	resetNav();
            }else if("event_type_on_logout".equals(event.getEventType())){
            	// Logout unregisters push only when the setting (default 1) is on, then reloads
            	// the shelf and recent list as login does.
            	int status = PreferenceUtils.getInt("setting", BookShelfActivity.this, "app_setting_message_status", 1);
            	if(status == 1){
            		MessagePushHelper.unregister(getApplicationContext());
            	}
            	if(null!=mBookShelfManager){
            		mBookShelfManager.reloadBookshelf();
            		mBookShelfManager.onResume();
            	}
            	 if(null!= mRecentlyManager){
                	   mRecentlyManager.reloadLoader();
                 }
            	resetNav();	         
            }else if("event_type_on_login_fail".equals(event.getEventType())){
            	// A failed login reloads the shelf and recent list but leaves navigation and push
            	// untouched.
            	if(null != mBookShelfManager){
            		mBookShelfManager.reloadBookshelf();
            	}            	
            	if(null!= mRecentlyManager){
             	   mRecentlyManager.reloadLoader();
                 }
            }
		}
	}
	
}
