package com.taobao.reader;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.ui.MainActivity;
import com.taobao.reader.ui.SplashActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import start.Start;

/**
 * The bundled SDK layers as the app's start calls them: the web views' resource cache (CacheInit)
 * gets its folder on the storage card, under the app's own folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderApplicationTest {

    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void startServer() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void setUp() {
        TestEnvironment.connectWifi();
    }

    /** The app's event bus outlives a test: the screen unregisters its listeners as it closes. */
    @After
    public void closeMain() {
        main.pause().stop().destroy();
    }

    @Test
    public void startGivesWebCacheItsFolderOnStorage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, Start.nextStarted(app, splash)).setup();
        SignedIn.waitFor(() -> ReaderAbstractApplication.sDeviceId != null);

        assertTrue(new File(Environment.getExternalStorageDirectory(), "tbReader/webcache").isDirectory());
    }
}
