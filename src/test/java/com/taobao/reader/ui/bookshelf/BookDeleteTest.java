package com.taobao.reader.ui.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.GridView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.ui.MainActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BookDao;
import unnamed.BookInfo;

/**
 * Deleting books in the shelf's edit mode: a local book is erased for good, its row and its file;
 * a book from the store goes to the recycle bin (its row stays, marked deleted), also after the
 * shelf next syncs with the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDeleteTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void connectWifi() {
        TestEnvironment.forgetOpenScreens();
        TestEnvironment.connectWifi();
    }

    @Test
    public void localBookErasedOnlineBookRecycled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.signIn();
        BookInfo local = ShelfStart.localBook("Delete me");
        MainActivity main = ShelfStart.syncedShelf();
        GridView shelf = ShelfBooks.grid(main);
        SignedIn.waitFor(() -> ShelfBooks.cell(shelf, "Delete me") != null);
        BookInfo online = BookDao.queryBooks(app, null, "name = ?", new String[] {"Notes on Winter Birds"}, null).get(0);

        ShelfBooks.editShelf(main);
        ShelfBooks.click(shelf, "Delete me");
        ShelfBooks.click(shelf, "Notes on Winter Birds");
        main.findViewById(R.id.btn_delete).performClick();
        SignedIn.waitFor(() -> ShelfBooks.cell(shelf, "Delete me") == null);

        assertNull(BookDao.queryBookById(app, local.getId()));
        assertFalse(new File(local.getDownloadUrl()).exists());
        assertEquals(-2, BookDao.queryBookById(app, online.getId()).getStatus());
        assertEquals(Arrays.asList("The Lighthouse Keeper's Garden"), ShelfStart.names(shelf));

        // The next start syncs the shelf with the cloud: the book stays in the recycle bin.
        GridView next = ShelfBooks.grid(ShelfStart.syncedShelf());
        assertEquals(-2, BookDao.queryBookById(app, online.getId()).getStatus());
        assertEquals(Arrays.asList("The Lighthouse Keeper's Garden"), ShelfStart.names(next));
    }
}
