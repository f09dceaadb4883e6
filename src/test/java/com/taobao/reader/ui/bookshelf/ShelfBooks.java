package com.taobao.reader.ui.bookshelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.ui.MainActivity;
import com.taobao.reader.ui.bookshelf.view.DeleteView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowListPopupWindow;

import unnamed.BookDao;
import unnamed.BookInfo;
import unnamed.BooksContract;
import unnamed.ReaderRuntime;

/** The shelf as the bookshelf tests need it: local TXT books of the current user, and the shelf's grid. */
final class ShelfBooks {

    private ShelfBooks() {
    }

    /** A local TXT book on the emulated storage, on the current user's shelf as an imported one is. */
    static BookInfo add(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name + ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("Chapter 1\n" + name + " begins here.\n").getBytes(StandardCharsets.UTF_8));
        }
        BookInfo book = new BookInfo();
        book.setUserId(ReaderRuntime.getInstance().getCurrentUser().getUserId());
        book.setItemId(name);
        book.setName(name);
        book.setChargeType(0);
        book.setDownloadStatus(0);
        book.setCategoryParent(-1L);
        book.setDownloadUrl(file.getPath());
        book.setFileSize(file.length());
        book.setId(BookDao.insertBookIfAbsent(RuntimeEnvironment.getApplication(), book));
        return book;
    }

    /** A category holding the given books, made as the move screen makes one. */
    static BookInfo category(String name, BookInfo... books) {
        BookInfo category = new BookInfo();
        category.setUserId(ReaderRuntime.getInstance().getCurrentUser().getUserId());
        category.setName(name);
        category.setCategoryType(1);
        category.setCategorySort(BookDao.maxCategorySort(RuntimeEnvironment.getApplication(), -1L) + 1);
        category.setId(BookDao.insertBook(RuntimeEnvironment.getApplication(), category));
        HashMap<Long, BookInfo> items = new HashMap<Long, BookInfo>();
        for (BookInfo book : books) {
            items.put(book.getId(), book);
        }
        BookDao.moveBooksToCategory(RuntimeEnvironment.getApplication(), items, category.getId());
        BookDao.updateCategorySubCountCurrentUser(RuntimeEnvironment.getApplication(), null);
        return category;
    }

    /** Marks a book as read a few pages, as the reader leaves it. */
    static void markRead(BookInfo book) {
        ContentValues values = new ContentValues();
        values.put("read_page_count", 3);
        values.put("last_read_time", System.currentTimeMillis());
        RuntimeEnvironment.getApplication().getContentResolver().update(BooksContract.BOOKS_URI, values,
                "_id = ?", new String[] {Long.toString(book.getId())});
    }

    static BookInfo reload(BookInfo book) {
        return BookDao.queryBookById(RuntimeEnvironment.getApplication(), book.getId());
    }

    static MainActivity openShelf() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(500);
        return main;
    }

    static GridView grid(MainActivity main) {
        return (GridView) main.findViewById(R.id.tbgridview_books);
    }

    /** The grid cell that shows the named book or category, or null. */
    static View cell(GridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = (TextView) grid.getChildAt(i).findViewById(R.id.tv_bookname);
            if (label != null && name.contentEquals(label.getText())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    static void click(GridView grid, String name) throws InterruptedException {
        View cell = cell(grid, name);
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        settle(500);
    }

    /** Lets the main looper run for the given time, with short real sleeps for background work. */
    static void settle(long millis) throws InterruptedException {
        for (long done = 0; done < millis; done += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A finger touching the screen at the centre of the view, as the window hands it on. */
    static void touch(Activity activity, int action, View at) {
        touch(activity, action, at, 0.5f);
    }

    /** A finger touching the view at the given part of its width, halfway down. */
    static void touch(Activity activity, int action, View at, float across) {
        touch(activity, action, at, across, 0.5f);
    }

    /** A finger touching the view at the given parts of its width and height. */
    static void touch(Activity activity, int action, View at, float across, float down) {
        int[] location = new int[2];
        at.getLocationOnScreen(location);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, location[0] + at.getWidth() * across,
                location[1] + at.getHeight() * down, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses the view long enough for a long press. */
    static void longPress(Activity activity, View at) throws InterruptedException {
        touch(activity, MotionEvent.ACTION_DOWN, at);
        settle(ViewConfiguration.getLongPressTimeout() + 200);
    }

    /** Drags the held finger onto the view, waits there and lifts it. */
    static void dropOn(Activity activity, View at) throws InterruptedException {
        dropOn(activity, at, 0.5f);
    }

    /** Drags the held finger onto the given part of the view's width, waits there and lifts it. */
    static void dropOn(Activity activity, View at, float across) throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            touch(activity, MotionEvent.ACTION_MOVE, at, across);
            settle(400);
        }
        touch(activity, MotionEvent.ACTION_UP, at, across);
        settle(400);
    }

    /** The shelf's delete target that a drag shows at the screen's left edge. */
    static View deleteTarget(ViewGroup page) {
        for (int i = page.getChildCount() - 1; i >= 0; i--) {
            if (page.getChildAt(i) instanceof DeleteView && page.getChildAt(i).isShown()) {
                return page.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the top bar's menu and picks its first entry, the shelf's edit mode. */
    static void editShelf(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.more_action).performClick();
        ListView menu = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        settle(500);
    }
}
