package com.taobao.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TabHost;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.ui.bookshelf.activity.BookShelfActivity;
import com.taobao.reader.ui.mall.activity.HomeActivity;
import com.taobao.reader.ui.mall.activity.TopicSetActivity;
import com.taobao.reader.ui.user.activity.AppShareActivity;
import com.taobao.reader.ui.user.activity.FeedBackActivity;
import com.taobao.reader.ui.user.activity.UserCenterActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
 * The other version's home screens, reached where the program opens any screen by name: the
 * deep link activity://<class>. ReaderHomeActivity holds the shelf and mall screens as tabs;
 * UserCenterActivity opens feedback and app sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderHomeActivityTest {

    /**
     * Collects controllers from follow and open so close can end each of them, in the order they
     * were opened.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

    @BeforeClass
    public static void startServer() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void connectWifi() {
        TestEnvironment.connectWifi();
    }

    /** The app's event bus outlives a test: the screens unregister their listeners as they close. */
    @After
    public void close() {
        for (ActivityController<? extends Activity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens a deep link as another app does and gives the screen that it leads to. */
    private Intent follow(String link) {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Naming SchemeStartActivity explicitly makes the intent's component match the screen
        // being built.
        view.setClassName(app, SchemeStartActivity.class.getName());
        ActivityController<SchemeStartActivity> scheme = Robolectric.buildActivity(SchemeStartActivity.class, view).setup();
        opened.add(scheme);
        // The scheme screen may start its target from a delayed post, so the clock is advanced
        // before asking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Robolectric records the started intent rather than launching it; it is null if nothing
        // was started.
        return shadowOf(scheme.get()).getNextStartedActivity();
    }

    private <T extends Activity> T open(Intent intent, Class<T> screen) {
        // Fails fast if the link led somewhere other than the expected screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Robolectric's host can't embed one activity in another (LocalActivityManager), so the tabs'
     * screens are started on their own, by the intents that the tabs hold.
     */
    @Test
    public void readerHomeHoldsShelfAndMallTabs() {
        Intent link = follow("tbreader://activity?data=" + ReaderHomeActivity.class.getName());
        assertEquals(ReaderHomeActivity.class.getName(), link.getComponent().getClassName());
        // Only created, not set up, and not added to opened, so close does not pause or destroy
        // it.
        ReaderHomeActivity home = Robolectric.buildActivity(ReaderHomeActivity.class, link).create().get();
        TabHost tabs = (TabHost) home.findViewById(R.id.tabhost);
        // The shelf tab is current when the screen first opens.
        assertEquals(home.getString(R.string.title_bookshelf), tabs.getCurrentTabTag());

        // Each tab's screen is built on its own, from an intent aimed at its class.
        BookShelfActivity shelf = open(new Intent(home, BookShelfActivity.class), BookShelfActivity.class);
        assertTrue(shelf.findViewById(R.id.tv_title).isShown());
        HomeActivity mall = open(new Intent(home, HomeActivity.class), HomeActivity.class);
        mall.findViewById(R.id.rl_mall_home_topic).performClick();
        // The topic tile in the mall asks for TopicSetActivity; open checks that and builds it.
        open(shadowOf(mall).getNextStartedActivity(), TopicSetActivity.class);
    }

    @Test
    public void userCenterOpensFeedbackAndAppShare() {
        UserCenterActivity center = open(follow("tbreader://activity?data=" + UserCenterActivity.class.getName()),
                UserCenterActivity.class);
        assertEquals(center.getString(R.string.bs_title_usercenter), TestEnvironment.title(center));
        center.findViewById(R.id.rl_feedback).performClick();
        // The feedback intent is recorded on the application, not on the user centre screen, so it
        // is read from the application's shadow.
        FeedBackActivity feedback = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), FeedBackActivity.class);
        assertEquals(center.getString(R.string.uc_scroll_feedback_text), TestEnvironment.title(feedback));

        center.findViewById(R.id.rl_app_share).performClick();
        // App share, by contrast, is started from the user centre screen itself, so its intent is
        // read from that screen.
        AppShareActivity share = open(shadowOf(center).getNextStartedActivity(), AppShareActivity.class);
        assertEquals(center.getString(R.string.uc_title_app_share), TestEnvironment.title(share));
    }
}
