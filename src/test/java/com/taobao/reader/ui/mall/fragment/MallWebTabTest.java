/*
 * Exercises the main screen's mall tabs. These are the offline web package that WebRootCache
 * fetches and unpacks into version directories, the web tabs that load pages from it or from
 * bundled assets, and the native rank and category tabs. Every test reaches a tab through mallTab,
 * which turns the pager to the tab's index plus one and runs the looper. Web-page links are
 * followed by handing them to the tab WebView's client, and each test checks the activity that a
 * click or link starts.
 */
package com.taobao.reader.ui.mall.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.reader.ui.activity.MookMenuActivity;
import com.taobao.reader.ui.MainActivity;
import com.taobao.reader.ui.SplashActivity;
import com.taobao.reader.ui.mall.activity.BaseMallActivity;
import com.taobao.reader.ui.mall.activity.BookDetailActivity;
import com.taobao.reader.ui.mall.activity.CategoryActivity;
import com.taobao.reader.ui.mall.activity.FreeActivity;
import com.taobao.reader.ui.mall.activity.MarketCardActivity;
import com.taobao.reader.ui.mall.activity.TopicActivity;
import com.taobao.reader.ui.mall.activity.VIPBookListActivity;
import com.taobao.reader.ui.mook.activity.MookCategorySetActivity;
import com.taobao.reader.ui.mook.activity.MookTopicActivity;
import com.taobao.reader.widget.ViewFragmentPagerAdapter;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.Start;
import unnamed.MallTab;
import unnamed.WebRootCache;

@RunWith(RobolectricTestRunner.class)
public class MallWebTabTest {

    @BeforeClass
    public static void server() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void device() {
        TestEnvironment.connectWifi();
    }

