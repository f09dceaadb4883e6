/*
 * Drives SearchActivity under Robolectric against the local test server, with each test building
 * the screen from an intent made by MallListsTest. Results and recommendations load off the main
 * thread, so the tests wait for rows or grid items before asserting counts, then check which
 * screen a click opens.
 */
package com.taobao.reader.ui.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.ui.MainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Runs once for the class, so the server is up before any test's first request.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestEnvironment.startServer();
    }

    /**
     * Runs before every test, so each one starts with Wi-Fi connected.
     */
    @Before
    public void wifi() {
        TestEnvironment.connectWifi();
    }

    @Test
    public void keywordFindsItsBooksAndOpensOne() throws Exception {
        // Passing the keyword as an extra makes the screen search as it opens, with no typing.
        Intent intent = MallListsTest.intent(SearchActivity.class).putExtra(SearchActivity.EXTRA_SEARCH_KEY, "Salt");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // The search finishes asynchronously, so rows are awaited before counting; the books for
        // "Salt" are expected to give exactly one row.
        ListView list = MallListsTest.awaitRows(activity, R.id.lv_mall_search, 1);
        assertEquals(1, MallListsTest.rowCount(list));
        // The value returned for the opened first row must be 1005, the id expected for that book.
        assertEquals(1005L, MallListsTest.openFirstBook(activity, list));
    }

    /** Typed words are searched by the search button, and the clear button empties the field; both show. */
    @Test
    public void searchAndClearButtonsSearchAndEmpty() throws Exception {
        // No search-key extra is passed here, so nothing is searched until the button is pressed.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, MallListsTest.intent(SearchActivity.class)).setup().get();
        EditText field = (EditText) activity.findViewById(R.id.et_mall_search);
        View search = activity.findViewById(R.id.iv_mall_search);
        View clear = activity.findViewById(R.id.iv_mall_search_clear);
        // Non-zero sizes show that setup laid both buttons out, not just that they exist.
        assertTrue(search.getWidth() > 0 && search.getHeight() > 0 && clear.getWidth() > 0 && clear.getHeight() > 0);
        field.setText("Salt");
        assertTrue(search.performClick());
        ListView list = MallListsTest.awaitRows(activity, R.id.lv_mall_search, 1);
        assertEquals(1, MallListsTest.rowCount(list));
        assertTrue(clear.performClick());
        assertEquals("", field.getText().toString());
    }

    /** The search button on the mall tab opens the search, which recommends books before a keyword. */
    @Test
    public void mallSearchButtonOpensRecommendations() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.vPager)).setCurrentItem(2);
        // One second of looper time lets the page change settle before the button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.findViewById(R.id.btn_search).performClick());
        // Runs the work posted by the click so the started intent is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());

        // Built from the captured intent, so any extras MainActivity set are kept.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, opened).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_mall_search_recommend_container).getVisibility());
        GridView grid = (GridView) activity.findViewById(R.id.layout_mall_search_recommend);
        // Polls up to 100 times, each time advancing looper time by 100 ms and sleeping 20 ms of
        // real time for background loading. It stops once the adapter holds at least six items; if
        // that never happens, the assertion below fails.
        for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getAdapter().getCount() < 6); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(6, grid.getAdapter().getCount());
    }
}
