package com.taobao.reader.ui.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.taobao.reader.R;

import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.reader.ui.activity.ReadBookActivity;
import com.taobao.reader.ui.MainActivity;
import com.taobao.reader.ui.mall.activity.FreeActivity;

import java.util.ArrayList;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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

    /** Books inserted in one batch, their folders alternating, each get their own place in their folder. */
    @Test
    public void booksOfOneBatchGetDistinctSortsPerFolder() throws Exception {
        SignedIn.signIn();
        ArrayList<BookInfo> books = new ArrayList<BookInfo>();
        for (String itemId : new String[] {"sort1", "sort2", "sort3"}) {
            BookInfo book = new BookInfo();
            book.setUserId(ReaderRuntime.getInstance().getCurrentUser().getUserId());
            book.setItemId(itemId);
            book.setChargeType(2);
            book.setName(itemId);
            book.setCategoryParent("sort2".equals(itemId) ? 7L : -1L);
            books.add(book);
        }
        BookDao.insertBooks(RuntimeEnvironment.getApplication(), books);
        assertEquals(row("sort1").getCategorySort() + 1, row("sort3").getCategorySort());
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
        assertTrue(row("39122115222").getThumbnailUrl().endsWith("/files/covers/39122115222.png"));
        SignedIn.waitFor(() -> cover(shelf, "何以笙箫默") != null);
        assertNotNull(cover(shelf, "何以笙箫默"));
    }

    /** Scrolls the shelf until the named book's cell shows, and gives that cell (null if none does). */
    private static View scrollTo(GridView shelf, String name) throws InterruptedException {
        for (int i = 0; i < shelf.getCount() && ShelfBooks.cell(shelf, name) == null; i++) {
            shelf.setSelection(i);
            ShelfBooks.settle(100);
        }
        return ShelfBooks.cell(shelf, name);
    }

    private static Drawable cover(GridView shelf, String name) {
        return ((ImageView) ShelfBooks.cell(shelf, name).findViewById(R.id.imageview_book_cover)).getDrawable();
    }

    /**
     * The free page's limited-free book, claimed, comes on the signed-in user's shelf once, named
     * by the sync that the claim starts, and opens from there; a second claim is told apart.
     */
    @Test
    public void claimedFreeBookComesOnShelfOnceAndOpens() throws Exception {
        SignedIn.signIn();
        FreeActivity free = Robolectric.buildActivity(FreeActivity.class).setup().get();
        ViewGroup container = (ViewGroup) free.findViewById(R.id.rl_container);
        SignedIn.waitFor(() -> container.getChildCount() > 0 && ((ListView) container.getChildAt(0)).getAdapter() != null);
        ListView list = (ListView) container.getChildAt(0);
        Button claim = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.btn_free_get);
        assertEquals(free.getString(R.string.mall_free_get), claim.getText().toString());
        claim.performClick();
        String claimed = free.getString(R.string.mall_free_got_success);
        SignedIn.waitFor(() -> claimed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(claimed, ShadowToast.getTextOfLatestToast());

        MainActivity main = ShelfStart.syncedShelf();
        GridView shelf = ShelfBooks.grid(main);
        SignedIn.waitFor(() -> row("1005") != null && "The Salt Road".equals(row("1005").getName()));
        assertNotNull(scrollTo(shelf, "The Salt Road"));
        assertEquals(1, BookDao.queryBooks(free, null, "item_id = ?", new String[] {"1005"}, null).size());
        assertEquals("The Salt Road", row("1005").getName());

        claim.performClick();
        String again = free.getString(R.string.mall_free_got_has_gotted);
        SignedIn.waitFor(() -> again.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(again, ShadowToast.getTextOfLatestToast());
        assertEquals(1, BookDao.queryBooks(free, null, "item_id = ?", new String[] {"1005"}, null).size());

        // A tap downloads it, the next opens it.
        ShelfBooks.click(shelf, "The Salt Road");
        SignedIn.waitFor(() -> row("1005").getDownloadStatus() == 0);
        ShelfBooks.click(shelf, "The Salt Road");
        Intent read = shadowOf(main).getNextStartedActivity();
        assertEquals(ReadBookActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(row("1005").getId(), read.getLongExtra("_id", 0));
    }
}
