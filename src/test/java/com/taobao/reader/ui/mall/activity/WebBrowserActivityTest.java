/*
 * Builds the two WebView mall browsers and reads the URLs their WebView shadows last loaded. The
 * first test calls the JavaScript bridge objects registered on the WebView directly, as a page's
 * script would, and checks the activities they start. The second test checks that the screen's
 * extras become a search URL.
 */
package com.taobao.reader.ui.mall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.config.UrlConfig;
import com.taobao.reader.login.activity.LoginActivity;
import com.taobao.reader.web.jscall.WebBrowserJsLogin;
import com.taobao.reader.web.jscall.WebBrowserJsNativeUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The WebView mall browsers load the stand-in's pages; their pages' bridges open native screens. */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void wifi() {
        TestEnvironment.connectWifi();
    }

    @Test
    public void firstBrowserTabsLoadTheirPagesAndBridgesOpenScreens() throws Exception {
        FirstWebBrowserActivity activity = Robolectric.buildActivity(FirstWebBrowserActivity.class,
                MallListsTest.intent(FirstWebBrowserActivity.class)).setup().get();
        assertEquals(activity.getString(R.string.title_bookmall), TestEnvironment.title(activity));
        WebView browser = (WebView) activity.findViewById(R.id.webbrowser_view);
        // startsWith allows anything appended after the base URL, such as a query.
        assertTrue(shadowOf(browser).getLastLoadedUrl().startsWith(UrlConfig.getIndexUrl()));
        // Clicking the sort tab reloads the same WebView, so its last loaded URL changes to the
        // sort page.
        assertTrue(activity.findViewById(R.id.relativelayout_tab_sort).performClick());
        assertTrue(shadowOf(browser).getLastLoadedUrl().startsWith(UrlConfig.getSortUrl()));

        // The page's script calls nativeUtil.jump("book", ...) for a book link; pages reach only
        // the bridge methods marked for JavaScript.
        assertTrue(WebBrowserJsNativeUtil.class.getMethod("jump", String.class, String.class)
                .isAnnotationPresent(JavascriptInterface.class));
        ((WebBrowserJsNativeUtil) shadowOf(browser).getJavascriptInterface("nativeUtil")).jump("book", "{\"id\":\"1003\"}");
        // The intent is read with no idling, so jump must start the book screen at once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), started.getComponent().getClassName());
        // The id arrives as a string inside the JSON argument but must land as the long 1003; the
        // default 0 makes a missing extra fail.
        assertEquals(1003L, started.getLongExtra(BookDetailActivity.EXTRA_ID, 0));

        // A guest's login.doLogin() opens the sign-in screen.
        ((WebBrowserJsLogin) shadowOf(browser).getJavascriptInterface("login")).doLogin();
        // Runs any work doLogin posted to the main thread before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void secondBrowserSearchesTheGivenKeyword() {
        // Although the url extra names the free page, the asserted load is the search URL with the
        // key_word value as its keyword query.
        Intent intent = MallListsTest.intent(SecondWebBrowserActivity.class).putExtra("url", UrlConfig.getFreeUrl())
                .putExtra("key_word", "Salt");
        SecondWebBrowserActivity activity = Robolectric.buildActivity(SecondWebBrowserActivity.class, intent).setup().get();
        WebView browser = (WebView) activity.findViewById(R.id.webbrowser_view);
        assertTrue(shadowOf(browser).getLastLoadedUrl().startsWith(UrlConfig.getSearchUrl() + "?keyword=Salt"));
    }
}
