/*
 * Runs a full-screen magazine reader screen. init builds a MagazineDisplayManager and a MookLoader
 * for the item id taken from the intent, registers this activity's listener on the display
 * manager, and selects the starting chapter. Touch and scroll callbacks from the display manager
 * post delayed messages to mHander, which shows or hides a top action bar and a floating like
 * button, animated by translation. Page and chapter changes reset the like state through
 * MagazineLikeController and send TBS tracking events. destory and init bracket a reload:
 * onNewIntent runs both, onDestroy runs destory only if it has not run yet, and onResume reruns
 * init while mIsDestoryed is set.
 */
package com.taobao.reader.reader.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.login.activity.LoginActivity;
import com.taobao.reader.magazine.MookLoader;
import com.taobao.reader.magazine.util.MookShelfUtil;
import com.taobao.reader.task.http.response.json.MookManifest;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.Properties;

import unnamed.AppFlags;
import unnamed.ReaderRuntime;
import unnamed.BookInfo;
import unnamed.EventBus;
import unnamed.FontPrefs;
import unnamed.KeyCodec;
import unnamed.LoginEvent;
import unnamed.LoginInfo;
import unnamed.LoginManager;
import unnamed.LogUtils;
import unnamed.MagazineDisplayManager;
import unnamed.MagazineLikeController;
import unnamed.MookUserGuide;
import unnamed.NumberUtil;
import unnamed.ShareDialog;
import unnamed.ShareLauncher;
import unnamed.AssignmentManager;
import unnamed.UserManager;
import unnamed.AndroidUtil;
import unnamed.ReaderUtils;

/**
 * The activity owns a display manager, a loader, a like controller and a handler. mIsDestoryed,
 * mFirst and mFirstIn decide whether the next page selection and the next messages behave like a
 * fresh entry or are ignored.
 */
public class MagazineActivity extends BaseActivity {

    /**
     * Intent extra key for the item id string. startMagazineActivity refuses a null context, an
     * empty id or the id "0", so init can expect a non-empty value when started through that
     * helper.
     */
    public static final String EXTRA_MAGAZINE_ITEM_ID = "extra-magazine-item-id";

    /**
     * Intent extra key for the chapter item id, stored as a long. init reads it twice, once for
     * mCurrentChapterId and once for selectChapterById, and both reads fall back to 0.
     */
    public static final String EXTRA_MAGAZINE_CHAPTER_ID = "extra-magazine-chapter-id";

    /**
     * Created in init after the display manager it feeds. It is destroyed before init replaces it
     * and again in onDestroy. onResume and broadcast 4 restart it only while isErrorOccur reports
     * a failure.
     */
    private MookLoader mMookLoader;

    private MagazineDisplayManager mMagazineDisplayManager;

    /**
     * Message codes handled by mHander. The hide and show bar codes replace each other, because
     * sendShowOrHideBarMsg removes both before it posts one.
     */
    private static final int MSG_HIDE_ACTIONBAR = 1;

    private static final int MSG_SHOW_ACTIONBAR = 2;

    private static final int MSG_SHOW_RED_BG = 3;

    private static final int MSG_SHOW_LIKE_BUTTON = 4;

    private static final int MSG_SHOW_ONLY_LIKE = 5;

    /**
     * Delay in milliseconds between the last qualifying upward scroll and the like button popping
     * up through MSG_SHOW_ONLY_LIKE.
     */
    private static int SHOW_LIKE_AFTER_STOP = 3000;

    private View mTopActionBar;

    private View mLikeit;

    private View mAddBookshelf;

    /**
     * Built in initUI only when null, then released and nulled in destory, so each reload gets a
     * controller seeded with that load's mCurrentChapterId. The click handler treats likedState 0
     * as "not yet liked" and sets it to 1 after submitting.
     */
    public MagazineLikeController mMagazineLikeManager;

    /**
     * When false, hideActionBar forces ani_like off, showLikeAfterStop skips its slide animation,
     * and initUI skips the 0.85 scale on the like button.
     */
    private boolean mHasAin = true;

    /**
     * Chapter item id currently shown. onPageSelected compares it with the display manager's
     * current chapter to tell a chapter change apart from a page turn inside the same chapter.
     */
    public long mCurrentChapterId = 0;

    /**
     * Cleared when onPageSelected detects a chapter change and set back to true in destory.
     * showLikeButton refuses to show the button while it is false.
     */
    public boolean mClickable = true;

    /**
     * Height given to the status bar placeholder view in showActinBar. initUI computes it, either
     * scaled for listed devices or taken plainly from ReaderUtils.
     */
    private int mStatusBarHeight = 0;

    /**
     * The guide finger's return and forward animations. repeatAniListener starts one when the
     * other ends, so the two form an endless back-and-forth until onUserGudiePageSelect cancels
     * them.
     */
    private TranslateAnimation aniBack;

    private TranslateAnimation aniGO;

    /**
     * Lets firstShowLikeButton show the like button only once per load. destory resets it.
     */
    private boolean mFirst = true;

    /**
     * Marks that the next onPageSelected is the first one after init. That call records the
     * chapter and runs firstShowActBarAndLike instead of the chapter-change branch.
     */
    private boolean mFirstIn = true;

