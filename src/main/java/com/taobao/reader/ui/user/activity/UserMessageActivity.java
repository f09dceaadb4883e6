/*
 * Shows a two-page message screen, with system notifications on one page and comment replies on
 * the other. Each page is a pull-to-refresh list driven by its own manager, and both pages sit in
 * a ViewPager under a title indicator. initUI builds both pages, adds unread counts from the
 * launch intent to the tab titles, picks the starting page, and posts a message so the handler
 * starts both managers. Two flags record which tabs the user has seen. Pause, resume and every
 * exit use them to sync or mark the latest messages, and exits also send the collected click
 * records. Leaving a page marks it read and drops the count from its title.
 */
package com.taobao.reader.ui.user.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.reader.R;
import com.taobao.reader.mall.dataobject.BaseDataDO;
import com.taobao.reader.reader.ui.activity.ReadBookActivity;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.reader.widget.TabInfo;
import com.taobao.reader.widget.UserMsgTitleIndicator;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseMallLoader;
import unnamed.BookOpenManager;
import unnamed.MessageHitInfo;
import unnamed.MessageHitInfo.HitItem;
import unnamed.MessageHitTask;
import unnamed.MessageListPresenter;
import unnamed.SystemMsgController;
import unnamed.ReplyMessageAdapter;
import unnamed.TabItemInfo;
import unnamed.UserMessageAdapter;
import unnamed.UserMessageController;

