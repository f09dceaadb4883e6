package com.taobao.reader.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.ui.mall.activity.BookDetailActivity;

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

    /** A page's detail link opens the book's detail; a login reloads the page. */
    @Test
    public void pageLinkOpensDetailAndLoginReloads() {
        String page = EnvironmentConfig.getInstance().getWebServerUrl() + "/client/guide.php";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class).putExtra("url", page);
        CommonWebActivity activity = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        CommonWebFragment fragment = (CommonWebFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.common_web_fragment);
        String loaded = shadowOf(fragment.getWebView()).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(page));

        assertTrue(fragment.getWebView().getUrlFilter().accept("waplugin://reader/detail?id=1001"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1001L, started.getLongExtra(BookDetailActivity.EXTRA_ID, 0));

        fragment.getWebView().loadUrl("about:blank");
        EventBus.getDefault().post(new ReadEvent("event_type_on_login"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(fragment.getWebView()).getLastLoadedUrl().startsWith(page));
    }
}
