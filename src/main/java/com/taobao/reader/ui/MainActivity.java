package com.taobao.reader.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.reader.ui.activity.MagazineActivity;
import com.taobao.reader.reader.ui.activity.MookMenuActivity;
import com.taobao.reader.reader.ui.activity.ReadBookActivity;
import com.taobao.reader.ui.bookshelf.activity.SearchBookActivity;
import com.taobao.reader.ui.mall.activity.BookDetailActivity;
import com.taobao.reader.ui.mall.activity.SearchActivity;
import com.taobao.reader.ui.manager.UpdateManager;
import com.taobao.reader.ui.user.activity.UserAssignmentActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.lang.ref.WeakReference;

import unnamed.AndroidUtil;
import unnamed.AppFlags;
import unnamed.BackExitManager;
import unnamed.BookDao;
import unnamed.BookDownloadReporter;
import unnamed.BookInfo;
import unnamed.BookOpenManager;
import unnamed.DataLoader;
import unnamed.DownloadEvent;
import unnamed.JumpUtil;
import unnamed.LoadError;
import unnamed.MallTab;
import unnamed.MessageNumData;
import unnamed.MessageNumLoader;
import unnamed.NumberUtil;
import unnamed.PreferenceUtils;
import unnamed.ReadEvent;
import unnamed.ReaderRuntime;
import unnamed.ReaderUtils;
import unnamed.UserPointBadge;
import unnamed.EventBus;

/**
 * Main app activity
 */
public class MainActivity extends BaseActivity {

    private static final int REQUEST_CODE = 1;

    private static final int MSG_INIT_CACHE = 4;

    private static final int MSG_JUMP_BY_URL = 5;

    private static final String MAINACTIVITY_IS_ONPAUSE = "mainactivity_is_onpause";

    private static final int MSG_SWITHC_TAB = MSG_JUMP_BY_URL + 2;

    private static final int MSG_LOAD_MESSAGE_NUM = MSG_JUMP_BY_URL + 3;

    private Context mContext;

    private boolean mHasOutJump = false;

    private boolean mIsFromCreate = false;

    private MainManager mMainManager;

    private BookOpenManager mBookOpenManager;

    private EventSubscriber mEventBusSubscriber;

    private UserPointBadge mAssignmentTipController;

    private ImageView mUserCenterPoint; // 个人中心新消息提示

    private int mUserMsgNum;

    private MessageNumLoader mUserMsgNumLoader;

    private boolean mHasShowTips = false;

    private BackExitManager mExitProxy;

    private UpdateManager mUpdateManager;

    private static final int REDUCE_TAB_COUNT = 1;
    private boolean mLimitChanged = false;

    static class MainHandler extends Handler {

        private final WeakReference<MainActivity> activityRef;

