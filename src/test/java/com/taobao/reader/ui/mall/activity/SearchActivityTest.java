package com.taobao.reader.ui.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void wifi() {
        TestEnvironment.connectWifi();
    }

    @Test
    public void keywordFindsItsBooksAndOpensOne() throws Exception {
        Intent intent = MallListsTest.intent(SearchActivity.class).putExtra(SearchActivity.EXTRA_SEARCH_KEY, "Salt");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ListView list = MallListsTest.awaitRows(activity, R.id.lv_mall_search, 1);
        assertEquals(1, MallListsTest.rowCount(list));
        assertEquals(1005L, MallListsTest.openFirstBook(activity, list));
    }

    @Test
    public void noKeywordShowsRecommendations() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                MallListsTest.intent(SearchActivity.class)).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_mall_search_recommend_container).getVisibility());
        GridView grid = (GridView) activity.findViewById(R.id.layout_mall_search_recommend);
        for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getAdapter().getCount() < 6); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(6, grid.getAdapter().getCount());
    }
}
