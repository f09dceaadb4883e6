/*
 * Drives app code under Robolectric against the local backend, started once per class, with every
 * test starting on Wi-Fi with storage mounted. One test launches the splash and main screens and
 * looks for a MainActivity page event in the TBS log. One reads the device id twice with a
 * simulated restart in between, and one reads a style sheet three times through the hybrid web
 * view's request interception to check its cache. The last sends a loader's request once offline
 * and once on Wi-Fi. Statics survive between test methods, so newRun clears the device id holders
 * to imitate a fresh process.
 */
package com.taobao.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.webkit.WebResourceResponse;

import com.sun.net.httpserver.HttpServer;
import com.taobao.reader.hybrid.webview.HybridWebView;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.ui.MainActivity;
import com.taobao.reader.ui.SplashActivity;
import com.taobao.reader.web.CommonWebActivity;
import com.taobao.reader.web.CommonWebFragment;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import start.Start;
import unnamed.AndroidUtil;
import unnamed.DataLoader;
import unnamed.DeviceIdManager;
import unnamed.EnvironmentConfig;
import unnamed.LoadError;
import unnamed.MessageNumData;
import unnamed.MessageNumLoader;

/**
 * The bundled SDK layers as the app calls them: statistics, the device id, the web views' request
 * cache rules and the network status checks of the app's loaders.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkLayersTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, so every test below finds the backend already listening.
        TestEnvironment.startServer();
    }

    @Before
    public void setUp() {
        // Runs before each test, so a test starts on Wi-Fi even after
        // loaderReportsOfflineAndLoadsOnWifi cleared the active network.
        TestEnvironment.connectWifi();
    }

    /** The screens' page events reach the statistics layer, started by the app's start, and its log. */
    @Test
    public void startedScreensReportTheirPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the package's launcher intent, so the splash screen starts with the same intent as
        // a launch from the home screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Start.nextStarted hands back the intent the splash screen started, so MainActivity is
        // built from it as the launch would build it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Start.nextStarted(app, splash)).setup();
        // The screen is taken through its whole lifecycle before the log is read, so events logged
        // at pause or later are already in it.
        main.pause().stop().destroy();

        boolean reported = false;
        // The OR-accumulation makes a single TBS entry with the MainActivity page prefix enough,
        // whatever the order or number of entries.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TBS")) {
            reported |= item.msg.startsWith("(PAGE){Page:MainActivity,");
        }
        assertTrue(reported);
    }

    /** The device id comes from the server (mtop.sys.newDeviceId), is kept, and a later run reuses it. */
    @Test
    public void deviceIdFromServerIsKeptAndReused() {
        Context app = RuntimeEnvironment.getApplication();
        // Fixing the Android id first makes the locally derived id from AndroidUtil.getDeviceId2
        // predictable, and the check below requires the kept id to differ from it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1a0c37b2d94f68");
        newRun();
        String deviceId = ReaderAbstractApplication.getMtopInstance().getDeviceId();
        assertNotNull(deviceId);
        assertNotEquals(AndroidUtil.getDeviceId2(app), deviceId);

        // The next run: nothing in memory, and the device's parts now give another id.
        newRun();
        // The Android id changes only after the in-memory values are cleared, so an id worked out
        // again from the device would differ, and the equality shows the earlier id was read back
        // from storage.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0d3b9f6a1c2e4857");
        assertEquals(deviceId, ReaderAbstractApplication.getMtopInstance().getDeviceId());
    }

    /** The app's statics outlive a test method, as a process would not: nothing known in memory. */
    private static void newRun() {
        // The field is set by its name "instance" through reflection, so renaming that field in
        // DeviceIdManager makes this call fail when the test runs.
        ReflectionHelpers.setStaticField(DeviceIdManager.class, "instance", null);
        ReaderAbstractApplication.sDeviceId = null;
    }

    /**
     * A web view's style sheet (a cache rule's kind) is fetched once, answered from the cache
     * while its max-age lasts and fetched again after it.
     */
    @Test
    public void cachedResourceServedWithinItsAgeAndFetchedAfter() throws Exception {
        // An AtomicInteger because the server's handler runs on its own thread while the test
        // reads the count.
        AtomicInteger fetched = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port; the style sheet URL below reads the
        // chosen port back from the server.
        HttpServer cdn = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cdn.createContext("/", exchange -> {
            fetched.incrementAndGet();
            byte[] body = "body{}".getBytes(StandardCharsets.UTF_8);
            // A one-second max-age: the second read falls inside it and comes from the cache,
            // while the read after the sleep falls outside it.
            exchange.getResponseHeaders().add("Cache-Control", "max-age=1");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        cdn.start();
        try {
            // Opening a page of the app's web server makes the activity build its web fragment,
            // whose view does the intercepting.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class)
                    .putExtra("url", EnvironmentConfig.getInstance().getWebServerUrl() + "/client/guide.php");
            CommonWebActivity activity = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
            HybridWebView view = ((CommonWebFragment) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.common_web_fragment)).getWebView();
            String css = "http://127.0.0.1:" + cdn.getAddress().getPort() + "/style.css";

            assertEquals("body{}", read(view, css));
            assertEquals("body{}", read(view, css));
            // Two reads but one hit on the server: the second read was answered from the cache.
            assertEquals(1, fetched.get());
            // 1100 ms passes the one-second max-age with a 100 ms margin, so the next read must go
            // to the server again, which makes the count 2.
            Thread.sleep(1100);
            assertEquals("body{}", read(view, css));
            assertEquals(2, fetched.get());
        } finally {
            // stop(0) frees the port at once; it sits in finally so a failed assertion does not
            // leave the server running.
            cdn.stop(0);
        }
    }

    private static String read(HybridWebView view, String url) throws Exception {
        // Calls the client's shouldInterceptRequest directly instead of loading a page; a null
        // response means the client let the request through, and the assertion reports it with the
        // URL.
        WebResourceResponse response = view.getHybridWebViewClient().shouldInterceptRequest(view, url);
        assertNotNull(url, response);
        try (InputStream in = response.getData()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    /** The app's loaders ask nothing while the device is offline and report it; on Wi-Fi they load. */
    @Test
    public void loaderReportsOfflineAndLoadsOnWifi() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MessageNumLoader loader = new MessageNumLoader(main);
        // One-element arrays, because the anonymous listener can only write to effectively final
        // locals.
        LoadError[] error = new LoadError[1];
        MessageNumData[] data = new MessageNumData[1];
        loader.setListener(new DataLoader.DataListener<MessageNumData>() {
            @Override
            public void onData(MessageNumData loaded) {
                data[0] = loaded;
            }

            @Override
            public void onError(LoadError loadError) {
                error[0] = loadError;
            }
        });

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the loader sees as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        loader.startRequest();
        // waitFor pumps the main looper for up to about five seconds, so a callback posted there
        // is delivered.
        SignedIn.waitFor(() -> error[0] != null);
        // Offline, the listener gets an error with status 5 and no data is delivered.
        assertEquals(5, error[0].status);
        assertEquals(null, data[0]);

        // Wi-Fi is restored and the same loader and listener are reused, so data[0] can only be
        // set by this second request.
        TestEnvironment.connectWifi();
        loader.startRequest();
        SignedIn.waitFor(() -> data[0] != null);
        assertTrue(data[0].isSuccess());
    }
}