    /**
     * Chooses the last field of the 24002 tracking string: FIRST_CHAPTER on the first page
     * selection, NORMAL_CHAPTER afterwards. destory does not reset it, so only the first selection
     * in the activity's life is flagged.
     */
    private boolean mChapterChanged = false;

    /**
     * Set by destory and cleared at the end of init. While it is true, mHander drops every message
     * and onResume calls init again.
     */
    private boolean mIsDestoryed = false;

    private ImageView mUserGuideFinger;

    private MookUserGuide mUserGuideManager;

    private AnimationDrawable mGuideFingerAni;

    private View mLikeAdd;

    /**
     * destory copies the controller's bounds here before releasing it, so the value outlives the
     * controller. onCreate clears it.
     */
    public MagazineLikeController.ButtonBounds mLikedPosition;

    /**
     * Share panel created on the first share click and reused for later clicks; onDestroy releases
     * it.
     */
    private ShareDialog mSelectableShareSender;

    /**
     * NORMAL_CHAPTER, FIRST_CHAPTER and SYMBOL build the pipe-separated argument of the 24002
     * tracking event in onPageSelected.
     */
    private static final String NORMAL_CHAPTER = "0";

    private static final String FIRST_CHAPTER = "1";

    private static final String SYMBOL = "|";

    /**
     * A new BookInfo is created on every init, holding only the intent's item id. initSdk then
     * adds the decoded key.
     */
    private BookInfo mBookDO;

