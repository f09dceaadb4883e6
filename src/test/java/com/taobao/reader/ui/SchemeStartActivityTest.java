/*
 * Drives the deep-link entry screen with ACTION_VIEW intents under Robolectric and checks where
 * each link lands: a tab link picks the pager page, while read and book links start the detail
 * screen with the book's id. The test server starts once for the class and Wi-Fi is connected
 * before each test. Each test leaves its controller in the shared field so the teardown can close
 * whichever screen it built. The main looper is idled after setup so that work the screen posts
 * has run before anything is asserted.
 */
package com.taobao.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import android.support.v4.view.ViewPager;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.ui.mall.activity.BookDetailActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Deep links: another app opens a link of the app's scheme; the manifest hands it to
 * SchemeStartActivity, which jumps to the screen that the link names.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemeStartActivityTest {

    /**
     * Assigned in every test, either through open or directly, because closeScheme dereferences it
     * after each test.
     */
    private ActivityController<SchemeStartActivity> scheme;

    @BeforeClass
    public static void startServer() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void connectWifi() {
        TestEnvironment.connectWifi();
    }

    /** The app's event bus outlives a test: the screen unregisters its listeners as it closes. */
    @After
    public void closeScheme() {
        // Runs the remaining lifecycle steps in order so that destroy is reached only after pause
        // and stop.
        scheme.pause().stop().destroy();
    }

    /** Opens a link of the app's scheme as another app would. */
    private SchemeStartActivity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Makes the intent explicit so it reaches SchemeStartActivity without relying on intent
        // resolution, which bookLinkOpensBookDetail checks on its own.
        view.setClassName(RuntimeEnvironment.getApplication(), SchemeStartActivity.class.getName());
        scheme = Robolectric.buildActivity(SchemeStartActivity.class, view).setup();
        // Advances the paused main looper's clock by 500 ms and runs every message due within it,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return scheme.get();
    }

    @Test
    public void tabLinkShowsTheMall() {
        SchemeStartActivity activity = open("tbreader://tab?data=1");
        // The link's data value 1 is expected to become the pager's current index, the mall page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vPager)).getCurrentItem());
    }

    /** A read link of a serial (charge type 5) goes to the serial's detail page. */
    @Test
    public void readLinkOfASerialOpensItsDetail() throws Exception {
        SignedIn.signIn();
        // The data is a semicolon-separated list of key=value pairs: id 1005, the name, and t=5
        // for the charge type.
        SchemeStartActivity activity = open("tbreader://read?data=id=1005;n=The Salt Road;t=5");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Each getNextStartedActivity call pops the next started intent, so the loop skips other
        // screens started first; it stops at null if none is the detail screen.
        while (started != null && !BookDetailActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        // The default of 0 makes a missing extra fail against 1005 instead of passing by accident.
        assertEquals(1005L, started.getLongExtra(BookDetailActivity.EXTRA_ID, 0));
    }

    @Test
    public void bookLinkOpensBookDetail() {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("tbreader://book?data=1001"));
        // The BROWSABLE category is what a browser adds to a link, so the lookup resolves the way
        // the system would for another app.
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertNotNull(target);
        // Checks that the manifest's intent filter routes book links to SchemeStartActivity.
        assertEquals(SchemeStartActivity.class.getName(), target.activityInfo.name);

        // Pins the intent to the class that resolution found, then builds that screen with it.
        view.setClassName(app, target.activityInfo.name);
        scheme = Robolectric.buildActivity(SchemeStartActivity.class, view).setup();
        SchemeStartActivity activity = scheme.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Intent started = shadowOf(activity).getNextStartedActivity();
        while (started != null && !BookDetailActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(1001L, started.getLongExtra(BookDetailActivity.EXTRA_ID, 0));
    }
}
