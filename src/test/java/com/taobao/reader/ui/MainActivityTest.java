/*
 * Drives MainActivity under Robolectric: the top bar's buttons move the ViewPager between the
 * bookshelf and the mall, back leaves the shelf's edit mode and then prompts before finishing, and
 * the shelf stays shown after a sign-in made while a mall page was current. Before each test, the
 * screens that are open are forgotten and wifi is connected. inEditMode enters edit mode through
 * the overflow menu, with the move button's visibility as the sign. SignedIn.waitFor waits on each
 * change; where it is given a condition that is never true, it serves only as a pause.
 */
package com.taobao.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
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
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/**
 * The main shell: the top bar's tabs switch between the bookshelf and the mall; back first leaves
 * the bookshelf's edit mode, then asks once more and exits.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
    public void mallTabOpensAndBookshelfTabComesBack() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
        View mallTitles = main.findViewById(R.id.title_indicator);

        main.findViewById(R.id.btn_mall).performClick();
        // Page changes are not immediate, so the test waits for the pager to leave page 0.
        SignedIn.waitFor(() -> pager.getCurrentItem() != 0);
        assertEquals(1, pager.getCurrentItem());
        // The mall's title strip is visible only while a mall page is current.
        assertTrue(mallTitles.isShown());

        main.findViewById(R.id.btn_bookshelf).performClick();
        SignedIn.waitFor(() -> pager.getCurrentItem() == 0);
        assertEquals(0, pager.getCurrentItem());
        assertFalse(mallTitles.isShown());
    }

    @Test
    public void backLeavesEditModeThenExits() throws Exception {
        MainActivity main = inEditMode();

        main.onBackPressed();
        SignedIn.waitFor(() -> false);
        assertFalse(main.findViewById(R.id.btn_move).isShown());
        // The first back only leaves edit mode; the screen is not finishing.
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // The second back shows the exit prompt instead of finishing.
        assertEquals(main.getString(R.string.exit_tbreader), ShadowToast.getTextOfLatestToast());
        // A back after the prompt finishes the screen.
        main.onBackPressed();
        SignedIn.waitFor(main::isFinishing);
        assertTrue(main.isFinishing());
    }

    /** Edit mode left by the toolbar's title: the next back asks to exit at once. */
    @Test
    public void titleLeavesEditModeThenBackAsksToExit() throws Exception {
        MainActivity main = inEditMode();

        main.findViewById(R.id.textview_toolbar_title).performClick();
        SignedIn.waitFor(() -> false);
        // Leaving by the title hides the move button just as back does.
        assertFalse(main.findViewById(R.id.btn_move).isShown());

        main.onBackPressed();
        // With edit mode already left, a single back goes straight to the exit prompt.
        assertEquals(main.getString(R.string.exit_tbreader), ShadowToast.getTextOfLatestToast());
    }

    /** The main screen, put into the shelf's edit mode through the menu's first item. */
    private static MainActivity inEditMode() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.more_action).performClick();
        ListView menu = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // The first item of the overflow menu is the one that starts edit mode.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        SignedIn.waitFor(() -> false);
        // The move button is shown only in edit mode.
        assertTrue(main.findViewById(R.id.btn_move).isShown());
        return main;
    }

    /** The shelf keeps its view while a later mall tab shows, as its sign-in listener uses it. */
    @Test
    public void signInFromLaterMallTabKeepsShelf() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
        main.findViewById(R.id.btn_mall).performClick();
        // Page 2 is a mall page beyond the first one the mall button shows.
        pager.setCurrentItem(2);
        SignedIn.waitFor(() -> false);

        // A sign-in attempt is made while page 2 is current.
        SignedIn.signIn("reader", "wrong");
        main.findViewById(R.id.btn_bookshelf).performClick();
        SignedIn.waitFor(() -> pager.getCurrentItem() == 0);
        // Back on page 0, the shelf's book grid must still be shown.
        assertTrue(main.findViewById(R.id.tbgridview_books).isShown());
    }
}