    /**
     * The loop is driven only by the end of each animation. Cancelling both animations, as
     * onUserGudiePageSelect does, stops it.
     */
    private final Animation.AnimationListener repeatAniListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            if (mUserGuideFinger != null) {
                // aniGO ending starts aniBack, and any other animation ending (aniBack) starts
                // aniGO again.
                if (animation == aniGO) {
                    mUserGuideFinger.clearAnimation();
                    mUserGuideFinger.startAnimation(aniBack);
                } else {
                    mUserGuideFinger.clearAnimation();
                    mUserGuideFinger.startAnimation(aniGO);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };

    /**
     * Passed to the display manager in init. These callbacks turn gestures and page changes into
     * action bar, like button and tracking work.
     */
    private final MagazineDisplayManager.Listener mPageClickListener = new MagazineDisplayManager.Listener() {

        @Override
        public void onPageClick(View ev) {
        }

        @Override
        public void onEventDown() {
            // A new touch cancels the delayed like-button popup armed by an earlier upward scroll.
            mHander.removeMessages(MSG_SHOW_ONLY_LIKE);
        }

        @Override
        public void onEventUp() {
            // Lifting the finger toggles the action bar after the 200 ms debounce in
            // sendShowOrHideBarMsg.
            showOrHideActionBar();
        }

        @Override
        public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            // Only steep vertical scrolls count. For example dx 10 and dy 30 pass (30 > 25), while
            // dx 10 and dy 20 are ignored.
            if ((Math.abs(distanceY) > Math.abs(distanceX) * 2.5)) {
                // Under GestureDetector's last-minus-current convention, a positive distanceY
                // means the finger moved up. More than 20 px hides the bar.
                if (distanceY > 0) {
                    if ((Math.abs(distanceY) > 20)) {
                        sendShowOrHideBarMsg(MSG_HIDE_ACTIONBAR);
                    }
                    // While nothing has been liked yet (likedState 0), every upward scroll
                    // restarts a 3000 ms timer, so the like button pops up only after scrolling
                    // has paused that long. A touch down (onEventDown) cancels the pending timer.
                    if (mMagazineLikeManager.likedState == 0) {
                        Message msg = mHander.obtainMessage(MSG_SHOW_ONLY_LIKE);
                        mHander.removeMessages(MSG_SHOW_ONLY_LIKE);
                        mHander.sendMessageDelayed(msg, MagazineActivity.SHOW_LIKE_AFTER_STOP);
                    }
                } else {
                    // Showing the bar takes a larger downward move (over 40 px) than hiding it
                    // takes upward (over 20 px).
                    if ((Math.abs(distanceY) > 40)) {
                        sendShowOrHideBarMsg(MSG_SHOW_ACTIONBAR);
                    }
                }
            }
        }

        @Override
        public void onChapterPageSelected(int position, int i) {
            // Ends event 24010 with the chapter's item id and sequence i. Any exception is
            // swallowed, so a tracking failure cannot interrupt page changes.
            try {
                UserDO currentUser = ReaderRuntime.getInstance().getCurrentUser();
                String userId = currentUser == null ? "" : currentUser
                        .getUserId();
                long uuid = mMagazineDisplayManager.getCurrentChapterItemId();
                Properties p = new Properties();
                p.put("userId", userId);
                p.put("itemId", uuid);
                p.put("sequence", i);
                p.put("type", "1");
                TBS.Ext.endEvent("24010", p);

            } catch (Exception e) {
            }
        }

        @Override
        public void onPageSettled(int position, int slidingPage) {
            // A settled page always hides the bar and the like button with no animation. For
            // slidingPage 1, the layout-no-limits flag added by initUI and showActinBar is also
            // cleared.
            hideActionBar(false, false);

            if (slidingPage == 1) {
                MagazineActivity.this.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }

        @Override
        public void onPageSelected(int position) {

            // Cancels a heart animation still running or pending from the previous page.
            stopFavoriteAnim();

            if (mFirstIn) {
                mCurrentChapterId = mMagazineDisplayManager.getCurrentChapterItemId();
                mFirstIn = false;
                firstShowActBarAndLike();
            } else if (mCurrentChapterId != (mMagazineDisplayManager
                    .getCurrentChapterItemId())) {
                // On a chapter change, pending show messages are dropped so a bar or button
                // scheduled for the old chapter does not appear over the new one.
                mHander.removeMessages(MSG_SHOW_LIKE_BUTTON);
                mHander.removeMessages(MSG_SHOW_ACTIONBAR);
                mClickable = false;
                mCurrentChapterId = mMagazineDisplayManager
                        .getCurrentChapterItemId();
                hideActionBar(false, true);
                if (mHasAin) {
                    // Without mHasAin, the preceding hideActionBar call has already hidden the
                    // button instead.
                    mLikeit.setVisibility(View.INVISIBLE);
                }
                // Reloads the like state for the new chapter with the same arguments used on first
                // show.
                mMagazineLikeManager.refreshLikeState(500, false);
            }

            // Broadcasts the selected position on EventBus as a LoginEvent, for any subscriber
            // tracking the reader position.
            LoginEvent event = new LoginEvent(
                    "event_type_magazine_chapter_selected");
            event.putInt(
                    "event_type_magazine_chapter_selected_index",
                    position);
            EventBus.getDefault().post(event);

            try {
                UserDO currentUser = ReaderRuntime.getInstance().getCurrentUser();
                String userId = currentUser == null ? "" : currentUser
                        .getUserId();
                // The session becomes "" with no user and "0" when the user has no session.
                String session = currentUser == null ? ""
                        : (currentUser.getSession() == null ? "0"
                                : currentUser.getSession());
                int count = mMagazineDisplayManager.getChapterCount();
                long chapterId = mMagazineDisplayManager
                        .getCurrentChapterItemId();
                // Builds session|userId|itemId|position|count|1|chapterId|flag. For example
                // session "s", user "u", item "9", position 2, count 5 and chapter 7 on the first
                // selection give "s|u|9|2|5|1|7|1".
                StringBuilder sb = new StringBuilder();
                sb.append(session)
                        .append(SYMBOL)
                        .append(userId)
                        .append(SYMBOL)
                        .append(mBookDO.getItemId())
                        .append(SYMBOL)
                        .append(position)
                        .append(SYMBOL)
                        .append(count)
                        .append(SYMBOL)
                        .append(MagazineActivity.FIRST_CHAPTER)
                        .append(SYMBOL)
                        .append(chapterId);

                if (mChapterChanged) {
                    sb.append(SYMBOL).append(NORMAL_CHAPTER);
                } else {
                    sb.append(SYMBOL).append(FIRST_CHAPTER);
                    mChapterChanged = true;
                }
                // Sent under ReadBookActivity's class name with event id 24002.
                TBS.Ext.trackEventArg2(
                        ReadBookActivity.class.getName(),
                        24002,
                        "android",
                        sb.toString());

                // Also ends event 24010 for the new chapter, this time without a sequence field.
                long uuid = mMagazineDisplayManager.getCurrentChapterItemId();
                Properties p = new Properties();
                p.put("userId", userId);
                p.put("itemId", uuid);
                p.put("type", "1");
                TBS.Ext.endEvent("24010", p);

            } catch (Exception e) {
            }

        }
    };

    /**
     * Clears mFirstIn and mLikedPosition before the first init, so the first page selection takes
     * the first-entry path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magazine_activity);
        mFirstIn = true;
        mLikedPosition = null;
        init(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Tears down the previous load's controller and flags before init builds the new display
        // manager and loader for the new intent.
        destory();
        init(intent);
    }

    /**
     * Resets per-load state only. The display manager and loader are left alive here, and init or
     * onDestroy releases them.
     */
    private void destory() {
        hideActionBar(false, false);
        mHander.removeMessages(MSG_HIDE_ACTIONBAR);
        if (mMagazineLikeManager != null) {
            // Keeps the last bounds in mLikedPosition before the controller is released.
            if (mMagazineLikeManager.bounds != null) {
                mLikedPosition = mMagazineLikeManager.bounds;
            }
            mMagazineLikeManager.release();
            mMagazineLikeManager = null;
        }
        mIsDestoryed = true;
        mClickable = true;
        mFirstIn = true;
        mFirst = true;
    }

    public MagazineDisplayManager getMagazineDisplayManager() {
        return mMagazineDisplayManager;
    }

    /**
     * Returns silently for a null context, an empty item id or "0". Otherwise it puts both extras
     * the activity reads in init.
     */
    public static final void startMagazineActivity(Context ctx, String itemId,
            long chapter_item_id) {
        if (ctx == null || TextUtils.isEmpty(itemId) || "0".equals(itemId)) {
            return;
        }

        Intent intent = new Intent(ctx, MagazineActivity.class);
        intent.putExtra(MagazineActivity.EXTRA_MAGAZINE_CHAPTER_ID,
                chapter_item_id);
        intent.putExtra(MagazineActivity.EXTRA_MAGAZINE_ITEM_ID, itemId);
        AndroidUtil.startActivity(ctx, intent, true);
    }

    /**
     * Adds nothing to the default state saving. A recreated activity rebuilds everything from its
     * intent in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.verbose("MagazineActivity", "onDestroy called");
        /*如果在onNewIntent中已经destroy过了,不需要再次调用destory()*/
        if (!mIsDestoryed) {
            destory();
        }

        // Unlike destory, this path also releases the display manager and loader, because the
        // activity will not reload.
        if (mMagazineDisplayManager != null) {
            mMagazineDisplayManager.release();
            mMagazineDisplayManager = null;
        }

        if (mMookLoader != null) {
            mMookLoader.destroy();
            mMookLoader = null;
        }

        if (mSelectableShareSender != null) {
            mSelectableShareSender.release();
        }
    }

