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
import com.taobao.reader.e.f;
import com.taobao.reader.e.u;
import com.taobao.reader.e.w;
import com.taobao.reader.provider.j;
import com.taobao.reader.reader.ui.activity.ReadBookActivity;
import com.taobao.reader.reader.ui.manager.UserGuideManager;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.reader.ui.ReaderHomeActivity;
import com.taobao.reader.ui.activity.WifiExplorerActivity;
import com.taobao.reader.ui.bookshelf.d_2;
import com.taobao.reader.ui.bookshelf.e_2;
import com.taobao.reader.ui.bookshelf.manager.RecentlyManager;
import com.taobao.reader.ui.bookshelf.manager.b_2;
import com.taobao.reader.ui.bookshelf.view.BookshelfGideView;
import com.taobao.reader.ui.user.activity.LocalBookScanActivity;
import com.taobao.reader.utils.n;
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

/******
 * 
 * desc   :主页-首页-书架
 *
 ******/
public class BookShelfActivity extends BaseActivity implements e_2{

	private static final int MSG_OPEN_EXTERNAL_BOOK = 0x1;
	private static final int MSG_JUMP_BY_URL = 0x3;
	
	private static int REQUEST_CODE_SELECTED_CATEGORY = 0x1;
	private BounceLinearLayout mBounceLinearLayout;	
	private com.taobao.reader.ui.bookshelf.manager.b_2 mBookShelfManager;
	private boolean mIsShowGuide = true;
	private d_2 mGridStatus = d_2.NORMAL;
	private TextView mTvTitle,mTvSelectCount;
	private View mBtnEditing,mBtnSearch,mBtnDel,mBtnMove,mDdvMore;
	private DropDownView mDropDownMenu,mNavigationList;
	private com.taobao.reader.ui.b.f mUpdateManager;
	private UserGuideManager mUserGuideManager;
	private boolean mIsSyncOrder = false;
	private boolean mIsExpandCategory = false;
	public static final String SHORTCUT_ACTITON = "shortcut_action";
	private static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private int mCurrentNavIndex = 0;
	private int mDefaultHeaderBgResId = R.drawable.bookshel_motto_default;
	private com.taobao.reader.ui.a_2 mExitProxy;
	private boolean mTabChanged = false;
	private com.taobao.reader.ui.bookshelf.manager.c_2 mGiftManager;
	private ProgressBar mProgressbarRefresh;
	private RecentlyManager mRecentlyManager;
	private boolean mIsSyncSerialBook = true;
	private EventSubscriber mEventBusSubscriber;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(null != savedInstanceState){
			mIsShowGuide = savedInstanceState.getBoolean("param_first_open");
		}
		setContentView(R.layout.bookshelf_activity);
		mExitProxy = new com.taobao.reader.ui.a_2(this);
		initUI();	
		initMoreMenu();
		initNavigationList();
		addTabChangeListener();
		mUpdateManager = new com.taobao.reader.ui.b.f(this,false);//apk自升级
		mUpdateManager.a();
		mGiftManager = new com.taobao.reader.ui.bookshelf.manager.c_2(this);
		mBookShelfManager = new com.taobao.reader.ui.bookshelf.manager.b_2(this,d_2.NORMAL);		
		mBookShelfManager.a(0);
		mBookShelfManager.b(1);
		mBookShelfManager.a(new b_2.b_3(){
			
			@Override
			public void a(int selectedCount) {
				if(selectedCount > 0){
					// Counts above 100 show as "100+" (150 shows "100+", 42 shows "42"). At zero,
					// delete and move are disabled and the count is hidden, but the buttons stay
					// visible.
					String strCount = selectedCount > 100 ? "100+" : "" + selectedCount;
					mBtnDel.setEnabled(true);
					mBtnMove.setEnabled(true);
					mTvSelectCount.setVisibility(View.VISIBLE);
					mTvSelectCount.setText(strCount);
					mBtnMove.setVisibility(View.VISIBLE);
					mBtnDel.setVisibility(View.VISIBLE);
				}else{
					mBtnDel.setEnabled(false);
					mBtnMove.setEnabled(false);
					mTvSelectCount.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void a(f currentCategory) {
				// Tracks whether a category is open; doBack and onBackPressed use it to collapse
				// the category before leaving edit mode or exiting.
				mIsExpandCategory = true;
				hideRefreshProgressbar();			
			}

			@Override
			public void a() {
				mIsExpandCategory = false;				
			}
		});
		mBookShelfManager.a(this);
		// getParent() is the hosting ReaderHomeActivity. When it is null, no launch extras are
		// read, no backup starts here and no tab listener is added.
		ReaderHomeActivity rootActivity = (ReaderHomeActivity) getParent();
		if(null != rootActivity){
			Intent intent = rootActivity.getIntent();
			if(null != intent){
				// The guide shows only on a first-open launch and only once per activity state;
				// mIsShowGuide survives recreation through the saved state. When the guide is
				// skipped, checkShowEgg runs now; otherwise it runs when the guide is dismissed.
				if(intent.getBooleanExtra("param_first_open", false) && mIsShowGuide){
				    mIsShowGuide = false;
				    mUserGuideManager = new UserGuideManager(this, R.layout.bookshelf_user_guide, mOnDismissListener);			    
				    mUserGuideManager.b();
			    }else{	
			    	checkShowEgg();
			    }
				String openExternalUrl = intent.getStringExtra("url");
				if(!TextUtils.isEmpty(openExternalUrl)){
					// Even with zero delay, the URL jump runs only after onCreate returns and the
					// UI is built.
					Message msg = mHandler.obtainMessage(MSG_JUMP_BY_URL, openExternalUrl);
					mHandler.sendMessageDelayed(msg, 0);
				}
				u externalCallDO = (u) intent.getSerializableExtra("param_external_call_do");
				// The external book opens after 500 ms through the handler. The startup backup
				// runs only when no external book was passed.
				if(null != externalCallDO){
					Message msg = mHandler.obtainMessage(MSG_OPEN_EXTERNAL_BOOK, externalCallDO);
					mHandler.sendMessageDelayed(msg, 500);
				}else{						
					startBackup(false);
				}
			}else{
				startBackup(false);
			}
			// A second tab listener besides the one in addTabChangeListener. Leaving the bookshelf
			// tab sets mTabChanged, which later stops the bookshelf guider from appearing.
			rootActivity.addHomeTabsChangeListener(new ReaderHomeActivity.a_2() {
				
				@Override
				public void a(String sTabName) {
					if(!getString(R.string.title_bookshelf).equals(sTabName)){
						mTabChanged = true;
					}
				}
			});
		}
		mRecentlyManager = new RecentlyManager(this);
		mEventBusSubscriber = new EventSubscriber();
		b.a.a.c_2.a().a(mEventBusSubscriber);
	}

	private void testCode(){
		String url = "http://m.service.daily.example/wap/robot.htm?event=ocs&pscId=1";
		com.taobao.reader.utils.e_2.c(this, url);
	}
	
	/**
	 * 启动备份
	 * @param bShowProgressbar 是否要显示备份进度
	 */
	private void startBackup(boolean bShowProgressbar){
		// Only the first call on an activity instance asks for serial-book sync. The flag is
		// cleared afterwards whether or not a backup actually started.
		startBackup(bShowProgressbar, mIsSyncSerialBook);
		mIsSyncSerialBook = false;
	}
	
	/**
	 * 启动备份
	 * @param bShowProgressbar 是否要显示备份进度
	 * @param isSyncSerialBook 是否要同步连载书籍
	 */
	private void startBackup(boolean bShowProgressbar, boolean isSyncSerialBook){
		// With no backup manager nothing happens, and no progress bar is shown.
		com.taobao.reader.k.d_2 userBackupManager = com.taobao.reader.g.a_2.a().i();
		if(null != userBackupManager){
			userBackupManager.a(isSyncSerialBook);
			mIsSyncSerialBook = false;
			if(bShowProgressbar){
				showRefreshProgressbar();
			}
		}
	}
	
	private void addTabChangeListener(){
		ReaderHomeActivity rootActivity = (ReaderHomeActivity) getParent();
		if(null != rootActivity){
			rootActivity.addHomeTabsChangeListener(new ReaderHomeActivity.a_2() {				
				
				@Override
				public void a(String tabName) {
					// Coming back to the bookshelf tab in a non-normal grid state clears the
					// selection, returns the grid to normal and collapses any open category.
					if(getString(R.string.title_bookshelf).equals(tabName) 
							&& null != mBookShelfManager && d_2.NORMAL != mGridStatus){
						mBookShelfManager.r();					
						mBookShelfManager.a(d_2.NORMAL);
						mBookShelfManager.a((b_2.a_2)null);
					}
					
				}
			});
		}
	}
	
	private void removeTitleBack(TextView tvLeftButton){
		mTvTitle.setCompoundDrawables(null, null, null, null);
	}
	
	private void setTitlBack(TextView tvLeftButton){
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
		if(null == mBounceLinearLayout){
			mBounceLinearLayout = (BounceLinearLayout) findViewById(R.id.bouncerelativelayout_book);
			mBounceLinearLayout.setOnBounceLinearLayoutListener(mOnBounceLinearLayoutListener);
			mBounceLinearLayout.a(false);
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
		ddvNavList.setAnchorView(mTvTitle);
		mNavigationList = ddvNavList;
	}
	
	private void initMoreMenu(){
		DropDownView ddvMoreMenu = (DropDownView) findViewById(R.id.more_action);
		MoreMenuAdapter adapter = new MoreMenuAdapter(this);
		ddvMoreMenu.setAdapter(adapter);		
		ddvMoreMenu.setOnItemClickListener(mOnDropDownItemClickListener);
		ddvMoreMenu.setPopupKeyListener(mPopupKeyListener);
		mDropDownMenu = ddvMoreMenu;
	}
	
	private final View.OnClickListener mOnClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_title:
				TBS.Adv.trackControl(CT.Button, "back");
				// While the navigation list is visible the title acts as its anchor. In edit mode
				// the list is hidden and the title acts as a back button.
				if(mNavigationList.getVisibility() == View.VISIBLE){                            
					if(!mNavigationList.b()){
					    mNavigationList.a();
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
				com.taobao.reader.utils.a_2.a(BookShelfActivity.this, SearchBookActivity.class, null, false);
				break;
			case R.id.btn_delete:
				TBS.Adv.trackControl(CT.Button, "delete");
				// The selected books are handed over for deletion, then the selection and count
				// are reset; any open category is collapsed.
				HashMap<Long, f> selectedBooks = mBookShelfManager.k();				
				com.taobao.reader.reader.c.b_2.a(BookShelfActivity.this, selectedBooks);				
				mBookShelfManager.r();
				if(mIsExpandCategory){
					mBookShelfManager.a((b_2.a_2)null);
				}
				mTvSelectCount.setText("");
				mTvSelectCount.setVisibility(View.INVISIBLE);
				mBtnDel.setEnabled(false);
				mBtnMove.setEnabled(false);
				break;
			case R.id.btn_move:
				TBS.Adv.trackControl(CT.Button, "move");
				Intent intent = new Intent(BookShelfActivity.this,BookShelfSelectCategoryActivity.class);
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
			mCurrentNavIndex = position;
			// Positions 0 to 2 follow the order in which NavigationAdapter adds its strings;
			// reordering one requires reordering the other. The filtered views disable editing.
			if(0 == position){
				setTitle(R.string.title_bookshelf);
				mBookShelfManager.m();
				mBookShelfManager.a(d_2.NORMAL);
				mBtnEditing.setEnabled(true);
			}else if(1 == position){
				setTitle(R.string.bookshelf_nav_download);
				mBookShelfManager.o();
				mBookShelfManager.a(d_2.FILTERING);
				mBtnEditing.setEnabled(false);
				if(null != mBounceLinearLayout){
				    mBounceLinearLayout.a();
				}
			}else if(2 == position){
				setTitle(R.string.bookshelf_nav_not_download);
				mBookShelfManager.n();
				mBookShelfManager.a(d_2.FILTERING);
				mBtnEditing.setEnabled(false);
				if(null != mBounceLinearLayout){
				    mBounceLinearLayout.a();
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
				// A menu item that targets this activity switches to edit mode instead of
				// launching it.
				if(menuItem.targetClass.equals(BookShelfActivity.class)){
					changeToEditBookShelf();					
				}else{					
					com.taobao.reader.utils.a_2.a(BookShelfActivity.this, menuItem.targetClass, null, false);				    
				}
			}
		}};
		
		private final BounceLinearLayout.a_2 mOnBounceLinearLayoutListener = new BounceLinearLayout.a_2(){

			@Override
			public void a(int nScrollState, boolean bHeaderViewShow) {
				// Runs after a pull on the header has finished and the header is hidden: it
				// refreshes recent items, starts a backup with progress and resets the header
				// image.
				if(!bHeaderViewShow){
					if(null != mRecentlyManager){
						mRecentlyManager.e();
					}
					startBackup(true);
					setHeaderBackgroundRandom();
					TBS.Adv.trackControl(CT.Button, "XiaLaMingYan");
				}				
				
			}
			
		};
		
		private final Handler mHandler = new MessageHandler(this);
		/**
		 * Static with a weak reference so delayed messages don't keep a finished activity alive.
		 * Messages that arrive after it is collected are dropped.
		 */
		private static class MessageHandler extends Handler {			
			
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
						if(null != _activity.mBookShelfManager){
							u externalCallDO = (u) msg.obj;
							_activity.mBookShelfManager.a(externalCallDO);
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
			 * n.a. Empty URLs and a destroyed activity are ignored.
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
									if(!TextUtils.isEmpty(bookId)){
										com.taobao.reader.ui.b.a_2 openBookManager = activity.mBookShelfManager.p();
										w userDO = com.taobao.reader.g.a_2.a().j();
										// Nothing opens when no user is present or the shelf
										// manager gives no open-book manager.
										if(null != userDO && null != openBookManager){
											f jumpBookDO = new f();
											jumpBookDO.a(bookId);
											// A missing fee type falls back to 2. A non-numeric
											// one makes parseInt throw, the catch below swallows
											// it, and no book opens.
											if(TextUtils.isEmpty(bookFeeType)){
												jumpBookDO.f(2);										
											}else{
												jumpBookDO.f(f.d(Integer.parseInt(bookFeeType)));
											}
											jumpBookDO.b(userDO.c());
											jumpBookDO.g(bookName);
											jumpBookDO.i(bookImgUrl);
											openBookManager.a(jumpBookDO);										
										}
									}									
								}
							} catch (Exception e) {		
							}
						}else{	
							n.a(activity, url);
						}
					}
				}
			}			
		}
		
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
		 * Shared by every adapter instance; the array order is the menu order.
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
			super(context, 0, ITEMS);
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
			MoreMenuItem item = getItem(position);											
			if(null != item){
				TextView titleView = (TextView) v.findViewById(R.id.tv_dropitem);				
				titleView.setText(item.titleRes);
				Drawable drawIcon = getContext().getResources().getDrawable(item.iconRes);
				drawIcon.setBounds(0, 0, drawIcon.getIntrinsicWidth(), drawIcon.getIntrinsicHeight());
				titleView.setCompoundDrawables(drawIcon, null, null, null);
			}
			return v;
		}
		
	}
	
	/**
	 * Not static because it reads mCurrentNavIndex to highlight the current entry.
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
				if(mCurrentNavIndex == position){
					textView.setTextColor(0xFFEB5C39);				
				}else{
					textView.setTextColor(0xFF000000);
				}
				ViewGroup.LayoutParams lp = textView.getLayoutParams();
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				textView.setLayoutParams(lp);
				textView.setText(item.intValue());
			}
			return v;
		}
	}

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restored before super so the guide decision survives recreation; the key matches the
		// launch extra name.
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
		switch (type) {
		case 4:
			// A network broadcast refreshes the shelf only while the activity is not paused. The
			// status is stored anyway, as -1 if the extra is missing.
			if(null != mBookShelfManager && !isPause() && com.taobao.reader.utils.a_2.a(getApplicationContext())){					
				mBookShelfManager.f();
			}
			int netStatus = intent.getIntExtra("param_net_status", -1);			
			com.taobao.reader.g.a_2.a().b(netStatus);
			break;
		case 16:
			String action = intent.getAction();
			// Ejecting or unmounting storage only shows a toast. Mounting refreshes the shelf when
			// not paused.
			if(Intent.ACTION_MEDIA_EJECT.equals(action) 
					|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action)){
				com.taobao.reader.utils.a_2.a(getApplicationContext(), R.string.system_storage_removed, 0);			
			}else if(Intent.ACTION_MEDIA_MOUNTED.equals(action)){
				if(null != mBookShelfManager && !isPause() && com.taobao.reader.utils.a_2.a()){
					mBookShelfManager.f();	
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
			mBookShelfManager.i();
			mBookShelfManager.f();
		}
	}
	
	@Override
	protected void onPause() {
		if (mBookShelfManager != null) {
			mBookShelfManager.h();
		}
		// Every pause starts a backup without progress.
		startBackup(false);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The manager is nulled so later callbacks, such as handler messages or events, skip it.
		if(mBookShelfManager !=  null){
			mBookShelfManager.e();
			mBookShelfManager = null;
		}
		
		if(mUpdateManager != null){
			mUpdateManager.b();
			mUpdateManager = null;
		}
		if (mUserGuideManager != null) {
			mUserGuideManager.e();
			mUserGuideManager = null;
		}
		if(null != mRecentlyManager){
			mRecentlyManager.a();	
		}
		
		if(null != mGiftManager){
			mGiftManager.b();
		}
		
		// Unregistered before super.onDestroy so no event reaches the torn-down activity.
		if(null != mEventBusSubscriber){
			b.a.a.c_2.a().b(mEventBusSubscriber);
			mEventBusSubscriber = null;
		}
		
		super.onDestroy();
		
	}
	
	@Override
	public void onBackPressed() {
		// The open guide takes back first. Only the normal grid with no open category exits
		// through the exit proxy; otherwise doBack steps out one level.
		if(null != mUserGuideManager && mUserGuideManager.d()){
			mUserGuideManager.c();
		}else{
			if(mGridStatus == d_2.NORMAL && !mIsExpandCategory){
				mExitProxy.a();
			}else{
				doBack();
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// While the guide is showing, the exit menu is not inflated.
		if(mUserGuideManager == null || !mUserGuideManager.d()){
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
			com.taobao.reader.utils.e_2.b(this);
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
			case KeyEvent.KEYCODE_MENU:
				// Releasing MENU drives the more-menu dropdown, and the key is consumed.
				if(mDropDownMenu.b()){
					mDropDownMenu.c();
				}else{
					mDropDownMenu.a();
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
					// Acts only on ACTION_UP, so one press does not act twice. Both the down and
					// up events of MENU are consumed here.
					if(event.getAction() == KeyEvent.ACTION_UP && mDropDownMenu != null){
						if(mDropDownMenu.b()){
							mDropDownMenu.c();
						}else{
							mDropDownMenu.a();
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
			checkShowEgg();
			
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		// A category_id of -2 means "make shortcuts" instead of "move to category". A missing
		// extra reads as -1.
		if(Activity.RESULT_OK == resultCode && requestCode == REQUEST_CODE_SELECTED_CATEGORY){
			long selectedCategoryId = data.getLongExtra("category_id", -1l);
			if(mBookShelfManager != null){
				HashMap<Long,f> selectedBooks = mBookShelfManager.k();
				if(selectedCategoryId == -2){
					for(Long id : selectedBooks.keySet()){
						f bookDO = selectedBooks.get(id);
						// Books whose j() is 8 are skipped silently. Books with a non-zero r() get
						// a toast naming the book and no shortcut; the loop continues with the
						// rest.
						if(bookDO != null && bookDO.j() != 8){
							if (bookDO.r() != 0) {
								String unSupportMakeShortCut= bookDO.x();
								String msg = getString(R.string.bookshelf_add_shortcut_failed, unSupportMakeShortCut);
								com.taobao.reader.utils.a_2.a(this, msg, Toast.LENGTH_SHORT);								
								continue;
							}
							makeShortCut(selectedBooks.get(id));
						}
					}						
				} else {
				    // Moves the selected books into the chosen category before the selection is
				    // cleared below.
				    j.a(this, selectedBooks, selectedCategoryId);
				    j.b((Context) this,(ArrayList)null);
				    j.c((Context) this,(ArrayList)null);
				}
				// Both branches end the same way: collapse any open category, clear the selection,
				// and hide delete and move.
				if(mIsExpandCategory){
					mBookShelfManager.a((b_2.a_2)null);
				}
				mBookShelfManager.r();	
				mTvSelectCount.setText("");
				mTvSelectCount.setVisibility(View.INVISIBLE);
				mBtnDel.setVisibility(View.INVISIBLE);
				mBtnMove.setVisibility(View.INVISIBLE);
			}
		}		
	}

	private void hideRefreshProgressbar(){
		// mIsSyncOrder guards both show and hide, so repeated calls are no-ops. The bar goes away
		// on the sync-end event or when a category opens.
		if(mIsSyncOrder){
			mIsSyncOrder = false;
			if(null != mProgressbarRefresh && mProgressbarRefresh.getVisibility() == View.VISIBLE){
				mProgressbarRefresh.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	
	private void checkShowEgg(){
		w userDO = com.taobao.reader.g.a_2.a().j();
		// Runs only for users with t() above 0 whose u() is at or after the fixed start parsed
		// below. If parsing fails, the start stays at the current time.
		if(null != userDO && userDO.t() > 0){
			String startTimeStr = "20140504";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
			Date startDate = new Date();
			try {
				startDate = simpleDateFormat.parse(startTimeStr);
			} catch (Exception e) {
			}
			if(userDO.u() >= startDate.getTime()){
				SharedPreferences setting = com.taobao.reader.h.j.a(this);
				// The key includes the user id, so each user triggers this at most once; the flag
				// is committed before opening.
				int showEgg = setting.getInt("has_show_egg_activity"+userDO.c(), 0);
				if(showEgg == 0){
					setting.edit().putInt("has_show_egg_activity"+userDO.c(), 1).commit();
					com.taobao.reader.utils.e_2.c(BookShelfActivity.this, com.taobao.reader.h.a_2.K());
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
		// The navigation list is hidden because the title becomes a back button in edit mode. The
		// selection is cleared before the mode changes.
		mNavigationList.setVisibility(View.INVISIBLE);
		mBookShelfManager.r();			
		mBookShelfManager.a(d_2.EDITIONG);
		mGridStatus = d_2.EDITIONG;					
		setTitleBarStatus(e_2.a_2.Editting);
		if(null != mBounceLinearLayout){
		    mBounceLinearLayout.a();
		}
	}
	
	/**
	* 创建快捷方式
	* @param bookDO
	*/
	private void makeShortCut(f bookDO){			
		if(null != bookDO){
			try{
				f book = bookDO;
				Intent shortcutIntent = new Intent(ACTION_INSTALL_SHORTCUT);
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, book.x());
				// Tells the launcher not to add a second shortcut for the same name.
				shortcutIntent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);						
				Intent openBookIntent = new Intent(BookShelfActivity.this, ReadBookActivity.class);
				openBookIntent.setAction(SHORTCUT_ACTITON);
				openBookIntent.putExtra("item_id", book.b());
				openBookIntent.putExtra("user_id", book.c());
				Uri uri = Uri.fromFile(new File(book.ae()));				
				openBookIntent.setData(uri);		
				com.taobao.reader.task.a.d_2 mLocalCacheManager = com.taobao.reader.g.a_2.a().h();
				// With no local cache manager, no cover can be loaded and no shortcut is made.
				if(null == mLocalCacheManager){
					return;
				}
				Bitmap sourceIcon = mLocalCacheManager.b(book.b(),1);					
			    Bitmap shortCutIcon = createShortCutBitmap(sourceIcon);			
				byte[]binIcon = com.taobao.reader.utils.j.a(shortCutIcon, Bitmap.CompressFormat.PNG);
				// If PNG compression fails, the bitmap is released and no broadcast is sent.
				if(null == binIcon){
					com.taobao.reader.utils.j.a(shortCutIcon);
				}else{			
					shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
							com.taobao.reader.utils.j.a(binIcon,shortCutIcon.getWidth(), shortCutIcon.getHeight()));
					shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,openBookIntent);
					sendBroadcast(shortcutIntent);
					com.taobao.reader.utils.j.a(shortCutIcon);
				}
			}catch (Exception e) {					
			}
		}
	}
	
	private Bitmap createShortCutBitmap(Bitmap srcBmp){
		// A null cover falls back to the default cover. If decoding that runs out of memory, null
		// is returned.
		if(null == srcBmp){
			try {
				Resources res = getResources();
				srcBmp = BitmapFactory.decodeResource(res, R.drawable.category_default_bookcover);
			} catch (OutOfMemoryError e) {				
				return srcBmp;
			}				
		}
		
			
		Drawable frame = getResources().getDrawable(R.drawable.shortcut);
		if(null == frame){
			return srcBmp;
		}
		
		Drawable mask = getResources().getDrawable(R.drawable.shortcut_mask);
		Rect srcRect = new Rect(0,0, srcBmp.getWidth(),srcBmp.getHeight());
		// The cover is scaled to the frame size, then a frame-sized area is cropped from its
		// centre. For example, a 120x160 result with a 120x120 frame gives left 0 and top 20.
		// Negative offsets are clamped to 0.
		Rect destRect = new Rect(0, 0, frame.getIntrinsicWidth(),frame.getIntrinsicHeight());
		srcBmp = com.taobao.reader.utils.j.a(srcBmp, srcRect, destRect);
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
		// The mask is applied before the frame is drawn on top, so the frame stays unmasked.
		Bitmap resultBmp = com.taobao.reader.utils.j.a(srcBmp,mask,srcBmp.getWidth(),srcBmp.getHeight());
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
		mCurrentNavIndex = 0;
		setTitle(R.string.title_bookshelf);
		if(null != mBookShelfManager){
			mBookShelfManager.a(d_2.NORMAL);
		}
		if(null != mBtnEditing){
			mBtnEditing.setEnabled(true);	
		}			
	}
	
	public e_2.a_2 getTitleBarStatus() {	
		return null;
	}
	
	public void doBack() {
		if (mGridStatus == d_2.EDITIONG) {
			// In edit mode with a category open, back only collapses the category and stays in
			// edit mode. Otherwise it leaves edit mode and shows the navigation list again.
			if (mIsExpandCategory) {
				mBookShelfManager.a((b_2.a_2)null);
			} else {
				mBookShelfManager.a(d_2.NORMAL);
				mBookShelfManager.r();
				setTitleBarStatus(e_2.a_2.Normal);
				mGridStatus = d_2.NORMAL;
				mNavigationList.setVisibility(View.VISIBLE);
			}
		} else if(mGridStatus == d_2.NORMAL) {
			if (mIsExpandCategory) {
				mBookShelfManager.a((b_2.a_2)null);
				mIsExpandCategory = false;
				setTitleBarStatus(e_2.a_2.Normal);
			} 
		}		
	}

	/**
	 * Editing starts with delete and move disabled until the selection callback enables them.
	 */
	public void setTitleBarStatus(e_2.a_2 status) {
		if (status == e_2.a_2.Normal) {
			setTitle(R.string.title_bookshelf);
			removeTitleBack(mTvTitle);
			mTvSelectCount.setVisibility(View.INVISIBLE);
			mBtnEditing.setVisibility(View.VISIBLE);
			mBtnSearch.setVisibility(View.VISIBLE);
			mBtnDel.setVisibility(View.INVISIBLE);
			mBtnMove.setVisibility(View.INVISIBLE);			
			mDdvMore.setVisibility(View.VISIBLE);
		} else if (status == e_2.a_2.Editting) {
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

	
	private class EventSubscriber{
		/**
		 * Receives events from the bus this object is registered on in onCreate; it is
		 * unregistered in onDestroy.
		 */
		public void onEventMainThread(com.taobao.reader.f.c_2 event){
			if("event_type_sync_order_end".equals(event.a())){
				int bookCount = event.a("param_sync_count", 0);
                if(mBookShelfManager != null){
                    mBookShelfManager.d(bookCount);
                }
                hideRefreshProgressbar();
                if(null != mGiftManager){
    				mGiftManager.a();
    			}
				
				w user = com.taobao.reader.g.a_2.a().j();
				if(null != user){
					boolean hasShowed = com.taobao.reader.h.j.a(user.c(), getApplicationContext(), "has_show_bookshelf_guider", false);
					//防止多次提示，只提示一次
					if(!hasShowed && hasWindowFocus() && !mTabChanged){
						BookshelfGideView bookshelfGideView = new BookshelfGideView(BookShelfActivity.this);
						bookshelfGideView.a();
						com.taobao.reader.h.j.b(user.c(), getApplicationContext(), "has_show_bookshelf_guider", true);
					}
				}
				
			}else if("event_type_on_login".equals(event.a())){
            	// Login forces serial-book sync regardless of mIsSyncSerialBook.
            	startBackup(false,true);
                if(null!=mBookShelfManager){
                	mBookShelfManager.q();
                	mBookShelfManager.j();
                }
                if(null!= mRecentlyManager){
            	   mRecentlyManager.d();
                }
				// The message setting defaults to 1 (on) when unset; registration happens only
				// with a non-empty l() on the current user.
				int pushMsg = com.taobao.reader.h.j.a(BookShelfActivity.this, "setting", "app_setting_message_status", 1);
				if(pushMsg == 1){
					String xiaomiId = null;
					w userDO = com.taobao.reader.g.a_2.a().j();
					if(null != userDO){
						xiaomiId = userDO.l();
					}
					if(!TextUtils.isEmpty(xiaomiId)){
						com.taobao.reader.a.a_2.a(getApplicationContext(),com.taobao.reader.g.a_2.a().j().l());			            	
					}
				}
            	// After login or logout the navigation returns to "all books".
            	resetNav();
            }else if("event_type_on_logout".equals(event.a())){
            	// On logout, unregistration is done only when the message setting is on, with 1 as
            	// the default.
            	int status = com.taobao.reader.h.j.a(BookShelfActivity.this, "setting", "app_setting_message_status", 1);
            	if(status == 1){
            		com.taobao.reader.a.a_2.c(getApplicationContext());
            	}
            	if(null!=mBookShelfManager){
            		mBookShelfManager.q();
            		mBookShelfManager.j();
            	}
            	 if(null!= mRecentlyManager){
                	   mRecentlyManager.d();
                 }
            	resetNav();	         
            }else if("event_type_on_login_fail".equals(event.a())){
            	if(null != mBookShelfManager){
            		mBookShelfManager.q();
            	}            	
            	if(null!= mRecentlyManager){
             	   mRecentlyManager.d();
                 }
            }
		}
	}
	
}
