package com.taobao.reader.ui.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.ui.MainActivity;
import com.taobao.reader.ui.bookshelf.activity.RecycleActivity;

import java.util.HashMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BookDao;
import unnamed.BookDeleter;
import unnamed.BookInfo;

/** The recycle bin lists the store books deleted from the shelf; a tap puts one back on the shelf. */
@RunWith(RobolectricTestRunner.class)
public class RecycleActivityTest {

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
    public void listsDeletedBookAndRestoresIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = ShelfStart.launch();
        GridView shelf = ShelfBooks.grid(main);
        BookInfo book = BookDao.queryBooks(app, null, "name = ?", new String[] {"世界与你无关"}, null).get(0);
        HashMap<Long, BookInfo> deleted = new HashMap<Long, BookInfo>();
        deleted.put(book.getId(), book);
        BookDeleter.deleteBooks(main, deleted);
        SignedIn.waitFor(() -> !ShelfStart.names(shelf).contains("世界与你无关"));

        RecycleActivity recycle = Robolectric.buildActivity(RecycleActivity.class).setup().get();
        ListView list = (ListView) recycle.findViewById(R.id.listview_recycle);
        SignedIn.waitFor(() -> list.getChildCount() > 0);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("世界与你无关", ((TextView) row.findViewById(R.id.textview_book_name)).getText().toString());

        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        SignedIn.waitFor(() -> recycle.findViewById(R.id.linearlayout_recyle_no_data).isShown());
        assertTrue(recycle.findViewById(R.id.linearlayout_recyle_no_data).isShown());
        assertEquals(0, BookDao.queryBookById(app, book.getId()).getStatus());
        SignedIn.waitFor(() -> ShelfStart.names(shelf).contains("世界与你无关"));
        assertTrue(ShelfStart.names(shelf).contains("世界与你无关"));
    }
}
