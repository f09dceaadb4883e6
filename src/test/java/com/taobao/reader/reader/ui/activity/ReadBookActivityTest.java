/*
 * Opens books in ReadBookActivity through the intents a file manager, a shelf or a detail page
 * would send, waits for the pages to be drawn in the background, and then checks drawn pixels,
 * page turns, refusals and the hand-over of the engine between readers. One reader at a time is
 * kept in the static opened field: open sets it, and closeReader releases it after each test.
 * FontDownloadActivityTest uses openTxt, waitForPages, shownPage and closeReader in the same way.
 * The polling helpers pump the main looper with short real sleeps, so a page that is never drawn
 * yields null rather than hanging.
 */
package com.taobao.reader.reader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.ReaderPlugApplication;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.reader.widget.ReadPageImageView;
import com.taobao.reader.ui.mall.activity.BookDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import unnamed.BookDao;
import unnamed.BookInfo;
import unnamed.BookOpenManager;
import unnamed.ReaderRuntime;

/** Job 21: local TXT and EPUB files opened through ACTION_VIEW, and a serial, are laid out, drawn and paged. */
@RunWith(RobolectricTestRunner.class)
public class ReadBookActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void connect() {
        TestEnvironment.connectWifi();
    }

    /** The reader opened last; closed after each test, as leaving it releases the engine. */
    static ActivityController<ReadBookActivity> opened;

    @After
    public void close() {
        closeReader();
    }

    /**
     * Pauses, stops and destroys the reader in lifecycle order, then clears the field, so a second
     * call does nothing.
     */
    static void closeReader() {
        if (opened != null) {
            opened.pause().stop().destroy();
            opened = null;
        }
    }

    @Test
    public void txtFileOpensDrawsTextAndTurnsPagesByTapAndVolumeKey() throws Exception {
        ReadBookActivity activity = openTxt(RuntimeEnvironment.getApplication(), "winter.txt");
        // A newly opened TXT starts on page 0.
        assertEquals(0, activity.getCurrentPageIndex());
        ReadPageImageView page = shownPage(activity, 0);
        assertNotNull(page);
        assertTrue(hasInk(page));
        // The status row under the page: a small battery icon, and a progress bar with a width.
        View battery = activity.findViewById(R.id.battery_level);
        // Sizes are in pixels: the battery icon stays under 50 by 30, and the progress bar must
        // have been laid out with a width.
        assertTrue(battery.getWidth() < 50 && battery.getHeight() < 30);
        assertTrue(activity.findViewById(R.id.progressbar_reader_progress).getWidth() > 0);

        // Volume down, pressed and released, turns one page forward; 300 ms of clock lets the turn
        // finish.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, activity.getCurrentPageIndex());

        // A tap at 90 % of the width turns forward, and one at 10 % turns back.
        tap(shownPage(activity, 1), 0.9f);
        assertEquals(2, activity.getCurrentPageIndex());
        tap(shownPage(activity, 2), 0.1f);
        assertEquals(1, activity.getCurrentPageIndex());

        // The menu's title bar is a bar at the top; its left action, on one's own book, shows the back picture.
        tap(shownPage(activity, 1), 0.5f);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.actionbar_height),
                activity.findViewById(R.id.rl_reade_title).getHeight());
        ViewGroup left = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.actionbar_home_left)).getChildAt(0);
        Bitmap back = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.actionbar_btn_back_selector_normal)).getBitmap();
        // The button's drawable is a selector, so getCurrent gives the picture for its present
        // state; that picture is compared pixel by pixel with the back bitmap.
        assertTrue(back.sameAs(((BitmapDrawable) ((ImageView) left.getChildAt(0)).getDrawable().getCurrent()).getBitmap()));
    }

    @Test
    public void epubFileOpensWithItsChapters() throws Exception {
        // The stub server's EPUB is copied into the app's external files folder so that it can be
        // offered as a file URI.
        File book = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "garden.epub");
        Files.copy(new File("stubs/server/data/books/1001.epub").toPath(), book.toPath());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(book), "application/epub+zip");
        // Checks that an EPUB ACTION_VIEW resolves to ReadBookActivity before the book is opened.
        ResolveInfo reader = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(ReadBookActivity.class.getName(), reader.activityInfo.name);
        ReadBookActivity activity = open(intent);

        // The engine reports more than one chapter for the EPUB.
        assertTrue(ReaderPlugApplication.getAthena().loadChapterCount() > 1);
        assertTrue(hasInk(shownPage(activity, 0)));
    }

    @Test
    public void boughtBookIsRefusedToAnotherUserAndWithoutTheDrmLibrary() throws Exception {
        // A book record whose user id is not the current user's; its charge type and status are
        // stored as given.
        BookInfo book = new BookInfo();
        book.setName("Not Mine");
        book.setItemId("1003");
        book.setUserId("someone-else");
        book.setChargeType(2);
        book.setStatus(1);
        long id = BookDao.insertBook(RuntimeEnvironment.getApplication(), book);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadBookActivity.class);
        intent.putExtra("_id", id);
        ReadBookActivity activity = open(intent);

        // The refusal leaves no load manager and shows msg_openbook_user_error as the latest
        // toast.
        assertNull(activity.getBookLoadManager());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_openbook_user_error),
                ShadowToast.getTextOfLatestToast());

        // Its owner, opening it from the shelf, is refused too: its key needs the DRM library.
        book.setId(0);
        book.setUserId(ReaderRuntime.getInstance().getCurrentUser().getUserId());
        book.setDownloadStatus(0);
        // The file path comes from the record; its folder is created and the EPUB is copied there,
        // so the file exists when the open is requested.
        File file = new File(book.getBookFilePath());
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/data/books/1001.epub").toPath(), file.toPath());
        BookDao.insertBook(RuntimeEnvironment.getApplication(), book);
        // A plain Activity makes the open request, so its started intents can be checked
        // afterwards.
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        new BookOpenManager(shelf, ReadBookActivity.class).requestOpenBook(book);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reader_so_load_failed),
                ShadowToast.getTextOfLatestToast());
        // The refusal shows reader_so_load_failed and starts no reader.
        assertNull(shadowOf(shelf).getNextStartedActivity());
    }

    /**
     * A serial, read from its detail page (where book:// and read:// links of a serial land): it
     * opens with the chapters its sync fetched, pages turn from chapter to chapter, and the reader's
     * own chapter sync, once done, reopens the book with the whole list.
     */
    @Test
    public void serialBookOpensWithItsChaptersAndTurnsPages() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
                .putExtra(BookDetailActivity.EXTRA_ID, 1005L);
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        // The detail page's name label fills once the book has been fetched; only then is its read
        // button clicked.
        SignedIn.waitFor(() -> ((TextView) detail.findViewById(R.id.tv_mall_bookname)).length() > 0);
        detail.findViewById(R.id.tv_mall_book_read).performClick();
        // A one-element array is used because the lambda can capture only effectively final
        // variables; each poll stores the started intent in it.
        Intent[] started = new Intent[1];
        SignedIn.waitFor(() -> (started[0] = shadowOf(detail).getNextStartedActivity()) != null);
        ReadBookActivity activity = open(started[0]);

        // The serial opens with five chapters, and one volume-down turn reaches chapter index 1.
        assertEquals(5, ReaderPlugApplication.getAthena().loadChapterCount());
        assertTrue(hasInk(shownPage(activity, 0)));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, activity.getCurrentChapterIndex());
        assertTrue(hasInk(shownPage(activity, activity.getCurrentPageIndex())));

        // After its own chapter sync, the reader has asked to reopen itself with the same book row
        // id under "_id".
        Intent reopen = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadBookActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals(activity.getBookDO().getId(), reopen.getLongExtra("_id", 0));
    }

    @Test
    public void unmountedStorageClosesTheReader() throws Exception {
        ReadBookActivity activity = openTxt(RuntimeEnvironment.getApplication(), "unmount.txt");
        // A media-unmount broadcast for the app's external files folder.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED,
                Uri.fromFile(activity.getExternalFilesDir(null))));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** A book asked for while another reader holds the engine opens once that reader is closed. */
    @Test
    public void bookAskedForWhileTheEngineIsBusyOpensWhenItIsFree() throws Exception {
        // This reader holds the engine and stays in opened.
        openTxt(RuntimeEnvironment.getApplication(), "busy.txt");
        // This reader is built directly rather than through open, so opened still points at the
        // first reader and nothing waits for its pages.
        ActivityController<ReadBookActivity> waiting = Robolectric.buildActivity(ReadBookActivity.class,
                txtIntent(RuntimeEnvironment.getApplication(), "waiting.txt")).setup();
        assertNull(waiting.get().getBookLoadManager());

        // Closing the first reader frees the engine. opened then takes the waiting reader so that
        // the @After closes it, and one second of clock lets it load.
        closeReader();
        opened = waiting;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForPages(waiting.get());
        assertTrue(hasInk(shownPage(waiting.get(), 0)));
    }

    /** Writes a TXT book of three headed chapters and opens it as a file manager would. */
    static ReadBookActivity openTxt(android.content.Context context, String name) throws Exception {
        return open(txtIntent(context, name));
    }

    static Intent txtIntent(android.content.Context context, String name) throws Exception {
        File book = new File(context.getExternalFilesDir(null), name);
        StringBuilder text = new StringBuilder();
        for (int c = 1; c <= 3; c++) {
            text.append("Chapter ").append(c).append("\n\n");
            for (int i = 0; i < 60; i++) {
                text.append("Line ").append(i).append(" of chapter ").append(c).append(" runs on for a while.\n");
            }
        }
        Files.write(book.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(book), "text/plain");
        ResolveInfo reader = context.getPackageManager().resolveActivity(intent, 0);
        assertEquals(ReadBookActivity.class.getName(), reader.activityInfo.name);
        return intent;
    }

    static ReadBookActivity open(Intent intent) throws InterruptedException {
        // opened is set before the wait, so the @After closes this reader even if its pages never
        // appear.
        opened = Robolectric.buildActivity(ReadBookActivity.class, intent).setup();
        ReadBookActivity activity = opened.get();
        waitForPages(activity);
        return activity;
    }

    static void waitForPages(ReadBookActivity activity) throws InterruptedException {
        // Waits for the current page to be drawn, then runs ten more rounds of idle plus a 50 ms
        // sleep, about half a second, for the rest of the background drawing.
        shownPage(activity, activity.getCurrentPageIndex());
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The view of a page once its picture is drawn (drawing runs in the background). */
    static ReadPageImageView shownPage(ReadBookActivity activity, int page) throws InterruptedException {
        // Up to 50 rounds of idle plus a 100 ms sleep, about 5 s; returns null if the page is
        // never drawn.
        for (int i = 0; i < 50 && pageView(activity.getWindow().getDecorView(), page) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return pageView(activity.getWindow().getDecorView(), page);
    }

    /**
     * Depth-first search for a page view that shows the given page index and already has a
     * drawable; a view for that page with no picture yet does not count.
     */
    static ReadPageImageView pageView(View view, int page) {
        if (view instanceof ReadPageImageView && ((ReadPageImageView) view).getCurrentPage() == page
                && ((ReadPageImageView) view).getDrawable() != null) {
            return (ReadPageImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ReadPageImageView found = pageView(((ViewGroup) view).getChildAt(i), page);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap at the given fraction of the page's width, half way down. */
    static void tap(ReadPageImageView page, float xFraction) {
        // Sends down and up at the same point, 50 ms apart in event time; for a page 1080 wide,
        // xFraction 0.9 puts the tap at x = 972. Half a second of clock then lets the turn or the
        // menu run.
        long now = SystemClock.uptimeMillis();
        float x = page.getWidth() * xFraction;
        float y = page.getHeight() / 2f;
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Whether the page's picture holds pixels of two different colours (text on a background). */
    static boolean hasInk(ReadPageImageView page) {
        // Compares every second pixel of every second row with the top-left pixel, so a 1080 by
        // 1920 picture gives at most 540 × 960 = 518,400 checks; a single-colour page returns
        // false. The drawable must be a BitmapDrawable.
        Drawable drawable = page.getDrawable();
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int background = bitmap.getPixel(0, 0);
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (bitmap.getPixel(x, y) != background) {
                    return true;
                }
            }
        }
        return false;
    }
}