    /**
     * On the first page selection after init, the controller computes its bounds and then
     * refreshes the like state.
     */
    private void firstShowActBarAndLike() {
        if (mMagazineLikeManager != null) {
            mMagazineLikeManager.initBounds();
        }
        mMagazineLikeManager.refreshLikeState(500, false);
    }

    /**
     * Shows the like button at most once until destory resets mFirst.
     */
    public void firstShowLikeButton() {
        if (mFirst) {
            showLikeButton();
            mFirst = false;
        }
    }

    /**
     * The order matters: the old display manager and loader are released first, the new display
     * manager must exist before the loader that receives it, and the listener is set before
     * loading starts so callbacks reach this activity. initUI runs before chapter selection so the
     * views and controller exist when page callbacks arrive.
     */
    private void init(Intent intent) {
        // On devices reporting a smart bar, the navigation bar is hidden on the decor view.
        if (AndroidUtil.hasSmartBar()) {
            View view = getWindow().getDecorView();
            AndroidUtil.hideNavigationBar(view);
        }

        mCurrentChapterId = intent.getLongExtra(EXTRA_MAGAZINE_CHAPTER_ID, 0);

        mBookDO = new BookInfo();
        mBookDO.setItemId(intent
                .getStringExtra(EXTRA_MAGAZINE_ITEM_ID));

        if (mMagazineDisplayManager != null) {
            mMagazineDisplayManager.release();
        }
        if (mMookLoader != null) {
            mMookLoader.destroy();
        }

        mMagazineDisplayManager = new MagazineDisplayManager(
                MagazineActivity.this, mBookDO, ReaderUtils.isLowMemoryDevice(MagazineActivity.this));

        mMagazineDisplayManager.setListener(mPageClickListener);

        mMookLoader = new MookLoader(MagazineActivity.this, mBookDO,
                null, mMagazineDisplayManager);

        mMookLoader.startLoad();

        // mBookDO was just assigned a new object, so the outcome depends only on the per-item
        // preference "has_show_mook_guider".
        boolean alreadyShow = mBookDO == null;
        if (!alreadyShow) {
            alreadyShow = FontPrefs.getBoolean(mBookDO.getItemId(),
                    MagazineActivity.this, "has_show_mook_guider",
                    false);
        }

        // The guide appears once per item: the flag is written right after show, starting on guide
        // page 0.
        if (alreadyShow == false) {
            mUserGuideManager = new MookUserGuide(this,
                    R.layout.mook_user_guide, null);
            mUserGuideManager.show();
            onUserGudiePageSelect(0);
            if (mBookDO != null) {
                FontPrefs.putBoolean(mBookDO.getItemId(),
                        MagazineActivity.this, "has_show_mook_guider",
                        true);
            }
        }

        initUI();

        // The "book_key" extra, if present, is decoded in initSdk before the chapter is selected.
        if (mBookDO != null) {

            String key = intent.getStringExtra("book_key");
            initSdk(key);

            mMagazineDisplayManager
                    .selectChapterById(intent
                            .getLongExtra(
                                    MagazineActivity.EXTRA_MAGAZINE_CHAPTER_ID,
                                    0));
            // Re-enables mHander message handling and stops onResume from running init again.
            mIsDestoryed = false;
        }
    }

