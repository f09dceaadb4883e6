/*
 * Builds the reader's last page. It inflates a landscape or portrait layout by the saved
 * orientation and wires the share, comments, back and five star-rating buttons, and it can show a
 * row of recommended books. Ratings go through StarCommitter, whose callback reports back here,
 * and the isStarCommitting flag decides whether a callback redraws stars or shows a toast.
 * CommentInfoTask fetches recommendations, and its result reaches the constructing thread through
 * a Handler message that rebuilds the row. Touches inside the horizontal scroller ask ancestors
 * not to intercept, so the scroller keeps the gesture.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.R;
import com.taobao.reader.mall.dataobject.BaseDataDO;
import com.taobao.reader.reader.ui.activity.BookCommentsActivity;
import com.taobao.reader.reader.ui.activity.ReadBookActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LastPageView extends FrameLayout implements View.OnClickListener {

    private PageStyler skinManager;
    private final Activity activity;
    private BookInfo book;
    private final HorizontalScrollView recommendScroll;
    private final ViewGroup recommendContainer;
    /**
     * Reused for every touch event, so hit-testing allocates no Rect per event.
     */
    private final Rect hitRect = new Rect();
    private ShareDialog shareDialog;
    private StarCommitter starSubmitter;
    /**
     * Stays false until the user taps a star, and nothing resets it afterwards. It switches the
     * score callback from redrawing the stars to confirming with toasts.
     */
    private boolean isStarCommitting;

    /**
     * Before the user commits, onScore only redraws the stars from the reported rating. After a
     * tap, it shows a success toast instead. onCommitResult shows the no-network toast only while
     * committing.
     */
    private StarCommitter.ScoreListener starCallback = new StarCommitter.ScoreListener() {

        @Override
        public void onScore(float rating) {
            if (!isStarCommitting) {
                updateStarViews(rating);
            } else {
                AndroidUtil.showToast(activity, R.string.commit_star_success, 0);
            }
        }

        @Override
        public void onCommitResult(int status) {
            if (isStarCommitting) {
                AndroidUtil.showToast(activity, R.string.commit_star_no_network, 0);
            }
        }
    };

    public LastPageView(Activity ctx, BookInfo book, PageStyler skinManager) {
        super(ctx);
        this.activity = ctx;
        this.book = book;
        this.skinManager = skinManager;
        // Orientation 0 selects the horizontal layout; ReaderHelper returns 1 when nothing is
        // saved.
        if (ReaderHelper.getScreenOrientation() == 0) {
            LayoutInflater.from(getContext()).inflate(R.layout.reader_page_last_horizontal, this);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.reader_page_last, this);
        }
        TextView tv = (TextView) findViewById(R.id.textview_lastpage_title);

        if (tv != null && activity != null) {
            // The title text is replaced only for charge type 5 when getIsDone() is 0.
            if (book.getChargeType() == 5 && book.getIsDone() == 0) {
                tv.setText(activity.getString(R.string.read_finish_online));
            }
        }
        // These three views are used without a null check, so both layouts must contain them. The
        // star views are checked instead.
        findViewById(R.id.book_comments_share).setOnClickListener(this);
        findViewById(R.id.book_share).setOnClickListener(this);
        findViewById(R.id.last_page_back).setOnClickListener(this);
        recommendContainer = (ViewGroup) findViewById(R.id.book_recommanded_container);
        recommendScroll =(HorizontalScrollView) findViewById(R.id.scrollview_book_recommand);
        initStarRating();
    }

    private void initStarRating() {
        if (starSubmitter == null) {
            // Created only once, with the raw item id parsed as a Long. A non-numeric id throws
            // NumberFormatException here, inside the constructor.
            starSubmitter = new StarCommitter(activity.getApplicationContext(), Long
                    .valueOf(book.getRawItemId()));
            starSubmitter.setListener(starCallback);
        }
        View v = findViewById(R.id.rb_commit_star_0);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.rb_commit_star_1);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.rb_commit_star_2);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.rb_commit_star_3);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.rb_commit_star_4);
        if (v != null) {
            v.setOnClickListener(this);
        }
        // With a network and a logged-in user, the login helper is asked to confirm the login, and
        // commit() runs on the submitter when the reported status is logged in.
        if (AndroidUtil.isNetworkAvailable(activity)) {
            if (ReaderUtils.isLoggedIn(null, false)) {
                // The cast requires the host activity to be a ReadBookActivity.
                LoginHelper loginHelper = ((ReadBookActivity) activity).getTryLoginManager();
                loginHelper.requireLogin(new LoginHelper.LoginListener() {

                    @Override
                    protected void onLoggedIn() {
                        if (starSubmitter != null) {
                            starSubmitter.commit();
                        }
                    }

                    @Override
                    protected void onLoginStatus(int status) {
                        // status 2: logged in
                        if (status == 2) {
                            if (starSubmitter != null) {
                                starSubmitter.commit();
                            }
                        } else if (activity != null) {
                            AndroidUtil.showToast(activity, R.string.commit_star_no_login, 0);
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (recommendScroll != null) {
            final Rect r = hitRect;
            int[] location = new int[2];
            int[] selfLocation = new int[2];
            recommendScroll.getLocationInWindow(location);
            getLocationInWindow(selfLocation);
            // Both locations are window coordinates, so subtracting gives the scroller's rect in
            // this view's coordinates, the same space as ev.getX()/getY(). Example: scroller at
            // y=900 and this view at y=100 give r.top = 800.
            r.left = location[0] - selfLocation[0];
            r.top = location[1] - selfLocation[1];
            r.right = r.left + recommendScroll.getWidth();
            r.bottom = r.top + recommendScroll.getHeight();

            if (!r.contains((int) ev.getX(), (int) ev.getY())) {
                // A touch outside the scroller releases any earlier disallow, so ancestors can
                // intercept again.
                requestDisallowInterceptTouchEvent(false);
                return super.dispatchTouchEvent(ev);
            }

            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A down inside the scroller blocks interception for the whole gesture, and up
                    // or cancel lifts the block so later gestures are not stuck.
                    requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.book_comments_share) {
            if (activity != null && activity instanceof ReadBookActivity) {
                ReadBookActivity readBookActivity = (ReadBookActivity) activity;
                readBookActivity.setIsStartOrReturnFromSubActivity(false);
            }
            showComments();
        } else if (viewId == R.id.book_recommanded_item) {
            // The tag is the recommended book set in handleMessage; only a positive id opens the
            // detail screen.
            BaseDataDO.BookInfo bookRecommand = (BaseDataDO.BookInfo) v.getTag();
            if (bookRecommand != null && bookRecommand.id > 0L) {
                Context ctx = getContext();
                Intent intent = new Intent();
                intent.putExtra("extra-id", Long.valueOf(bookRecommand.id));
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.setClassName(ctx, "com.taobao.reader.ui.mall.activity.BookDetailActivity");
                AndroidUtil.startActivity(ctx, intent, true);
            }
        } else if (viewId == R.id.book_share) {
            TBS.Adv.trackControl(CT.Button, "lastpageshare");
            // The share panel is built lazily once and then reused for later shares of the same
            // book.
            if (shareDialog == null) {
                if (!(activity instanceof Activity)) {
                    return;
                }
                shareDialog = ShareLauncher.createPanelWithListener(activity, new ShareLauncher.ShareProgressHandler.ShareCancelListener() {
                    @Override
                    public void onShareComplete() {
                        AssignmentManager.getInstance(activity).grantActions(32L);
                    }
                });
            }
            ShareLauncher.shareBookFromContext(activity, shareDialog, book);
            shareDialog.show();
        } else if (v.getId() == R.id.last_page_back) {
            TBS.Adv.trackControl(CT.Button, "pagelastback");
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        } else if (v.getId() == R.id.rb_commit_star_0) {
            // Star buttons 0–4 map to 1–5 stars, which commitStars doubles to a 2–10 score.
            commitStars(1);
        } else if (v.getId() == R.id.rb_commit_star_1) {
            commitStars(2);
        } else if (v.getId() == R.id.rb_commit_star_2) {
            commitStars(3);
        } else if (v.getId() == R.id.rb_commit_star_3) {
            commitStars(4);
        } else if (v.getId() == R.id.rb_commit_star_4) {
            commitStars(5);
        }
    }

    /**
     * stars is 1 to 5 and the submitted score is stars * 2, so 3 stars send 6. The stars are
     * redrawn only when commitScore returns zero or more.
     */
    private void commitStars(int stars) {
        // Without a network only a toast shows, and isStarCommitting stays unchanged.
        if (AndroidUtil.isNetworkAvailable(activity)) {
            if (ReaderUtils.isLoggedIn(activity, true) && starSubmitter != null) {
                // The flag is set before the commit so that any score callback from now on shows a
                // toast instead of redrawing.
                isStarCommitting = true;
                if (starSubmitter.commitScore(stars * 2) >= 0)
                    updateStarViews(stars * 2);
            }
        } else {
            AndroidUtil.showToast(activity, R.string.commit_star_no_network, 0);
        }
    }

    /**
     * result is on a 0–10 scale, and star n (counted from 0) is selected when result >= 2 * (n +
     * 1). Example: 7 selects the first three stars and shows level 3 text.
     */
    private void updateStarViews(float result) {
        View v = findViewById(R.id.rb_commit_star_0);
        if (v != null) {
            if (result >= 2f) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }
        }
        v = findViewById(R.id.rb_commit_star_1);
        if (v != null) {
            if (result >= 4f) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }
        }
        v = findViewById(R.id.rb_commit_star_2);
        if (v != null) {
            if (result >= 6f) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }
        }
        v = findViewById(R.id.rb_commit_star_3);
        if (v != null) {
            if (result >= 8f) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }
        }
        v = findViewById(R.id.rb_commit_star_4);
        if (v != null) {
            if (result >= 10f) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }
        }
        TextView tv = (TextView) findViewById(R.id.tv_commit_star_text);
        TextView etip = (TextView) findViewById(R.id.tv_commit_star_commit_tip);
        // When tv exists, etip is expected to exist too. Below 2, no star is selected and the
        // commit tip replaces the edit tip.
        if (tv != null) {
            if (result >= 10f) {
                tv.setText(activity.getString(R.string.commit_star_level_5));
                etip.setText(activity.getString(R.string.commit_star_edit_tip));
            } else if (result >= 8f) {
                tv.setText(activity.getString(R.string.commit_star_level_4));
                etip.setText(activity.getString(R.string.commit_star_edit_tip));
            } else if (result >= 6f) {
                tv.setText(activity.getString(R.string.commit_star_level_3));
                etip.setText(activity.getString(R.string.commit_star_edit_tip));
            } else if (result >= 4f) {
                tv.setText(activity.getString(R.string.commit_star_level_2));
                etip.setText(activity.getString(R.string.commit_star_edit_tip));
            } else if (result >= 2f) {
                tv.setText(activity.getString(R.string.commit_star_level_1));
                etip.setText(activity.getString(R.string.commit_star_edit_tip));
            } else {
                tv.setText(activity.getString(R.string.commit_star_level_0));
                etip.setText(activity.getString(R.string.commit_star_commit_tip));
            }
        }
    }

    public void showComments() {
        BookInfo bookDO = book;
        Context ctx = getContext();
        if (bookDO != null) {
            // Books that are not syncable get a toast and no comments screen.
            if (!bookDO.isSyncable()) {
                Toast.makeText(ctx, R.string.book_comments_not_supported, Toast.LENGTH_LONG)
                        .show();
                return;
            }
            // The comments screen opens only once isLoggedIn(activity, true) reports a login; it
            // receives the raw item id as a long.
            if (ReaderUtils.isLoggedIn(activity, true)) {
                long itemId = Long.valueOf(bookDO.getRawItemId());
                Intent intent = new Intent(ctx, BookCommentsActivity.class);
                intent.putExtra("book-item-id", itemId);
                ctx.startActivity(intent);
            }
        }
    }

    public void loadRecommendBooks() {
        // Nothing is requested when the layout has no recommendation scroller.
        if (recommendScroll != null) {
            CommentInfoTask task = new CommentInfoTask(getContext(), book.getItemId());
            task.setListener(recommendCallback);
            task.startTask();
        }
    }

    /**
     * Only onFinish acts, so errors and cancels leave the current row untouched.
     */
    private final BaseTask.TaskListener recommendCallback = new BaseTask.TaskListener() {
        @Override
        public void onStart(BaseTask baseTask) {
        }

        @Override
        public void onProgress(BaseTask baseTask) {
        }

        @Override
        public void onFinish(BaseTask baseTask) {
            if (baseTask != null) {
                // doWork sets the tag only when the server status is 0, so a non-null tag means a
                // successful result.
                RecommendResult result = (RecommendResult) baseTask.getTag();
                if (result != null) {
                    // The Handler is created with no Looper, so it belongs to the thread that
                    // constructed this view, and the row is rebuilt there.
                    Message message = handler.obtainMessage(0, result);
                    handler.sendMessage(message);
                }
            }
        }

        @Override
        public void onCancel(BaseTask baseTask) {
        }

        @Override
        public void onError(BaseTask baseTask, Exception e) {
        }

        private Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                RecommendResult result = (RecommendResult) msg.obj;
                if (result != null && result.books != null) {
                    final BaseDataDO.BookInfo[] books = result.books;
                    if (books.length >= 1 && books != null && books.length >= 1) {
                        // The row is cleared before rebuilding. Each cover gets this view as its
                        // click listener and its book as tag, which onClick reads back.
                        recommendContainer.removeAllViews();
                        final int bookCount = books.length;
                        for (int i = 0; i < bookCount; i++) {
                            BaseDataDO.BookInfo book = books[i];
                            View bookCover = View.inflate(LastPageView.this.getContext(),
                                    R.layout.book_recommanded_item, null);
                            bindRecommendItem(book, bookCover);
                            bookCover.setOnClickListener(LastPageView.this);
                            bookCover.setTag(book);
                            recommendContainer.addView(bookCover);
                        }
                        // The skin is applied after all covers are added, so every new cover picks
                        // it up.
                        skinManager.applyToView(recommendContainer);
                    }
                }
            }

        };

        private void bindRecommendItem(BaseDataDO.BookInfo book, View bookCover) {
            TextView bookName = (TextView) bookCover.findViewById(R.id.book_recommanded_name);
            // Book names are rendered through Html.fromHtml, so markup in a name is displayed, not
            // shown as text.
            bookName.setText(Html.fromHtml(book.name));
            ImageView cover = (ImageView) bookCover.findViewById(R.id.book_recommanded_cover);
            loadCover(book.picUrl, "" + book.id, cover);
        }
    };

    /**
     * Gson-mapped server reply. In doWork, status 0 counts as success and any other value becomes
     * the task's error code.
     */
    public static class RecommendResult {
        @Expose
        @SerializedName("status")
        public int status;

        @Expose
        @SerializedName("books")
        public BaseDataDO.BookInfo[] books;
    }

    private void loadCover(String downloadUrl, String itemId, ImageView imageView) {
        ImageCache imgCache = ReaderRuntime.getInstance().getDownloader();
        // With no image cache or a null item id, no cover is loaded.
        if (imgCache != null) {
            if (itemId == null)
                return;
            // Cuts the URL right after the first image extension that is followed by '_' or the
            // end of the string. Because of '^', only the first match is found. Example:
            // "cover.jpg_250x250" becomes "cover.jpg", and a URL without a known extension is left
            // unchanged.
            Pattern p = Pattern.compile("(^.+?\\.(jpg|png|webp|JPG|PNG|WEBP))(_|$)");
            Matcher m = p.matcher(downloadUrl);
            while (m.find()) {
                downloadUrl = m.group(1);
            }
            imgCache.loadBitmapByUrl(itemId, 1, downloadUrl, BookInfo.getItemDirPathById(itemId),
                    imageView);
        }
    }

    public class CommentInfoTask extends HttpTask {

        private final String bookItemId;

        public CommentInfoTask(Context context, String bookItemId) {
            super(context, null, null);
            this.bookItemId = bookItemId;
        }

        @Override
        protected void doWork() {
            // The url field is filled before super.doWork(), and the response is read after it.
            url = performRequest();
            super.doWork();
            String result = getResponse();
            if (TextUtils.isEmpty(result)) {
                // An empty response or unparseable JSON both give error code 5; otherwise the
                // server's status becomes the error code.
                errorCode = 5;
            } else {
                RecommendResult bookResult = ServerResponse.fromJson(result, RecommendResult.class);
                if (bookResult == null) {
                    errorCode = 5;
                } else {
                    errorCode = bookResult.status;
                    if (errorCode == 0) {
                        tag = bookResult;
                    }
                }
            }
        }

        private String performRequest() {
            String url = ReaderUtils.appendCommonParams(context, UrlBuilder.getGuessesUrl());
            // Parameters are joined with '&', which relies on the base URL already carrying a
            // query string. The page size is fixed at 10.
            StringBuilder sb = new StringBuilder(url).append("&apiv=1").append("&deviceId=")
                    .append(AndroidUtil.getDeviceId2(context)).append("&itemId=")
                    .append(bookItemId).append("&pageSize=10");
            return sb.toString();
        }
    }

}
