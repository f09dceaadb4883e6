/*
 * Default books are put in the database before the main screen is built, so the shelf search has
 * something to find. The search screen is then built from the intent that the search button
 * recorded, not reached by navigation. Each wait and check reads the list adapter's count, which
 * includes the footer row. A count of 2 therefore means one book plus the footer, and 1 means the
 * footer alone.
 */
package com.taobao.reader.ui.bookshelf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.ui.MainActivity;
import com.taobao.reader.ui.mall.activity.SearchActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.OrderHelper;

/**
 * The shelf's search button opens the shelf search: a word typed in its field finds the shelf's
 * books by author, the footer hands the word to the online search, an empty word finds none, and
 * back leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchBookActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void wifi() {
        TestEnvironment.forgetOpenScreens();
        TestEnvironment.connectWifi();
    }

    @Test
    public void wordFindsShelfBookThenSearchesOnline() throws Exception {
        // Must run before MainActivity is built, so the shelf loads with these books.
        OrderHelper.addDefaultBooks(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.btn_search).performClick());
        // The condition is never true, so waitFor runs its whole wait; the click's queued work
        // finishes before the started intent is read.
        SignedIn.waitFor(() -> false);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchBookActivity.class.getName(), opened.getComponent().getClassName());

        SearchBookActivity search = Robolectric.buildActivity(SearchBookActivity.class, opened).setup().get();
        ListView list = (ListView) search.findViewById(R.id.tbgridview_books);
        EditText field = (EditText) search.findViewById(R.id.bookshelf__search_book_view__edit);
        field.setText("顾漫");
        // Setting the text alone starts the search; the wait ends once the adapter holds more than
        // the footer.
        SignedIn.waitFor(() -> list.getAdapter().getCount() > 1);
        assertTrue("the field has a width", field.getWidth() > 0);
        assertEquals("one book and the footer", 2, list.getAdapter().getCount());
        // The list is laid out by hand to a 480 by 800 box, so getChildAt(0) has a row view to
        // read.
        list.layout(0, 0, 480, 800);
        assertEquals("何以笙箫默", ((TextView) list.getChildAt(0).findViewById(R.id.textview_book_name)).getText().toString());

        search.findViewById(R.id.bookshelf__search_list_footer_view__search_online).performClick();
        Intent online = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), online.getComponent().getClassName());
        // The footer passes the word typed in the field on unchanged in
        // SearchActivity.EXTRA_SEARCH_KEY.
        assertEquals("顾漫", online.getStringExtra(SearchActivity.EXTRA_SEARCH_KEY));

        field.setText("");
        // Clearing the field runs the search again; the wait is for the count to drop back to 1,
        // the footer alone.
        SignedIn.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("an empty word finds no book, only the footer", 1, list.getAdapter().getCount());

        search.findViewById(R.id.bookshelf__search_book_view__back).performClick();
        // Back finishes the search screen instead of starting another one.
        assertTrue(search.isFinishing());
    }
}
