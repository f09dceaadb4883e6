/*
 * Deletes one default book through BookDeleter, then reaches the recycle bin through a tbreader
 * link handled by SchemeStartActivity, the shelf activity that link starts, and that shelf's
 * more-actions menu. Each hop is made by hand, building the next activity from the intent the
 * previous one recorded, since Robolectric only records a started activity. After a tap restores
 * the book, the test checks the bin's empty view, the book's stored status and the grid of the
 * first shelf screen, which stays open throughout.
 */
package com.taobao.reader.ui.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.ui.MainActivity;
import com.taobao.reader.ui.SchemeStartActivity;
import com.taobao.reader.ui.bookshelf.activity.BookShelfActivity;
import com.taobao.reader.ui.bookshelf.activity.RecycleActivity;

import java.util.HashMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

import unnamed.BookDao;
import unnamed.BookDeleter;
import unnamed.BookInfo;

/**
 * The recycle bin, reached as the program reaches it: the other version's shelf screen, opened by an
 * activity:// link, has it in its menu. It lists the store books deleted from the shelf; a tap puts
 * one back on the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class RecycleActivityTest {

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
    public void listsDeletedBookAndRestoresIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = ShelfStart.launch();
        GridView shelf = ShelfBooks.grid(main);
        // Taken from the default books the launch put on the shelf.
        BookInfo book = BookDao.queryBooks(app, null, "name = ?", new String[] {"世界与你无关"}, null).get(0);
        HashMap<Long, BookInfo> deleted = new HashMap<Long, BookInfo>();
        deleted.put(book.getId(), book);
        // BookDeleter takes a map from id to book, here holding one entry.
        BookDeleter.deleteBooks(main, deleted);
        SignedIn.waitFor(() -> !ShelfStart.names(shelf).contains("世界与你无关"));

        // The link's data names the shelf activity's class.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("tbreader://activity?data=" + BookShelfActivity.class.getName()));
        link.setClassName(app, SchemeStartActivity.class.getName());
        SchemeStartActivity scheme = Robolectric.buildActivity(SchemeStartActivity.class, link).setup().get();
        ShelfBooks.settle(500);
        // The scheme activity's recorded intent is what opens the shelf activity.
        BookShelfActivity other = Robolectric.buildActivity(BookShelfActivity.class, shadowOf(scheme).getNextStartedActivity())
                .setup().get();
        other.findViewById(R.id.more_action).performClick();
        ShelfBooks.settle(300);
        ListView menu = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        String recycleBin = other.getString(R.string.recycle_bin);
        int item = 0;
        // The entry is found by its text rather than by a fixed position.
        while (!recycleBin.contentEquals(((TextView) menu.getChildAt(item).findViewById(R.id.tv_dropitem)).getText())) {
            item++;
        }
        menu.performItemClick(menu.getChildAt(item), item, item);
        Intent opened = shadowOf(other).getNextStartedActivity();
        assertEquals(RecycleActivity.class.getName(), opened.getComponent().getClassName());
        RecycleActivity recycle = Robolectric.buildActivity(RecycleActivity.class, opened).setup().get();
        assertEquals(recycleBin, TestEnvironment.title(recycle));
        ListView list = (ListView) recycle.findViewById(R.id.listview_recycle);
        SignedIn.waitFor(() -> list.getChildCount() > 0);
        // The deleted book is the only one in the bin.
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("世界与你无关", ((TextView) row.findViewById(R.id.textview_book_name)).getText().toString());

        // A tap on the row puts the book back, after which the bin shows its no-data view.
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        SignedIn.waitFor(() -> recycle.findViewById(R.id.linearlayout_recyle_no_data).isShown());
        assertTrue(recycle.findViewById(R.id.linearlayout_recyle_no_data).isShown());
        // A status of 0 is what the restored book reads back with.
        assertEquals(0, BookDao.queryBookById(app, book.getId()).getStatus());
        // The restored title returns to the main shelf's grid as well.
        SignedIn.waitFor(() -> ShelfStart.names(shelf).contains("世界与你无关"));
        assertTrue(ShelfStart.names(shelf).contains("世界与你无关"));
    }
}
