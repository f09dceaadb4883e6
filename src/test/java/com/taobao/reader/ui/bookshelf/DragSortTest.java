/*
 * Drives drag gestures on the main shelf grid with ShelfBooks' longPress, touch and dropOn
 * helpers, then checks the resulting grid positions and stored category parents. In these tests
 * each drag begins with a long press on a cell and ends with a drop on a view, sometimes at a
 * fraction of its height. A drop near a cell's top moves the book into that place, while a plain
 * drop onto a book or category cell files the book into a category. Books added later appear
 * earlier in the grid, which the position checks rely on.
 */
package com.taobao.reader.ui.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.ui.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.BookDao;
import unnamed.BookInfo;

/**
 * Dragging on the shelf: a long-pressed book moved to another place, dropped onto a book (the two
 * make a category) or onto a category, and dragged out of an open category.
 */
@RunWith(RobolectricTestRunner.class)
public class DragSortTest {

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
    public void bookDraggedToAnotherPlace() throws Exception {
        MainActivity main = ShelfBooks.openShelf();
        GridView grid = ShelfBooks.grid(main);
        ShelfBooks.add("Order A");
        ShelfBooks.add("Order B");
        ShelfBooks.add("Order C");
        SignedIn.waitFor(() -> ShelfBooks.cell(grid, "Order C") != null);
        assertEquals(0, grid.getPositionForView(ShelfBooks.cell(grid, "Order C")));
        // Newest first: C, added last, sits at 0 and A at 2.
        assertEquals(2, grid.getPositionForView(ShelfBooks.cell(grid, "Order A")));

        ShelfBooks.longPress(main, ShelfBooks.cell(grid, "Order C"));
        // Dropped at a tenth of A's height, C takes A's place: C goes to 2 while B and A shift up
        // to 0 and 1.
        ShelfBooks.dropOn(main, ShelfBooks.cell(grid, "Order A"), 0.1f);
        SignedIn.waitFor(() -> grid.getPositionForView(ShelfBooks.cell(grid, "Order C")) == 2);
        assertEquals(2, grid.getPositionForView(ShelfBooks.cell(grid, "Order C")));
        assertEquals(0, grid.getPositionForView(ShelfBooks.cell(grid, "Order B")));
        assertEquals(1, grid.getPositionForView(ShelfBooks.cell(grid, "Order A")));
    }

    @Test
    public void booksDroppedOntoBookAndCategoryThenDraggedOut() throws Exception {
        MainActivity main = ShelfBooks.openShelf();
        GridView grid = ShelfBooks.grid(main);
        BookInfo first = ShelfBooks.add("Pile One");
        BookInfo second = ShelfBooks.add("Pile Two");
        BookInfo third = ShelfBooks.add("Pile Three");
        SignedIn.waitFor(() -> ShelfBooks.cell(grid, "Pile Three") != null);

        ShelfBooks.longPress(main, ShelfBooks.cell(grid, "Pile One"));
        // Dropping one book on another makes a category holding both, named after the target, and
        // the target's cell then stands for the category.
        ShelfBooks.dropOn(main, ShelfBooks.cell(grid, "Pile Two"));
        SignedIn.waitFor(() -> ShelfBooks.cell(grid, "Pile One") == null);
        long category = ShelfBooks.reload(first).getCategoryParent();
        // A positive parent is a real category; -1 marks an ungrouped book.
        assertTrue(category > 0);
        assertEquals(category, ShelfBooks.reload(second).getCategoryParent());
        assertEquals("Pile Two", BookDao.queryBookById(main, category).getName());
        assertNotNull(ShelfBooks.cell(grid, "Pile Two"));

        ShelfBooks.longPress(main, ShelfBooks.cell(grid, "Pile Three"));
        // This drop lands on the category's cell, so the book joins the same category instead of
        // making a new one.
        ShelfBooks.dropOn(main, ShelfBooks.cell(grid, "Pile Two"));
        SignedIn.waitFor(() -> ShelfBooks.cell(grid, "Pile Three") == null);
        assertEquals(category, ShelfBooks.reload(third).getCategoryParent());

        ShelfBooks.click(grid, "Pile Two");
        ViewGroup page = (ViewGroup) main.findViewById(R.id.pagegroup);
        // The open category is the page's last child.
        View expanded = page.getChildAt(page.getChildCount() - 1);
        GridView inside = (GridView) expanded.findViewById(R.id.tbgridview_category_books);
        // Lets the expanded view lay out before a cell inside it is pressed.
        ShelfBooks.settle(500);
        ShelfBooks.longPress(main, ShelfBooks.cell(inside, "Pile One"));
        // Held above the open category's grid, the book leaves the category and the drag goes on
        // in the shelf's grid.
        for (int i = 0; i < 4; i++) {
            // -1f places the finger one grid height above the inner grid's top; four moves with
            // pauses give the drag time to pass to the shelf's grid.
            ShelfBooks.touch(main, MotionEvent.ACTION_MOVE, inside, 0.5f, -1f);
            ShelfBooks.settle(300);
        }
        ShelfBooks.dropOn(main, ShelfBooks.cell(grid, "Pile Two"), 0.1f);
        SignedIn.waitFor(() -> ShelfBooks.cell(grid, "Pile One") != null);
        // Back at the top level the book's parent is -1, and the expanded view has been taken off
        // the page.
        assertEquals(-1L, ShelfBooks.reload(first).getCategoryParent());
        assertNotNull(ShelfBooks.cell(grid, "Pile One"));
        assertNull(expanded.getParent());
    }

    /**
     * An open category is a plate over the shelf: its name, and its books' cells whole, covers or
     * none; a book without a cover shows the plate the shelf gives it.
     */
    @Test
    @Config(qualifiers = "w360dp-h1200dp-mdpi")
    public void openCategoryShowsItsBooksWhole() throws Exception {
        MainActivity main = ShelfStart.launch();
        GridView grid = ShelfBooks.grid(main);
        // Waits for this default book's cover, so the category gets one book with a cover and one
        // without.
        SignedIn.waitFor(() -> ((ImageView) ShelfBooks.cell(grid, "何以笙箫默").findViewById(R.id.imageview_book_cover))
                .getDrawable() != null);
        // The default books are not added by this test, so the row is looked up by name.
        BookInfo covered = BookDao.queryBooks(main, null, "name = ?", new String[] {"何以笙箫默"}, null).get(0);
        ShelfBooks.category("Covers", covered, ShelfBooks.add("No Cover"));
        SignedIn.waitFor(() -> ShelfBooks.cell(grid, "Covers") != null);

        ShelfBooks.click(grid, "Covers");
        ViewGroup page = (ViewGroup) main.findViewById(R.id.pagegroup);
        View expanded = page.getChildAt(page.getChildCount() - 1);
        GridView inside = (GridView) expanded.findViewById(R.id.tbgridview_category_books);
        assertTrue(expanded.findViewById(R.id.tv_bookshelf_category_rename).isShown());
        assertEquals(2, inside.getChildCount());
        for (int i = 0; i < inside.getChildCount(); i++) {
            // A cell counts as whole when its bottom lies within the inner grid's height.
            assertTrue("cell " + i + " whole", inside.getChildAt(i).getBottom() <= inside.getHeight());
        }
        // The coverless book's cover view still has a background.
        assertNotNull(ShelfBooks.cell(inside, "No Cover").findViewById(R.id.imageview_book_cover).getBackground());
    }
}
