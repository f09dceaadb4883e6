/*
 * Runs the book-reading screen. It resolves a book from the launching intent, builds the native
 * engine, the page loader, the page view and the settings panel, and routes their callbacks back
 * into this activity. Data flows from initParam (book record, user, per-user preferences) through
 * init and initSdk, which start BookLoader; its load listener repaginates the page view, runs the
 * first cloud sync and rebuilds the table of contents. One main-thread Handler orders deferred
 * work: volume-key paging, screen-timeout release, cloud-sync results, engine-ready polling and
 * reopening after a table-of-contents sync. destory tears down the per-book objects and can be
 * followed by init to open another book in place, while onDestroy also releases the longer-lived
 * helpers and the event-bus subscriber.
 */
package com.taobao.reader.reader.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.ReaderPlugApplication;
import com.taobao.reader.athena.Athena;
import com.taobao.reader.athena.DataObject;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.reader.ui.manager.UserGuideManager;
import com.taobao.reader.reader.widget.JazzyViewPager;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.reader.widget.BatteryLevelView;
import com.taobao.reader.widget.BounceRelativeLayout;
import com.taobao.reader.widget.actionbar.BackAction;
import com.taobao.reader.widget.actionbar.CommonAction;
import com.taobao.reader.widget.actionbar.event.UIEventListener;
import com.taobao.reader.widget.actionbar.event.UIEventResult;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import unnamed.EventBus;
import unnamed.BookInfo;
import unnamed.BookmarkEntry;
import unnamed.NoteEntry;
import unnamed.BookKeyManager;
import unnamed.DownloadInfo;
import unnamed.PayEvent;
import unnamed.ReadEvent;
import unnamed.ReaderRuntime;
import unnamed.AppFlags;
import unnamed.LoginHelper;
import unnamed.BroadcastMessenger;
import unnamed.PreferenceUtils;
import unnamed.BuyBookDialog;
import unnamed.BookNoteResolver;
import unnamed.BookNoteDao;
import unnamed.BookDao;
import unnamed.Counter;
import unnamed.AddBookshelfAction;
import unnamed.BookPageAdapter;
import unnamed.AdMessageController;
import unnamed.BookLoader;
import unnamed.CloudBookSync;
import unnamed.ReaderPanel;
import unnamed.ReaderPageView;
import unnamed.BuyPromptDialog;
import unnamed.ReaderSettingPanel;
import unnamed.PageStyler;
import unnamed.TocView;
import unnamed.BrightnessUtil;
import unnamed.BookDeleter;
import unnamed.ReaderHelper;
import unnamed.ShareDialog;
import unnamed.ShareLauncher;
import unnamed.BookOpenManager;
import unnamed.ReadTimeTracker;
import unnamed.AssignmentManager;
import unnamed.OrderHelper;
import unnamed.UserManager;
import unnamed.AndroidUtil;
import unnamed.ReaderUtils;
import unnamed.DateFormatter;
import unnamed.StringUtils2;

/**
 * Lifecycle hooks save the reading position, report reading time and push the position to cloud
 * sync. Keys, touches and EventBus posts from the panel and reader settings are turned into
 * page-view commands.
 */
public class ReadBookActivity extends BaseActivity {
    /**
     * Event ids given to CommonAction instances; mActionBarListener acts only on id 1, which
     * starts doBuy, and ignores every other id.
     */
    private static final int ACTIONBAR_EVENT_BUY = 1;
    private static final int ACTIONBAR_EVENT_SHARE = 2;
    /**
     * Values stored in mMultipointDragDirection: 0 until a two-finger drag passes the touch slop,
     * then 1 for a mostly horizontal drag or 2 for a mostly vertical one, which changes
     * brightness.
     */
    private static final int DIRECTION_NONE = 0;
    private static final int DIRECTION_X = 1;
    private static final int DIRECTION_Y = 2;
    /**
     * Message codes for mHandler. handleMessage and destory use the same values as plain literals,
     * so a changed code here must also be changed in both places.
     */
    public static final int MSG_ON_BOOK_CHARACTOR_INFO_GOTTED = 100;
    private static final int MSG_ON_CLOUD_SYNC_DELETE_BOOKMARK = 7;
    private static final int MSG_ON_CLOUD_SYNC_DELETE_BOOKNOTE = 5;
    private static final int MSG_ON_CLOUD_SYNC_END = 4;
    private static final int MSG_ON_CLOUD_SYNC_UPDATE_BOOKMARK = 8;
    private static final int MSG_ON_CLOUD_SYNC_UPDATE_BOOKNOTE = 6;
    private static final int MSG_ON_REOPEN_BOOK_FOR_TOC_DONE = 102;
    private static final int MSG_ON_SCREEN_TIME_OUT = 1;
    private static final int MSG_ON_START_CHECK_HEAD_TOAST = 101;
    private static final int MSG_ON_VOLUME_DOWN = 3;
    private static final int MSG_ON_VOLUME_UP = 2;
    private static final int MSG_ON_WAIT_TO_OPEN_BOOK = 9;
    private static final int NULL_CHAPTER_ID = -1;
    /**
     * Field separator for the page-switch analytics record built in onPageSwitched.
     */
    private static final String SYMBOL = "|";
    /**
     * Matches the literal 150 ms delay that onKeyDown uses when it posts volume-key page turns.
     */
    private static final int VOLUME_PAGE_DOWN_UP_TIME_OUT = 150;
    /**
     * Page view that renders the paginated book. initSdk creates it and destory releases it and
     * sets it to null, so code that can run between books null-checks it first.
     */
    private BookPageAdapter mAbstractDisplayManager;
    private AdMessageController mAdMessageManager;
    private Athena mAthena;
    private BatteryLevelView mBatterView;
    private BuyBookDialog mBeforeBuyLogin;
    /**
     * Book record resolved by initParam. initUI and several dialogs read it without a null check,
     * relying on init having stopped when no book was found.
     */
    private BookInfo mBookDO;
    /**
     * Drives loading and pagination through the engine and reports back through
     * mOnBookLoadListener. Its exit(boolean) result decides whether closing or switching books is
     * handled later through onExit.
     */
    private BookLoader mBookLoadManager;
    private BookOpenManager mBookOpenManager;
    private ProgressBar mBookProgress;
    private CloudBookSync mCloudSyncManager;
    private EventBusSubscriber mEventBusSubscriber;
    private String mFilePath;
    private int mFontColor;
    private String mFromActivity;
    private Intent mIntent;
    private boolean mIsAddToBookShelf;
    private ReaderPanel mPanelManager;
    private View mPanelView;
    /**
     * Purchase prompt for charge-type-1 books, shown on the last page; created on first use and
     * reused, hidden when onNewIntent switches books.
     */
    private BuyPromptDialog mProbationEndManager;
    private CommonAction mRightAction;
    private ShareDialog mSelectableShareSender;
    private View mSettingExtView;
    private ReaderSettingPanel mSettingManager;
    private View mSettingView;
    private String mSid;
    private PageStyler mSkinStyleManager;
    private TextView mTime;
    private View mTitle;
    private ReadTimeTracker mTrackManager;
    private LoginHelper mTryLoginManager;
    private UserGuideManager mUserGuideManager;
    private String mUserId;
    /**
     * Placeholder view, removed from its parent the first time a load completes.
     */
    private View mViewVideoTemp;
    private final String TAG = "ReadBookActivity";
    /**
     * Id of the book last reopened after a table-of-contents sync, so that event schedules a
     * reopen only once per book id.
     */
    private long mReopendBookId = 0L;
    /**
     * Set when a reopen is scheduled after a table-of-contents sync; saveOnPause skips its
     * position upload while the flag is set and then clears it.
     */
    private boolean mIsReopenForTocSyncDone = false;
    /**
     * Extra keep-screen-on time in ms beyond the system screen-off timeout, computed in onResume.
     * A value of -1 keeps the screen on with no timer; 0 means no extra time.
     */
    private int mKeekScreenOnTime = 0;
    /**
     * When true, volume up and down turn pages. Loaded from a per-user preference in initParam and
     * changed by reader operation 13.
     */
    private boolean mUserVolumeKey = false;
    private boolean mIsKeekScreenOn = false;
    private long mBookId = 0L;
    /**
     * Flipped by onPrepareOptionsMenu and onOptionsMenuClosed, and set directly by init and
     * setStatusBarIsHide.
     */
    private boolean mStatusBarIsHide = true;
    /**
     * Status-bar height in px computed in initUI; passed to BookLoader and used to size the
     * status-bar placeholder when the bars are shown.
     */
    private int mStatusBarHeight = 0;
    private final int mNavBarHeight = 0;
    private final boolean mNavigatinBarHide = false;
    private int mCurrentFontSizeDip = 0;
    private int mCurrentTheme = 1;
    private int mMultipointDragDirection = 0;
    private boolean mNeedShowVipToast = false;
    /**
     * Set just before a reader-requested orientation change, so that onConfigurationChanged
     * repaginates only for that change and then clears it.
     */
    private boolean mIsUserSetScreenOrien = false;
    /**
     * While set, the cloud sync in onResume and in saveOnPause is skipped; onResume clears it
     * after its own check.
     */
    private boolean mIsStartOrReturnFromSubActivity = false;
    /**
     * Starts true and is cleared after the first full load, so the automatic sync in
     * onLoadComplete runs at most once per activity instance, even across book switches.
     */
    private boolean mIsFirstLoad = true;
    /**
     * Item ids for which the buy button must not be shown, filled by isNeedShowBuy and after a
     * successful purchase.
     */
    private Map<String, Boolean> mNotShowBuyButtonItems = new HashMap<>();
    /**
     * Lets onDestroy skip destory when finish or a book switch already ran it; only init's
     * engine-start path sets it back to false.
     */
    private boolean mIsDestoryed = false;
    /**
     * Marks a reopen requested while the activity was paused, so onResume performs it.
     */
    private boolean mResumeRefresh = false;
    /**
     * User captured in init; compared with the current user when user info arrives, to decide
     * whether the book must be reopened.
     */
    private UserDO mOldUserDO = null;
    /**
     * isPart marks a partial pagination pass. Cloud sync and table-of-contents recomputation wait
     * for a full pass, while page-view repagination and loading state follow every pass.
     */
    private final BookLoader.LoadListener mOnBookLoadListener = new BookLoader.LoadListener() {

        @Override
        public void onLoadStart() {
        }

        @Override
        public void onLoadProgress(int progress) {
            // The same progress value feeds the page view and the buffer indicator of the settings
            // slider.
            if (ReadBookActivity.this.mAbstractDisplayManager != null) {
                ReadBookActivity.this.mAbstractDisplayManager.setReadProgress(progress);
            }
            if (ReadBookActivity.this.mSettingManager != null) {
                ReadBookActivity.this.mSettingManager.setBufferProgress(progress);
            }
        }

        @Override
        public void onLoadComplete(boolean isReCalc, boolean isPart, boolean needClearCache) {
            if (ReadBookActivity.this.mAbstractDisplayManager != null) {
                ReadBookActivity.this.mAbstractDisplayManager.repaginate(isReCalc, isPart, needClearCache);
            }
            if (ReadBookActivity.this.mViewVideoTemp != null) {
                ViewGroup viewGroup = (ViewGroup) ReadBookActivity.this.mViewVideoTemp.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(ReadBookActivity.this.mViewVideoTemp);
                    ReadBookActivity.this.mViewVideoTemp = null;
                }
            }
            // onNewIntent hides the page container (visibility 4) while it switches books; it is
            // made visible again here once pages exist.
            View viewBookLayout = ReadBookActivity.this.findViewById(R.id.viewpager_bookpage);
            if (viewBookLayout.getVisibility() != 0) {
                viewBookLayout.setVisibility(0);
            }
            // Sync preference value 2 turns the automatic sync off; any other value, including the
            // default 0, lets it run when the network is up and the charge type needs sync.
            if (!isPart && ReadBookActivity.this.mIsFirstLoad) {
                if (AndroidUtil.isNetworkAvailable((Context) ReadBookActivity.this) && ReadBookActivity.this.needCloudSync(ReadBookActivity.this.mBookDO)) {
                    int cloudSyncValue = PreferenceUtils.getInt(ReadBookActivity.this.mUserId, ReadBookActivity.this, "setting_switch_sync_data", 0);
                    if (2 != cloudSyncValue && ReadBookActivity.this.mCloudSyncManager != null) {
                        ReadBookActivity.this.mCloudSyncManager.sync(null, ReadBookActivity.this.mCloudSyncListener);
                    }
                }
                // Cleared even when the network check failed, so a book first loaded offline is
                // not synced automatically later in this activity.
                ReadBookActivity.this.mIsFirstLoad = false;
            }
            if (ReadBookActivity.this.mSettingManager != null) {
                ReadBookActivity.this.mSettingManager.setLoadingState(true, isPart);
            }
            // Chapter page starts depend on the final pagination, so they are computed only after
            // a full pass; getTocManager creates the panel on first use.
            if (!isPart && ReadBookActivity.this.mPanelManager != null) {
                ReadBookActivity.this.getTocManager().computeChapterPageStarts();
                ReadBookActivity.this.getTocManager().refresh();
            }
        }