public class UserMessageActivity extends BaseActivity implements
                                             OnPageChangeListener {
    /**
     * What initUI posts to mHandler; it is the only case MessageHandler acts on.
     */
    private static final int MSG_LOAD_DATA = 1;
    /**
     * NOTIFY_TAB and COMMENT_REPLY_TAB are page indices into both mTabs and the ViewPager, set by
     * the order initUI adds the tabs. DEFAULT_TAB is what getCurrTabIndex returns before the pager
     * exists.
     */
    public static final int DEFAULT_TAB = 0;
    public static final int NOTIFY_TAB = 0;
    public static final int COMMENT_REPLY_TAB = 1;

    /**
     * Unread counts passed in the launch intent. A count above zero is added to the tab title as
     * "(n)" and also decides the starting tab.
     */
    public static final String EXTRA_COMMENT_UNREAD = "commentunread";
    public static final String EXTRA_NOTIFY_UNREAD = "notifyunread";
    /**
     * With only two pages, a limit of 2 keeps both page views attached to the pager.
     */
    private static final int OFFSCREEN_LIMIT = 2;
    private ViewPager mViewPager;
    private UserMsgTitleIndicator mTabsIndicator;
    private PullToRefreshListView mNotifyListView;
    private PullToRefreshListView mCommentListView;
    private UserMessageController mNotifyMsgMgr;
    private MessageListPresenter mCommentReplyMsgMgr;
    private UserMessageAdapter mNotifymsgAdapter;
    private ReplyMessageAdapter mCommentmsgAdapter;
    private TabPagerAdapter mViewPagerAdapter;
    private ArrayList<TabInfo> mTabs;
    /**
     * Page shown before the latest onPageSelected call. That handler reads it to mark the page
     * being left as read.
     */
    private int mLastTab = 0;
    private Handler mHandler;
    private BookOpenManager mBookOpenManager;
    private String mNotifyTabName;
    private String mCommentReplyTabName;
    /**
     * Click records collected by addClickInfo, created on first use, then sent and cleared by
     * statMsgClickInfo.
     */
    private List<MessageHitInfo.HitItem> mMsgClickInfos;
    
    /**
     * Set by updateTabSelectStatus when a tab is shown and cleared only inside
     * updateMessageStatus. They decide which lists are synced or marked read on pause, resume and
     * exit.
     */
    private boolean mNotifyTabSelected = false;
    private boolean mCommentRelpyTabSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_message);
        mHandler = new MessageHandler();
        initUI();
    }

    @Override
    protected void onDestroy() {
        // Runs before the managers are reloaded, so the tabs are still flagged and pending clicks
        // still go out.
        updateMessageStatus();
        destoryMsgMgr();
        if (mBookOpenManager != null) {
            mBookOpenManager.destroy();
            mBookOpenManager = null;
        }
        super.onDestroy();
    }

    /**
     * Calls reload on both managers. The null checks cover a destroy that happens before initUI
     * has built them.
     */
    private void destoryMsgMgr() {
        if (mCommentReplyMsgMgr != null) {
            mCommentReplyMsgMgr.reload();
        }
        if (mNotifyMsgMgr != null) {
            mNotifyMsgMgr.reload();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        // Only tabs the user has shown since the last reset are touched, here and in onResume.
        if (mCommentRelpyTabSelected && mCommentReplyMsgMgr != null) {
            mCommentReplyMsgMgr.syncLatestMessage();
        }
        if (mNotifyTabSelected && mNotifyMsgMgr != null) {
            mNotifyMsgMgr.markLatestRead();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCommentRelpyTabSelected && mCommentReplyMsgMgr != null) {
            mCommentReplyMsgMgr.syncLatestMessage();
        }
        if (mNotifyTabSelected && mNotifyMsgMgr != null) {
            mNotifyMsgMgr.markLatestRead();
        }
    }

    private void initUI() {
        Resources resource = getResources();
        Intent intent = getIntent();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent; TabPagerAdapter attaches them to the pager when each page is
        // instantiated.
        View notifyLayout = inflater.inflate(R.layout.user_message_pager0, null);
        View commentRelyLayout = inflater.inflate(R.layout.user_message_pager1, null);

        mCommentListView = (PullToRefreshListView) commentRelyLayout
                .findViewById(R.id.lv_user_message);

        mNotifyListView = (PullToRefreshListView)notifyLayout.findViewById(R.id.lv_user_message);

        mCommentmsgAdapter = new ReplyMessageAdapter(this);

        mNotifymsgAdapter = new UserMessageAdapter(this);

        mCommentListView.setAdapter(mCommentmsgAdapter);
        mNotifyListView.setAdapter(mNotifymsgAdapter);
        mCommentListView.setHeaderRefreshBackground(getResources()
                .getDrawable(R.color.bookmall_bg));
        mNotifyListView.setHeaderRefreshBackground(getResources()
                .getDrawable(R.color.bookmall_bg));
        
        // Each manager gets its own page's list and adapter. Each one is also stored in that
        // page's TabItemInfo, so onPageSelected can reach it by page index.
        mCommentReplyMsgMgr = new MessageListPresenter(this, mCommentListView,
                mCommentmsgAdapter);
        mNotifyMsgMgr = new SystemMsgController(this, mNotifyListView, mNotifymsgAdapter, 2);

        mTabs = new ArrayList<TabInfo>();
        // A missing extra counts as 0, which adds no suffix to the title.
        int notifyCount = intent.getIntExtra(EXTRA_NOTIFY_UNREAD, 0);
        int commentCount = intent.getIntExtra(EXTRA_COMMENT_UNREAD, 0);
        String countDescNo = "";
        String countDescNp = "";
        // For example, notifyCount 3 gives the title "<notify name>(3)". The plain names are kept
        // in fields so onPageSelected can restore them later.
        if (notifyCount > 0)
            countDescNo = "(" + notifyCount + ")";
        if (commentCount > 0)
            countDescNp = "(" + commentCount + ")";
        mNotifyTabName = resource.getString(R.string.user_msg_notify_tab);
        mCommentReplyTabName = resource.getString(R.string.user_msg_comment_tab);
        // The order of these two adds fixes the page indices and must match NOTIFY_TAB and
        // COMMENT_REPLY_TAB.
        mTabs.add(new TabItemInfo(NOTIFY_TAB,mNotifyTabName + countDescNo,
                notifyLayout, mNotifyMsgMgr, R.layout.user_msg_tab_item0));
        mTabs.add(new TabItemInfo(COMMENT_REPLY_TAB, mCommentReplyTabName + countDescNp,
                commentRelyLayout, mCommentReplyMsgMgr, R.layout.user_msg_tab_item1));

        mViewPagerAdapter = new TabPagerAdapter(mTabs);

        mViewPager = (ViewPager) findViewById(R.id.usermsg_viewpager);
        mViewPager
                .setPageMargin(resource
                        .getDimensionPixelSize(R.dimen.usermsg_viewpager_margin));
        mViewPager.setPageMarginDrawable(R.color.white);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOffscreenPageLimit(OFFSCREEN_LIMIT);
        mTabsIndicator = (UserMsgTitleIndicator) findViewById(R.id.usermsg_tabs);
        mTabsIndicator.init(mTabs, mViewPager);
       
        // Opens the reply tab only when there are unread replies and no unread notifications. For
        // example, counts 0 and 5 give tab 1, while 2 and 5 give tab 0.
        int currTab = ((notifyCount == 0) && commentCount > 0) ? COMMENT_REPLY_TAB:NOTIFY_TAB;        
        mViewPager.setCurrentItem(currTab);
        setCurrIndicator(currTab);
        // Flags the starting tab as shown, so its messages are synced or marked read even if the
        // user never switches tabs.
        updateTabSelectStatus(currTab);
        // Loading goes through the handler, so it runs on the main looper after onCreate has
        // returned.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }

    /**
     * Logs a button event naming the shown tab and moves the indicator. It does nothing if the
     * indicator has not been found yet.
     */
    private void setCurrIndicator(int tab) {
        if (null != mTabsIndicator) {
            if (tab == NOTIFY_TAB) {
                TBS.Adv.trackControl(CT.Button,"shownotifymsgtab");
            }
            if (COMMENT_REPLY_TAB == tab) {
                TBS.Adv.trackControl(CT.Button,"showreplymsgtab");
            }
            mTabsIndicator.setCurrentTab(tab);
        }
    }
    
    private void updateTabSelectStatus(int position) {
        if (position == COMMENT_REPLY_TAB) {
            mCommentRelpyTabSelected = true;
        } else if (position == NOTIFY_TAB){
            mNotifyTabSelected = true;
        }
    }
    
    private void resetTabSelectStatus() {
        mCommentRelpyTabSelected = false;
        mNotifyTabSelected = false;
    }
    
    /**
     * Shared exit step for back, title-bar back and onDestroy. It syncs or marks the shown tabs,
     * then clears the flags so a later call does not repeat the work. Finally it sends the click
     * records.
     */
    private void updateMessageStatus() {
        
        if (mCommentRelpyTabSelected && mCommentReplyMsgMgr != null) {
            mCommentReplyMsgMgr.syncLatestMessage();
        }

        if (mNotifyTabSelected && mNotifyMsgMgr != null) {
            mNotifyMsgMgr.markLatestRead();
        }
        resetTabSelectStatus();
        statMsgClickInfo();
    }
    
    private void statMsgClickInfo() {
        // Nothing is sent when no clicks were recorded.
        if (mMsgClickInfos == null || mMsgClickInfos.size() <= 0)
           return;
        
        MessageHitInfo clickDO = new MessageHitInfo();
        clickDO.hits = mMsgClickInfos.toArray(new HitItem[0]);
        MessageHitTask task = new MessageHitTask(this, clickDO);
        task.startTask();
        // Cleared so a later exit call does not send the same clicks twice.
        mMsgClickInfos = null;
    }
    
    
    public int getCurrTabIndex() {
        // Falls back to DEFAULT_TAB before initUI has found the pager.
        return mViewPager == null ? DEFAULT_TAB : mViewPager.getCurrentItem();
    }

    // /////////////////////////////////////////////////////////////////////////////
    // VIEWPAGER DATA ADAPTER CLASS
    // ////////////////////////////////////////////////////////////////////////////
    static class TabPagerAdapter extends PagerAdapter {
        /**
         * The same list instance as mTabs; each page is the prebuilt view held by its TabInfo.
         */
        private List<TabInfo> tabs;

        public TabPagerAdapter(List<TabInfo> tabs) {
            this.tabs = tabs;
        }

        @Override
        public int getCount() {
            return tabs == null ? 0 : tabs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {

            View view = null;
            // A position past the end of the list yields null and adds nothing.
            if (position < tabs.size()) {

                view = tabs.get(position).getView();
                // A view still attached to another parent is detached first, because addView
                // throws for a child that already has a parent.
                if (view.getParent() == null) {
                    ((ViewPager) container).addView(view);
                } else {
                    ((ViewGroup) view.getParent())
                            .removeView(view);
                    ((ViewPager) container).addView(view);
                }
            }
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Only detaches the view; the TabInfo keeps it, so the same view is reused when the
            // page comes back.
            if (position < tabs.size()) {
                ((ViewPager) container).removeView(tabs.get(position).getView());
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // VIEW PAGER CHANGE LISTENER
    // ///////////////////////////////////////////////////////////////////////////////
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The indicator is updated even before the position is range-checked.
        setCurrIndicator(position);
        int tabCount = mTabs.size();
        if (position < 0 || position >= tabCount) {
            return;
        }
        // The cast holds because initUI adds only TabItemInfo entries.
        TabItemInfo tab = (TabItemInfo) mTabs.get(position);

        BaseMallLoader<? extends BaseDataDO> tabMgr = tab.getManager();
        // A page whose manager reported an error retries its load when selected. In that case the
        // page being left is not marked read and keeps its title.
        if (tabMgr != null && tabMgr.hasError()) {
            tabMgr.startLoading();
        } else if (mLastTab >= 0 && mLastTab < tabCount) {
            TabItemInfo lastTab = (TabItemInfo) mTabs.get(mLastTab);
            tabMgr = lastTab.getManager();

            // The type of the previous page's manager decides which plain name is restored. For
            // example, leaving the notify tab titled "<name>(3)" marks all of it read and sets the
            // title back to "<name>".
            if (null != tabMgr && tabMgr instanceof UserMessageController) {
                UserMessageController mgr = (UserMessageController) tabMgr;
                mgr.markAllRead();
                if (mNotifyTabName != null && !mNotifyTabName.equals(lastTab.getTabName())) {
                    lastTab.setTabName(mNotifyTabName);
                }
            }
            if(null != tabMgr && tabMgr instanceof MessageListPresenter) {
                MessageListPresenter mgr = (MessageListPresenter)tabMgr;
                mgr.markAllRead();
                if (mCommentReplyTabName != null && !mCommentReplyTabName.equals(lastTab.getTabName())) {
                    lastTab.setTabName(mCommentReplyTabName);
                }
            }
        }
        
        // Updated on every valid selection, whether or not a reload happened.
        mLastTab = position;
        updateTabSelectStatus(position);
    }

    /**
     * Inner handler that reads the activity's fields. It is created in onCreate, so it runs on the
     * main thread's looper.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOAD_DATA) {
                mCommentReplyMsgMgr.startLoading();
                mNotifyMsgMgr.startLoading();
                // The book opener is created only once; getBookOpenMgr returns null until this
                // message has been handled.
                if (mBookOpenManager == null) {
                    mBookOpenManager = new BookOpenManager(UserMessageActivity.this,
                            ReadBookActivity.class);
                }
            }
            super.handleMessage(msg);
        }
    }

    public BookOpenManager getBookOpenMgr() {
        return mBookOpenManager;
    }

    public void setTabName(int tabIndex, String tabName) {
        // Ignores an out-of-range index or a tab list that does not exist yet.
        if (mTabs == null || tabIndex < 0 || tabIndex >= mTabs.size()) {
            return;
        }
        TabItemInfo tab = (TabItemInfo) mTabs.get(tabIndex);
        tab.setTabName(tabName);
    }

    @Override
    public void onTitleBarBack(View v) {
        // Message status is updated before the superclass handles back, and the same happens in
        // onBackPressed.
        updateMessageStatus();
        super.onTitleBarBack(v);
        // Replaces the default exit transition with a slide to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        updateMessageStatus();
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Reloads the reply list's first page unless the activity is finishing.
     */
    public void loadCommentReplyFirstPage() {
        if (!isFinishing() && mCommentReplyMsgMgr != null) {
            mCommentReplyMsgMgr.reloadPage();
        }
    }

    /**
     * Clicks pile up here until updateMessageStatus sends them as one MessageHitTask.
     */
    public void addClickInfo(HitItem clickItem) {
        if (mMsgClickInfos == null) {
            mMsgClickInfos = new ArrayList<HitItem>();
        }
        mMsgClickInfos.add(clickItem);
    }

}
