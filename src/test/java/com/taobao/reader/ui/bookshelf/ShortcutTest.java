/*
 * Drives one book through the shelf to a home-screen shortcut. A TXT book is added to the current
 * user's shelf and selected in edit mode, and the move button's request is replayed into a
 * separately built select-category screen, where the last cell is clicked. That screen's result is
 * handed back to the main screen by hand. The test then reads the last broadcast the application
 * sent. It must be a launcher shortcut install whose intent reopens the same book in the reader.
 */
package com.taobao.reader.ui.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.reader.ui.activity.ReadBookActivity;
import com.taobao.reader.ui.MainActivity;
import com.taobao.reader.ui.bookshelf.activity.BookShelfSelectCategoryActivity;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.BookInfo;

/** A selected book gets a home-screen shortcut from the move screen's last cell. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void connectWifi() {
        // Run before every test, so screens and network state left by another test in the same
        // process do not carry over.
        TestEnvironment.forgetOpenScreens();
        TestEnvironment.connectWifi();
    }

    @Test
    public void selectedBookGetsShortcutThatOpensIt() throws Exception {
        // openShelf idles the looper for 500 ms, so the grid is built before the book is inserted.
        MainActivity main = ShelfBooks.openShelf();
        GridView grid = ShelfBooks.grid(main);
        BookInfo book = ShelfBooks.add("Pocket Book");
        // The book is added after the shelf is already showing, so this waits until the grid
        // refreshes and a cell with the book's name appears.
        SignedIn.waitFor(() -> ShelfBooks.cell(grid, "Pocket Book") != null);
        // Edit mode comes first, so the click below selects the book instead of opening it.
        ShelfBooks.editShelf(main);
        ShelfBooks.click(grid, "Pocket Book");
        main.findViewById(R.id.btn_move).performClick();
        ShelfBooks.settle(500);

        // The move button starts the select-category screen for a result; the request is kept so
        // the result can be delivered back against the same intent.
        ShadowActivity.IntentForResult moveRequest = shadowOf(main).getNextStartedActivityForResult();
        BookShelfSelectCategoryActivity select = Robolectric
                .buildActivity(BookShelfSelectCategoryActivity.class, moveRequest.intent).setup().get();
        GridView categories = (GridView) select.findViewById(R.id.tbgridview_books);
        // The shortcut cell is the adapter's last item; with four cells its position is 3, and
        // that number is also passed as the item id.
        int shortcut = categories.getAdapter().getCount() - 1;
        categories.performItemClick(categories.getChildAt(shortcut), shortcut, shortcut);
        ShadowActivity shadowSelect = shadowOf(select);
        // The two screens were built separately, so the select screen's result code and intent are
        // fed to the main screen by hand; only then is the shortcut broadcast sent.
        shadowOf(main).receiveResult(moveRequest.intent, shadowSelect.getResultCode(), shadowSelect.getResultIntent());

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the latest broadcast is checked; any sent earlier during setup stay in the list
        // before it.
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("Pocket Book", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertNotNull(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
        Intent open = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ReadBookActivity.class.getName(), open.getComponent().getClassName());
        // add used the book's name as its item id, and the reopen intent carries that id and the
        // TXT file's path as its data URI.
        assertEquals("Pocket Book", open.getStringExtra("item_id"));
        assertEquals(book.getDownloadUrl(), open.getData().getPath());
    }
}