    /**
     * Stops the previous page's finger and animations, then animates the finger for the new guide
     * page. Page 0 moves vertically and starts with aniBack. For example, a screen height of 1920
     * gives 274 to 754 (1920/7 = 274, plus 1920/4 = 480). Page 1 moves horizontally and starts
     * with aniGO; a width of 1080 gives 216 to 810. Other pages show the finger with no animation.
     */
    public void onUserGudiePageSelect(int currentPosition) {
        if (mUserGuideFinger != null) {
            mUserGuideFinger.setVisibility(View.INVISIBLE);
        }
        if (mGuideFingerAni != null) {
            mGuideFingerAni.stop();
        }
        if (aniGO != null) {
            aniGO.cancel();
        }
        if (aniBack != null) {
            aniBack.cancel();
        }
        // Requires mUserGuideManager, which init creates only when the guide has not been shown
        // for this item.
        mUserGuideFinger = mUserGuideManager.getFingerView(currentPosition);
        if (mUserGuideFinger != null) {
            mUserGuideFinger.setVisibility(View.VISIBLE);
            if (currentPosition == 0) {
                int height = AndroidUtil.getScreenHeight(this);
                mUserGuideFinger
                        .setImageResource(R.drawable.mook_helper_finger_move_2);
                aniGO = new TranslateAnimation(0.0f, 0.0f, height / 7, height
                        / 7 + height / 4);
                aniBack = new TranslateAnimation(0.0f, 0.0f, height / 7
                        + height / 4, height / 7);
                aniGO.setDuration(1500);
                aniBack.setDuration(1500);
                mUserGuideFinger.startAnimation(aniBack);
                aniGO.setAnimationListener(repeatAniListener);
                aniBack.setAnimationListener(repeatAniListener);

            }
            if (currentPosition == 1) {
                int width = AndroidUtil.getScreenWidth(this);
                mUserGuideFinger
                        .setImageResource(R.drawable.mook_helper_finger_move_1);
                aniGO = new TranslateAnimation(width / 5, width - width / 4,
                        0.0f, 0.0f);
                aniBack = new TranslateAnimation(width - width / 4,
                        width / 5, 0.0f, 0.0f);
                aniGO.setDuration(1500);
                aniBack.setDuration(1500);
                mUserGuideFinger.startAnimation(aniGO);
                aniGO.setAnimationListener(repeatAniListener);
                aniBack.setAnimationListener(repeatAniListener);

            }

        }
    }

    /**
     * A non-empty key is decoded by KeyCodec. With an empty or missing key, a null key is stored
     * on the book.
     */
    @SuppressLint("SdCardPath")
    private void initSdk(String key) {
        if (mBookDO == null) {
            ReaderUtils.showFormattedToast(R.string.reader_loading_fail,
                    "");
            return;
        } else {
            byte[] bs = null;
            String bookKey = key;
            if (!TextUtils.isEmpty(bookKey)) {
                bs = KeyCodec.parseKey(bookKey);
            }
            mBookDO.setEncryptKey(bs);
        }
    }

