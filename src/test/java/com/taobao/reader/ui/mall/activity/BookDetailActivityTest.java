/*
 * Opens the mall's book detail page for books by id and checks what each page shows and where its
 * buttons lead. The ids select a free, a paid, a borrowable and a readable free book. Every page
 * is opened through open, which polls until the book's name is shown. Each later action likewise
 * idles the main looper, sometimes with short real sleeps for background threads, before it reads
 * toasts, dialogs, started intents or the book table. Shelf rows are looked up through BookDao by
 * the current user's id and an item id made of "th" and the book id.
 */
package com.taobao.reader.ui.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.mall.dataobject.BaseDataDO;
import com.taobao.reader.purchase.ui.PurchaseActivity;
import com.taobao.reader.reader.ui.activity.ReadBookActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.BookDao;
import unnamed.LoginManager;
import unnamed.ReaderRuntime;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class, before any test builds an activity.
        TestEnvironment.startServer();
    }

    @Before
    public void device() {
        // Runs before each test, so every page loads on a connected device.
        TestEnvironment.connectWifi();
    }

    /** Opens a book's detail page by its id and lets it load. */
    private static BookDetailActivity open(long id) throws InterruptedException {
        // Only the id extra is given, so the page has to load the book by that id.
        Intent intent = MallListsTest.intent(BookDetailActivity.class).putExtra(BookDetailActivity.EXTRA_ID, id);
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.tv_mall_bookname);
        // Up to 100 rounds of 100 ms of looper time plus a 20 ms real sleep each, stopping as soon
        // as the name has text; if it never does, the activity is still returned and the caller's
        // asserts fail.
        for (int i = 0; i < 100 && name.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return activity;
    }

    private static String userId() {
        // BookDao files shelf rows under this id, so the shelf lookups below use it.
        return ReaderRuntime.getInstance().getUserManager().getUser().getUserId();
    }

    @Test
    public void freeBookShowsCommentsAndTagsAndGoesOnTheShelf() throws Exception {
        BookDetailActivity activity = open(1001);
        assertEquals("The Lighthouse Keeper's Garden",
                ((TextView) activity.findViewById(R.id.tv_mall_bookname)).getText().toString());
        assertEquals(activity.getString(R.string.mall_book_detail), TestEnvironment.title(activity));
        assertEquals("9.0", ((TextView) activity.findViewById(R.id.tv_mall_scroe)).getText().toString());
        ViewGroup tags = (ViewGroup) activity.findViewById(R.id.af_mall_tags);
        assertEquals(2, tags.getChildCount());
        TextView sea = (TextView) tags.getChildAt(0).findViewById(R.id.tv_mall_tag);
        // The first of the two tags shows its name followed by a number in brackets.
        assertEquals("sea(1)", sea.getText().toString());
        // the tags stand apart: the second starts past the end of the first
        int[] first = new int[2];
        int[] second = new int[2];
        sea.getLocationInWindow(first);
        tags.getChildAt(1).findViewById(R.id.tv_mall_tag).getLocationInWindow(second);
        // Both x positions go into the failure message; a first tag at x 10 that is 60 wide needs
        // the second tag to start past 70.
        assertTrue(first[0] + sea.getWidth() + " < " + second[0], first[0] + sea.getWidth() < second[0]);
        // the tag's list: the finished book reads as finished, with no serial count
        assertTrue(sea.performClick());
        // The tag click only records an intent, so that intent is built into a real
        // BookTagBooksActivity to inspect its list.
        BookTagBooksActivity tagged = Robolectric.buildActivity(BookTagBooksActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = MallListsTest.awaitRows(tagged, R.id.lv_mall_tag_books, 1);
        // Position getHeaderViewsCount() is the first book row, past the list's headers.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(tagged.getString(R.string.mall_rank_item_done),
                ((TextView) row.findViewById(R.id.tv_mall_bookserial)).getText().toString());
        assertTrue(((ViewGroup) activity.findViewById(R.id.ll_comment_container)).getChildCount() > 0);

        // The book is not on the shelf before the add-to-shelf click.
        assertNull(BookDao.queryBookByUserAndItem(activity, userId(), "th1001"));
        assertTrue(activity.findViewById(R.id.tv_mall_add_shelf).performClick());
        // Running the main looper lets the work queued by the click finish before the shelf is
        // read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(BookDao.queryBookByUserAndItem(activity, userId(), "th1001"));
    }

    /**
     * A paid book offers its sample (refused without the DRM library) and sharing; a signed-in
     * user's buy goes on to the purchase form.
     */
    @Test
    public void paidBookSharesAndBuyOpensThePurchaseForm() throws Exception {
        BookDetailActivity activity = open(1004);
        assertEquals(activity.getString(R.string.detail_btn_read_example),
                ((TextView) activity.findViewById(R.id.tv_mall_book_read)).getText().toString());
        assertTrue(activity.findViewById(R.id.tv_mall_book_read).performClick());
        // Waits for any toast at all; the assert after the loop decides which toast it was.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The sample of a bought-type book is encrypted: without the DRM library it stays refused.
        assertEquals(activity.getString(R.string.reader_so_load_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.iv_mall_share).performClick());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        LoginManager accounts = ReaderRuntime.getInstance().getUserManager().getAccountManager();
        accounts.login(RuntimeEnvironment.getApplication(), "reader", "reader123", false);
        // Login completes asynchronously, so isLoggedIn is polled in the same rounds as the page
        // load.
        for (int i = 0; i < 100 && !accounts.isLoggedIn(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The finally block logs out even when an assert fails, so later tests do not start signed
        // in.
        try {
            assertTrue(accounts.isLoggedIn());
            View buy = activity.findViewById(R.id.tv_mall_buy);
            assertEquals(View.VISIBLE, buy.getVisibility());
            assertTrue(buy.performClick());
            shadowOf(Looper.getMainLooper()).idle();
            // Buy first shows an alert dialog; only its positive button goes on to the purchase
            // form.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(PurchaseActivity.class.getName(), started.getComponent().getClassName());
            // The purchase form receives the book id as a string extra, not as a long.
            assertEquals("1004", started.getStringExtra("itemId"));
        } finally {
            accounts.logout();
        }
    }

    /** A borrowable book offers borrow in place of add-to-shelf; borrowing puts it on the shelf. */
    @Test
    public void borrowableBookIsBorrowedOntoTheShelf() throws Exception {
        BookDetailActivity activity = open(1006);
        // A borrowable book hides add-to-shelf and shows borrow in its place.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_mall_add_shelf).getVisibility());
        View borrow = activity.findViewById(R.id.tv_mall_borrow);
        assertEquals(View.VISIBLE, borrow.getVisibility());
        assertTrue(borrow.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.detail_borrow_hint), ShadowToast.getTextOfLatestToast());
        // The lookup must find a shelf row, or getStatus would throw here; its status is checked
        // to be 0.
        assertEquals(0, BookDao.queryBookByUserAndItem(activity, userId(), "th1006").getStatus());
    }

    /** Read downloads the free book and opens it in the reader. */
    @Test
    public void freeBookReadDownloadsAndOpensIt() throws Exception {
        BookDetailActivity activity = open(1002);
        assertTrue(activity.findViewById(R.id.tv_mall_book_read).performClick());
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // Polled inside the loop, because the reader opens only after the download has run in
            // the background.
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(ReadBookActivity.class.getName(), started.getComponent().getClassName());
        // After the download, the book's shelf row has download status 0.
        assertEquals(0, BookDao.queryBookByUserAndItem(activity, userId(), "th1002").getDownloadStatus());
    }

    /** A pending or closed book is refused entry to the detail page with its warning. */
    @Test
    public void pendingOrClosedBookIsRefused() {
        // startDetailActivity checks auctionStatus before it starts anything. Here -1 and -2 each
        // start nothing and show their own warning, and 0 starts the page. getNextStartedActivity
        // removes what it returns, so each check sees only the latest call.
        Application app = RuntimeEnvironment.getApplication();
        BaseDataDO.BookInfo book = new BaseDataDO.BookInfo();
        book.id = 1001;
        book.auctionStatus = -1;
        BookDetailActivity.startDetailActivity(app, book);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.book_deleted_warning), ShadowToast.getTextOfLatestToast());
        book.auctionStatus = -2;
        BookDetailActivity.startDetailActivity(app, book);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.book_off_shelve_warning), ShadowToast.getTextOfLatestToast());
        book.auctionStatus = 0;
        BookDetailActivity.startDetailActivity(app, book);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }
}
