/*
 * Follows the start path from the launcher intent to SplashActivity, then to the MainActivity
 * intent it starts, and reads each shelf cell's name once the grid has six children. A second test
 * builds MainActivity with no intent and taps the notify drawer. It passes if the activity is not
 * finishing afterwards.
 */
package com.taobao.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Start;

/**
 * The start: the launcher's intent opens the splash screen, which prepares the data and opens the
 * main screen; its bookshelf shows the default books and the "add book" item.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void connectWifi() {
        TestEnvironment.forgetOpenScreens();
        TestEnvironment.connectWifi();
    }

    @Test
    public void launcherOpensBookshelfWithDefaultBooks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Takes the intent the splash screen started, which is used unchanged to build the main
        // screen.
        Intent next = Start.nextStarted(app, splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        GridView shelf = (GridView) main.findViewById(R.id.tbgridview_books);
        // Polls until the grid has laid out all six cells, since they may fill in after setup
        // returns.
        SignedIn.waitFor(() -> shelf.getChildCount() == 6);
        // A set makes the check independent of cell order.
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < shelf.getChildCount(); i++) {
            names.add(((TextView) shelf.getChildAt(i).findViewById(R.id.tv_bookname)).getText().toString());
        }
        // Six expected names, one of them empty, match the six cells.
        assertEquals(new HashSet<String>(Arrays.asList("五岁熊孩子教我的事", "世界与你无关", "不畏将来,不念过去",
                "超有效燃脂瘦身14天大行动", "何以笙箫默", "")), names);
    }

    /** The shelf's banner from the stand-in links to a page, not to an id: a tap on it does not crash the shelf. */
    @Test
    public void shelfBannerWithAPageLinkKeepsTheShelfUp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer view may appear only after setup, so the test waits for it before clicking.
        SignedIn.waitFor(() -> main.findViewById(R.id.bookshelf_notify_drawer) != null);
        // performClick returns true only when a click listener is attached, so this also checks
        // that the banner handles taps.
        assertTrue(main.findViewById(R.id.bookshelf_notify_drawer).performClick());
        // Runs whatever the click posted to the main looper before checking the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
    }
}
