/*
 * Marks a book as read on the main shelf and follows its card in the recently-read pager: the
 * card's texts, its place on screen against the shelf grid, opening the reader from it and hiding
 * it by long press. Screen positions come from top, which reads getLocationOnScreen, and line
 * joins a label with its sibling views so a caption and its value are checked as one string.
 */
package com.taobao.reader.ui.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.reader.ui.activity.ReadBookActivity;
import com.taobao.reader.ui.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import unnamed.BookInfo;

/**
 * The recently-read strip above the shelf: a read book's card sits in it above the shelf, whose
 * books stay on screen, and says what its numbers are; the book opens from it, and a long press
 * hides it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentlyTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test of the class; every test reuses this server.
        TestEnvironment.startServer();
    }

    @Before
    public void connectWifi() {
        // Runs before every test, dropping the screens kept from the previous test before the
        // network is set up again.
        TestEnvironment.forgetOpenScreens();
        TestEnvironment.connectWifi();
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp-mdpi")
    public void readBookOpensFromStripAndHides() throws Exception {
        MainActivity main = ShelfBooks.openShelf();
        BookInfo book = ShelfBooks.add("Recent Read");
        // Marking the book read is what puts it in the strip; the wait below covers both the strip
        // showing and the pager having a page.
        ShelfBooks.markRead(book);
        View strip = main.findViewById(R.id.ll_recently_read);
        ViewPager pager = (ViewPager) main.findViewById(R.id.vp_recent_read);
        SignedIn.waitFor(() -> strip.isShown() && pager.getChildCount() > 0);
        ShelfBooks.settle(500);
        View item = pager.getChildAt(0);
        assertEquals("Recent Read", ((TextView) item.findViewById(R.id.tv_mall_bookname)).getText().toString());
        // Caption and value sit in separate views of one row, so the joined text checks the row as
        // a whole.
        assertEquals("已读1%", line(item.findViewById(R.id.tv_read_progress)));
        assertEquals("笔记：0", line(item.findViewById(R.id.tv_note_count)));
        View first = ShelfBooks.grid(main).getChildAt(0);
        // The card ends above the first shelf book, and that book lies below the page's top and
        // inside the window, so the strip pushes the shelf down without pushing its first row off
        // screen.
        assertTrue(top(item) + item.getHeight() <= top(first));
        assertTrue(top(first) >= top(main.findViewById(R.id.pagegroup)));
        assertTrue(top(first) + first.getHeight() <= main.getWindow().getDecorView().getHeight());

        item.performClick();
        SignedIn.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadBookActivity.class.getName(), read.getComponent().getClassName());
        // The reader gets the book's id as _id; -1L is only the fallback if the extra is absent.
        assertEquals(book.getId(), read.getLongExtra("_id", -1L));

        item.performLongClick();
        // The long press opens a dialog whose delete entry removes the card and hides the strip.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        SignedIn.waitFor(() -> !strip.isShown());
        assertFalse(strip.isShown());
    }

    /** The texts of the line that holds the view, as they read. */
    private static String line(View view) {
        // Every child of the parent must be a TextView, or the cast below fails.
        ViewGroup line = (ViewGroup) view.getParent();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < line.getChildCount(); i++) {
            text.append(((TextView) line.getChildAt(i)).getText());
        }
        return text.toString();
    }

    private static int top(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Screen y of the view's top edge.
        return at[1];
    }
}
