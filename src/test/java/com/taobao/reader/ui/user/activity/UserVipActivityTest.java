/*
 * Walks the VIP screens in one test. It checks the VIP centre's title and the URLs its web views
 * load. It then opens the history screen through its button's intent and reads the first history
 * entry. Finally it builds the time-to-VIP and exchange screens directly and checks their first
 * task and their loaded URL. Web views are found by a recursive walk of the view tree, and history
 * rows by their type.
 */
package com.taobao.reader.ui.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.EnvironmentConfig;
import unnamed.RewardTaskListDO;
import unnamed.VipHistoryDO;

/** The VIP centre with its web tabs, the VIP history, time to VIP and the VIP exchange page. */
@RunWith(RobolectricTestRunner.class)
public class UserVipActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void wifi() {
        TestEnvironment.connectWifi();
    }

    @Test
    public void vipCentreHistoryTimeToVipAndExchange() throws Exception {
        SignedIn.signIn();
        UserVipActivity vip = Robolectric.buildActivity(UserVipActivity.class).setup().get();
        assertEquals(vip.getString(R.string.reader_vip_title), TestEnvironment.title(vip));
        String root = EnvironmentConfig.getInstance().getWebServerUrl();
        int pages = 0;
        // Every web view in the window is counted, however deeply nested. Each must have loaded a
        // /client/ page with &isvip=0, and there must be exactly three.
        for (WebView web : webViews(vip.getWindow().getDecorView(), new java.util.ArrayList<WebView>())) {
            String url = shadowOf(web).getLastLoadedUrl();
            assertTrue(url, url.contains("/client/") && url.contains("&isvip=0"));
            pages++;
        }
        assertEquals(3, pages);

        vip.findViewById(R.id.iv_awards_history).performClick();
        Intent historyIntent = shadowOf(vip).getNextStartedActivity();
        UserVipGetHistoryActivity history = Robolectric.buildActivity(UserVipGetHistoryActivity.class, historyIntent)
                .setup().get();
        ListView historyList = ((com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView)
                history.findViewById(R.id.lv_vip_get_history)).getRefreshableView();
        // History arrives asynchronously, so the adapter is polled until it holds a history row.
        SignedIn.waitFor(() -> firstItem(historyList.getAdapter()) != null);
        VipHistoryDO.VipHistoryBodyDO.VipHistoryItemDO item =
                (VipHistoryDO.VipHistoryBodyDO.VipHistoryItemDO) firstItem(historyList.getAdapter());
        assertEquals("Reading task", item.channelName);

        TimeToVipActivity timeToVip = Robolectric.buildActivity(TimeToVipActivity.class).setup().get();
        assertEquals(timeToVip.getString(R.string.user_time_to_vip_title), TestEnvironment.title(timeToVip));
        ListView tasks = (ListView) timeToVip.findViewById(R.id.lv_task_list);
        // Waiting for the adapter to be set avoids reading from a null adapter; the first task is
        // expected at position 0.
        SignedIn.waitFor(() -> tasks.getAdapter() != null);
        assertEquals("Read for 30 minutes", ((RewardTaskListDO.RewardTaskDO) tasks.getAdapter().getItem(0)).name);

        // The page URL and title go in as extras, and the screen must load that URL unchanged,
        // under the web server's root.
        Intent exchange = new Intent().putExtra("EXCHANGE_URL", root + "/client/pay-entry.php?entry=exchange")
                .putExtra("TITLENAME", "Exchange");
        UserVipExchangeActivity page = Robolectric.buildActivity(UserVipExchangeActivity.class, exchange).setup().get();
        assertEquals(root + "/client/pay-entry.php?entry=exchange",
                shadowOf((WebView) page.findViewById(R.id.webview_help)).getLastLoadedUrl());
    }

    /**
     * Depth-first walk that adds each WebView to found without looking inside it, recursing only
     * into view groups. It returns the list it was given, so the call can drive a for loop.
     */
    private static java.util.List<WebView> webViews(android.view.View view, java.util.List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                webViews(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * Works like the notes test's item helper but is fixed to history rows: returns the first one,
     * or null while the adapter is null or holds none.
     */
    private static Object firstItem(ListAdapter adapter) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof VipHistoryDO.VipHistoryBodyDO.VipHistoryItemDO) {
                return adapter.getItem(i);
            }
        }
        return null;
    }
}
