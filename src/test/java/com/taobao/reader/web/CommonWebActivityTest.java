/*
 * Tests the shared web screen and the in-app browser against pages served by the test server. The
 * first test loads a page and feeds each kind of link to the web view's URL filter, checking which
 * screen each one starts. It then posts account events on the event bus and checks that the page
 * reloads. The second test loads a page in the browser and checks that a followed link gets the
 * app's query parameters appended.
 */
package com.taobao.reader.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.ui.activity.BrowserActivity;
import com.taobao.reader.login.activity.LoginActivity;
import com.taobao.reader.ui.mall.activity.BookDetailActivity;
import com.taobao.reader.ui.mall.activity.CategoryActivity;
import com.taobao.reader.ui.mall.activity.FreeActivity;
import com.taobao.reader.ui.mall.activity.MarketCardActivity;
import com.taobao.reader.ui.mall.activity.RankActivity;
import com.taobao.reader.ui.mall.activity.TopicActivity;
import com.taobao.reader.ui.mall.activity.VIPBookListActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.EnvironmentConfig;
import unnamed.EventBus;
import unnamed.ReadEvent;

@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void wifi() {
        TestEnvironment.connectWifi();
    }

    /** Each native link a page may hold opens its screen; login, logout and VIP purchase reload the page. */
    @Test
    public void pageLinksOpenTheirScreensAndAccountChangesReload() throws Exception {
        String page = EnvironmentConfig.getInstance().getWebServerUrl() + "/client/guide.php";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class).putExtra("url", page);
        CommonWebActivity activity = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        // The web view lives in a fragment found by its container id, and the filter and loaded
        // URL are read through that fragment.
        CommonWebFragment fragment = (CommonWebFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.common_web_fragment);
        String loaded = shadowOf(fragment.getWebView()).getLastLoadedUrl();
        // The check uses startsWith because the loaded URL may carry extra parameters after the
        // page address.
        assertTrue(loaded, loaded.startsWith(page));

        // Each row pairs a link with the screen it must start. The plain http link opens another
        // web screen rather than loading in place.
        Object[][] links = {
            {"waplugin://reader/detail?id=1001", BookDetailActivity.class},
            {"waplugin://reader/free?title=Free&id=1001", FreeActivity.class},
            {"waplugin://reader/list?id=301&type=1&title=Picks", MarketCardActivity.class},
            {"waplugin://reader/rank?id=-300&type=1&title=Top", RankActivity.class},
            {"waplugin://reader/topic?id=201&title=Quiet", TopicActivity.class},
            {"waplugin://reader/category.php?id=1&title=Fiction", CategoryActivity.class},
            {"waplugin://reader/viplist.php", VIPBookListActivity.class},
            {"waplugin://reader/js/login.php", LoginActivity.class},
            {"http://h5.m.taobao.com/page.htm?title=Page", CommonWebActivity.class},
        };
        for (Object[] link : links) {
            // The filter must accept the link. Idling the main looper runs any posted work, so the
            // start is recorded before it is read. getNextStartedActivity removes the intent it
            // returns, so each link is matched only against its own start.
            assertTrue((String) link[0], fragment.getWebView().getUrlFilter().accept((String) link[0]));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals((String) link[0], ((Class<?>) link[1]).getName(), started.getComponent().getClassName());
            if (link[1] == BookDetailActivity.class) {
                // The detail link's id=1001 must reach the screen as a long extra; 0 is returned
                // when that extra is missing.
                assertEquals(1001L, started.getLongExtra(BookDetailActivity.EXTRA_ID, 0));
            }
        }

        for (String event : new String[] {"event_type_on_login", "event_type_on_logout", "event_type_buy_vip_success"}) {
            // Blanking the page first gives the check below meaning: the last URL can only start
            // with the page again if the event reloaded it.
            fragment.getWebView().loadUrl("about:blank");
            EventBus.getDefault().post(new ReadEvent(event));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(event, shadowOf(fragment.getWebView()).getLastLoadedUrl().startsWith(page));
        }

        // closing the page ends its own process, which must not be the app's
        assertNotEquals(activity.getApplicationInfo().processName, activity.getPackageManager()
                .getActivityInfo(activity.getComponentName(), 0).processName);
    }

    /** The in-app browser loads its page and follows the page's links with the app's parameters. */
    @Test
    public void browserLoadsPageAndFollowsItsLinks() {
        String base = EnvironmentConfig.getInstance().getWebServerUrl();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("url", base + "/act.htm?id=newfree");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertEquals(base + "/act.htm?id=newfree", shadowOf(webView).getLastLoadedUrl());

        String link = base + "/activity/Mian.do?auctionId=1001";
        // A true result means the client handled the link itself. It loaded the link with the
        // app's parameters appended after an &, and those parameters include app=.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        String followed = shadowOf(webView).getLastLoadedUrl();
        assertTrue(followed, followed.startsWith(link + "&") && followed.contains("&app="));
    }
}
