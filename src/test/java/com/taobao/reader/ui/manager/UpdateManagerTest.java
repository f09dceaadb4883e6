/*
 * Launches the app from its launcher intent, through the splash to the main screen, and waits for
 * the update dialog that screen shows. Each main screen controller is kept so it can be closed
 * after the test, and waiting is done by polling through SignedIn.waitFor. In this dialog the
 * negative button takes the update and the positive button declines it. A decline is timed by the
 * "timestamp_check_version" value in the "setting" preferences.
 */
package com.taobao.reader.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.service.UpdateService;
import com.taobao.reader.ui.MainActivity;
import com.taobao.reader.ui.SplashActivity;

import java.io.File;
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
import org.robolectric.shadows.ShadowAlertDialog;

import start.Start;
import unnamed.PreferenceUtils;
import unnamed.StoragePaths;

/**
 * The update check that the main screen runs on its own: the server offers a newer release, the
 * user takes it and UpdateService downloads the package and hands it to the installer; a declined
 * update is not offered again for seven days.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    private Application app;
    /**
     * Holds every main screen opened, including the repeated launches of the decline test, so
     * closeMain can end them all.
     */
    private final List<ActivityController<MainActivity>> opened = new ArrayList<ActivityController<MainActivity>>();

    @BeforeClass
    public static void startServer() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void setUp() {
        TestEnvironment.connectWifi();
        app = RuntimeEnvironment.getApplication();
    }

    /** The app's event bus outlives a test: the screens unregister their listeners as they close. */
    @After
    public void closeMain() {
        for (ActivityController<MainActivity> main : opened) {
            // Lifecycle order matters: a resumed screen is paused, then stopped, then destroyed.
            main.pause().stop().destroy();
        }
    }

    /** Launches the app as the launcher does and waits for the update dialog over the main screen. */
    private AlertDialog updateOffered() throws InterruptedException {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // setup() here keeps the controller rather than the activity, so the screen can be closed
        // later.
        opened.add(Robolectric.buildActivity(MainActivity.class, Start.nextStarted(app, splash)).setup());
        // ShadowAlertDialog keeps the latest dialog across launches, so a dialog from an earlier
        // launch also satisfies this wait.
        SignedIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void takenUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        AlertDialog dialog = updateOffered();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent download = shadowOf(app).getNextStartedService();
        // Other services may start first; they are skipped until UpdateService appears, leaving
        // null if it never started.
        while (download != null && !UpdateService.class.getName().equals(download.getComponent().getClassName())) {
            download = shadowOf(app).getNextStartedService();
        }
        assertNotNull(download);
        // Runs the service's start command with flags 0 and start id 1, which begins the download.
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        // peek leaves the intent queued, so the get below reads the same install intent.
        SignedIn.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(app).peekNextStartedActivity().getAction()));

        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(StoragePaths.getInstance().getRootDir() + "tbreader.apk", apk.getPath());
        // Equal length with the server's release file shows the whole package was downloaded.
        assertEquals(new File("stubs/server/data/app/reader-1.1.apk").length(), apk.length());
    }

    @Test
    public void declinedUpdateIsNotOfferedAgainForSevenDays() throws Exception {
        AlertDialog declined = updateOffered();
        declined.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The second launch shows no new dialog, so the latest dialog is still the declined one.
        assertSame(declined, updateOffered());

        // 8 × 24 × 60 × 60 × 1000 = 691,200,000 ms, one day past the seven-day window.
        long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000;
        // commit writes synchronously, so the back-dated time is in place before the next launch
        // checks it.
        PreferenceUtils.getPreferences(app, "setting").edit().putLong("timestamp_check_version", eightDaysAgo).commit();
        AlertDialog again = updateOffered();
        assertNotSame(declined, again);
        assertTrue(again.isShowing());
    }
}