        public MainHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            final MainActivity activity = activityRef.get();
            if (activity != null && activity.mMainManager != null) {
                switch (msg.what) {

                    case MSG_LOAD_MESSAGE_NUM:
                        // 个人中心新消息提示
                        if (isLogin()) {
                            if (activity.mUserMsgNumLoader == null) {
                                activity.mUserMsgNumLoader = new MessageNumLoader(
                                        activity);
                                activity.mUserMsgNumLoader
                                        .setListener(activity.mUserMsgLoaderListener);
                            }
                            activity.mUserMsgNumLoader.startRequest();
                        } else {
                            if (activity.mUserCenterPoint != null) {
                                activity.mUserCenterPoint
                                        .setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    case MSG_SWITHC_TAB: {
                        final DownloadEvent busEvent = (DownloadEvent) msg.obj;
                        boolean fromVp = busEvent.getBoolean(
                                "event_param_from_viewpager",
                                false);
                        if (!fromVp) {
                            int tab = busEvent
                                    .getInt("event_param_bookshelf_tab",
                                            0);
                            String tabName = busEvent
                                    .getString("event_param_bookshelf_tabname");
                            if (!TextUtils.isEmpty(tabName)) {
                                tab = activity.mMainManager
                                        .indexOfTab(tabName);
                                busEvent.putInt(
                                        "event_param_bookshelf_tab",
                                        tab);
                            }
                            if (tab < 0) {
                                tab = 0;
                            }

                            if (activity.mMainManager.isBookshelfPosition(tab)) {
                                activity.switch2Bookshelf(busEvent, false);
                            } else if (activity.mMainManager
                                    .isMallPosition(tab)) {
                                activity.switch2Mall(busEvent, false);
                            }
                        }
                    }
                        break;
                    case MSG_JUMP_BY_URL:
                        if (msg.obj != null && msg.obj instanceof String) {
                            JumpUtil.jumpByUrl(activity, (String) msg.obj);
                        }
                        break;
                    case MSG_INIT_CACHE:
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                BookDao.loadCache(activity);
                            }
                        }).start();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    private final Handler mHandler = new MainHandler(this);

    public DataLoader.DataListener<MessageNumData> mUserMsgLoaderListener = new DataLoader.DataListener<MessageNumData>() {

        @Override
        public void onData(MessageNumData data) {
            if (data != null && data.mesNum != null) {
                int totalNum = data.mesNum.totalNum;
                if (mUserCenterPoint != null) {
                    if (totalNum > 0) {
                        mUserCenterPoint.setVisibility(View.VISIBLE);
                        mUserMsgNum = totalNum;
                    } else {
                        mUserMsgNum = 0;
                    }
                }
            }
        }

        @Override
        public void onError(LoadError error) {
            mUserMsgNum = 0;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
        mEventBusSubscriber = new EventSubscriber();
        EventBus.getDefault().register(mEventBusSubscriber);
        mExitProxy = new BackExitManager(this);
        initUI();
        initBroadCast();
        init(getIntent());
        mIsFromCreate = true;
    }

    private void initUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            Fragment f = getSupportFragmentManager().findFragmentById(
                    R.id.fm_topbar);
            if (f != null) {
                View view = f.getView();
                final ViewGroup rl_root = (ViewGroup) view
                        .findViewById(R.id.rl_topbar_root);
                if (rl_root != null) {
                    ViewGroup.LayoutParams param = view.getLayoutParams();
                    // extend the top bar under the translucent status bar unless disabled
                    int h = AppFlags.noTranslucentTopbar ? 0 : ReaderUtils
                            .getStatusBarHeight(this);
                    param.height += h;
                    rl_root.setPadding(rl_root.getPaddingLeft(), rl_root.getPaddingTop() + h,
                            rl_root.getPaddingRight(), rl_root.getPaddingBottom());
                }
            }
        }
        mUserCenterPoint = (ImageView) findViewById(R.id.iv_usercenter_point);
        mHandler.sendEmptyMessage(MSG_LOAD_MESSAGE_NUM);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMainManager != null) {
            mMainManager.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mMainManager != null) {
            mMainManager.restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        init(intent);
    }

    private String analyseOutCallUrl(Intent intent) {
        if (intent == null) {
            return null;
        }
        String url = intent.getStringExtra(SplashActivity.INTENT_PARAM_URL);
        if (TextUtils.isEmpty(url)) {
            final Uri uri = intent.getData();
            if (uri == null) {
                return null;
            }
            String host = uri.getHost();
            String value = uri.getQueryParameter("data");
            if (TextUtils.isEmpty(host) || TextUtils.isEmpty(value)) {
                url = null;
            } else {
                url = host + "://" + value;
            }
        }
        return url;
    }

