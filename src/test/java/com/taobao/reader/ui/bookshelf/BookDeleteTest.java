package com.taobao.reader.ui.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.robolectric.annotation.Config;

import unnamed.BookDao;
import unnamed.BookInfo;

/**
 * The shelf's edit mode keeps its books on screen to tap. Deleting books in it: a local book is
 * erased for good, its row and its file; a book from the store goes to the recycle bin (its row
 * stays, marked deleted), also after the shelf next syncs with the cloud.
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

    /**
     * With no book read yet, edit mode keeps the shelf's books on screen: a tap on the first
     * selects it and marks it, and a book not selected is dimmed.
     */
    @Test
    @Config(qualifiers = "w360dp-h1200dp-mdpi")
    public void editModeShowsShelfAndTapSelects() throws Exception {
        MainActivity main = ShelfBooks.openShelf();
        GridView shelf = ShelfBooks.grid(main);
        ShelfBooks.add("Dim me");
        ShelfBooks.add("Tap me");
        SignedIn.waitFor(() -> ShelfBooks.cell(shelf, "Tap me") != null);

        ShelfBooks.editShelf(main);
        drawFrames(main);
        View first = shelf.getChildAt(0);
        ShelfBooks.touch(main, MotionEvent.ACTION_DOWN, first);
        ShelfBooks.touch(main, MotionEvent.ACTION_UP, first);
        ShelfBooks.settle(500);
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_select_count)).getText().toString());
        View mark = first.findViewById(R.id.bookshelf_editor_selected);
        assertTrue(mark.isShown() && mark.isSelected() && mark.getWidth() > 0);
        ImageView dimmed = (ImageView) ShelfBooks.cell(shelf, "Dim me").findViewById(R.id.imageview_book_cover_mask);
        assertTrue(dimmed.isShown() && dimmed.getDrawable() != null && dimmed.getWidth() > 0);
    }

    /** Draws the screen for two seconds, as a device does: the shelf scrolls as it is drawn. */
    private static void drawFrames(Activity activity) throws InterruptedException {
        View screen = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            screen.draw(new Canvas(frame));
            ShelfBooks.settle(100);
        }
    }
}