    private void initUI() {

        // A controller that survives (non-null) is reused. After destory it is rebuilt with the
        // current mCurrentChapterId.
        if (mMagazineLikeManager == null) {
            mMagazineLikeManager = new MagazineLikeController(
                    MagazineActivity.this, mCurrentChapterId);
        }

        // On API level 10 and below, mHasAin is false: the like button is shown and hidden
        // without translate animations.
        if (android.os.Build.VERSION.SDK_INT <= 10) {
            mHasAin = false;
        }

        // Fullscreen plus layout-no-limits lets the pages draw under the status bar. showActinBar
        // leaves fullscreen again when the bar appears.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // device_modle and StatusBarHeight are parallel arrays: entry i of the second holds the
        // float factor for the model in entry i of the first. For example, a factor "1.5" on a 50
        // px status bar gives 75.
        String[] deviceArray = getResources().getStringArray(
                R.array.device_modle);
        String[] statusbarPlusArrar = getResources().getStringArray(
                R.array.StatusBarHeight);
        int i = 0;

        // devices listed in the resources get a scaled status bar height
        while (i < deviceArray.length) {
            if (deviceArray[i].equals(Build.MODEL)) {
                break;
            }
            i++;
        }

        if (i < deviceArray.length) {
            mStatusBarHeight = (int) (ReaderUtils
                    .getStatusBarHeight(MagazineActivity.this) * Float
                    .parseFloat(statusbarPlusArrar[i]));
        } else {
            // Unlisted devices use the plain status bar height, or 0 when AppFlags.hasNotch is
            // set.
            mStatusBarHeight = AppFlags.hasNotch ? 0 : ReaderUtils
                    .getStatusBarHeight(MagazineActivity.this);
        }

        View v = findViewById(R.id.magazine_reader_share);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.magazine_backaction);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.magazine_reader_comment);
        v.setOnClickListener(mOnClickListener);
        v = findViewById(R.id.magazine_reader_toc);
        v.setOnClickListener(mOnClickListener);
        mAddBookshelf = findViewById(R.id.magazine_reader_add);
        // The add button starts selected when the item id, parsed as a long, is already on the
        // shelf.
        boolean isAdded = MookShelfUtil.isInBookShelf(getApplicationContext(),
                NumberUtil.parseLong(mBookDO.getItemId()));

        if (isAdded) {
            mAddBookshelf.setSelected(true);
        } else {
            mAddBookshelf.setSelected(false);
        }

        mAddBookshelf.setOnClickListener(mOnClickListener);

        mTopActionBar = findViewById(R.id.magazine_reader_title);
        mLikeit = findViewById(R.id.magazine_likeit);

        // With animations on, the like button is drawn at 85% scale.
        if (mHasAin) {
            mLikeit.setScaleX(0.85f);
            mLikeit.setScaleY(0.85f);
        }

        mLikeit.setOnClickListener(mOnClickListener);
        mLikeAdd = findViewById(R.id.magazine_like_add1);
    }

    /**
     * Opens the table of contents for the item id parsed as a long.
     */
    private void showToc() {
        MookMenuActivity.startMookMenuActivity(this,
                NumberUtil.parseLong(mBookDO.getItemId()));
    }

    /**
     * Created with the default constructor, so it runs on the looper of the thread that builds the
     * activity. Every message is ignored while mIsDestoryed is set, so delayed posts from before a
     * teardown do nothing.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHander = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mIsDestoryed) {
                return;
            }
            switch (msg.what) {
            case MSG_HIDE_ACTIONBAR:
                hideActionBar(true, true);
                break;
            case MSG_SHOW_ACTIONBAR:
                // A show-bar message also shows the like button. showLikeButton still checks
                // mClickable and the bar's visibility.
                showActinBar();
                showLikeButton();
                break;
            case MSG_SHOW_RED_BG:
                if (mMagazineLikeManager != null) {
                    mMagazineLikeManager.playHeartAnimation();
                }
                break;
            case MSG_SHOW_LIKE_BUTTON:
                showLikeButton();
                break;
            case MSG_SHOW_ONLY_LIKE:
                showLikeAfterStop();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Adds layout-no-limits, sizes the placeholder to mStatusBarHeight and leaves fullscreen. If
     * the bar was INVISIBLE, it slides down from just above its window position over 400 ms. For
     * example, a bar 120 px tall at window y 60 starts at -180.
     */
    private void showActinBar() {
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        View p = findViewById(R.id.magazine_statusbar_placeholder);
        p.getLayoutParams().height = mStatusBarHeight;
        p.setVisibility(View.VISIBLE);
        p.requestLayout();
        ReaderUtils.setFullScreen(MagazineActivity.this, false);
        if (mTopActionBar != null
                && mTopActionBar.getVisibility() == View.INVISIBLE) {
            mTopActionBar.setVisibility(View.VISIBLE);
            int[] top = new int[2];
            mTopActionBar.getLocationInWindow(top);
            int height = mTopActionBar.getHeight();
            TranslateAnimation transAnim = new TranslateAnimation(
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, -height - top[1],
                    TranslateAnimation.ABSOLUTE, 0);
            transAnim.setDuration(400);
            mTopActionBar.startAnimation(transAnim);
        }
    }

    public void showLikeButton() {
        // The like button appears only while mClickable is true and the action bar is not
        // INVISIBLE.
        if (mClickable && mTopActionBar.getVisibility() != View.INVISIBLE) {
            showLikeAfterStop();
        }
    }

    /**
     * Acts only on an INVISIBLE button. It slides up from an offset of the bar's window y plus the
     * button's height; for example y 60 and height 100 start 160 px below the final spot. The
     * animation is skipped when mHasAin is false.
     */
    public void showLikeAfterStop() {
        if (mLikeit != null && mLikeit.getVisibility() == View.INVISIBLE) {
            mLikeit.setVisibility(View.VISIBLE);
            int[] top = new int[2];
            mTopActionBar.getLocationInWindow(top);
            int height = mLikeit.getHeight();
            TranslateAnimation animation_btm = new TranslateAnimation(
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, top[1] + height,
                    TranslateAnimation.ABSOLUTE, 0);

            animation_btm.setDuration(400);
            if (mHasAin) {
                mLikeit.startAnimation(animation_btm);
            }
        }
    }

    /**
     * Debounces bar toggles: a message pending from the last 200 ms is replaced, so only the
     * latest show or hide request runs.
     */
    private void sendShowOrHideBarMsg(int showOrHide) {
        Message msg = mHander.obtainMessage();
        msg.what = showOrHide;
        mHander.removeMessages(MSG_HIDE_ACTIONBAR);
        mHander.removeMessages(MSG_SHOW_ACTIONBAR);
        mHander.sendMessageDelayed(msg, 200);
    }

    /**
     * The same 200 ms replace-and-post debounce, applied to the like button alone.
     */
    public void sendShowLikeButton() {
        Message msg = mHander.obtainMessage(MagazineActivity.MSG_SHOW_LIKE_BUTTON);
        mHander.removeMessages(MagazineActivity.MSG_SHOW_LIKE_BUTTON);
        mHander.sendMessageDelayed(msg, 200);
    }

    /**
     * ani_bar animates the bar out and turns fullscreen back on. Without ani_bar, the bar simply
     * becomes INVISIBLE and fullscreen is not touched. ani_like animates the like button out and
     * is ignored when mHasAin is false.
     */
    private void hideActionBar(Boolean ani_like, Boolean ani_bar) {
        if (mHasAin == false) {
            ani_like = false;
        }
        if (mTopActionBar != null
                && (mTopActionBar.getVisibility() == View.VISIBLE || mLikeit
                        .getVisibility() == View.VISIBLE)) {
            if (mTopActionBar != null
                    && mTopActionBar.getVisibility() == View.VISIBLE) {
                // The view is made INVISIBLE before the animation starts. A parent still draws a
                // child with a running animation, so the bar slides out and then stays hidden.
                mTopActionBar.setVisibility(View.INVISIBLE);
                int[] top = new int[2];
                mTopActionBar.getLocationInWindow(top);
                if (ani_bar) {
                    int height = mTopActionBar.getHeight();
                    TranslateAnimation animation_top = new TranslateAnimation(
                            TranslateAnimation.ABSOLUTE, 0,
                            TranslateAnimation.ABSOLUTE, 0,
                            TranslateAnimation.ABSOLUTE, 0,
                            TranslateAnimation.ABSOLUTE, -height - top[1]);
                    animation_top.setDuration(400);
                    mTopActionBar.startAnimation(animation_top);
                    ReaderUtils.setFullScreen(MagazineActivity.this,
                            true);
                }
            }

            if (mLikeit != null && mLikeit.getVisibility() == View.VISIBLE) {
                mLikeit.setVisibility(View.INVISIBLE);
                if (ani_like) {
                    int[] top = new int[2];
                    mTopActionBar.getLocationInWindow(top);
                    int height = mLikeit.getHeight();
                    TranslateAnimation animation_btm = new TranslateAnimation(
                            TranslateAnimation.ABSOLUTE, 0,
                            TranslateAnimation.ABSOLUTE, 0,
                            TranslateAnimation.ABSOLUTE, 0,
                            TranslateAnimation.ABSOLUTE, top[1] + height);
                    animation_btm.setDuration(400);
                    mLikeit.startAnimation(animation_btm);
                }
            }

        }
    }

    /**
     * One listener serves all action bar buttons and the like button, dispatched by view id.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.magazine_backaction) {
                finish();
            } else if (id == R.id.magazine_reader_comment) {
                // Drops a pending hide so the bar is not hidden while the comments screen is
                // opening.
                mHander.removeMessages(MagazineActivity.MSG_HIDE_ACTIONBAR);
                gotoCommentsActivity();
                TBS.Adv.trackControl(CT.Button,
                        "mookgotocomments");
            } else if (id == R.id.magazine_reader_share) {
                hideActionBar(false, true);
                if (mSelectableShareSender == null) {
                    mSelectableShareSender = ShareLauncher
                            .createPanelWithListener(
                                    MagazineActivity.this,
                                    new ShareLauncher.ShareProgressHandler.ShareCancelListener() {
                                        @Override
                                        public void onShareComplete() {

                                            // After a completed share, AssignmentManager is called
                                            // with grantActions(32L) and the success is tracked.
                                            AssignmentManager
                                                    .getInstance(
                                                            MagazineActivity.this)
                                                    .grantActions(32L);

                                            TBS.Adv.trackControl(CT.Button,
                                                    "mooksharesuccess");
                                        }
                                    });
                }
                if (mMagazineDisplayManager != null) {

                    MookManifest currentManifest = mMagazineDisplayManager
                            .getCurrentManifest();
                    MookManifest manifest = mMagazineDisplayManager
                            .getManifest();

                    // The current chapter's manifest takes the whole magazine's picUrl before
                    // sharing. With no current manifest, nothing is shared but the click is still
                    // tracked.
                    if (currentManifest != null) {
                        currentManifest.picUrl = manifest.picUrl;
                        ShareLauncher.shareMook(MagazineActivity.this,
                                mSelectableShareSender,
                                currentManifest);
                        mSelectableShareSender.share();
                    }
                }

                TBS.Adv.trackControl(CT.Button,
                        "mooktoprightshare");
            } else if (id == R.id.magazine_likeit) {

                if (mLikeit == null) {
                    return;
                }
                mHander.removeMessages(MagazineActivity.MSG_HIDE_ACTIONBAR);
                // Only the first tap in a liked state of 0 submits a like and plays the +1
                // animation. Setting likedState to 1 makes later taps show the already-liked
                // toast.
                if (mMagazineLikeManager.likedState == 0) {
                    mMagazineLikeManager.initBounds();
                    mMagazineLikeManager.submitLike();
                    startFavoriteAnim();

                    TBS.Adv.trackControl(CT.Button,
                            "mooklike");
                    mMagazineLikeManager.likedState = 1;
                } else {
                    AndroidUtil.showToast(MagazineActivity.this,
                            R.string.mook_already_liked,
                            Toast.LENGTH_SHORT);
                }
            } else if (id == R.id.magazine_reader_toc) {
                // The bar is hidden without animation before the table of contents opens.
                hideActionBar(false, false);
                showToc();
                TBS.Adv.trackControl(CT.Button,
                        "mookshowtoc");
            } else if (id == R.id.magazine_reader_add) {

                if (mMagazineDisplayManager != null) {

                    MookManifest manifest = mMagazineDisplayManager
                            .getManifest();

                    // With no manifest loaded yet, the tap does nothing and is not tracked.
                    if (manifest == null) {
                        return;
                    }

                    boolean isAdded = MookShelfUtil.addToBookShelf(
                            getApplicationContext(),
                            manifest);

                    // The button is only ever selected here, on a successful add; a failed add
                    // leaves its state unchanged.
                    if (isAdded) {
                        mAddBookshelf.setSelected(true);
                    }
                }

                TBS.Adv.trackControl(CT.Button,
                        "mookaddtobookshelf");
            }
        }
    };

    /**
     * Toggles on the bar's current visibility. The actual change happens 200 ms later through
     * mHander.
     */
    private void showOrHideActionBar() {

        if (mTopActionBar != null) {
            if (mTopActionBar.getVisibility() == View.VISIBLE) {
                sendShowOrHideBarMsg(MSG_HIDE_ACTIONBAR);
            } else {
                sendShowOrHideBarMsg(MSG_SHOW_ACTIONBAR);
            }
        }

    }

    /**
     * Back first closes a visible bar with animation, and only a second back finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (mTopActionBar != null
                && mTopActionBar.getVisibility() == View.VISIBLE) {
            hideActionBar(true, true);
        } else {
            finish();
        }
    }

    /**
     * Opens comments for the current chapter's item id with "comment-v" 1. It needs a non-null
     * UserManager and display manager, and otherwise returns without a message.
     */
    public void gotoCommentsActivity() {

        if (mBookDO == null) {
            Toast.makeText(this, R.string.nobook_for_comments,
                    Toast.LENGTH_LONG).show();
            return;
        }
        // Comments open only for an online (syncable) book; otherwise a toast is
        // shown.
        if (!mBookDO.isSyncable()) {
            Toast.makeText(this, R.string.book_comments_not_supported,
                    Toast.LENGTH_LONG).show();
            return;
        }
        UserManager um = ReaderRuntime.getInstance().getUserManager();

        if (um != null) {
            if (mMagazineDisplayManager != null) {
                Intent intent = new Intent(this, BookCommentsActivity.class);
                intent.putExtra("book-item-id",
                        mMagazineDisplayManager.getCurrentChapterItemId());
                intent.putExtra("comment-v",
                        1);
                startActivity(intent);
            }
        }
    }

    /**
     * Plays the "+1" label animation, then posts MSG_SHOW_RED_BG with no delay so the heart
     * animation runs on the next handler pass. stopFavoriteAnim can still cancel it before then.
     */
    void startFavoriteAnim() {

        Animation animAdd = AnimationUtils.loadAnimation(
                mLikeit.getContext(),
                R.anim.magazine_likeit);
        ((TextView) mLikeAdd).setText("+1");

        mLikeAdd.startAnimation(animAdd);

        Message msg = mHander.obtainMessage(MagazineActivity.MSG_SHOW_RED_BG);
        mHander.sendMessageDelayed(msg, 0);
    }

    /**
     * Cancels the controller's expand animation, if any, and any heart message not yet handled.
     */
    void stopFavoriteAnim() {
        if (mMagazineLikeManager != null
                && mMagazineLikeManager.expandAnimation != null) {
            mMagazineLikeManager.expandAnimation.cancel();
        }
        mHander.removeMessages(MagazineActivity.MSG_SHOW_RED_BG);
    }

    /**
     * Ends event 24010 with type "0" for the whole item, pairing with the begin call in onResume.
     * Tracking errors are swallowed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            UserDO currentUser = ReaderRuntime.getInstance().getCurrentUser();
            String userId = currentUser == null ? "" : currentUser
                    .getUserId();
            String uuid = mBookDO == null ? "" : mBookDO.getItemId();
            Properties p = new Properties();
            p.put("userId", userId);
            p.put("itemId", uuid);
            p.put("type", "0");
            TBS.Ext.endEvent("24010", p);

        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Retries a load that failed, for example while the screen was in the background.
        if (mMookLoader != null && mMookLoader.isErrorOccur()) {
            mMookLoader.startLoad();
        }

        try {
            UserDO currentUser = ReaderRuntime.getInstance().getCurrentUser();
            String userId = currentUser == null ? "" : currentUser
                    .getUserId();
            String uuid = mBookDO == null ? "" : mBookDO.getItemId();
            Properties p = new Properties();
            p.put("userId", userId);
            p.put("itemId", uuid);
            p.put("type", "0");
            TBS.Ext.beginEvent("24010", p);

        } catch (Exception e) {
        }

        // After a teardown without a following init, the activity reloads from its current intent.
        if (mIsDestoryed) {
            init(getIntent());
        }
    }

    /**
     * After login completes, it opens the same comments screen as gotoCommentsActivity. After a
     * failed login it opens LoginActivity, unless the activity is paused.
     */
    LoginManager.LoginListener mLoginListener = new LoginManager.LoginListener() {

        @Override
        public void onLoginSuccess() {
        }

        @Override
        public void onLoginComplete() {
            if (mMagazineDisplayManager != null) {
                Intent intent = new Intent(MagazineActivity.this,
                        BookCommentsActivity.class);
                intent.putExtra("book-item-id",
                        mMagazineDisplayManager
                                .getCurrentChapterItemId());
                intent.putExtra("comment-v",
                        1);
                startActivity(intent);
            }

        }

        @Override
        public void onLoginFailed(LoginInfo loginInfo) {
            if (!ReaderUtils.isActivityPaused(MagazineActivity.this)) {
                Intent intent = new Intent();
                intent.setClass(MagazineActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        }

        @Override
        public void onLoginCanceled() {
        }
    };

    /**
     * Returns 4, which onReceiveBroadcast handles by retrying a failed load.
     */
    @Override
    protected int regesterBroadcast() {
        return 4;
    }

    @Override
    protected void onReceiveBroadcast(int broadCastId, Intent intent) {
        super.onReceiveBroadcast(broadCastId, intent);
        switch (broadCastId) {
        case 4:
            // Only a loader that reported an error is restarted; a load in progress or finished is
            // left alone.
            if (mMookLoader != null && mMookLoader.isErrorOccur()) {
                mMookLoader.startLoad();
            }
            break;

        default:
            break;
        }
    }
}
