package com.taobao.reader.ui.bookshelf;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.ui.MainActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shelf's filter bar: all books, the downloaded ones (here a local book) and the ones not
 * downloaded yet (the default store books the start puts on the shelf).
 */
@RunWith(RobolectricTestRunner.class)
public class BookshelfFilterTest {

    private static final List<String> DEFAULT_BOOKS = Arrays.asList("五岁熊孩子教我的事", "世界与你无关",
            "不畏将来,不念过去", "超有效燃脂瘦身14天大行动", "何以笙箫默");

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
    public void filterBarShowsDownloadedAndNotDownloaded() throws Exception {
        MainActivity main = ShelfStart.launch();
        ShelfStart.localBook("Filter me");
        GridView shelf = ShelfBooks.grid(main);
        SignedIn.waitFor(() -> ShelfBooks.cell(shelf, "Filter me") != null);

        main.findViewById(R.id.tv_book_nav_download).performClick();
        SignedIn.waitFor(() -> ShelfStart.names(shelf).size() == 1);
        assertEquals(Arrays.asList("Filter me"), ShelfStart.names(shelf));

        main.findViewById(R.id.tv_book_nav_not_download).performClick();
        SignedIn.waitFor(() -> ShelfStart.names(shelf).size() == DEFAULT_BOOKS.size());
        assertEquals(new HashSet<String>(DEFAULT_BOOKS), new HashSet<String>(ShelfStart.names(shelf)));

        main.findViewById(R.id.tv_book_nav_all).performClick();
        SignedIn.waitFor(() -> ShelfStart.names(shelf).size() == DEFAULT_BOOKS.size() + 1);
        assertEquals(DEFAULT_BOOKS.size() + 1, new HashSet<String>(ShelfStart.names(shelf)).size());
    }
}
