/*
 * Each test builds one mall list screen from an explicit intent and waits with awaitRows until its
 * pull-to-refresh list holds the expected number of book rows. It then checks that count, and for
 * most screens clicks the first row through openFirstBook to read the book id that the detail page
 * was started with. The helpers intent, awaitRows and rowCount are also used by
 * BookDetailActivityTest to open pages and read the tag list. Row counts leave out header and
 * footer views, so added headers or footers do not shift them.
 */
package com.taobao.reader.ui.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.mall.dataobject.BaseDataDO;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The native mall lists load their books from the stand-in, page on, and open a book. */
@RunWith(RobolectricTestRunner.class)
public class MallListsTest {

    @BeforeClass
    public static void server() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void wifi() {
        TestEnvironment.connectWifi();
    }

    static Intent intent(Class<? extends Activity> type) {
        // An explicit intent on the application context; callers chain the screen's extras onto
        // it.
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** Lets the load run until the list shows at least the given number of rows. */
    static ListView awaitRows(Activity activity, int listId, int rows) throws InterruptedException {
        // The id names the PullToRefreshListView wrapper; its inner ListView holds the adapter and
        // the header and footer counts.
        ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
        // Up to 100 rounds of 100 ms of looper time plus a 20 ms real sleep, ending early once
        // enough rows show; on a timeout the list is still returned, and the caller's count assert
        // fails.
        for (int i = 0; i < 100 && rowCount(list) < rows; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return list;
    }

    static int rowCount(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Book rows only: 8 adapter items with 1 header and 1 footer count as 6; before an adapter
        // is set, the count is 0.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row's view that opens its book. */
    static View clickable(View view) {
        // Depth first: the view itself if it has a click listener, otherwise the first descendant
        // in child order that has one, or null if none does.
        if (view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = clickable(((ViewGroup) view).getChildAt(i));
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Clicks the first book row and gives the book id the detail page was opened with. */
    static long openFirstBook(Activity activity, ListView list) {
        // The first book row comes right after the headers.
        int position = list.getHeaderViewsCount();
        // A fresh row view is made from the adapter rather than taken from the screen, so the list
        // need not be laid out.
        assertTrue(clickable(list.getAdapter().getView(position, null, list)).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(BookDetailActivity.class.getName(), started.getComponent().getClassName());
        android.os.Parcelable book = started.getParcelableExtra(BookDetailActivity.EXTRA_BOOKINFO);
        // Some lists pass the whole book as a parcelable and some pass only its id; either way the
        // id is returned, or 0 when neither extra is there.
        return book != null ? ((BaseDataDO.BookInfo) book).id : started.getLongExtra(BookDetailActivity.EXTRA_ID, 0);
    }

    @Test
    public void rankListsItsBooksAndOpensOne() throws Exception {
        // The rank screen receives its list's id and type, and the title it shows.
        Intent intent = intent(RankActivity.class).putExtra(BaseMallActivity.EXTRA_ID, -300L)
                .putExtra(BaseMallActivity.EXTRA_TYPE, 100001).putExtra(BaseMallActivity.EXTRA_TITLE, "Most read");
        RankActivity activity = Robolectric.buildActivity(RankActivity.class, intent).setup().get();
        ListView list = awaitRows(activity, R.id.lv_mall_rank, 6);
        assertEquals(6, rowCount(list));
        // Most of these lists lead with book 1001; the tag list's single row is book 1002.
        assertEquals(1001L, openFirstBook(activity, list));
    }

    @Test
    public void categoryListsItsBooks() throws Exception {
        Intent intent = intent(CategoryActivity.class).putExtra(BaseMallActivity.EXTRA_ID, 1L);
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        ListView list = awaitRows(activity, R.id.reader_pr_gv_mall_category_detail, 3);
        assertEquals(3, rowCount(list));
        assertEquals(1001L, openFirstBook(activity, list));
    }

    @Test
    public void topicListsItsBooks() throws Exception {
        Intent intent = intent(TopicActivity.class).putExtra(BaseMallActivity.EXTRA_ID, 201L);
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
        ListView list = awaitRows(activity, R.id.lv_mall_topic, 3);
        assertEquals(3, rowCount(list));
        assertEquals(1001L, openFirstBook(activity, list));
    }

    @Test
    public void tagListsItsBooks() throws Exception {
        Intent intent = intent(BookTagBooksActivity.class).putExtra(BaseMallActivity.EXTRA_ID, "birds");
        BookTagBooksActivity activity = Robolectric.buildActivity(BookTagBooksActivity.class, intent).setup().get();
        ListView list = awaitRows(activity, R.id.lv_mall_tag_books, 1);
        assertEquals(1, rowCount(list));
        assertEquals(1002L, openFirstBook(activity, list));
    }

    @Test
    public void marketCardListsItsBooks() throws Exception {
        Intent intent = intent(MarketCardActivity.class).putExtra(BaseMallActivity.EXTRA_ID, 301L);
        MarketCardActivity activity = Robolectric.buildActivity(MarketCardActivity.class, intent).setup().get();
        ListView list = awaitRows(activity, R.id.lv_mall_market_card, 3);
        assertEquals(3, rowCount(list));
        assertEquals(1001L, openFirstBook(activity, list));
    }

    @Test
    public void vipListsVipBooks() throws Exception {
        VIPBookListActivity activity = Robolectric.buildActivity(VIPBookListActivity.class,
                intent(VIPBookListActivity.class)).setup().get();
        ListView list = awaitRows(activity, R.id.lv_mall_viplist, 1);
        // For the VIP list, only a non-empty list and a positive first id are checked.
        assertTrue(rowCount(list) > 0);
        assertTrue(openFirstBook(activity, list) > 0);
    }

    @Test
    public void topicSetListsTopics() throws Exception {
        TopicSetActivity activity = Robolectric.buildActivity(TopicSetActivity.class,
                intent(TopicSetActivity.class)).setup().get();
        assertEquals(activity.getString(R.string.mall_topics), TestEnvironment.title(activity));
        ListView list = awaitRows(activity, R.id.lv_mall_topic, 2);
        assertEquals(2, rowCount(list));
    }

    @Test
    public void freeAreaListsFreeBooks() throws Exception {
        FreeActivity activity = Robolectric.buildActivity(FreeActivity.class, intent(FreeActivity.class)).setup().get();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.rl_container);
        // The free area adds its ListView to the container only after loading, so the wait first
        // covers an empty container before rowCount can be read.
        for (int i = 0; i < 100 && (container.getChildCount() == 0 || rowCount((ListView) container.getChildAt(0)) < 2); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        ListView list = (ListView) container.getChildAt(0);
        assertEquals(2, rowCount(list));
        // the limited-free serial's card gives the price a chapter of it is ordered at (PurchaseActivityTest)
        assertEquals("￥0.10/章", ((TextView) list.findViewById(R.id.tv_mall_bookprice)).getText().toString());
        assertEquals(1001L, openFirstBook(activity, list));
    }

    /** The stand-in's banners link to pages, not to ids: tapping the free area's banner does not crash it. */
    @Test
    public void freeAreaBannerWithAPageLinkKeepsTheAreaUp() throws Exception {
        FreeActivity activity = Robolectric.buildActivity(FreeActivity.class, intent(FreeActivity.class)).setup().get();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.rl_container);
        for (int i = 0; i < 100 && (container.getChildCount() == 0 || rowCount((ListView) container.getChildAt(0)) < 2); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Clicks the banner image inside the container's first child, then runs the looper so that
        // any crash or finish from the click would show up.
        assertTrue(container.getChildAt(0).findViewById(R.id.iv_mall_banner_pic).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void categorySetOpensACategory() throws Exception {
        CategorySetActivity activity = Robolectric.buildActivity(CategorySetActivity.class,
                intent(CategorySetActivity.class)).setup().get();
        java.util.ArrayList<View> rows = new java.util.ArrayList<View>();
        // Collects the views whose text matches the category title.
        activity.getWindow().getDecorView().findViewsWithText(rows,
                activity.getString(R.string.mall_category_girl_title), View.FIND_VIEWS_WITH_TEXT);
        // The click goes to the first match's parent, the row that carries the click listener.
        assertTrue(((View) rows.get(0).getParent()).performClick());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), started.getComponent().getClassName());
        // The chosen category reaches CategoryActivity as id 2 in EXTRA_ID.
        assertEquals(2L, started.getLongExtra(BaseMallActivity.EXTRA_ID, 0));
    }
}