        @Override
        public void onExit(boolean isFinishActivity) {
            // true finishes the activity. false tears down the current book and opens the intent
            // held in mIntent, which onNewIntent stores when the loader's exit(false) returns
            // true.
            if (isFinishActivity) {
                ReadBookActivity.this.finish();
            } else if (ReadBookActivity.this.mIntent != null) {
                ReadBookActivity.this.destory();
                ReadBookActivity.this.init(ReadBookActivity.this.mIntent);
            }
        }
    };
    /**
     * Handles clicks from the panel opener, the panel tabs, the panel close button and the share
     * button, all registered in initUI.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.relativelayout_show_panel || id == R.id.txt_show_panel) {
                TBS.Adv.trackControl(CT.Button, "showtocmarknotepanel");
                // The action bar and settings views are hidden first, so they do not cover the
                // panel as it slides in.
                ReadBookActivity.this.hideActionBarAndSettingView();
                ReadBookActivity.this.showPanel();
            } else if (id == R.id.btn_close_panel) {
                TBS.Adv.trackControl(CT.Button, "closetocmarknotepanel");
                ReadBookActivity.this.hidePanelView();
            } else if (id == R.id.linearlayout_tab_toc || id == R.id.linearlayout_tab_mark || id == R.id.linearlayout_tab_note || id == R.id.textview_panel_tab_toc || id == R.id.textview_panel_tab_mark || id == R.id.textview_panel_tab_note) {
                if (ReadBookActivity.this.mPanelManager != null) {
                    ReadBookActivity.this.mPanelManager.selectTab(id);
                }
            } else if (id == R.id.iv_reade_share) {
                TBS.Adv.trackControl(CT.Button, "toprightshare");
                // The share panel is created once and reused. A completed share grants actions
                // 32L.
                if (ReadBookActivity.this.mSelectableShareSender == null) {
                    ReadBookActivity.this.mSelectableShareSender = ShareLauncher.createPanelWithListener(ReadBookActivity.this, new ShareLauncher.ShareProgressHandler.ShareCancelListener() {

                        @Override
                        public void onShareComplete() {
                            AssignmentManager.getInstance(ReadBookActivity.this).grantActions(32L);
                        }
                    });
                }
                ShareLauncher.shareBookFromContext(ReadBookActivity.this, ReadBookActivity.this.mSelectableShareSender, ReadBookActivity.this.mBookDO);
                ReadBookActivity.this.mSelectableShareSender.show();
            }
        }
    };
    /**
     * Touch and page callbacks from the page view. The three fields below carry state from one
     * callback to the next within a gesture.
     */
    private final BookPageAdapter.PageActionListener mOnAbstractDisplayEventListener = new BookPageAdapter.PageActionListener() {
        // Brightness when a vertical two-finger drag was recognized; every move is applied as an
        // offset from this value rather than from the previous move.
        private int brightnessAtDragStart;
        // Copy of the event that started the two-finger gesture, taken in onMultiTouchStart and
        // recycled in onBounceEnd.
        private MotionEvent lastDownEvent;
        // Records whether the current touch closed the settings view, so the click that ends the
        // same touch does not reopen it.
        private boolean settingViewWasVisible = false;

        @Override
        public void onReaderTouchDown() {
            // The flag is reset on every touch-down, so only the touch that actually closed the
            // settings view suppresses the reopen.
            this.settingViewWasVisible = false;
            ReadBookActivity.this.hideAdMessage();
            if (ReadBookActivity.this.mSettingView.getVisibility() == 0) {
                this.settingViewWasVisible = true;
                ReadBookActivity.this.hideActionBarAndSettingView();
                TBS.Adv.trackControl(CT.Button, "middlehidemenu");
            }
            // Every touch-down enters full screen, whether or not the settings view was open.
            ReaderUtils.setFullScreen(ReadBookActivity.this, true);
        }

        @Override
        public void onReaderTouchUp() {
        }

        @Override
        public void onPageClicked() {
            // The bars open only if this touch did not just close them and the engine exists.
            if (!this.settingViewWasVisible && ReadBookActivity.this.mAthena != null) {
                TBS.Adv.trackControl(CT.Button, "middleshowmenu");
                ReadBookActivity.this.showActionBarAndSettingView();
            }
        }

        @Override
        public void onPageSwitched(int totalPageCount, int currentPage, int OldPage, boolean isBookLoadEnd) {
            StringBuilder builder;
            // Builds "sid|userId|itemId|currentPage|total" once the book has fully loaded; for
            // page 4 of 120 the record ends in "|4|120".
            if (isBookLoadEnd && ReadBookActivity.this.mBookDO != null) {
                builder = new StringBuilder();
                builder.append(ReadBookActivity.this.mSid).append(ReadBookActivity.SYMBOL).append(ReadBookActivity.this.mUserId).append(ReadBookActivity.SYMBOL).append(ReadBookActivity.this.mBookDO.getItemId()).append(ReadBookActivity.SYMBOL).append(currentPage).append(ReadBookActivity.SYMBOL).append(totalPageCount);
                TBS.Ext.trackEventArg2(ReadBookActivity.class.getName(), 24002, "android", builder.toString());
                // currentPage is zero-based, so total - 1 is the last page: in a 120-page book the
                // prompt opens on index 119, and again on each later switch to that page.
                if (ReadBookActivity.this.mBookDO.getChargeType() == 1 && currentPage == totalPageCount - 1) {
                    if (ReadBookActivity.this.mProbationEndManager == null) {
                        ReadBookActivity.this.mProbationEndManager = new BuyPromptDialog(ReadBookActivity.this, ReadBookActivity.this.mBookDO);
                    }
                    ReadBookActivity.this.mProbationEndManager.showDialog();
                }
                // The progress bar moves only once loading has ended; earlier switches leave it
                // unchanged.
                ReadBookActivity.this.setProgressBarByPageIndex(currentPage, totalPageCount);
            }
        }

        @Override
        public void onBookmarkStateChanged(boolean hasBookMark) {
        }

        @Override
        public void onMultiTouchStart(BounceRelativeLayout view, MotionEvent ev) {
            if (ev != null && view != null) {
                // The passed event is copied with obtain so its start coordinates stay valid after
                // the callback returns.
                this.lastDownEvent = MotionEvent.obtain(ev);
                // Each new two-finger gesture starts with no direction, so the next moves decide
                // it again.
                ReadBookActivity.this.mMultipointDragDirection = 0;
            }
        }

        @Override
        public void onMultiTouchMove(BounceRelativeLayout view, MotionEvent ev) {
            if (this.lastDownEvent != null) {
                int intervalx = (int) (ev.getX() - this.lastDownEvent.getX());
                int intervaly = (int) (ev.getY() - this.lastDownEvent.getY());
                // The direction is fixed once either axis passes getTouchSlopSquare() and stays
                // fixed until the next gesture start; when both deltas are equal, vertical wins.
                if (ReadBookActivity.this.mMultipointDragDirection == 0 && (Math.abs(intervalx) > view.getTouchSlopSquare() || Math.abs(intervaly) > view.getTouchSlopSquare())) {
                    if (Math.abs(intervaly) >= Math.abs(intervalx)) {
                        ReadBookActivity.this.mMultipointDragDirection = 2;
                        TBS.Adv.trackControl(CT.Button, "twofingersetbrightness");
                        if (ReadBookActivity.this.mSettingManager != null) {
                            this.brightnessAtDragStart = ReadBookActivity.this.mSettingManager.getBrightness();
                        }
                    } else {
                        ReadBookActivity.this.mMultipointDragDirection = 1;
                    }
                }
                if (ReadBookActivity.this.mMultipointDragDirection == 2) {
                    // Half the view height maps to the full 0 to 255 range and upward moves
                    // brighten. With height 1600 (half 800) and start 100: dy -400 gives percent
                    // 0.5 and 100 + 127 = 227; dy +400 gives -27, clamped to 30. Moves past half
                    // the height are ignored, keeping the last value.
                    int height = view.getHeight() / 2;
                    if (Math.abs(intervaly) <= height) {
                        float percent = (float) -intervaly / height;
                        int brightness = this.brightnessAtDragStart + (int) (255.0f * percent);
                        if (brightness < 30) {
                            brightness = 30;
                        } else if (brightness > 255) {
                            brightness = 255;
                        }
                        if (ReadBookActivity.this.mSettingManager != null) {
                            ReadBookActivity.this.mSettingManager.setBrightness(brightness);
                        }
                    }
                }
            }
        }

        @Override
        public void onBounceEnd(BounceRelativeLayout view) {
            // The copy from onMultiTouchStart is returned to the pool here; leaving it null also
            // makes later moves do nothing until the next start.
            if (this.lastDownEvent != null) {
                this.lastDownEvent.recycle();
                this.lastDownEvent = null;
            }
        }
    };
    private final ReaderSettingPanel.ProgressListener mProgressChangedListener = new ReaderSettingPanel.ProgressListener() {

        // Slider moves jump to an absolute page index.
        @Override
        public void onPageChanged(int pageIndex) {
            if (ReadBookActivity.this.mAbstractDisplayManager != null) {
                ReadBookActivity.this.mAbstractDisplayManager.gotoPosition(pageIndex);
            }
        }

        @Override
        public void onBookmarkChanged(DataObject.AthBookmark bookmark) {
            if (ReadBookActivity.this.mAbstractDisplayManager != null && bookmark != null) {
                ReadBookActivity.this.mAbstractDisplayManager.gotoPageAt(bookmark.cIndex, bookmark.offset, bookmark.bmType);
            }
        }
    };
    private final ReaderSettingPanel.SettingListener mSettingListener = new ReaderSettingPanel.SettingListener() {

        // Returns false and changes nothing when the loader or page view is missing, or the
        // current position could not be saved. Saving first lets repagination at the new size
        // return to the same place, and the page cache is cleared before the loader gets the new
        // size.
        @Override
        public boolean onFontSizeChange(int font) {
            if (ReadBookActivity.this.mBookLoadManager == null || ReadBookActivity.this.mAbstractDisplayManager == null || !ReadBookActivity.this.mAbstractDisplayManager.saveReadingProgress()) {
                return false;
            }
            ReadBookActivity.this.mAbstractDisplayManager.clearPageCache();
            ReadBookActivity.this.mCurrentFontSizeDip = font;
            // The preference is kept in dip; the page view and loader take px, and the pop text
            // goes through setPopTextSize's scaling.
            int fontSizePx = AndroidUtil.dipToPx((Context) ReadBookActivity.this, (float) font);
            ReadBookActivity.this.setPopTextSize(fontSizePx);
            ReadBookActivity.this.mBookLoadManager.setFontSize(fontSizePx);
            return true;
        }

        @Override
        public void onThemeChange(int theme) {
            // Choosing the theme already in use does nothing. A new theme resets the shared
            // styler, restyles the activity and page view, and gives the loader and page view the
            // background from getTopInset().
            if (ReadBookActivity.this.mCurrentTheme != theme) {
                ReadBookActivity.this.mCurrentTheme = theme;
                ReadBookActivity.this.mSkinStyleManager.reset(ReadBookActivity.this, theme);
                ReadBookActivity.this.mSkinStyleManager.applyToActivity(ReadBookActivity.this);
                ReadBookActivity.this.mAbstractDisplayManager.applySkin();
                ReadBookActivity.this.mBookLoadManager.setBgColor(ReadBookActivity.this.mSkinStyleManager.getTopInset());
                ReadBookActivity.this.mAbstractDisplayManager.setBackgroundColor(ReadBookActivity.this.mSkinStyleManager.getTopInset());
                if (ReadBookActivity.this.mAbstractDisplayManager != null) {
                    // The bar is set to 0 first and then to the current page, so the current value
                    // is applied again after the restyle.
                    ReadBookActivity.this.setProgressBarByPageIndex(0, ReadBookActivity.this.mAbstractDisplayManager.getTotalPages());
                    ReadBookActivity.this.setProgressBarByPageIndex(ReadBookActivity.this.mAbstractDisplayManager.getPagePosition(), ReadBookActivity.this.mAbstractDisplayManager.getTotalPages());
                }
            }
        }
    };
    /**
     * Each sync result is posted to mHandler instead of being applied here, so page-view changes
     * happen in handleMessage on the thread that created the handler.
     */
    private final CloudBookSync.SyncListener mCloudSyncListener = new CloudBookSync.SyncListener() {

        @Override
        public void onSyncParams(Map<String, String> params) {
            Message msg = ReadBookActivity.this.mHandler.obtainMessage(4);
            msg.obj = params;
            ReadBookActivity.this.mHandler.sendMessage(msg);
        }

        @Override
        public void onBookMark(BookmarkEntry bookMarkDO) {
            // Server entries are matched to local rows by server id; -1 means no local row and
            // keeps the id as received. Server status "1" posts message 7, "0" posts message 8,
            // and any other status, or a missing page view, drops the entry.
            if (bookMarkDO != null) {
                long dbId = BookNoteResolver.getIdByServerId(ReadBookActivity.this, bookMarkDO.getServerId());
                if (dbId != -1L) {
                    bookMarkDO.setId(dbId);
                }
                if ("1".equals(bookMarkDO.getServerStatus())) {
                    if (ReadBookActivity.this.mAbstractDisplayManager != null) {
                        Message msg = ReadBookActivity.this.mHandler.obtainMessage(7);
                        msg.obj = bookMarkDO;
                        ReadBookActivity.this.mHandler.sendMessage(msg);
                    }
                } else if ("0".equals(bookMarkDO.getServerStatus()) && ReadBookActivity.this.mAbstractDisplayManager != null) {
                    Message msg = ReadBookActivity.this.mHandler.obtainMessage(8);
                    msg.obj = bookMarkDO;
                    ReadBookActivity.this.mHandler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onBookNote(NoteEntry bookNoteDO) {
            // Same matching as for bookmarks: status "1" posts message 5 to remove the note range,
            // "0" posts message 6 to redraw the note, and anything else is dropped.
            if (bookNoteDO != null) {
                long dbId = BookNoteDao.queryIdByServerId(ReadBookActivity.this, bookNoteDO.getServerId());
                if (dbId != -1L) {
                    bookNoteDO.setId(dbId);
                }
                if ("1".equals(bookNoteDO.getServerStatus())) {
                    if (ReadBookActivity.this.mAbstractDisplayManager != null) {
                        Message msg = ReadBookActivity.this.mHandler.obtainMessage(5);
                        msg.obj = bookNoteDO;
                        ReadBookActivity.this.mHandler.sendMessage(msg);
                    }
                } else if ("0".equals(bookNoteDO.getServerStatus()) && ReadBookActivity.this.mAbstractDisplayManager != null) {
                    Message msg = ReadBookActivity.this.mHandler.obtainMessage(6);
                    msg.obj = bookNoteDO;
                    ReadBookActivity.this.mHandler.sendMessage(msg);
                }
            }
        }
    };
    private final UIEventListener mActionBarListener = new UIEventListener() {

        @Override
        public UIEventResult onTrigger(int eventId, Object data) {
            // Only the buy event is handled; returning null gives the action bar no result.
            if (eventId == 1) {
                TBS.Adv.trackControl(CT.Button, "toprightbuy");
                ReadBookActivity.this.doBuy();
            }
            return null;
        }
    };
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Messages still queued after finish() was called are ignored.
            if (!ReadBookActivity.this.isFinishing()) {
                switch (msg.what) {
                    case 1:
                        ReadBookActivity.this.setKeepScreenOn(false);
                        return;
                    case 2:
                        // Drops any other pending page-up message, so a burst of key presses is
                        // delivered as a single page turn.
                        ReadBookActivity.this.mHandler.removeMessages(2);
                        if (ReadBookActivity.this.mAbstractDisplayManager != null) {
                            ReadBookActivity.this.mAbstractDisplayManager.goPrevPage();
                            return;
                        }
                        return;
                    case 3:
                        ReadBookActivity.this.mHandler.removeMessages(3);
                        if (ReadBookActivity.this.mAbstractDisplayManager != null) {
                            ReadBookActivity.this.mAbstractDisplayManager.goNextPage();
                            return;
                        }
                        return;
                    case 4:
                        // The server's sync stamp is stored on the book only when it is non-empty;
                        // the user is then offered a jump to the server position and bookmark and
                        // note sync starts.
                        Map<String, String> params = (Map) msg.obj;
                        if (!(ReadBookActivity.this.mBookDO == null || params == null)) {
                            if (StringUtils2.isNotEmpty(params.get("cloudSyncStamp"))) {
                                ReadBookActivity.this.mBookDO.setCloudSyncStamp(params.get("cloudSyncStamp"));
                            }
                            ReadBookActivity.this.showSyncGotoDialog(params);
                            if (ReadBookActivity.this.mBookLoadManager != null) {
                                ReadBookActivity.this.mBookLoadManager.startMarkNoteSync();
                                return;
                            }
                            return;
                        }
                        return;
                    case 5: {
                        NoteEntry bookNote = (NoteEntry) msg.obj;
                        if (ReadBookActivity.this.mAbstractDisplayManager != null && bookNote != null) {
                            // Removes the note's highlight range; start and end positions are
                            // narrowed from long to int.
                            ReadBookActivity.this.mAbstractDisplayManager.releaseNoteRange(bookNote.getId(), bookNote.getEntryFile(), (int) bookNote.getStartPosition(), (int) bookNote.getEndPosition());
                            return;
                        }
                        return;
                    }
                    case 6: {
                        NoteEntry bookNote = (NoteEntry) msg.obj;
                        if (ReadBookActivity.this.mAbstractDisplayManager != null && bookNote != null) {
                            // The existing range is removed before the note is added again, so an
                            // edited note is not drawn twice. Its chapter index is then found from
                            // the entry file and stored; a negative index leaves the database row
                            // as it is.
                            ReadBookActivity.this.mAbstractDisplayManager.releaseNoteRange(bookNote.getId(), bookNote.getEntryFile(), (int) bookNote.getStartPosition(), (int) bookNote.getEndPosition());
                            ReadBookActivity.this.mAbstractDisplayManager.addNote(bookNote);
                            if (ReadBookActivity.this.mAthena != null) {
                                int chapterIndex = ReadBookActivity.this.mAthena.getChapterIndexByPath(bookNote.getEntryFile());
                                if (chapterIndex >= 0) {
                                    bookNote.setChapterIndex(chapterIndex);
                                    BookNoteDao.updateChapterAndTime(ReadBookActivity.this, bookNote);
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    case 7: {
                        BookmarkEntry bookMark = (BookmarkEntry) msg.obj;
                        // Bookmark types are stored as strings and parsed to int; an empty type
                        // skips the message.
                        if (ReadBookActivity.this.mAbstractDisplayManager != null && bookMark != null && !TextUtils.isEmpty(bookMark.getBookmarkType())) {
                            ReadBookActivity.this.mAbstractDisplayManager.restoreBookmark(bookMark.getId(), bookMark.getEntryFile(), (int) bookMark.getStartPosition(), Integer.parseInt(bookMark.getBookmarkType()));
                            return;
                        }
                        return;
                    }
                    case 8: {
                        BookmarkEntry bookMark = (BookmarkEntry) msg.obj;
                        if (ReadBookActivity.this.mAbstractDisplayManager != null && bookMark != null && !TextUtils.isEmpty(bookMark.getBookmarkType())) {
                            ReadBookActivity.this.mAbstractDisplayManager.addBookmarkEntry(bookMark);
                            return;
                        }
                        return;
                    }
                    // init runs only once isEngineReady() returns false. Until then, this message
                    // re-posts itself every 1000 ms. onCreate and onNewIntent start the same
                    // polling, after storing the intent to open in mIntent.
                    case 9:
                        if (!Athena.isEngineReady()) {
                            ReadBookActivity.this.init(ReadBookActivity.this.mIntent);
                            return;
                        }
                        ReadBookActivity.this.mHandler.sendEmptyMessageDelayed(9, 1000);
                        return;
                    case 100:
                        if (ReadBookActivity.this.mBookDO != null) {
                            // arg1 is a bit set that is stored only when bit 0 is set: 3 is stored
                            // (3 & 1 = 1), 2 is ignored. The head toast also needs
                            // mNeedShowVipToast and an authorization type of 0 or -1, and marks
                            // has_show_not_vip_toast before it opens.
                            int flag_bit = msg.arg1;
                            if ((flag_bit & 1) == 1) {
                                ReadBookActivity.this.mBookDO.setBookCharactorInfo(flag_bit);
                                if (ReadBookActivity.this.mNeedShowVipToast && (ReadBookActivity.this.mBookDO.getAuthorizationType() == 0 || ReadBookActivity.this.mBookDO.getAuthorizationType() == -1)) {
                                    PreferenceUtils.getPreferences(ReadBookActivity.this).edit().putInt("has_show_not_vip_toast", 1).commit();
                                    new HeadToastDialog(ReadBookActivity.this).show();
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    case ReadBookActivity.MSG_ON_REOPEN_BOOK_FOR_TOC_DONE:
                        // Only a Long payload is used; reOpenBook acts only if it equals the open
                        // book's id.
                        if (msg.obj != null && (msg.obj instanceof Long)) {
                            ReadBookActivity.this.reOpenBook((Long) msg.obj);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared static Counter.value receives a font-file string resource chosen by API level
        // 21.
        if (Build.VERSION.SDK_INT >= 21) {
            Counter.value = R.string.reader_5_font_file;
        } else {
            Counter.value = R.string.reader_default_font_file;
        }
        BrightnessUtil.applyBrightnessSetting(this);
        // A stored screen orientation of 0 is applied before the layout is set.
        if (ReaderHelper.getScreenOrientation() == 0) {
            AndroidUtil.setOrientation(this, 0);
        }
        setContentView(R.layout.reader_activity_readbook);
        if (AndroidUtil.hasSmartBar()) {
            View view = getWindow().getDecorView();
            AndroidUtil.hideNavigationBar(view);
        }
        // When isEngineReady() is false the book opens at once; otherwise the intent is stored and
        // message 9 checks again every 1000 ms.
        if (!Athena.isEngineReady()) {
            init(getIntent());
        } else {
            this.mIntent = getIntent();
            this.mHandler.sendEmptyMessageDelayed(9, 1000);
        }
        // The guide preference is read under the book owner's user id. With no book resolved,
        // isGuideShowed stays true and the guide is skipped; with a book, the guide opens once and
        // the preference is then set.
        boolean isGuideShowed = true;
        if (this.mBookDO != null) {
            isGuideShowed = PreferenceUtils.getBoolean(this.mBookDO.getUserId(), this, "has_show_reader_guider", false);
        }
        if (!isGuideShowed) {
            this.mUserGuideManager = new UserGuideManager(this, R.layout.reader_user_guide);
            this.mUserGuideManager.show();
            if (this.mBookDO != null) {
                PreferenceUtils.putBoolean(this.mBookDO.getUserId(), this, "has_show_reader_guider", true);
            }
        }
        // Message 101 is queued 3000 ms ahead; destory removes it if the book is closed first.
        this.mHandler.sendEmptyMessageDelayed(101, 3000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // With no positive _id extra, an intent for the file already open is ignored, so
            // reopening the same file does not reload it.
            long newBookId = intent.getLongExtra("_id", 0);
            if (newBookId <= 0) {
                String filePath = intent.getData() == null ? null : intent.getData().getPath();
                if (!TextUtils.isEmpty(this.mFilePath) && this.mFilePath.equals(filePath)) {
                    return;
                }
            }
            // If the loader defers its exit (exit(false) returns true), only the intent is stored
            // and onExit reopens later. Otherwise the pages are hidden, the purchase prompt
            // closed, the book torn down and the new intent opened now or after engine polling.
            if (this.mBookLoadManager != null && this.mBookLoadManager.exit(false)) {
                this.mIntent = intent;
            } else {
                findViewById(R.id.viewpager_bookpage).setVisibility(4);
                if (this.mProbationEndManager != null) {
                    this.mProbationEndManager.hideDialog();
                }
                destory();
                if (!Athena.isEngineReady()) {
                    init(intent);
                } else {
                    this.mIntent = intent;
                    this.mHandler.sendEmptyMessageDelayed(9, 1000);
                }
                hideActionBarAndSettingView();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int orientation = newConfig.orientation;
        // Only orientation changes requested through reader operation 12 repaginate. The position
        // is saved before the page cache is cleared, so the loader can return to it at the new
        // orientation.
        if (this.mIsUserSetScreenOrien) {
            this.mIsUserSetScreenOrien = false;
            if (!(this.mBookLoadManager == null || this.mAbstractDisplayManager == null)) {
                this.mAbstractDisplayManager.onOrientationChanged(orientation);
                this.mAbstractDisplayManager.saveReadingProgress();
                this.mAbstractDisplayManager.clearPageCache();
                this.mBookLoadManager.onScreenChanged(orientation);
            }
            if (this.mSettingManager != null) {
                this.mSettingManager.setOrientation(orientation);
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Can run more than once per activity: from onCreate, after destory in onNewIntent and onExit,
     * and from the polling message.
     */
    private void init(Intent intent) {
        if (intent != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Window flags 1024 (FLAG_FULLSCREEN) and 512 (FLAG_LAYOUT_NO_LIMITS) let the reader
            // cover the status bar.
            params.flags |= 1024;
            getWindow().setAttributes(params);
            getWindow().addFlags(512);
            this.mStatusBarIsHide = true;
            this.mResumeRefresh = false;
            // The user at open time is kept for the user-info comparison in EventBusSubscriber.
            this.mOldUserDO = ReaderRuntime.getInstance().getCurrentUser();
            initParam(intent);
            // With no book resolved, the tracker, sync, settings, UI and engine are not created.
            if (this.mBookDO != null) {
                this.mTrackManager = new ReadTimeTracker(getApplicationContext());
                this.mCloudSyncManager = new CloudBookSync(this.mBookDO);
                this.mSettingManager = new ReaderSettingPanel(this);
                this.mSettingManager.setProgressListener(this.mProgressChangedListener);
                this.mSettingManager.setSettingListener(this.mSettingListener);
                // The subscriber is registered at most once per activity, even though init can run
                // again after destory; onDestroy unregisters it.
                if (this.mEventBusSubscriber == null) {
                    this.mEventBusSubscriber = new EventBusSubscriber();
                    EventBus.getDefault().register(this.mEventBusSubscriber);
                }
                String key = intent.getStringExtra("book_key");
                initUI(key);
                initSkinStyle();
                // Charge-type-2 books open only for their owning user (a null mUserId fails);
                // other charge types always open. Only this path starts the engine and loader,
                // shows the ad message and resets mIsDestoryed.
                if (this.mBookDO.getChargeType() != 2 || (this.mUserId != null && this.mUserId.equals(this.mBookDO.getUserId()))) {
                    initSdk(key);
                    if (this.mAdMessageManager == null) {
                        this.mAdMessageManager = new AdMessageController(this, this.mBookDO);
                    }
                    this.mAdMessageManager.showAdMessage();
                    this.mIsDestoryed = false;
                }
            }
        }
    }

    private void toastInHead() {
        if (this.mBookDO == null) {
        }
    }

    /**
     * Reads an int preference stored under the current user id; mUserId is set by initParam.
     */
    private int sharedPreferencesGetInt(String key, int intval) {
        return PreferenceUtils.getInt(this.mUserId, this, key, intval);
    }

    private void initSkinStyle() {
        // The styler is shared across reader instances through the application. An existing one is
        // reset when getBottomInset() differs from the stored theme id; otherwise it is reused as
        // it is.
        this.mSkinStyleManager = ReaderPlugApplication.getReaderSkinStyleManager();
        int themeId = sharedPreferencesGetInt("setting_reader_theme", 1);
        if (this.mSkinStyleManager == null) {
            this.mSkinStyleManager = new PageStyler(getApplicationContext(), themeId);
            ReaderPlugApplication.setReaderSkinStyleManager(this.mSkinStyleManager);
        } else if (this.mSkinStyleManager.getBottomInset() != themeId) {
            this.mSkinStyleManager.reset(getApplicationContext(), themeId);
        }
        // mFontColor is taken from getTopInset(), the same value onThemeChange passes to the
        // loader as the background colour.
        this.mFontColor = this.mSkinStyleManager.getTopInset();
        this.mSkinStyleManager.applyToActivity(this);
    }

    private void initUI(String key) {
        this.mViewVideoTemp = findViewById(R.id.videoviewcustom_temp);
        String[] device_model = getResources().getStringArray(R.array.device_modle);
        String[] FixHeight = getResources().getStringArray(R.array.StatusBarHeight);
        // find the current device in the list of models that need a corrected status bar height
        int deviceNum = 0;
        // Linear search for Build.MODEL; deviceNum ends equal to the array length when the model
        // is not listed.
        while (true) {
            if (deviceNum < device_model.length) {
                if (device_model[deviceNum].equals(Build.MODEL)) {
                    break;
                }
                deviceNum++;
            } else {
                break;
            }
        }
        if (deviceNum < device_model.length) {
            // R.array.device_modle and R.array.StatusBarHeight must stay parallel, since the same
            // index picks a scale factor for the matching Build.MODEL. For example, a 50 px status
            // bar with factor "1.5" gives 75. Unlisted models use the real height, or 0 when
            // AppFlags.hideStatusBar is set.
            this.mStatusBarHeight = (int) (ReaderUtils.getStatusBarHeight(this) * Float.parseFloat(FixHeight[deviceNum]));
        } else {
            this.mStatusBarHeight = AppFlags.hideStatusBar ? 0 : ReaderUtils.getStatusBarHeight(this);
        }
        this.mPanelView = findViewById(R.id.reader_panel);
        this.mSettingView = findViewById(R.id.layout_reader_setting_root);
        this.mSettingExtView = findViewById(R.id.layout_reader_setting_ext);
        this.mBatterView = (BatteryLevelView) findViewById(R.id.battery_level);
        this.mTime = (TextView) findViewById(R.id.textview_time);
        // Set once here; later updates come from broadcast 65536 in onReceiveBroadcast.
        this.mTime.setText(DateFormatter.timeFormat.format(Calendar.getInstance().getTime()));
        findViewById(R.id.reader_setting_include).setPadding(0, 0, 0, 0);
        findViewById(R.id.linearlayout_tab_toc).setOnClickListener(this.mOnClickListener);
        findViewById(R.id.linearlayout_tab_mark).setOnClickListener(this.mOnClickListener);
        findViewById(R.id.linearlayout_tab_note).setOnClickListener(this.mOnClickListener);
        findViewById(R.id.textview_panel_tab_toc).setOnClickListener(this.mOnClickListener);
        findViewById(R.id.textview_panel_tab_mark).setOnClickListener(this.mOnClickListener);
        findViewById(R.id.textview_panel_tab_note).setOnClickListener(this.mOnClickListener);
        findViewById(R.id.btn_close_panel).setOnClickListener(this.mOnClickListener);
        View v = findViewById(R.id.iv_reade_share);
        v.setOnClickListener(this.mOnClickListener);
        // Share is hidden for a null book and for charge types 0, 3 and 4, and shown for all other
        // charge types.
        if (this.mBookDO == null || this.mBookDO.getChargeType() == 0 || this.mBookDO.getChargeType() == 3 || this.mBookDO.getChargeType() == 4) {
            v.setVisibility(8);
        } else {
            v.setVisibility(0);
        }
        findViewById(R.id.relativelayout_show_panel).setOnClickListener(this.mOnClickListener);
        findViewById(R.id.txt_show_panel).setOnClickListener(this.mOnClickListener);
        this.mBookProgress = (ProgressBar) findViewById(R.id.progressbar_reader_progress);
        // mBookDO is read without a null check; init calls initUI only after initParam has found a
        // book.
        this.mBookProgress.setProgress(this.mBookDO.getReadProgress());
        BackAction leftAction = new AddBookshelfAction(this);
        this.mRightAction = null;
        // For charge type 2 the buy action appears only when isNeedShowBuy allows it and no
        // book_key came with the intent. For charge type 5 it appears when getIsDone() is 1 and
        // not every chapter is authorized.
        if (2 == this.mBookDO.getChargeType() && isNeedShowBuy(this.mBookDO) && TextUtils.isEmpty(key)) {
            this.mRightAction = new CommonAction(1, R.drawable.actionbar_btn_buy_selector, this.mActionBarListener);
        }
        if (5 == this.mBookDO.getChargeType() && this.mBookDO.getIsDone() == 1 && !this.mBookDO.checkChaptersAuthorized()) {
            this.mRightAction = new CommonAction(1, R.drawable.actionbar_btn_buy_selector, this.mActionBarListener);
        }
        new CommonAction(2, R.drawable.share, this.mActionBarListener);
        // The left action offers adding to the bookshelf; the right one is null unless one of the
        // buy conditions above held.
        initActionBar(null, leftAction, this.mRightAction, null, R.id.actionbar_no_bg);
        this.mTitle = findViewById(R.id.rl_reade_title);
    }

    private void initParam(Intent intent) {
        if (intent != null) {
            this.mBookId = intent.getLongExtra("_id", 0);
            String bookItemId = intent.getStringExtra("item_id");
            String bookUserId = intent.getStringExtra("user_id");
            this.mFromActivity = intent.getStringExtra("param_from_activity");
            // Resolution order: no _id and a missing item_id or user_id means a view intent for a
            // file; otherwise _id 0 looks the book up by user and item, and a nonzero _id by row
            // id.
            if (this.mBookId == 0 && (bookItemId == null || bookUserId == null)) {
                if (this.mBookOpenManager == null) {
                    this.mBookOpenManager = new BookOpenManager(this, ReadBookActivity.class);
                }
                this.mBookDO = this.mBookOpenManager.parseViewIntent(intent);
                if (this.mBookDO != null) {
                    this.mBookId = this.mBookDO.getId();
                }
                Uri uri = intent.getData();
                if (uri != null) {
                    this.mFilePath = uri.getPath();
                }
            } else {
                if (this.mBookId == 0) {
                    this.mBookDO = BookDao.queryBookByUserAndItem(getApplicationContext(), bookUserId, bookItemId);
                } else {
                    this.mBookDO = BookDao.queryBookById(getApplicationContext(), this.mBookId);
                }
                if (this.mBookDO != null) {
                    this.mFilePath = this.mBookDO.getBookFilePath();
                    // Charge types 2, 3 and 6 need a key. Without a book_key extra, the current
                    // user must own the book or a toast is shown and the method returns early,
                    // leaving mBookDO set but mUserId, font size and theme unread.
                    if (this.mBookDO.getChargeType() == 2 || this.mBookDO.getChargeType() == 3 || this.mBookDO.getChargeType() == 6) {
                        String key = intent.getStringExtra("book_key");
                        if (TextUtils.isEmpty(key)) {
                            UserDO user = ReaderRuntime.getInstance().getCurrentUser();
                            if (user == null || user.getUserId() == null || !user.getUserId().equals(this.mBookDO.getUserId())) {
                                AndroidUtil.showToast(getApplicationContext(), R.string.msg_openbook_user_error, 1);
                                BookOpenManager.logOpenError(0, "user_error key = null", "");
                                return;
                            }
                            // A fetched key is stored back into the intent, where init reads it as
                            // book_key; a failed fetch leaves the extra missing.
                            DownloadInfo result = BookKeyManager.getBookKeyOrFetch(this.mBookDO, false);
                            if (result != null && result.isSuccess()) {
                                intent.putExtra("book_key", result.getKey());
                            }
                        }
                    }
                }
            }
            if (this.mBookDO != null) {
                UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
                if (userDO != null) {
                    this.mUserId = userDO.getUserId();
                    this.mSid = userDO.getSession();
                }
                // Font size falls back to the integer resource default and theme to 1; volume-key
                // paging defaults to on.
                this.mCurrentFontSizeDip = sharedPreferencesGetInt("setting_reader_font_size", getResources().getInteger(R.integer.default_font_size));
                this.mCurrentTheme = sharedPreferencesGetInt("setting_reader_theme", 1);
                this.mUserVolumeKey = PreferenceUtils.getBoolean(this.mUserId, this, "reader_user_volume_key", true);
            }
        }
    }

    public BookLoader getBookLoadManager() {
        return this.mBookLoadManager;
    }

    private void initSdk(String key) {
        if (this.mBookDO == null) {
            ReaderUtils.showFormattedToast(R.string.reader_loading_fail, new Object[]{""});
            return;
        }
        this.mAthena = new Athena();
        // A new engine is only usable when its native libraries loaded; otherwise it is dropped, a
        // toast shown and the activity finished.
        if (!Athena.librariesLoaded) {
            this.mAthena = null;
            AndroidUtil.showToast(this, R.string.reader_so_load_failed, 0);
            finish();
            BookOpenManager.logOpenError(0, "athena so_load_failed", "");
            return;
        }
        ReaderPlugApplication.setAthena(this.mAthena);
        int fontSizePx = AndroidUtil.dipToPx((Context) this, (float) this.mCurrentFontSizeDip);
        // The loader gets the status-bar height, the font size in px and the skin colour;
        // startLoad runs before the page view exists, so early progress callbacks skip the null
        // page view.
        this.mBookLoadManager = new BookLoader(this, this.mBookDO, this.mAthena, this.mStatusBarHeight, fontSizePx, this.mFontColor, this.mOnBookLoadListener);
        this.mBookLoadManager.setBookKey(key);
        this.mBookLoadManager.startLoad();
        this.mAbstractDisplayManager = new ReaderPageView(this, this.mBookDO, this.mAthena);
        this.mAbstractDisplayManager.setPageListener(this.mOnAbstractDisplayEventListener);
        setPopTextSize(fontSizePx);
        // The page effect defaults to the ordinal of JazzyViewPager's SHIFT effect.
        this.mAbstractDisplayManager.selectPage(PreferenceUtils.getInt(this.mUserId, this, "setting_page_effect", JazzyViewPager.TransitionEffect.SHIFT.ordinal()));
        this.mAbstractDisplayManager.setPageDown(PreferenceUtils.getBoolean(this.mUserId, this, "reader_left_page_click_page_down", false));
    }

    /**
     * For any font step strictly between the first and the last, the pop text is 90 percent of the
     * page size, truncated: index 2 of 5 steps at 40 px gives 36, while index 0 or 4 keeps 40.
     * Requires the page view to exist once the settings panel does.
     */
    private void setPopTextSize(int size) {
        if (this.mSettingManager != null) {
            int index = this.mSettingManager.getFontSizeIndex();
            int stepCount = this.mSettingManager.getFontSizeCount();
            if (index > 0 && index < stepCount - 1) {
                size = (size * 9) / 10;
            }
            this.mAbstractDisplayManager.setFontSize((float) size);
        }
    }

    @Override
    protected int regesterBroadcast() {
        // 98320 is 65536 + 32768 + 16, the three ids onReceiveBroadcast handles.
        return 98320;
    }

    @Override
    protected void onReceiveBroadcast(int broadCastId, Intent intent) {
        switch (broadCastId) {
            case 65536:
                if (this.mTime != null) {
                    this.mTime.setText(DateFormatter.timeFormat.format(Calendar.getInstance().getTime()));
                    return;
                }
                return;
            case 32768:
                if (this.mBatterView != null) {
                    // The battery view gets the raw level extra, 0 when absent.
                    this.mBatterView.setBatteryPercent(intent.getIntExtra("level", 0));
                    return;
                }
                return;
            case 16:
                String strAction = intent.getAction();
                // Ejecting or unmounting storage shows a toast and broadcasts an app-wide exit.
                if ("android.intent.action.MEDIA_EJECT".equals(strAction) || "android.intent.action.MEDIA_UNMOUNTED".equals(strAction)) {
                    AndroidUtil.showToast(getApplicationContext(), R.string.sdcard_unmounted, 0);
                    BroadcastMessenger.sendAction(getApplicationContext(), "Broadcast_Exit_App");
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu is cleared, so the menu key only drives the prepare and close callbacks below.
        menu.clear();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Prepare and close each flip the flag, so a full open-and-close cycle leaves it as it
        // was.
        this.mStatusBarIsHide = !this.mStatusBarIsHide;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        this.mStatusBarIsHide = !this.mStatusBarIsHide;
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onBackPressed() {
        // Order: close the guide; while the page view reports isPageReady(), call resumeTts; close
        // the panel; when neither the settings view nor the title is visible, offer the bookshelf
        // prompt or exit; otherwise hide the bars.
        if (this.mUserGuideManager != null && this.mUserGuideManager.isShowing()) {
            this.mUserGuideManager.hide();
        } else if (this.mAbstractDisplayManager != null && this.mAbstractDisplayManager.isPageReady()) {
            this.mAbstractDisplayManager.resumeTts();
        } else if (this.mPanelManager != null && this.mPanelView.getVisibility() == 0) {
            hidePanelView();
        } else if ((this.mSettingView == null || this.mSettingView.getVisibility() != 0) && (this.mTitle == null || this.mTitle.getVisibility() != 0)) {
            showAddBookshelfDialog();
        } else {
            hideActionBarAndSettingView();
        }
    }

    /**
     * Asks whether to keep a book that is not on the bookshelf (status -2) when leaving. Yes keeps
     * it, No or cancel deletes it, every path exits the reader, and every dismissal starts a user
     * backup.
     */
    class AddBookshelfDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener {
        public AddBookshelfDialog(Context context) {
            super(context, R.style.TANCStyle);
            setContentView(R.layout.bookshelf_add_dialog);
            TextView buttonYes = (TextView) findViewById(R.id.add_bookshelf_yes);
            TextView buttonNo = (TextView) findViewById(R.id.add_bookshelf_no);
            buttonYes.setOnClickListener(this);
            buttonNo.setOnClickListener(this);
            setOnCancelListener(this);
            setOnDismissListener(this);
            UserManager userManager = ReaderRuntime.getInstance().getUserManager();
            if (userManager != null) {
                UserDO user = userManager.getUser();
                // A null user, or one whose isValidUser() is true, gets the no-login VIP hint when
                // the book has the character flag. Any other user gets the VIP wording and other
                // button labels when the authorization type is 2, or the user is VIP and the book
                // has the flag.
                if (user == null || user.isValidUser()) {
                    if (ReadBookActivity.this.mBookDO.hasBookCharactor()) {
                        ((TextView) findViewById(R.id.logoff_title)).setText(R.string.add_bookshelf_hint_vip_nologin);
                    }
                } else if (ReadBookActivity.this.mBookDO.getAuthorizationType() == 2 || (user.isVip() && ReadBookActivity.this.mBookDO.hasBookCharactor())) {
                    ((TextView) findViewById(R.id.logoff_title)).setText(R.string.add_bookshelf_hint_vip);
                    buttonYes.setText(R.string.add_bookshelf_yes_jie);
                    buttonNo.setText(R.string.add_bookshelf_no_jie);
                }
            }
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.add_bookshelf_yes) {
                // The book goes to the end of its category: maxCategorySort plus one, so a maximum
                // of 7 gives 8.
                TBS.Adv.trackControl(CT.Button, "addBookshelf", "item_id=" + ReadBookActivity.this.mBookDO.getRawItemId());
                ReadBookActivity.this.mIsAddToBookShelf = true;
                UserDO user = ReaderRuntime.getInstance().getCurrentUser();
                int maxId = BookDao.maxCategorySort(ReadBookActivity.this, ReadBookActivity.this.mBookDO.getCategoryParent());
                BookInfo bookInfo = ReadBookActivity.this.mBookDO;
                maxId++;
                bookInfo.setCategorySort(maxId);
                // A book held under user id "1" is moved to the current user when that user's
                // isValidUser() is false; transferBook runs only if the user has no copy of the
                // item yet.
                if ("1".equals(ReadBookActivity.this.mBookDO.getUserId()) && user != null && !user.isValidUser()) {
                    BookInfo book = BookDao.queryBookByUserAndItem(getContext(), user.getUserId(), ReadBookActivity.this.mBookDO.getItemId());
                    if (book == null) {
                        OrderHelper.transferBook(getContext(), ReadBookActivity.this.mBookDO.getItemId(), "1", user.getUserId());
                    }
                    ReadBookActivity.this.mBookDO.setUserId(user.getUserId());
                }
                // Status 1 is written with the backup status consumed, so the saved row reflects
                // the change.
                ReadBookActivity.this.mBookDO.consumeBackupStatus();
                ReadBookActivity.this.mBookDO.setStatus(1);
                BookDao.updateBook(getContext(), ReadBookActivity.this.mBookDO);
            } else if (id == R.id.add_bookshelf_no) {
                TBS.Adv.trackControl(CT.Button, "addBookShelfNo");
                removeFromBookshelf();
            }
            // Dismissing first means onDismiss starts the backup before the reader exits.
            dismiss();
            ReadBookActivity.this.exit();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Canceling, for example with back, counts as declining: the book is deleted before
            // exit.
            removeFromBookshelf();
            ReadBookActivity.this.exit();
        }

        private void removeFromBookshelf() {
            // The delete helper takes a map keyed by book id; here it holds only the open book.
            HashMap<Long, BookInfo> items = new HashMap<>();
            items.put(Long.valueOf(ReadBookActivity.this.mBookDO.getId()), ReadBookActivity.this.mBookDO);
            BookDeleter.deleteBooksWithToast(getContext(), items, false);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            UserManager userManager = ReaderRuntime.getInstance().getUserManager();
            if (userManager != null) {
                userManager.startBackup(true);
            }
        }
    }

    public void showAddBookshelfDialog() {
        // Only books with status -2 get the prompt; every other case exits directly.
        if (this.mBookDO == null) {
            exit();
        } else if (this.mBookDO.getStatus() == -2) {
            new AddBookshelfDialog(this).show();
        } else {
            exit();
        }
    }

    private void exit() {
        // With no loader, or when the loader's exit(true) returns false, the activity finishes
        // here; a true return leaves finishing to the loader's onExit callback.
        if (this.mBookLoadManager == null || !this.mBookLoadManager.exit(true)) {
            AndroidUtil.finishActivity(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Volume up (24) and down (25) turn pages only when volume paging is on and the page view
        // does not report isPageReady(). Each press replaces any pending turn and posts a new one
        // 150 ms later, so rapid presses collapse into one turn and the volume stays unchanged.
        if (this.mUserVolumeKey && keyCode == 24) {
            if (this.mAbstractDisplayManager != null && this.mAbstractDisplayManager.isPageReady()) {
                return super.onKeyDown(keyCode, event);
            }
            if (this.mHandler != null) {
                this.mHandler.removeMessages(2);
                this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(2), 150);
                return ret;
            }
        } else if (this.mUserVolumeKey && keyCode == 25) {
            if (this.mAbstractDisplayManager != null && this.mAbstractDisplayManager.isPageReady()) {
                return super.onKeyDown(keyCode, event);
            }
            if (this.mHandler != null) {
                this.mHandler.removeMessages(3);
                this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(3), 150);
                return ret;
            }
        }
        ret = super.onKeyDown(keyCode, event);
        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        // The menu key (82) toggles the bars, except while auto play runs, the panel is open or
        // the end page shows. Volume key-ups are consumed when volume paging is on, matching
        // onKeyDown.
        if (keyCode == 82) {
            if ((this.mAbstractDisplayManager != null && this.mAbstractDisplayManager.isAutoPlaying()) || (this.mPanelManager != null && this.mPanelView.getVisibility() == 0) || (this.mAbstractDisplayManager != null && this.mAbstractDisplayManager.isOnEndPage())) {
                return ret;
            }
            if (this.mAthena != null) {
                showOrHideActionBarAndSettingView();
            }
        } else if (this.mUserVolumeKey && (keyCode == 25 || keyCode == 24)) {
            return ret;
        }
        ret = super.onKeyUp(keyCode, event);
        return ret;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key restarts the keep-screen-on countdown.
        resetKeepScreen();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch restarts the keep-screen-on countdown.
        resetKeepScreen();
        return super.dispatchTouchEvent(ev);
    }

    private void resetKeepScreen() {
        // Only the positive timeout is rescheduled; with -1 the screen stays on with no countdown.
        if (this.mIsKeekScreenOn) {
            this.mHandler.removeMessages(1);
            if (this.mKeekScreenOnTime > 0) {
                this.mHandler.sendEmptyMessageDelayed(1, (long) this.mKeekScreenOnTime);
            }
        }
    }

    private void setKeepScreenOn(boolean iskeepScreenOn) {
        if (iskeepScreenOn) {
            // Flag 128 is FLAG_KEEP_SCREEN_ON. Message 1 later calls this method with false,
            // handing control back to the system timeout.
            getWindow().addFlags(128);
            this.mIsKeekScreenOn = true;
            if (this.mKeekScreenOnTime > 0) {
                this.mHandler.sendEmptyMessageDelayed(1, (long) this.mKeekScreenOnTime);
                return;
            }
            return;
        }
        getWindow().clearFlags(128);
        this.mIsKeekScreenOn = false;
        this.mHandler.removeMessages(1);
    }

    public void setIsStartOrReturnFromSubActivity(boolean param) {
        this.mIsStartOrReturnFromSubActivity = param;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BrightnessUtil.applyBrightnessSetting(this);
        int sysKeepScreenOnTime = 0;
        // The analytics call shares this try block, so if reading screen_off_timeout throws, the
        // "24010" start event is skipped too. It pairs with TBS.Ext.endEvent("24010") in onPause.
        try {
            // Reading the system timeout also begins the reading-time analytics event, ended in
            // onPause.
            sysKeepScreenOnTime = Settings.System.getInt(getContentResolver(), "screen_off_timeout");
            UserDO user = ReaderRuntime.getInstance().getCurrentUser();
            String userId = user == null ? "" : user.getUserId();
            String entryId = this.mBookDO == null ? "" : this.mBookDO.getItemId();
            Properties pt = new Properties();
            pt.put("userId", userId);
            pt.put("itemId", entryId);
            TBS.Ext.beginEvent("24010", pt);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        // The stored setting (default 900000 ms) minus the system timeout is the extra keep-on
        // time; 900000 with a 30000 ms system timeout gives 870000, so the screen dims after 15
        // minutes idle in total. A stored -1 is not subtracted and keeps the screen on.
        if (sysKeepScreenOnTime > 0) {
            this.mKeekScreenOnTime = PreferenceUtils.getPreferences(this).getInt("setting_screen_time", 900000);
            if (this.mKeekScreenOnTime > 0) {
                this.mKeekScreenOnTime -= sysKeepScreenOnTime;
            }
        }
        if (this.mKeekScreenOnTime > 0 || this.mKeekScreenOnTime == -1) {
            setKeepScreenOn(true);
        }
        // Tracker event 1 marks the start of a reading session; saveOnPause sends event 2.
        if (!(this.mUserId == null || this.mBookDO == null || this.mTrackManager == null)) {
            this.mTrackManager.handleEvent(1, this.mUserId, this.mBookDO.getItemId());
        }
        // The resume sync needs the sync setting to be exactly 1, unlike the load-time sync, which
        // runs unless it is 2. It also needs finished pagination and is skipped when returning
        // from a sub-activity.
        if (this.mBookDO != null && needCloudSync(this.mBookDO) && !this.mIsStartOrReturnFromSubActivity && this.mAthena != null && this.mAthena.isPaginationEnd() && 1 == PreferenceUtils.getInt(this.mUserId, this, "setting_switch_sync_data", 0)) {
            this.mCloudSyncManager.sync(null, this.mCloudSyncListener);
        }
        if (this.mIsStartOrReturnFromSubActivity) {
            this.mIsStartOrReturnFromSubActivity = false;
        }
        // Performs the reopen that requestReopenBook deferred while the activity was paused.
        if (this.mResumeRefresh) {
            this.mResumeRefresh = false;
            UserDO user = ReaderRuntime.getInstance().getCurrentUser();
            if (user != null) {
                if (this.mBookOpenManager == null) {
                    this.mBookOpenManager = new BookOpenManager(this, getClass());
                }
                this.mBookOpenManager.requestOpenBookById(user.getUserId(), this.mBookDO.getItemId());
            }
        }
    }

    private void requestReopenBook() {
        // While paused, only the flag is set and onResume reopens; otherwise the current user's
        // copy of the item opens now. Assumes mBookDO is set.
        if (isPause()) {
            this.mResumeRefresh = true;
            return;
        }
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        if (user != null) {
            if (this.mBookOpenManager == null) {
                this.mBookOpenManager = new BookOpenManager(this, getClass());
            }
            this.mBookOpenManager.requestOpenBookById(user.getUserId(), this.mBookDO.getItemId());
        }
    }

    private boolean needCloudSync(BookInfo bookDO) {
        boolean flag = false;
        if (bookDO != null) {
            int chargeType = bookDO.getChargeType();
            // Charge types 2, 5, 100 and 101 take part in cloud sync; a null book never does.
            if (chargeType == 2 || chargeType == 5 || chargeType == 100 || chargeType == 101) {
                flag = true;
            }
            return flag;
        }
        return false;
    }

    @Override
    protected void onPause() {
        // Text-to-speech is paused and the reading state saved before the keep-screen timer is
        // cancelled and progress is written.
        if (this.mAbstractDisplayManager != null) {
            if (this.mAbstractDisplayManager.isTtsActive()) {
                this.mAbstractDisplayManager.pauseTts();
            }
            this.mAbstractDisplayManager.saveReadingState();
        }
        if (this.mKeekScreenOnTime > 0) {
            this.mHandler.removeMessages(1);
        }
        saveOnPause();
        super.onPause();
        try {
            UserDO user = ReaderRuntime.getInstance().getCurrentUser();
            String userId = user == null ? "" : user.getUserId();
            String entryId = this.mBookDO == null ? "" : this.mBookDO.getItemId();
            Properties pt = new Properties();
            pt.put("userId", userId);
            pt.put("itemId", entryId);
            // Closes the reading-time event begun in onResume; failures are ignored.
            TBS.Ext.endEvent("24010", pt);
        } catch (Exception e) {
        }
    }

    private void saveOnPause() {
        // The last-read time and the session end are recorded only with a book, a user id and a
        // tracker.
        if (!(this.mBookDO == null || this.mUserId == null || this.mTrackManager == null)) {
            BookDao.updateTimeField(this, this.mBookDO.getId(), "last_read_time", System.currentTimeMillis());
            this.mTrackManager.handleEvent(2, this.mUserId, this.mBookDO.getItemId());
        }
        // The position is uploaded unless the sync setting is 2, a sub-activity transition is in
        // progress or a reopen after a table-of-contents sync is pending. saveReadingProgress runs
        // first, and the upload parameters are then read from mBookDO.
        if (!(this.mCloudSyncManager == null || this.mBookDO == null || !needCloudSync(this.mBookDO) || 2 == PreferenceUtils.getInt(this.mUserId, this, "setting_switch_sync_data", 0) || this.mIsStartOrReturnFromSubActivity || this.mIsReopenForTocSyncDone)) {
            if (this.mAbstractDisplayManager != null) {
                this.mAbstractDisplayManager.saveReadingProgress();
            }
            Map<String, String> params = new HashMap<>();
            params.put("lastEntryFile", this.mBookDO.getLastEntryFile());
            params.put("lastChapterId", this.mBookDO.getLastChapterId() + "");
            params.put("lastChapterOffset", this.mBookDO.getLastChapterOffset() + "");
            params.put("lastChapterType", this.mBookDO.getLastChapterType() + "");
            params.put("syncServerId", this.mBookDO.getCloudSyncServerId());
            this.mCloudSyncManager.sync(params, null);
        }
        // The pending-reopen flag blocks only one upload, then clears.
        if (this.mIsReopenForTocSyncDone) {
            this.mIsReopenForTocSyncDone = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (this.mAbstractDisplayManager != null) {
            this.mAbstractDisplayManager.saveReadingState();
        }
        super.onSaveInstanceState(outState);
    }

    private void destory() {
        // Each teardown counts as one open and increments the stored open count.
        if (this.mBookDO != null) {
            BookDao.updateOpenCount(this, this.mBookDO.getId(), this.mBookDO.getOpenCount() + 1);
        }
        // Every pending message is removed so none acts on objects released below or opens a stale
        // book.
        this.mHandler.removeMessages(1);
        this.mHandler.removeMessages(2);
        this.mHandler.removeMessages(3);
        this.mHandler.removeMessages(4);
        this.mHandler.removeMessages(5);
        this.mHandler.removeMessages(6);
        this.mHandler.removeMessages(7);
        this.mHandler.removeMessages(8);
        this.mHandler.removeMessages(9);
        this.mHandler.removeMessages(101);
        this.mHandler.removeMessages(MSG_ON_REOPEN_BOOK_FOR_TOC_DONE);
        if (this.mBookLoadManager != null) {
            this.mBookLoadManager.release();
            this.mBookLoadManager = null;
        }
        if (this.mBookOpenManager != null) {
            this.mBookOpenManager.destroy();
            this.mBookOpenManager = null;
        }
        // Only the reference is dropped; the styler stays held by the application for reuse in
        // initSkinStyle.
        if (this.mSkinStyleManager != null) {
            this.mSkinStyleManager = null;
        }
        if (this.mAbstractDisplayManager != null) {
            this.mAbstractDisplayManager.release();
            this.mAbstractDisplayManager = null;
        }
        if (this.mBeforeBuyLogin != null) {
            this.mBeforeBuyLogin.release();
            this.mBeforeBuyLogin = null;
        }
        if (this.mPanelManager != null) {
            this.mPanelManager.release();
            this.mPanelManager = null;
        }
        if (this.mActionBar != null) {
            this.mActionBar.removeAllActions();
        }
        // The application-wide engine reference is cleared before the engine itself is released.
        ReaderPlugApplication.setAthena(null);
        if (this.mAthena != null) {
            this.mAthena.release();
            this.mAthena = null;
        }
        if (this.mTrackManager != null) {
            this.mTrackManager = null;
        }
        // The settings panel, cloud sync, guide, ad controller and subscriber outlive this
        // teardown and are released in onDestroy.
        this.mIsDestoryed = true;
    }

    @Override
    public void finish() {
        // destory nulls the tracker and page view, so a save in the later onPause would do
        // nothing; a book just added to the shelf therefore saves its position here, before
        // teardown.
        if (this.mIsAddToBookShelf) {
            saveOnPause();
        }
        destory();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips destory when finish or a book switch already ran it.
        if (!this.mIsDestoryed) {
            destory();
        }
        if (this.mSelectableShareSender != null) {
            this.mSelectableShareSender.release();
        }
        if (this.mSettingManager != null) {
            this.mSettingManager.release();
            this.mSettingManager = null;
        }
        if (this.mCloudSyncManager != null) {
            this.mCloudSyncManager.release();
            this.mCloudSyncManager = null;
        }
        if (this.mPanelManager != null) {
            this.mPanelManager.release();
            this.mPanelManager = null;
        }
        if (this.mUserGuideManager != null) {
            this.mUserGuideManager.release();
            this.mUserGuideManager = null;
        }
        if (this.mProbationEndManager != null) {
            this.mProbationEndManager.release();
            this.mProbationEndManager = null;
        }
        if (this.mAdMessageManager != null) {
            this.mAdMessageManager.release();
            this.mAdMessageManager = null;
        }
        if (this.mEventBusSubscriber != null) {
            EventBus.getDefault().unregister(this.mEventBusSubscriber);
            this.mEventBusSubscriber = null;
        }
        if (this.mTryLoginManager != null) {
            this.mTryLoginManager.reset();
            this.mTryLoginManager = null;
        }
    }

    public void setStatusBarIsHide(boolean statusBarIsHide) {
        this.mStatusBarIsHide = statusBarIsHide;
    }

    public int getCurrentFontSizeDip() {
        return this.mCurrentFontSizeDip;
    }

    public int getCurrentTheme() {
        return this.mCurrentTheme;
    }

    public TocView getTocManager() {
        // Creates the panel on first use; returns null when there is no book.
        initPanelManager();
        return this.mPanelManager != null ? this.mPanelManager.getTocController(this) : null;
    }

    public void doBuy() {
        // -1 means no chapter, which buys the whole book.
        doBuy(-1);
    }

    public LoginHelper getTryLoginManager() {
        if (this.mTryLoginManager == null) {
            this.mTryLoginManager = new LoginHelper(this);
        }
        return this.mTryLoginManager;
    }

    /**
     * Charge type 5 buys per chapter: -1 buys the whole book only when getIsDone() is 1, and
     * otherwise does nothing; any other id buys that chapter. Other charge types start the
     * dialog's general flow.
     */
    public void doBuy(int chapterId) {
        if (this.mBookDO != null) {
            if (this.mBeforeBuyLogin == null) {
                this.mBeforeBuyLogin = new BuyBookDialog(this, this.mBookDO);
            }
            if (this.mBookDO.getChargeType() == 5) {
                if (-1 == chapterId) {
                    if (this.mBookDO.getIsDone() == 1) {
                        this.mBeforeBuyLogin.purchase(BuyBookDialog.BUY_WHOLE_BOOK, null);
                        return;
                    }
                    return;
                }
                this.mBeforeBuyLogin.purchase(BuyBookDialog.BUY_CHAPTER, new String[]{chapterId + ""});
            } else {
                this.mBeforeBuyLogin.start();
            }
        }
    }

    public void hideActionBarAndStatusBar() {
        ReaderUtils.setFullScreen(this, true);
        hideActionBar();
    }

    private void hideActionBar() {
        // The title is made invisible and then slid up by its height plus its window y, so it
        // leaves the screen fully; height 120 at y 50 moves it by -170 over 400 ms.
        if (this.mTitle != null && this.mTitle.getVisibility() == 0) {
            this.mTitle.setVisibility(4);
            int[] location = new int[2];
            this.mTitle.getLocationInWindow(location);
            int height = this.mTitle.getHeight();
            TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, (float) ((-height) - location[1]));
            animation.setDuration(400);
            this.mTitle.startAnimation(animation);
        }
    }

    private void showActionBar() {
        // Slides in from the same offset that hideActionBar slides out to.
        if (this.mTitle != null) {
            this.mTitle.setVisibility(0);
            int[] location = new int[2];
            this.mTitle.getLocationInWindow(location);
            int height = this.mTitle.getHeight();
            TranslateAnimation transAnim = new TranslateAnimation(0.0f, 0.0f, (float) ((-height) - location[1]), 0.0f);
            transAnim.setDuration(400);
            this.mTitle.startAnimation(transAnim);
        }
    }

    private void setProgressBarByPageIndex(int currentPage, int totalPageCount) {
        if (this.mBookProgress != null) {
            int progress = 0;
            if (totalPageCount != 0) {
                // Integer percent: page 30 of 120 gives 25; zero pages gives 0 instead of dividing
                // by zero.
                progress = (currentPage * 100) / totalPageCount;
            }
            this.mBookProgress.setProgress(progress);
        }
    }

    public void showOrHideActionBarAndSettingView() {
        // Shows everything when the settings view is invisible (4); any other state hides the
        // bars.
        if (this.mSettingView.getVisibility() == 4) {
            showActionBarAndSettingView();
        } else {
            hideActionBarAndSettingView();
        }
    }

    public void hideActionBarAndSettingView() {
        hideSettingView();
        hideSettingExtView();
        hideActionBarAndStatusBar();
    }

    private void hideAdMessage() {
        if (this.mAdMessageManager != null) {
            this.mAdMessageManager.hideMessage();
        }
    }

    private void initPanelManager() {
        // Created once per book; destory releases it, so the next book gets a new panel.
        if (this.mPanelManager == null && this.mBookDO != null) {
            this.mPanelManager = new ReaderPanel(this, this.mUserId, this.mBookDO);
            this.mPanelManager.initialize();
        }
    }

    private void showPanel() {
        initPanelManager();
        // The panel is pointed at the current page and its lists refreshed before it slides in
        // from the left on top of the other views.
        if (!(this.mPanelManager == null || this.mAbstractDisplayManager == null)) {
            this.mPanelManager.jumpToPage(this.mAbstractDisplayManager.getPagePosition());
            this.mPanelManager.refreshLists();
        }
        getTocManager().refresh();
        this.mPanelView.setVisibility(0);
        this.mPanelView.bringToFront();
        this.mPanelView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
        this.mPanelView.setEnabled(true);
    }

    private void reOpenBook(Long bookId) {
        // Acts only when the id matches the open book; the panel is hidden without animation
        // before the book is requested again.
        if (bookId.longValue() == this.mBookDO.getId()) {
            hidePanelView(false);
            if (this.mBookOpenManager == null) {
                this.mBookOpenManager = new BookOpenManager(this, ReadBookActivity.class);
            }
            this.mBookOpenManager.requestOpenBookById(this.mBookDO.getUserId(), this.mBookDO.getItemId());
        }
    }

    private void hidePanelView() {
        hidePanelView(true);
    }

    private void hidePanelView(boolean needAnimation) {
        // Disabled as well as hidden, so the off-screen panel takes no input.
        this.mPanelView.setEnabled(false);
        this.mPanelView.setVisibility(4);
        if (needAnimation) {
            this.mPanelView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
        }
    }

    private void hideSettingView() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
        if (this.mSettingView != null) {
            this.mSettingView.setVisibility(4);
            this.mSettingView.setAnimation(animation);
        }
    }

    private void hideSettingExtView() {
        if (this.mSettingExtView != null) {
            this.mSettingExtView.setVisibility(8);
        }
    }

    private void showSettingExtView() {
        this.mSettingExtView.setVisibility(0);
        View v = this.mSettingExtView.findViewById(R.id.btn_setting_daynight);
        Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        // The day and night button slides in 400 ms after the bars, with an overshoot of 2.0.
        inAnim.setStartOffset(400);
        inAnim.setInterpolator(new OvershootInterpolator(2.0f));
        v.startAnimation(inAnim);
    }

    private void showSettingView() {
        // The slider total and position are refreshed on every show; the simple layout is shown
        // and the detailed one collapsed each time.
        if (!(this.mSettingManager == null || this.mAbstractDisplayManager == null)) {
            this.mSettingManager.setTotalPage(this.mAbstractDisplayManager.getTotalPages());
            this.mSettingManager.updateProgress(this.mAbstractDisplayManager.getPagePosition());
        }
        this.mSettingView.findViewById(R.id.layout_setting_detail).setVisibility(8);
        this.mSettingView.findViewById(R.id.layout_setting_simple).setVisibility(0);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        this.mSettingView.setVisibility(0);
        this.mSettingView.setAnimation(animation);
    }

    public int getCurrentPageIndex() {
        return this.mAbstractDisplayManager != null ? this.mAbstractDisplayManager.getPagePosition() : 0;
    }

    public int getCurrentChapterIndex() {
        return this.mAbstractDisplayManager != null ? this.mAbstractDisplayManager.getChapterIndex() : 0;
    }

    public int getCurrentChapterPage() {
        return this.mAbstractDisplayManager != null ? this.mAbstractDisplayManager.getChapterPage() : 0;
    }

    public BookInfo getBookDO() {
        return this.mBookDO;
    }

    private void showActionBarAndSettingView() {
        if (this.mBookDO != null && this.mAbstractDisplayManager != null) {
            // Leaves full screen and sizes the status-bar placeholder to mStatusBarHeight, so the
            // bars sit below the status bar; each part appears only if it is currently hidden.
            ReaderUtils.setFullScreen(this, false);
            View placeHolder = findViewById(R.id.view_statusbar_placeholder);
            placeHolder.getLayoutParams().height = this.mStatusBarHeight;
            placeHolder.setVisibility(0);
            if (this.mTitle != null && this.mTitle.getVisibility() == 4) {
                showActionBar();
            }
            if (this.mSettingView != null && this.mSettingView.getVisibility() == 4) {
                showSettingView();
            }
            if (this.mSettingExtView != null && this.mSettingExtView.getVisibility() == 8) {
                showSettingExtView();
            }
        }
    }

    private void showSyncGotoDialog(Map<String, String> params) {
        if (this.mBookDO != null && params != null && !isFinishing()) {
            String localLastEntryFile = this.mBookDO.getLastEntryFile();
            String localLastChapterOffset = this.mBookDO.getLastChapterOffset() + "";
            String localLastChapterType = this.mBookDO.getLastChapterType() + "";
            String localLastChapterId = this.mBookDO.getLastChapterId() + "";
            final String lastEntryFile = params.get("lastEntryFile");
            final String lastChapterOffset = params.get("lastChapterOffset");
            final String lastChapterType = params.get("lastChapterType");
            final String lastChapterId = params.get("lastChapterId");
            boolean showDialog = false;
            // Charge type 5 compares chapter id, offset and type; types 2, 100 and 101 compare
            // entry file, offset and type. Any empty value suppresses the prompt, and other charge
            // types always prompt. A local offset "120" against a server "340" in the same chapter
            // prompts.
            if (this.mBookDO.getChargeType() == 5) {
                if (!(StringUtils2.isEmpty(lastChapterOffset) || StringUtils2.isEmpty(lastChapterType) || StringUtils2.isEmpty(lastChapterId) || StringUtils2.isEmpty(localLastChapterId) || StringUtils2.isEmpty(localLastChapterOffset) || StringUtils2.isEmpty(localLastChapterType))) {
                    showDialog = (localLastChapterId.equals(lastChapterId) && localLastChapterOffset.equals(lastChapterOffset) && localLastChapterType.equals(lastChapterType)) ? false : true;
                }
            } else if (this.mBookDO.getChargeType() == 2 || this.mBookDO.getChargeType() == 100 || this.mBookDO.getChargeType() == 101) {
                if (!(StringUtils2.isEmpty(lastChapterOffset) || StringUtils2.isEmpty(lastChapterType) || StringUtils2.isEmpty(lastEntryFile) || StringUtils2.isEmpty(localLastEntryFile) || StringUtils2.isEmpty(localLastChapterOffset) || StringUtils2.isEmpty(localLastChapterType))) {
                    showDialog = (localLastEntryFile.equals(lastEntryFile) && localLastChapterOffset.equals(lastChapterOffset) && localLastChapterType.equals(lastChapterType)) ? false : true;
                }
            } else {
                showDialog = true;
            }
            if (showDialog) {
                ReaderUtils.showGotoPageDialog(this, new ReaderUtils.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        if (ReadBookActivity.this.mBookDO != null && ReadBookActivity.this.mAbstractDisplayManager != null) {
                            // Parsing server strings can throw; the error is printed and no jump
                            // happens.
                            try {
                                if (ReadBookActivity.this.mBookDO.getChargeType() == 5) {
                                    ReadBookActivity.this.mAbstractDisplayManager.gotoPageAt(Integer.parseInt(lastChapterId), Integer.parseInt(lastChapterOffset), Integer.parseInt(lastChapterType));
                                } else if (ReadBookActivity.this.mBookDO.getChargeType() == 2 || ReadBookActivity.this.mBookDO.getChargeType() == 100 || ReadBookActivity.this.mBookDO.getChargeType() == 101) {
                                    ReadBookActivity.this.mAbstractDisplayManager.gotoChapterOffset(lastEntryFile, Integer.parseInt(lastChapterOffset), Integer.parseInt(lastChapterType));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        }
    }

    private boolean isNeedShowBuy(BookInfo book) {
        // A book without an item id never shows the buy button.
        if (book == null || StringUtils2.isEmpty(book.getItemId())) {
            return false;
        }
        if (this.mNotShowBuyButtonItems != null && this.mNotShowBuyButtonItems.get(book.getItemId()) != null) {
            return false;
        }
        // Authorization types 1, 3 and 5 hide the button and are cached per item id, so later
        // checks return before reading the type.
        if (book.getAuthorizationType() == 1 || book.getAuthorizationType() == 5 || book.getAuthorizationType() == 3) {
            addNotShowBuyButtonMap(book.getItemId());
            return false;
        }
        return true;
    }

    private void addNotShowBuyButtonMap(String itemId) {
        if (!StringUtils2.isEmpty(itemId)) {
            if (this.mNotShowBuyButtonItems == null) {
                this.mNotShowBuyButtonItems = new HashMap<>();
            }
            this.mNotShowBuyButtonItems.put(itemId, true);
        }
    }

    private boolean isNoAuthorize() {
        // True when there is no book, or its authorization type is neither 0 nor -1.
        return this.mBookDO == null || (this.mBookDO.getAuthorizationType() != 0 && this.mBookDO.getAuthorizationType() != -1);
    }

    private boolean cantChangeToVip() {
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        // True when there is no user, isValidUser() is true, or the user still has zero or more
        // free VIP reading days.
        return user == null || user.isValidUser() || user.getVipFreeReadRemainingDays() >= 0;
    }

    private boolean hasShowed() {
        // Reads the flag that message 100 writes before showing the head toast.
        return PreferenceUtils.getPreferences(this).getInt("has_show_not_vip_toast", 0) == 1;
    }

    /**
     * Offers the VIP page. Yes opens it, dismisses and exits the reader, but only while the
     * context in the soft reference is still there; otherwise, and on No, it only dismisses.
     */
    class HeadToastDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {
        private SoftReference<Context> contextRef = null;

        public HeadToastDialog(Context context) {
            super(context, R.style.TANCStyle);
            this.contextRef = new SoftReference<>(context);
            setContentView(R.layout.reader_head_toast_dialog);
            View buttonYes = findViewById(R.id.add_to_vip_yes);
            View buttonNo = findViewById(R.id.add_to_vip_no);
            buttonYes.setOnClickListener(this);
            buttonNo.setOnClickListener(this);
            setOnCancelListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.add_to_vip_yes) {
                TBS.Adv.trackControl(CT.Button, "addToVipYes");
                if (this.contextRef != null && this.contextRef.get() != null) {
                    ReaderUtils.openVipPage(this.contextRef.get(), 1);
                    dismiss();
                    ReadBookActivity.this.exit();
                    return;
                }
            } else if (id == R.id.add_to_vip_no) {
                TBS.Adv.trackControl(CT.Button, "addToVipNo");
            }
            dismiss();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
        }
    }

    /**
     * Receives events posted to the default EventBus; each handler branches on getEventType().
     */
    class EventBusSubscriber {
        private EventBusSubscriber() {
        }

        public void onEventMainThread(PayEvent event) {
            // Jumps to the chapter and closes the panel; for charge type 5, a non-empty sequence
            // id then buys that chapter.
            if ("event_type_toc_goto_page".equals(event.getEventType())) {
                int chapterIndex = event.getInt("param_chapter_index", 0);
                String chpaterPath = event.getString("param_chapter_path");
                ReadBookActivity.this.mAbstractDisplayManager.gotoChapterPath(chapterIndex, chpaterPath);
                ReadBookActivity.this.hidePanelView();
                if (ReadBookActivity.this.mBookDO != null && ReadBookActivity.this.mBookDO.getChargeType() == 5) {
                    String seqStr = event.getString("param_toc_seq_id");
                    if (!TextUtils.isEmpty(seqStr)) {
                        ReadBookActivity.this.doBuy(Integer.parseInt(seqStr));
                    }
                }
            } else if ("event_type_booknote_goto_page".equals(event.getEventType())) {
                int chapterIndex = event.getInt("param_chapter_index", 0);
                String entryFileName = event.getString("param_entry_file_name");
                int startPagePosition = event.getInt("param_start_position", 0);
                int pagelen = event.getInt("param_len", 0);
                // Notes are located by entry file name, except for charge type 5, where the
                // chapter index is used.
                if (ReadBookActivity.this.mBookDO == null || 5 != ReadBookActivity.this.mBookDO.getChargeType()) {
                    ReadBookActivity.this.mAbstractDisplayManager.gotoRangeByName(entryFileName, startPagePosition, pagelen);
                } else {
                    ReadBookActivity.this.mAbstractDisplayManager.gotoRangeAt(chapterIndex, startPagePosition, pagelen);
                }
                ReadBookActivity.this.hidePanelView();
            } else if ("event_type_delete_booknote".equals(event.getEventType())) {
                int id = event.getInt("param_id", 0);
                String entryFileName = event.getString("param_entry_file_name");
                int startPagePosition = event.getInt("param_start_position", 0);
                int pagelen = event.getInt("param_len", 0);
                // Removes the deleted note's highlight from the page view.
                ReadBookActivity.this.mAbstractDisplayManager.releaseNoteRange(id, entryFileName, startPagePosition, pagelen);
            } else if ("event_type_bookmark_goto_page".equals(event.getEventType())) {
                if (ReadBookActivity.this.mAbstractDisplayManager != null) {
                    int chapterIndex = event.getInt("param_chapter_index", 0);
                    String entryPath = event.getString("param_chapter_name");
                    int startPagePosition = event.getInt("param_start_position", 0);
                    int bmType = event.getInt("param_type", 0);
                    // Bookmarks jump by entry path, except for charge type 5, where the chapter
                    // index is used.
                    if (ReadBookActivity.this.mBookDO == null || 5 != ReadBookActivity.this.mBookDO.getChargeType()) {
                        ReadBookActivity.this.mAbstractDisplayManager.gotoChapterOffset(entryPath, startPagePosition, bmType);
                    } else {
                        ReadBookActivity.this.mAbstractDisplayManager.gotoPageAt(chapterIndex, startPagePosition, bmType);
                    }
                    ReadBookActivity.this.hidePanelView();
                }
            } else if ("event_type_delete_bookmark".equals(event.getEventType()) && ReadBookActivity.this.mAbstractDisplayManager != null) {
                int id = event.getInt("param_id", 0);
                String entryFileName = event.getString("param_chapter_name");
                int startPagePosition = event.getInt("param_start_position", 0);
                int bmType = event.getInt("param_type", 0);
                // restoreBookmark is called with the deleted bookmark's id, entry, position and
                // type.
                ReadBookActivity.this.mAbstractDisplayManager.restoreBookmark(id, entryFileName, startPagePosition, bmType);
            }
        }

        public void onEventMainThread(ReadEvent event) {
            if ("event_type_operate_reader".equals(event.getEventType())) {
                // Operation codes: 7 page effect, 8 font file, 10 flip mode, 11 sync when intval
                // is 1, 12 orientation, 13 volume paging, 15 tap-to-page-down; others are ignored,
                // and all are ignored without a page view.
                int type = event.getInt("param_operate_reader", 0);
                int intval = event.getInt("param_int", 0);
                boolean bval = event.getBoolean("param_boolean", false);
                if (ReadBookActivity.this.mAbstractDisplayManager != null) {
                    switch (type) {
                        case 7:
                            ReadBookActivity.this.mAbstractDisplayManager.selectPage(intval);
                            return;
                        case 8:
                            // Same save-then-clear order as a font-size change, so the position
                            // survives repagination with the new font.
                            if (ReadBookActivity.this.mBookLoadManager != null && ReadBookActivity.this.mAbstractDisplayManager.saveReadingProgress()) {
                                ReadBookActivity.this.mAbstractDisplayManager.clearPageCache();
                                ReadBookActivity.this.mBookLoadManager.setFontFile(event.getString("param_string"));
                            }
                            return;
                        case 10:
                            ReadBookActivity.this.mAbstractDisplayManager.setFlipMode(intval);
                            return;
                        case 11:
                            if (ReadBookActivity.this.mCloudSyncManager != null && 1 == intval) {
                                ReadBookActivity.this.mCloudSyncManager.sync(null, ReadBookActivity.this.mCloudSyncListener);
                                return;
                            }
                            return;
                        case 12:
                            // The flag is set before the orientation request, so
                            // onConfigurationChanged repaginates for it.
                            ReadBookActivity.this.mIsUserSetScreenOrien = true;
                            AndroidUtil.setOrientation(ReadBookActivity.this, intval);
                            return;
                        case 13:
                            ReadBookActivity.this.mUserVolumeKey = bval;
                            return;
                        case 15:
                            ReadBookActivity.this.mAbstractDisplayManager.setPageDown(bval);
                            return;
                        default:
                            return;
                    }
                }
            } else if ("event_type_on_login".equals(event.getEventType())) {
                // On login, the open book moves to the logged-in user, the read position is copied
                // to that user's row and the book is reopened.
                UserDO user = ReaderRuntime.getInstance().getUserManager().getUser();
                if (user != null && !user.isValidUser()) {
                    OrderHelper.transferBook(ReadBookActivity.this, ReadBookActivity.this.mBookDO.getItemId(), ReadBookActivity.this.mBookDO.getUserId(), user.getUserId());
                    BookInfo book = BookDao.queryBookByUserAndItem(ReadBookActivity.this, user.getUserId(), ReadBookActivity.this.mBookDO.getItemId());
                    if (book != null) {
                        BookDao.saveReadPosition(ReadBookActivity.this, book.getId(), ReadBookActivity.this.mBookDO.getLastChapterId(), ReadBookActivity.this.mBookDO.getLastEntryFile(), ReadBookActivity.this.mBookDO.getLastChapterOffset(), ReadBookActivity.this.mBookDO.getLastChapterType(), ReadBookActivity.this.mBookDO.getReadPageCount(), ReadBookActivity.this.mBookDO.getOpenCount(), null);
                        ReadBookActivity.this.requestReopenBook();
                    }
                }
            } else if ("event_type_toc_sync_done".equals(event.getEventType())) {
                // Charge type 5 only, once per book id. The flag stops saveOnPause from uploading
                // the old position, and the reopen is queued with delay 0 so it runs after this
                // event returns.
                if (ReadBookActivity.this.mBookDO != null && 5 == ReadBookActivity.this.mBookDO.getChargeType() && ReadBookActivity.this.mReopendBookId != ReadBookActivity.this.mBookDO.getId()) {
                    ReadBookActivity.this.mReopendBookId = ReadBookActivity.this.mBookDO.getId();
                    ReadBookActivity.this.mIsReopenForTocSyncDone = true;
                    ReadBookActivity.this.mHandler.removeMessages(ReadBookActivity.MSG_ON_REOPEN_BOOK_FOR_TOC_DONE);
                    ReadBookActivity.this.mHandler.sendMessageDelayed(ReadBookActivity.this.mHandler.obtainMessage(ReadBookActivity.MSG_ON_REOPEN_BOOK_FOR_TOC_DONE, Long.valueOf(event.getLong("book_id", 0L))), 0);
                }
            } else if ("event_type_buy_book_success".equals(event.getEventType())) {
                UserDO user = ReaderRuntime.getInstance().getCurrentUser();
                // For a current user whose isValidUser() is false, a matching purchase deletes the
                // local copy and its file, stores status 0, starts a backup, removes and caches
                // the buy action, then reopens the purchased book.
                if (user != null && !user.isValidUser() && event.getString("item_id") != null && event.getString("item_id").equals(ReadBookActivity.this.mBookDO.getRawItemId())) {
                    BookDao.deleteBookAndFile(ReadBookActivity.this.getApplicationContext(), ReadBookActivity.this.mBookDO);
                    ReadBookActivity.this.mBookDO.setStatus(0);
                    ReadBookActivity.this.mBookDO.consumeBackupStatus();
                    BookDao.updateBook(ReadBookActivity.this, ReadBookActivity.this.mBookDO);
                    UserManager userManager = ReaderRuntime.getInstance().getUserManager();
                    if (userManager != null) {
                        userManager.startBackup(true);
                    }
                    ReadBookActivity.this.removeAction(ReadBookActivity.this.mRightAction);
                    ReadBookActivity.this.addNotShowBuyButtonMap(ReadBookActivity.this.mBookDO.getRawItemId());
                    ReadBookActivity.this.requestReopenBook();
                }
            } else if ("event_type_user_info_gotted".equals(event.getEventType())) {
                UserDO currenUserDO = ReaderRuntime.getInstance().getCurrentUser();
                // Reopens when the user id or getUserCharactorInfo() differs from the user
                // captured in init; a null user or an empty id on either side skips the check.
                if (currenUserDO != null && ReadBookActivity.this.mOldUserDO != null && !TextUtils.isEmpty(currenUserDO.getUserId()) && !TextUtils.isEmpty(ReadBookActivity.this.mOldUserDO.getUserId()) && (!currenUserDO.getUserId().equals(ReadBookActivity.this.mOldUserDO.getUserId()) || !currenUserDO.getUserCharactorInfo().equals(ReadBookActivity.this.mOldUserDO.getUserCharactorInfo()))) {
                    ReadBookActivity.this.requestReopenBook();
                }
            }
        }
    }
}
