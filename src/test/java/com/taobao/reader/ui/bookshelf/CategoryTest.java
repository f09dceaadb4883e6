/*
 * Exercises the shelf's categories end to end: moving selected books through the category picker,
 * renaming inside the expanded category view, deleting a category by dragging it onto the delete
 * target, and the picker's cell layout. Tests add books and categories through ShelfBooks, wait
 * for their cells in the grid, drive the screens, and then check both the grid and the stored rows
 * read back with BookDao. A category is stored as a row of its own whose id becomes its books'
 * category parent, and a parent of -1 means ungrouped. The picker is built by hand from the intent
 * the shelf recorded, and its result is fed back with receiveResult, because Robolectric only
 * records a started activity.
 */
package com.taobao.reader.ui.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.ui.MainActivity;
import com.taobao.reader.ui.bookshelf.activity.BookShelfSelectCategoryActivity;
import com.taobao.reader.ui.bookshelf.view.CategoryExpandView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.BookDao;
import unnamed.BookInfo;
import unnamed.ReaderRuntime;

/**
 * Categories on the shelf: selected books moved into a new one named in the input dialog, a
 * category renamed in its expanded view, and one deleted with or without its books.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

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
    public void selectedBooksMoveIntoNewCategory() throws Exception {
        MainActivity main = ShelfBooks.openShelf();
        GridView grid = ShelfBooks.grid(main);
        BookInfo first = ShelfBooks.add("Move One");
        BookInfo second = ShelfBooks.add("Move Two");
        SignedIn.waitFor(() -> ShelfBooks.cell(grid, "Move Two") != null);
        // Selection happens in edit mode; the two clicks then select both books for the move.
        ShelfBooks.editShelf(main);
        ShelfBooks.click(grid, "Move One");
        ShelfBooks.click(grid, "Move Two");
        main.findViewById(R.id.btn_move).performClick();
        // Lets the move button start the picker before the recorded intent is read.
        ShelfBooks.settle(500);

        // The picker is started for a result; its intent is reused below for a second picker and
        // to route the result back to the shelf.
        ShadowActivity.IntentForResult moveRequest = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BookShelfSelectCategoryActivity.class.getName(), moveRequest.intent.getComponent().getClassName());
        BookShelfSelectCategoryActivity select = Robolectric
                .buildActivity(BookShelfSelectCategoryActivity.class, moveRequest.intent).setup().get();
        assertEquals(select.getString(R.string.title_move_to_group), TestEnvironment.title(select));
        GridView categories = (GridView) select.findViewById(R.id.tbgridview_books);
        // The add-category cell sits just before the last cell, as the layout test's name order
        // shows, so with 4 cells count - 2 gives position 2.
        int addCategory = categories.getAdapter().getCount() - 2;
        categories.performItemClick(categories.getChildAt(addCategory), addCategory, addCategory);
        // The latest dialog is the name input that the add-category cell opened.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit_text_input)).setText("Holiday");
        input.findViewById(R.id.btnSure).performClick();
        // The picker finishes once the category exists and its result is set.
        SignedIn.waitFor(select::isFinishing);

        ShadowActivity shadowSelect = shadowOf(select);
        assertEquals(Activity.RESULT_OK, shadowSelect.getResultCode());
        // Hands the picker's result back to the shelf as Android would, which is what makes the
        // shelf move the selected books.
        shadowOf(main).receiveResult(moveRequest.intent, shadowSelect.getResultCode(), shadowSelect.getResultIntent());
        SignedIn.waitFor(() -> ShelfBooks.cell(grid, "Holiday") != null);

        // The category's id is the parent of both moved books, so reading that id back gives the
        // typed name.
        long category = ShelfBooks.reload(first).getCategoryParent();
        BookInfo holiday = BookDao.queryBookById(main, category);
        assertEquals("Holiday", holiday.getName());
        assertEquals(category, ShelfBooks.reload(second).getCategoryParent());
        assertNotNull(ShelfBooks.cell(grid, "Holiday"));
        // The moved books leave the top level and show only through the category's cell.
        assertNull(ShelfBooks.cell(grid, "Move One"));

        // OK on an empty name makes a category with the default group name.
        BookShelfSelectCategoryActivity noName = Robolectric
                .buildActivity(BookShelfSelectCategoryActivity.class, moveRequest.intent).setup().get();
        categories = (GridView) noName.findViewById(R.id.tbgridview_books);
        addCategory = categories.getAdapter().getCount() - 2;
        categories.performItemClick(categories.getChildAt(addCategory), addCategory, addCategory);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();
        // The result carries the new category's id under category_id; 0L is only the fallback if
        // the extra is absent.
        long created = shadowOf(noName).getResultIntent().getLongExtra("category_id", 0L);
        assertEquals("未命名分类", BookDao.queryBookById(main, created).getName());
    }

    @Test
    public void categoryDeletedWithOrWithoutItsBooks() throws Exception {
        MainActivity main = ShelfBooks.openShelf();
        GridView grid = ShelfBooks.grid(main);
        BookInfo kept = ShelfBooks.add("Kept Book");
        BookInfo gone = ShelfBooks.add("Gone Book");
        // Each category holds one book, so the two delete choices can be told apart by what
        // happens to that book.
        BookInfo keepBooks = ShelfBooks.category("Keep Books", kept);
        BookInfo dropBooks = ShelfBooks.category("Drop Books", gone);
        SignedIn.waitFor(() -> ShelfBooks.cell(grid, "Drop Books") != null);

        ViewGroup page = (ViewGroup) main.findViewById(R.id.pagegroup);
        ShelfBooks.longPress(main, ShelfBooks.cell(grid, "Keep Books"));
        // A long press starts the drag, and dropping it on the page's delete target opens the
        // choice dialog.
        ShelfBooks.dropOn(main, ShelfBooks.deleteTarget(page));
        // Keeping the books: the category row is gone, its book returns to the top level with
        // parent -1 and shows in the grid again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dont_delete_book).performClick();
        SignedIn.waitFor(() -> ShelfBooks.cell(grid, "Kept Book") != null);
        assertNull(BookDao.queryBookById(main, keepBooks.getId()));
        assertEquals(-1L, ShelfBooks.reload(kept).getCategoryParent());
        assertNull(ShelfBooks.cell(grid, "Keep Books"));

        ShelfBooks.longPress(main, ShelfBooks.cell(grid, "Drop Books"));
        ShelfBooks.dropOn(main, ShelfBooks.deleteTarget(page));
        // Deleting with books removes both the category row and its book's row, so reloading the
        // book gives null.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_book).performClick();
        SignedIn.waitFor(() -> ShelfBooks.cell(grid, "Drop Books") == null);
        assertNull(BookDao.queryBookById(main, dropBooks.getId()));
        assertNull(ShelfBooks.reload(gone));
    }

    @Test
    public void categoryRenamedAndEmptyNameRefused() throws Exception {
        // Built with a controller, unlike the other tests, so the activity can be paused, stopped
        // and destroyed at the end.
        ActivityController<MainActivity> shelf = Robolectric.buildActivity(MainActivity.class).setup();
        ShelfBooks.settle(500);
        MainActivity main = shelf.get();
        GridView grid = ShelfBooks.grid(main);
        BookInfo trips = ShelfBooks.category("Travel", ShelfBooks.add("Road Book"));
        SignedIn.waitFor(() -> ShelfBooks.cell(grid, "Travel") != null);
        ShelfBooks.click(grid, "Travel");
        ViewGroup page = (ViewGroup) main.findViewById(R.id.pagegroup);
        // The expanded category is added as the page's last child.
        View expanded = page.getChildAt(page.getChildCount() - 1);
        assertTrue(expanded instanceof CategoryExpandView);
        ShelfBooks.settle(500);

        EditText name = (EditText) expanded.findViewById(R.id.et_bookshelf_category_rename);
        // The rename label shows the name field.
        expanded.findViewById(R.id.tv_bookshelf_category_rename).performClick();
        assertTrue(name.isShown());
        name.setText("");
        // An empty name is refused: tapping the expanded view leaves the stored name as it was.
        expanded.performClick();
        assertEquals("Travel", BookDao.queryBookById(main, trips.getId()).getName());

        expanded.findViewById(R.id.tv_bookshelf_category_rename).performClick();
        name.setText("Trips");
        // With a non-empty name the same tap hides the field and stores the new name at once.
        expanded.performClick();
        assertFalse(name.isShown());
        assertEquals("Trips", BookDao.queryBookById(main, trips.getId()).getName());
        expanded.performClick();
        SignedIn.waitFor(() -> ShelfBooks.cell(grid, "Trips") != null);
        assertNotNull(ShelfBooks.cell(grid, "Trips"));

        // Once the shelf is left, the view is let go by the download manager.
        shelf.pause().stop().destroy();
        assertFalse(expanded.isAttachedToWindow());
        // The primary cache's private listeners list is read by reflection; the expanded view's
        // transport-queue listener must no longer be among them after destroy.
        List<?> listeners = ReflectionHelpers.getField(ReaderRuntime.getInstance().getPrimaryCache(), "listeners");
        assertFalse(listeners.contains(ReflectionHelpers.getField(expanded, "mOnTransportQueueExecuteListener")));
    }

    /**
     * The move screen with one category besides the ungrouped one, whose default books' covers
     * are loaded: its cells are of one size, none lies over another, a category's name is under
     * its plate and its count beside no cover, no cell is dimmed, and a tap near the top of each
     * opens what it names. On the shelf, the category's plate lines up with the book in its column.
     */
    @Test
    @Config(qualifiers = "w360dp-h1200dp-mdpi")
    public void selectScreenCellsAreWholeAndOpenWhatTheyName() throws Exception {
        // The launch puts the default books on the shelf, so the category has books in other rows
        // to line up against.
        GridView shelf = ShelfBooks.grid(ShelfStart.launch());
        BookInfo holiday = ShelfBooks.category("Holiday", ShelfBooks.add("Beach Book"));
        SignedIn.waitFor(() -> ShelfBooks.cell(shelf, "Holiday") != null);
        int at = shelf.getPositionForView(ShelfBooks.cell(shelf, "Holiday"));
        // Three cells make a row here, so the cell three positions earlier, or later near the
        // start, shares the column; e.g. a category at 4 compares with 1, at 1 with 4.
        View sameColumn = shelf.getChildAt(at >= 3 ? at - 3 : at + 3);
        // Compared by screen x, so the two cells' different inner layouts do not matter.
        assertEquals(left(sameColumn.findViewById(R.id.imageview_book_cover)),
                left(ShelfBooks.cell(shelf, "Holiday").findViewById(R.id.layout_category_cover)));
        String[] names = {"未分组", "Holiday", "新建分类", "添加到桌面"};
        // The category id each cell returns, by position: -1 for the ungrouped cell, the
        // category's own id, 0 where the cell opens the name input instead, and -2 for the last
        // cell.
        long[] results = {-1L, holiday.getId(), 0L, -2L};
        for (int i = 0; i < names.length; i++) {
            // A fresh picker for each cell, since a tap either finishes the picker or opens a
            // dialog over it.
            BookShelfSelectCategoryActivity select = Robolectric.buildActivity(BookShelfSelectCategoryActivity.class)
                    .setup().get();
            GridView cells = (GridView) select.findViewById(R.id.tbgridview_books);
            // Waits for the first cell's cover so the layout checks see cells at their final size.
            SignedIn.waitFor(() -> ((ImageView) cells.getChildAt(0).findViewById(R.id.imageview_category_book_cover1))
                    .getDrawable() != null);
            ShelfBooks.settle(200);
            assertEquals(names.length, cells.getChildCount());
            for (int j = 0; j < names.length; j++) {
                View cell = cells.getChildAt(j);
                assertEquals(cells.getChildAt(0).getHeight(), cell.getHeight());
                // Each pair is checked once, k always below j.
                for (int k = 0; k < j; k++) {
                    View other = cells.getChildAt(k);
                    assertFalse(names[j] + " over " + names[k], Rect.intersects(
                            new Rect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom()),
                            new Rect(other.getLeft(), other.getTop(), other.getRight(), other.getBottom())));
                }
                ArrayList<View> named = new ArrayList<View>();
                // Finds the label by its text whichever view holds it.
                cell.findViewsWithText(named, names[j], View.FIND_VIEWS_WITH_TEXT);
                assertFalse(names[j], named.isEmpty());
                View plate = cell.findViewById(R.id.layout_category_cover);
                // Only cells with a plate get the plate checks below.
                if (plate != null) {
                    assertTrue(names[j] + " under its plate", named.get(0).getTop() >= plate.getBottom());
                    View count = cell.findViewById(R.id.tv_category_count);
                    // Fails only when the count is shown and its box overlaps the plate's.
                    assertFalse(names[j] + " count over its plate", count.isShown() && Rect.intersects(
                            new Rect(count.getLeft(), count.getTop(), count.getRight(), count.getBottom()),
                            new Rect(plate.getLeft(), plate.getTop(), plate.getRight(), plate.getBottom())));
                    assertFalse(names[j] + " dimmed", cell.findViewById(R.id.imageview_book_cover_mask).isShown());
                }
            }

            View cell = cells.getChildAt(i);
            // The touch lands at half the width and a tenth of the height, near the cell's top,
            // and must still open that cell.
            ShelfBooks.touch(select, MotionEvent.ACTION_DOWN, cell, 0.5f, 0.1f);
            ShelfBooks.touch(select, MotionEvent.ACTION_UP, cell, 0.5f, 0.1f);
            ShelfBooks.settle(200);
            // The add-category cell opens the name input rather than finishing the picker.
            if (results[i] == 0L) {
                assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.edit_text_input));
            } else {
                assertTrue(names[i], select.isFinishing());
                // Every other cell finishes the picker with its id as category_id.
                assertEquals(results[i], shadowOf(select).getResultIntent().getLongExtra("category_id", 0L));
            }
        }
    }

    /**
     * Screen x of the view, used to line up a category's plate with a book cover in another row.
     */
    private static int left(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[0];
    }
}
