/*
 * Drives the main shelf and the second shelf activity under Robolectric against a test server
 * started once per class, checking that each filter narrows the grid to the expected titles. Each
 * test launches the shelf, adds a local book and waits for its cell. It then opens menus, taps
 * filters and waits for the grid's name count to reach the expected size before asserting on the
 * titles themselves. assertReadableList is shared by both tests: it opens a popup list from a
 * tapped view, checks it, and returns the list so a test can click an entry in it.
 */
package com.taobao.reader.ui.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.ui.MainActivity;
import com.taobao.reader.ui.bookshelf.activity.BookShelfActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowListPopupWindow;

/**
 * The shelf's filter bar: all books, the downloaded ones (here a local book) and the ones not
 * downloaded yet (the default store books the start puts on the shelf). The other shelf screen
 * filters from the list under its title. The menus drop down as lists with each entry on one line.
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfFilterTest {

    /**
     * Compared as a set, so order does not matter; its size also drives the waits, 5 titles for
     * the not-downloaded filter and 5 + 1 = 6 for all books.
     */
    private static final List<String> DEFAULT_BOOKS = Arrays.asList("五岁熊孩子教我的事", "世界与你无关",
            "不畏将来,不念过去", "超有效燃脂瘦身14天大行动", "何以笙箫默");

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test of the class; every test here reuses the same server.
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
    public void filterBarShowsDownloadedAndNotDownloaded() throws Exception {
        MainActivity main = ShelfStart.launch();
        ShelfStart.localBook("Filter me");
        GridView shelf = ShelfBooks.grid(main);
        // Waiting for the local book's cell means the shelf has loaded before the menu is measured
        // and the filters are tapped.
        SignedIn.waitFor(() -> ShelfBooks.cell(shelf, "Filter me") != null);
        assertReadableList(main.findViewById(R.id.more_action), 3);
        // The more-actions popup is closed before the filter bar is used.
        ShadowListPopupWindow.getLatestListPopupWindow().dismiss();

        main.findViewById(R.id.tv_book_nav_download).performClick();
        // Only the local book counts as downloaded, so the grid settles at exactly one name.
        SignedIn.waitFor(() -> ShelfStart.names(shelf).size() == 1);
        assertEquals(Arrays.asList("Filter me"), ShelfStart.names(shelf));
        // The chosen filter reads in its own colour.
        assertNotEquals(((TextView) main.findViewById(R.id.tv_book_nav_all)).getCurrentTextColor(),
                ((TextView) main.findViewById(R.id.tv_book_nav_download)).getCurrentTextColor());

        main.findViewById(R.id.tv_book_nav_not_download).performClick();
        // None of the default books is downloaded, so this filter holds all five and leaves out
        // the local book.
        SignedIn.waitFor(() -> ShelfStart.names(shelf).size() == DEFAULT_BOOKS.size());
        assertEquals(new HashSet<String>(DEFAULT_BOOKS), new HashSet<String>(ShelfStart.names(shelf)));

        main.findViewById(R.id.tv_book_nav_all).performClick();
        SignedIn.waitFor(() -> ShelfStart.names(shelf).size() == DEFAULT_BOOKS.size() + 1);
        // All books is the 5 defaults plus the local one, 6; comparing the set's size also proves
        // no title shows twice.
        assertEquals(DEFAULT_BOOKS.size() + 1, new HashSet<String>(ShelfStart.names(shelf)).size());
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp-mdpi")
    public void otherShelfScreenFiltersFromItsTitle() throws Exception {
        ShelfStart.launch();
        ShelfStart.localBook("Filter me");
        // Built after the local book was added from the main screen, so this second activity shows
        // the same shelf.
        BookShelfActivity other = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
        GridView shelf = (GridView) other.findViewById(R.id.tbgridview_books);
        SignedIn.waitFor(() -> ShelfBooks.cell(shelf, "Filter me") != null);
        assertEquals("书架", TestEnvironment.title(other));
        // The sync's spinner shows only while an order sync runs.
        assertFalse(other.findViewById(R.id.progressbar_refresh).isShown());
        assertFalse(other.findViewById(R.id.btn_move).isShown());
        assertFalse(other.findViewById(R.id.btn_delete).isShown());
        // Move and delete appear only in edit mode.
        other.findViewById(R.id.btn_edit).performClick();
        assertTrue(other.findViewById(R.id.btn_move).isShown());
        assertTrue(other.findViewById(R.id.btn_delete).isShown());
        // A title tap ends edit mode, since move hides again; the same title then opens the filter
        // list below.
        other.findViewById(R.id.tv_title).performClick();
        assertFalse(other.findViewById(R.id.btn_move).isShown());

        assertReadableList(other.findViewById(R.id.more_action), 3);
        ShadowListPopupWindow.getLatestListPopupWindow().dismiss();
        // Entry 1 of the title's list is the downloaded filter here, as the grid then shrinks to
        // the local book alone.
        ListView filters = assertReadableList(other.findViewById(R.id.tv_title), 3);
        filters.performItemClick(filters.getChildAt(1), 1, 1);
        SignedIn.waitFor(() -> ShelfStart.names(shelf).size() == 1);
        assertEquals(Arrays.asList("Filter me"), ShelfStart.names(shelf));
    }

    /** Taps the view and gives the list that drops down: wider than the view, each entry on one line. */
    private static ListView assertReadableList(View tapped, int entries) throws InterruptedException {
        // A zero width here would let the wider-than check below pass for almost any list.
        assertTrue(tapped.getWidth() > 0);
        tapped.performClick();
        // Gives the popup time to lay out before its width and children are read.
        ShelfBooks.settle(200);
        ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        assertTrue(list.getWidth() > tapped.getWidth());
        assertEquals(entries, list.getChildCount());
        for (int i = 0; i < entries; i++) {
            TextView entry = (TextView) list.getChildAt(i).findViewById(R.id.tv_dropitem);
            // The entry's own text is the failure message, so a wrapped entry names itself.
            assertEquals(entry.getText().toString(), 1, entry.getLineCount());
        }
        return list;
    }
}