    private void init(Intent intent) {
        final String url = analyseOutCallUrl(intent);

        initAutoJump(url);

        // for assignment tips
        if (mAssignmentTipController != null) {
            mAssignmentTipController.unregister();
        }
        mAssignmentTipController = new UserPointBadge(this);

        // init update manger
        if (mUpdateManager == null) {
            mUpdateManager = new UpdateManager(this, false);
        }
        mUpdateManager.startCheck();

        mContext = this;
        mAssignmentTipController.register();
        if (mMainManager != null) {
            mMainManager.release();
        }
        mMainManager = new MainManager(this);

        mHandler.sendEmptyMessageDelayed(MSG_INIT_CACHE, 5000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsFromCreate = false;
    }

    private void initAutoJump(String url) {
        mHasOutJump = !TextUtils.isEmpty(url);
        if (mHasOutJump) {
            jumpByUrl(url);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            EventBus.getDefault().post(
                    new DownloadEvent("event_type_menu_press"));
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        final boolean isBookshelfMode = mMainManager == null ? false
                : mMainManager.isBookshelfEditMode();
        if (!isBookshelfMode) {
            mExitProxy.onBackPressed();
        }
    }

    public static void gohome(Activity current) {
        if (!(current instanceof MainActivity)) {
            final ReadEvent e = new ReadEvent("event_type_go_home");
            EventBus.getDefault().post(e);
        }
        final DownloadEvent event = new DownloadEvent(
                "event_type_switch_tab");
        event.putInt("event_param_bookshelf_tab", 1);
        EventBus.getDefault().post(event);
    }

    private void switch2Bookshelf(DownloadEvent event, boolean inner) {
        if (mMainManager != null) {
            if (inner) {
                boolean fromVp = event.getBoolean(
                        "event_param_from_viewpager", false);
                if (fromVp) {
                    mMainManager.hideIndicator(true);
                } else {
                    mMainManager.selectTab(0);
                }
            } else {
                mMainManager.hideIndicator(true);
                mMainManager.selectTab(0);
            }
            mLimitChanged = true;
        }
    }

    private void switch2Mall(DownloadEvent event, boolean inner) {
        if (mMainManager != null) {
            if (inner) {
                boolean fromVp = event.getBoolean(
                        "event_param_from_viewpager", false);
                if (fromVp) {
                    mMainManager.showIndicator(false);
                } else {
                    int tab = event.getInt(
                            "event_param_bookshelf_tab",
                            MallTab.MallGood.getIndex());
                    int index = mMainManager.toPagerIndex(tab, 2);
                    mMainManager.selectTab(index);
                }
            } else {
                mMainManager.showIndicator(false);
                int defaultIndex = mMainManager.toPagerIndex(MallTab.MallGood.getIndex(), 2);
                int tab = event.getInt(
                        "event_param_bookshelf_tab",
                        defaultIndex);
                mMainManager.selectTab(tab);
            }
            mLimitChanged = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            mHandler.sendEmptyMessageDelayed(MSG_LOAD_MESSAGE_NUM, 500);
        }
    }

    @Override
    protected void onDestroy() {
        if (mNetWorkBroadcastReceiver != null) {
            try {
                unregisterReceiver(mNetWorkBroadcastReceiver);
            } catch (Exception e) {
            }
        }
        if (mEventBusSubscriber != null) {
            EventBus.getDefault().unregister(mEventBusSubscriber);
            mEventBusSubscriber = null;
        }
        if (mUpdateManager != null) {
            mUpdateManager.destroy();
            mUpdateManager = null;
        }

        if (mMainManager != null) {
            mMainManager.release();
            mMainManager = null;
        }

        if (mBookOpenManager != null) {
            mBookOpenManager.destroy();
            mBookOpenManager = null;
        }

        if (mHandler != null) {
            // recycling here
            mHandler.removeMessages(MSG_INIT_CACHE);
        }
        BookDao.clearCache();
        if (mAssignmentTipController != null)
            mAssignmentTipController.unregister();
        super.onDestroy();
    }

    private void jumpByUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("read")) {
                try {
                    // format: read://id=...;n=...;p=...;t=...;cid=...

                    Uri uri = Uri.parse(url.replace(';', '&')
                            .replace("://", "://a?"));
                    if (uri != null) {
                        final String bookId = uri.getQueryParameter("id");
                        final String bookName = uri.getQueryParameter("n");
                        final String bookPic = uri.getQueryParameter("p");
                        final String bookChargeType = uri
                                .getQueryParameter("t");
                        final String contentId = uri
                                .getQueryParameter("cid");
                        if (!TextUtils.isEmpty(bookId)) {
                            final UserDO userDO = ReaderRuntime
                                    .getInstance().getCurrentUser();
                            if (userDO != null) {
                                if (!TextUtils.isEmpty(bookChargeType)) {
                                    if ("99".equals(
                                                    bookChargeType)) {
                                        if (TextUtils.isEmpty(contentId)) {
                                            MookMenuActivity
                                                    .startMookMenuActivity(
                                                            this,
                                                            NumberUtil
                                                                    .parseLong(bookId));
                                        } else {
                                            MagazineActivity
                                                    .startMagazineActivity(
                                                            this,
                                                            bookId,
                                                            Long.parseLong(contentId));
                                        }
                                        return;
                                    } else if ("5"
                                            .equals(bookChargeType)) {
                                        long id = Long
                                                .parseLong(bookId);
                                        BookDetailActivity
                                                .startDetailActivity(
                                                        this, id);
                                        return;
                                    }
                                }
                                final BookInfo jumpBookDO = new BookInfo();
                                jumpBookDO.setItemId(bookId);
                                if (TextUtils.isEmpty(bookChargeType)) {
                                    jumpBookDO.setChargeType(2);
                                } else {
                                    jumpBookDO.setChargeType(BookInfo
                                            .mapServerChargeType(Integer
                                                    .parseInt(bookChargeType)));
                                }
                                jumpBookDO.setUserId(userDO.getUserId());
                                jumpBookDO.setName(bookName);
                                jumpBookDO
                                        .setThumbnailUrl(bookPic);
                                jumpBookDO
                                        .setNeedCompletion(1);
                                if (mBookOpenManager == null) {
                                    mBookOpenManager = new BookOpenManager(this, ReadBookActivity.class);
                                }
                                BookDownloadReporter.reportDownloadError("MainActivity jumpByUrl requestOpenBook userid:", jumpBookDO);
                                mBookOpenManager.requestOpenBook(jumpBookDO);
                            }
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }
            } else {
                mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(MSG_JUMP_BY_URL, url), 400);
            }
        }
    }

