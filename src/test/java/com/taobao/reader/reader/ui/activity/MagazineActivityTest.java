/*
 * Drives the magazine reader against the test server. A magazine is opened by item id, its chapter
 * pages are found as WebViews by the URL they loaded, and their HTML is fetched through the app's
 * WebViewClient as the WebView would get it. The first test likes, shares, shelves and comments on
 * the magazine. The other two call the resource cache directly: once after a page was viewed, and
 * once with only the downloaded package on disk. run, open, findPage and load are static so that
 * MookMenuActivityTest can reuse them.
 */
package com.taobao.reader.reader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;
import com.taobao.reader.ui.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.taobao.reader.magazine.MookCacheManager;
import com.taobao.reader.magazine.MookResInfo;
import com.taobao.reader.magazine.util.MookShelfUtil;

import unnamed.EnvironmentConfig;
import unnamed.FontPrefs;
import unnamed.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class MagazineActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void connect() {
        TestEnvironment.connectWifi();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the main looper's clock on, with short real sleeps while background work runs. */
    static void run(int steps) throws InterruptedException {
        // Each step advances the main looper's clock by 100 ms and then sleeps 50 ms of real time,
        // so run(20) moves the clock 2 s while background threads get about 1 s to post their
        // results.
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    static ActivityController<MagazineActivity> open(String itemId) throws InterruptedException {
        // the user has seen the swipe guide (its finger animation never ends)
        FontPrefs.putBoolean(itemId, RuntimeEnvironment.getApplication(), "has_show_mook_guider", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagazineActivity.class);
        intent.putExtra(MagazineActivity.EXTRA_MAGAZINE_ITEM_ID, itemId);
        // setup() takes the activity through create, start and resume and makes it visible. The 20
        // steps that follow give the first pages time to load before the controller is returned,
        // so callers can later pause, stop and destroy it.
        ActivityController<MagazineActivity> controller = Robolectric.buildActivity(MagazineActivity.class, intent).setup();
        run(20);
        return controller;
    }

    /**
     * Depth-first search of the view tree for the first WebView whose last loaded URL contains "/"
     * + page + "?". For "1.html", a URL ending "/mook/3001/1.html?mk_identify=3001" matches, but
     * ".../11.html?..." does not, because the slash must come right before the name. Returns null
     * when nothing matches.
     */
    static WebView findPage(View view, String page) {
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            return url != null && url.contains("/" + page + "?") ? (WebView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findPage(((ViewGroup) view).getChildAt(i), page);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the page's WebView would get for url from the app's client. */
    static String load(WebView webView, String url) throws IOException {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The client is told that the page started before it is asked for the resource, in the
        // order a WebView calls them.
        client.onPageStarted(webView, url, null);
        WebResourceResponse response = client.shouldInterceptRequest(webView, url);
        // The URL is the failure message, so a missing response names the page that was not
        // served.
        assertNotNull(url, response);
        // try-with-resources closes the response's stream once it has been read as UTF-8.
        try (InputStream in = response.getData()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void magazinePageIsShownLikedSharedShelvedAndCommented() throws Exception {
        SignedIn.signIn();
        MagazineActivity activity = open("3001").get();
        // Magazine 3001 on the test server has two chapters, and its page 1.html is already loaded
        // by the time open returns.
        assertEquals(2, activity.getMagazineDisplayManager().getChapterCount());

        WebView page = findPage(activity.getWindow().getDecorView(), "1.html");
        assertNotNull(page);
        String url = shadowOf(page).getLastLoadedUrl();
        String html = load(page, url);
        assertTrue(html, html.contains("The orchard wakes slowly"));

        activity.findViewById(R.id.magazine_likeit).performClick();
        // One second of looper clock lets the like take effect; the counter's text is trimmed
        // before it is compared.
        run(10);
        assertEquals("1", ((TextView) activity.findViewById(R.id.magazine_like_num)).getText().toString().trim());

        activity.findViewById(R.id.magazine_reader_share).performClick();
        run(5);
        // The latest dialog is taken as the share dialog; it is dismissed so that it is not left
        // open over the later steps.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share != null && share.isShowing());
        share.dismiss();

        activity.findViewById(R.id.magazine_reader_add).performClick();
        // Adding to the shelf marks the button selected and stores the magazine, which is checked
        // through MookShelfUtil by the numeric id 3001.
        assertTrue(activity.findViewById(R.id.magazine_reader_add).isSelected());
        assertTrue(MookShelfUtil.isInBookShelf(activity, 3001));
        // on the shelf its portrait cover fills the whole frame, below the square of its width too
        ViewGroup shelf = (ViewGroup) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.tbgridview_books);
        // The shelf loads covers in the background, so the test waits until the named cell's
        // drawable is a bitmap before reading it.
        SignedIn.waitFor(() -> shelfCover(shelf, "Quiet Hours, Spring Issue") != null);
        Bitmap cover = shelfCover(shelf, "Quiet Hours, Spring Issue");
        // Reads the right-most column five pixels below the square of the cover's width. For a
        // cover 200 wide that is pixel (199, 205), which must be fully opaque. A cover no taller
        // than width + 5 would make getPixel throw.
        assertEquals(255, Color.alpha(cover.getPixel(cover.getWidth() - 1, cover.getWidth() + 5)));

        activity.findViewById(R.id.magazine_reader_comment).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookCommentsActivity.class.getName(), comments.getComponent().getClassName());
        // The comment screen is started with item id 30011 under "book-item-id".
        assertEquals(30011L, comments.getLongExtra("book-item-id", 0));

        // the article's comments: one is posted and listed
        BookCommentsActivity screen = Robolectric.buildActivity(BookCommentsActivity.class, comments).setup().get();
        ((EditText) screen.findViewById(R.id.book_comment_edit)).setText("Such a calm orchard.");
        screen.findViewById(R.id.btn_publish_comment).performClick();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview_bookcomments)).getRefreshableView();
        // Posting runs in the background, so the test waits until BookCommentsActivityTest's row
        // lookup finds the new text in the list.
        SignedIn.waitFor(() -> BookCommentsActivityTest.row(list, "Such a calm orchard.") != null);
        assertNotNull(BookCommentsActivityTest.row(list, "Such a calm orchard."));
    }

    /** The cover bitmap that the shelf's cell of the named book shows, once it is loaded. */
    private static Bitmap shelfCover(ViewGroup shelf, String name) {
        for (int i = 0; i < shelf.getChildCount(); i++) {
            TextView label = (TextView) shelf.getChildAt(i).findViewById(R.id.tv_bookname);
            if (label != null && name.contentEquals(label.getText())) {
                Drawable cover = ((ImageView) shelf.getChildAt(i).findViewById(R.id.imageview_book_cover)).getDrawable();
                return cover instanceof BitmapDrawable ? ((BitmapDrawable) cover).getBitmap() : null;
            }
        }
        return null;
    }

    @Test
    public void cachedPageIsServedWithoutADownload() throws Exception {
        SignedIn.signIn();
        ActivityController<MagazineActivity> controller = open("3001");
        WebView page = findPage(controller.get().getWindow().getDecorView(), "2.html");
        // Loading 2.html once through the app's client gives the text the cache must return later.
        // The activity is then paused, stopped and destroyed in lifecycle order.
        String first = load(page, shadowOf(page).getLastLoadedUrl());
        controller.pause().stop().destroy();

        // a new cache, and a host where nothing answers: only the copy in the user's folder can serve it
        MookCacheManager cache = MookCacheManager.getInstance();
        cache.init(StoragePaths.getInstance().getMookDir("3001"));
        String url = "http://localhost:1/files/mook/3001/2.html?mk_identify=3001";
        // The stream must give exactly the text that the page showed before; the stream is closed
        // after it is read.
        try (InputStream in = cache.getMookResource(url, "/files/mook/3001/2.html", url).inputStream) {
            assertEquals(first, IOUtils.toString(in, StandardCharsets.UTF_8));
        }
    }

    @Test
    public void pageIsServedFromTheDownloadedPackage() throws Exception {
        SignedIn.signIn();
        // the magazine's package as a shelf download leaves it, with no page taken out of it yet
        String dir = StoragePaths.getInstance().getMookDir("3001");
        // The package is fetched straight from the test server's /mook/3001/mook.mook and written
        // as mook.mook in the magazine folder; copyInputStreamToFile creates any missing parent
        // folders.
        try (InputStream in = new URL(EnvironmentConfig.getInstance().getServerUrl() + "/mook/3001/mook.mook").openStream()) {
            FileUtils.copyInputStreamToFile(in, new File(dir, "mook.mook"));
        }
        // Deleting the extracted 1.html leaves the package as the only source of the page; delete
        // returns false, without an error, when the file is not there.
        new File(dir, "files/mook/3001/1.html").delete();

        // The cache is destroyed before it is taken again and initialised with the folder, so the
        // request below goes through a cache set up over that folder.
        MookCacheManager.getInstance().destroy();
        MookCacheManager cache = MookCacheManager.getInstance();
        cache.init(dir);
        String url = "http://localhost:1/files/mook/3001/1.html?mk_identify=3001";
        MookResInfo page = cache.getMookResource(url, "/files/mook/3001/1.html", url);
        // The page must be served, and its HTML must hold the same opening text that the first
        // test saw in 1.html.
        assertNotNull(page);
        try (InputStream in = page.inputStream) {
            String html = IOUtils.toString(in, StandardCharsets.UTF_8);
            assertTrue(html, html.contains("The orchard wakes slowly"));
        }
    }
}
