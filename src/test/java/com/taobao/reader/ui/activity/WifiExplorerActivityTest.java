/*
 * Opens WifiExplorerActivity, either through the shelf's more menu or directly with a
 * param_init_dir extra, and waits for its success view. It then talks to the screen's HTTP server
 * on the loopback address through request. Uploads are checked on disk, and for a book also in the
 * shelf adapter's cursor rows. After the screen is destroyed, the first test confirms the port
 * refuses connections.
 */
package com.taobao.reader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.ui.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;

import unnamed.StoragePaths;
import unnamed.WebServerDefaults.Defaults;

/**
 * Wi-Fi transfer: the screen starts the app's web server, a browser on the network gets its
 * upload page and sends a book, which lands on the shelf, or, from the font screen, a font, which
 * lands in the font folder.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiExplorerActivityTest {

    /**
     * Every request and the final socket probe use this loopback address and the port from
     * Defaults.
     */
    private static final String SERVER = "http://127.0.0.1:" + Defaults.PORT;

    @BeforeClass
    public static void server() throws Exception {
        TestEnvironment.startServer();
        // The device creates and binds a service that a screen binds to.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Before
    public void wifi() {
        TestEnvironment.forgetOpenScreens();
        TestEnvironment.connectWifi();
    }

    @Test
    public void uploadedBookLandsOnTheShelf() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The more button shows a ListPopupWindow, which the next line fetches as the latest one
        // shown.
        main.findViewById(R.id.more_action).performClick();
        ListView menu = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Clicks position 1, the entry that opens the Wi-Fi screen, using a row view built from
        // the adapter rather than a laid-out child.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        // A condition that never holds makes waitFor run to its end, giving the menu's work time
        // to finish before the started intent is read.
        SignedIn.waitFor(() -> false);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WifiExplorerActivity.class.getName(), opened.getComponent().getClassName());

        // The controller is kept so the screen can be torn down explicitly and its server stop.
        ActivityController<WifiExplorerActivity> controller = Robolectric.buildActivity(WifiExplorerActivity.class, opened).setup();
        WifiExplorerActivity wifi = controller.get();
        assertEquals(wifi.getString(R.string.uc_fu_scroll_wifi_text), TestEnvironment.title(wifi));
        // The success view shows once the server is listening, so requests before it could be
        // refused.
        SignedIn.waitFor(() -> wifi.findViewById(R.id.uc_fu_we_scroll_content_success).isShown());
        assertTrue(wifi.findViewById(R.id.uc_fu_we_scroll_content_success).isShown());

        String page = request("GET", "/", null);
        // The upload page loads upload.js and offers .epub among its types; the page text is the
        // failure message.
        assertTrue(page, page.contains("upload.js") && page.contains(".epub"));
        assertTrue(request("GET", "/upload.js", null).contains("/upload?name="));
        // The file name travels in the query and the raw body is the content; the server answers
        // "ok".
        assertEquals("ok", request("POST", "/upload?name=river.txt", "The river ran on.\n"));

        // The shelf belongs to the main screen, which stays alive behind the Wi-Fi screen and
        // picks up the new book.
        Adapter shelf = ((AdapterView<?>) main.findViewById(R.id.tbgridview_books)).getAdapter();
        SignedIn.waitFor(() -> shelfHas(shelf, "river"));
        assertTrue(shelfHas(shelf, "river"));
        // The upload is stored under its query name in Defaults.INITIAL_DIR.
        assertTrue(new File(Defaults.INITIAL_DIR, "river.txt").isFile());
        controller.pause().stop().destroy();
        // Waits so the shutdown that destroy starts can finish before the port is probed.
        SignedIn.waitFor(() -> false);
        try {
            // A ConnectException means nothing listens on the port; a successful connect is closed
            // and the test fails.
            new Socket("127.0.0.1", Defaults.PORT).close();
            fail("the server outlives its screen");
        } catch (ConnectException stopped) {
            // leaving the screen stops the server
        }
    }

    /** Opened from the font screen: the server offers the font page and keeps a font in the font folder. */
    @Test
    public void uploadedFontLandsInTheFontFolder() throws Exception {
        // Pointing param_init_dir at the font folder switches the page to fonts and sends uploads
        // there.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WifiExplorerActivity.class)
                .putExtra("param_init_dir", StoragePaths.getInstance().getFontDir());
        ActivityController<WifiExplorerActivity> controller = Robolectric.buildActivity(WifiExplorerActivity.class, intent).setup();
        WifiExplorerActivity wifi = controller.get();
        SignedIn.waitFor(() -> wifi.findViewById(R.id.uc_fu_we_scroll_content_success).isShown());

        assertTrue(request("GET", "/", null).contains(".ttf"));
        // The body is not a font; the test only needs the file to appear under the uploaded name.
        assertEquals("ok", request("POST", "/upload?name=Serif.ttf", "not a real font"));
        assertTrue(new File(StoragePaths.getInstance().getFontDir(), "Serif.ttf").isFile());
        controller.pause().stop().destroy();
        SignedIn.waitFor(() -> false);
    }

    /**
     * Writes a body only when one is given, because setDoOutput must come before getOutputStream.
     * It asserts status 200 before reading, so a failed request reports its code, then returns the
     * response decoded as UTF-8.
     */
    private static String request(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Counts only adapter items that are Cursors, comparing each row's name column with the given
     * name.
     */
    private static boolean shelfHas(Adapter shelf, String name) {
        for (int i = 0; i < shelf.getCount(); i++) {
            Object item = shelf.getItem(i);
            if (item instanceof Cursor && name.equals(((Cursor) item).getString(((Cursor) item).getColumnIndex("name")))) {
                return true;
            }
        }
        return false;
    }
}