    private static boolean isLogin() {
        final UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        return user != null && !user.isValidUser();
    }

    private BroadcastReceiver mNetWorkBroadcastReceiver = new NetStateChangedReceiver();

    private void initBroadCast() {
        final IntentFilter intentFilterLocal = new IntentFilter();
        intentFilterLocal.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (mNetWorkBroadcastReceiver != null) {
            registerReceiver(mNetWorkBroadcastReceiver, intentFilterLocal);
        }
    }

    private class NetStateChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent != null && context != null) {
                final String action = intent.getAction();
                if (action != null
                        && action
                                .equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if (AndroidUtil.isNetworkAvailable(context)) {
                        ReadEvent event = new ReadEvent(
                                "event_type_network_available");
                        event.putBoolean(MAINACTIVITY_IS_ONPAUSE, isPause());
                        EventBus.getDefault().post(event);
                    } else {
                        ReadEvent event = new ReadEvent(
                                "event_type_network_not_available");
                        event.putBoolean(MAINACTIVITY_IS_ONPAUSE, isPause());
                        EventBus.getDefault().post(event);
                    }
                }
            }
        }
    };

    class EventSubscriber implements unnamed.EventSubscriber {

        private EventSubscriber() {
        }

        public void onEventMainThread(DownloadEvent event) {
            if ("event_type_switch_bookshelf".equals(event
                    .getEventType())) {
                if (!isPause()) {
                    switch2Bookshelf(event, true);
                }
            } else if ("event_type_switch_mall".equals(event
                    .getEventType())) {
                if (!isPause()) {
                    switch2Mall(event, true);
                }
            } else if ("event_type_open_usercenter".equals(event
                    .getEventType())) {
                if (!isPause()) {
                    // start activity for result
                    Intent intent = new Intent(getApplicationContext(),
                            UserAssignmentActivity.class);
                    AndroidUtil.startActivityForResult(MainActivity.this, intent,
                            REQUEST_CODE, false);

                    TBS.Adv.trackControl(CT.Button,
                            "usercenter");
                    if (mUserMsgNum > 0) {
                        TBS.Adv.trackControl(CT.Button,
                                "usercenterhasmsg");
                    }
                    // 精灵消失，更新状态
                    UserDO user = ReaderRuntime.getInstance()
                            .getCurrentUser();
                    String userId = user == null ? null : user.getUserId();
                    if (!TextUtils.isEmpty(userId)) {
                        PreferenceUtils
                                .putBoolean(userId,
                                        MainActivity.this,
                                        "assignment_fresh_getted",
                                        true);
                    }
                    if (mUserCenterPoint != null) {
                        mUserCenterPoint.setVisibility(View.INVISIBLE);
                    }
                }
            } else if ("event_type_open_bookshelf_search"
                    .equals(event.getEventType())) {
                if (!isPause()) {
                    Intent intent = new Intent(getApplicationContext(),
                            SearchBookActivity.class);
                    AndroidUtil.startActivityKeepFlags(mContext, intent, false);
                }
            } else if ("event_type_open_mall_search".equals(event
                    .getEventType())) {
                if (!isPause()) {
                    Intent intent = new Intent(getApplicationContext(),
                            SearchActivity.class);
                    AndroidUtil.startActivityKeepFlags(mContext, intent, false);
                }
            }
            else if ("event_type_switch_tab"
                    .equals(event.getEventType())) {
                Message msg = mHandler.obtainMessage(MSG_SWITHC_TAB);
                msg.obj = event;
                mHandler.sendMessageDelayed(msg, 200);
            }
        }

        @Override
        public void onEventMainThread(ReadEvent event) {
            if ("event_type_on_login".equals(event.getEventType())) {
                mHandler.sendEmptyMessage(MSG_LOAD_MESSAGE_NUM);
            } else if ("event_type_on_logout".equals(event
                    .getEventType())) {
                if (mAssignmentTipController != null) {
                    mAssignmentTipController.reset();
                }
                mHandler.sendEmptyMessage(MSG_LOAD_MESSAGE_NUM);
            }
        }
    };
}
