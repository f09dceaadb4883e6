package com.taobao.reader.ui.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BookDao;
import unnamed.BookInfo;
import unnamed.ReaderRuntime;

/**
 * The cloud shelf: signed in, the shelf's sync service brings the books the user keeps on the
 * server onto the shelf, and the shelf fills in the details of a book known only by its id.
 */
@RunWith(RobolectricTestRunner.class)
public class BookShelfSyncTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void connectWifi() {
        TestEnvironment.forgetOpenScreens();
        TestEnvironment.connectWifi();
    }

    private static BookInfo row(String itemId) {
        return BookDao.queryBookByUserAndItem(RuntimeEnvironment.getApplication(),
                ReaderRuntime.getInstance().getCurrentUser().getUserId(), itemId);
    }

    @Test
    public void cloudBooksComeOnShelfAndInfoIsFilledIn() throws Exception {
        SignedIn.signIn();
        // A book opened from a link, as the link leaves it: its id, the link's name, to be completed.
        BookInfo linked = new BookInfo();
        linked.setUserId(ReaderRuntime.getInstance().getCurrentUser().getUserId());
        linked.setItemId("1004");
        linked.setChargeType(2);
        linked.setName("Bridges");
        linked.setNeedCompletion(1);
        BookDao.insertBookIfAbsent(RuntimeEnvironment.getApplication(), linked);

        GridView shelf = ShelfBooks.grid(ShelfStart.syncedShelf());
        SignedIn.waitFor(() -> ShelfBooks.cell(shelf, "Notes on Winter Birds") != null);
        assertEquals("The Lighthouse Keeper's Garden", row("th1001").getName());
        BookInfo cloud = row("th1002");
        assertEquals("Tobias Wren", cloud.getAuthor());
        assertEquals(1, cloud.getDownloadStatus());
        assertTrue(cloud.getDownloadUrl().endsWith("/files/books/1002.txt"));

        SignedIn.waitFor(() -> "A Short History of Bridges".equals(row("1004").getName()));
        assertEquals("Owen Carter", row("1004").getAuthor());
    }

    /** The default books the start puts on the shelf come back from the sign-in's sync with their details. */
    @Test
    public void defaultBooksKeepTheirDetailsThroughTheSync() throws Exception {
        ShelfStart.launch();
        SignedIn.signIn();
        SignedIn.waitFor(() -> row("39122115222") != null);
        GridView shelf = ShelfBooks.grid(ShelfStart.syncedShelf());
        assertTrue(ShelfStart.names(shelf).contains("何以笙箫默"));
        assertEquals("顾漫", row("39122115222").getAuthor());
    }
}