    /**
     * The start fetches the offline package (as SplashActivity does); the book tab (the second mall
     * tab, pager page 2) then loads its page from the unpacked package.
     */
    @Test
    public void offlinePackageIsUnpackedAndBookTabLoadsItsPageFromIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // join waits at most ten seconds for the fetch started here; if it is unfinished by then,
        // the checks below fail.
        WebRootCache.getInstance(app, true).startTask().join(10000);
        File latest = WebRootCache.getInstance(app, false).findLatestVersionDir();
        // A null result would mean no version directory was unpacked.
        assertNotNull(latest);
        // The manifest's presence shows the package was unpacked, not merely downloaded.
        assertTrue(new File(latest, "client/manifest.json").isFile());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = mallTab(main, MallTab.MallBook);
        // Adapter item 2 is the book tab's fragment, the same page mallTab just selected.
        BookFragment book = (BookFragment) ((ViewFragmentPagerAdapter) pager.getAdapter()).getItem(2);
        String url = shadowOf(book.getWebView()).getLastLoadedUrl();
        // The URL is passed as the failure message, so a failure shows what was loaded instead.
        assertTrue(url, url.startsWith("file:" + latest.getAbsolutePath() + "/client/book.html"));
    }

    /**
     * The book tab's page (from the offline package) links to the store's other lists and the
     * magazines; each link, followed as the page's WebView hands it to the app, opens its screen.
     */
    @Test
    public void bookTabLinksOpenTheListsAndMagazineScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebRootCache.getInstance(app, true).startTask().join(10000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = mallTab(main, MallTab.MallBook);
        WebView web = ((BookFragment) ((ViewFragmentPagerAdapter) pager.getAdapter()).getItem(2)).getWebView();
        // The regex drops the file: scheme and any query, so "file:/dir/client/book.html?x=1"
        // becomes "/dir/client/book.html", the page file itself.
        String page = FileUtils.readFileToString(new File(shadowOf(web).getLastLoadedUrl().replaceFirst("file:([^?]*).*", "$1")), "UTF-8");
        Set<String> opened = new HashSet<String>();
        Matcher link = Pattern.compile("href=\"(waplugin://[^\"]*)\"").matcher(page);
        while (link.find()) {
            // True means the client handled the link itself instead of letting the WebView load
            // it. The idle then runs the start. Each link must start one activity, since
            // getNextStartedActivity consumes one intent per loop.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
            shadowOf(Looper.getMainLooper()).idle();
            opened.add(shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The check goes through the set, so links may repeat or open further screens, but each of
        // these seven screens must have been opened.
        for (Class<?> screen : new Class<?>[] {TopicActivity.class, MarketCardActivity.class, VIPBookListActivity.class,
                FreeActivity.class, MookMenuActivity.class, MookTopicActivity.class, MookCategorySetActivity.class}) {
            assertTrue(screen.getName(), opened.contains(screen.getName()));
        }
    }

    /** Before the offline package is fetched, each web tab shows the page the app bundles for it. */
    @Test
    public void withoutThePackageWebTabsShowTheirBundledPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (MallTab tab : MallTab.values()) {
            // The pager page for a tab is its index plus one, as in mallTab; tabs whose page is
            // not a web fragment are skipped.
            Object page = ((ViewFragmentPagerAdapter) mallTab(main, tab).getAdapter()).getItem(tab.getIndex() + 1);
            if (page instanceof BaseMallWebFragment) {
                String url = shadowOf(((BaseMallWebFragment) page).getWebView()).getLastLoadedUrl();
                assertTrue(url, url.startsWith("file:///android_asset/html/mall/client/"));
                main.getAssets().open(url.replaceFirst("file:///android_asset/([^?]*).*", "$1")).close();
            }
        }
    }

    /**
     * A page of the package that no longer matches its manifest MD5 makes the next check drop the
     * package; as the server still offers that version, it is fetched again whole.
     */
    @Test
    public void tamperedPackageIsDropped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WebRootCache.getInstance(app, true).startTask().join(10000);
        File latest = WebRootCache.getInstance(app, false).findLatestVersionDir();
        File page = new File(latest, "client/book.html");
        String original = FileUtils.readFileToString(page, "UTF-8");
        // Overwriting one page makes its content differ from the hash the manifest records.
        FileUtils.writeStringToFile(page, "<html>changed</html>", "UTF-8");
        // The second run checks the package again, and the page must come back with its first
        // content.
        WebRootCache.getInstance(app, true).startTask().join(10000);
        assertEquals(original, FileUtils.readFileToString(page, "UTF-8"));
    }

    /**
     * Turns the pager to the tab's index plus one, then runs a second of looper time so the tab's
     * fragment can attach and start loading.
     */
    private static ViewPager mallTab(MainActivity main, MallTab tab) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
        pager.setCurrentItem(tab.getIndex() + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return pager;
    }

    /** The first row of a tab starts below the tab strip laid over the pager. */
    private static void assertBelowTabStrip(MainActivity main, View row) {
        int[] strip = new int[2];
        int[] top = new int[2];
        View indicator = main.findViewById(R.id.title_indicator);
        // getLocationInWindow fills x then y, so index 1 holds the top edge.
        indicator.getLocationInWindow(strip);
        row.getLocationInWindow(top);
        // The row's top must be at or below the strip's bottom edge: with the strip at y 48 and 40
        // high, the row must start at y 88 or more.
        assertTrue(top[1] + " < " + (strip[1] + indicator.getHeight()), top[1] >= strip[1] + indicator.getHeight());
    }

    /**
     * The rank tab, below the tab strip, shows each rank group's section with its name and first
     * books, both sections alike (the first is the one the start builds ahead); a book opens its
     * detail page.
     */
    @Test
    @Config(qualifiers = "w360dp-h1200dp-mdpi")
    public void rankTabShowsRanksAndOpensABook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app is launched as the launcher would launch it, then MainActivity is built from the
        // intent the splash started, so it gets what the start prepared.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Start.nextStarted(app, splash)).setup().get();
        mallTab(main, MallTab.MallRank);
        TextView firstBook = null;
        // Polls up to 100 times, with 100 ms of looper time and 20 ms of real sleep each time,
        // until the first book name has text.
        for (int i = 0; i < 100 && (firstBook == null || firstBook.getText().length() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            firstBook = (TextView) main.findViewById(R.id.tv_mall_rankset_bookname1);
        }
        assertTrue(firstBook.getText().length() > 0);
        ListView ranks = (ListView) main.findViewById(R.id.lv_mall_rankset_ranks);
        assertBelowTabStrip(main, ranks.getChildAt(0));
        ArrayList<String> sections = new ArrayList<String>();
        ArrayList<String> buttons = new ArrayList<String>();
        // Rows with a header open a section and record its first add button's size; rows with an
        // all button record that button's text and size.
        for (int i = 0; i < ranks.getChildCount(); i++) {
            View row = ranks.getChildAt(i);
            TextView header = (TextView) row.findViewById(R.id.tv_mall_rankset_header);
            if (header != null) {
                sections.add(header.getText().toString());
                TextView book = (TextView) row.findViewById(R.id.tv_mall_rankset_bookname1);
                assertTrue(header.getText().toString(), book.getText().length() > 0);
                View add = row.findViewById(R.id.iv_mall_rankset_add1);
                buttons.add("add " + add.getWidth() + "x" + add.getHeight());
            }
            TextView all = (TextView) row.findViewById(R.id.btn_mall_rank_category_all);
            if (all != null) {
                buttons.add(all.getText() + " " + all.getWidth() + "x" + all.getHeight());
            }
        }
        assertEquals(2, sections.size());
        // Four entries come from two sections; the first two must equal the last two, so both
        // sections show the same buttons at the same sizes.
        assertEquals(4, buttons.size());
        assertEquals(buttons.subList(0, 2), buttons.subList(2, 4));
        // endsWith allows a prefix before each section name; the order must be Most read, then
        // Best rated.
        assertTrue(sections.toString(), sections.get(0).endsWith("Most read") && sections.get(1).endsWith("Best rated"));
        // findViewById returns the first match, which is the first book of the first section.
        assertTrue(((View) main.findViewById(R.id.rl_mall_rankset_book1)).performClick());
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The category tab shows its rows below the tab strip and opens a category's book list. */
    @Test
    public void categoryTabOpensACategory() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = mallTab(main, MallTab.MallCategory);
        Fragment tab = (Fragment) ((ViewFragmentPagerAdapter) pager.getAdapter()).getItem(MallTab.MallCategory.getIndex() + 1);
        ArrayList<View> rows = new ArrayList<View>();
        // findViewsWithText collects views whose text contains the boy title, ignoring case; the
        // first match's parent is taken as the row.
        tab.getView().findViewsWithText(rows, main.getString(R.string.mall_category_boy_title), View.FIND_VIEWS_WITH_TEXT);
        assertBelowTabStrip(main, (View) rows.get(0).getParent());
        assertTrue(((View) rows.get(0).getParent()).performClick());
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), started.getComponent().getClassName());
        // The started screen must get the boy category's id, with 0 as the default for a missing
        // extra.
        assertEquals(CategorySetFragment.CATEGORY_BOY, started.getLongExtra(BaseMallActivity.EXTRA_ID, 0));
    }
}
