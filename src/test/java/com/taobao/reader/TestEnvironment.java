package com.taobao.reader;

import android.app.Activity;
import android.widget.TextView;

import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import start.Start;
import stub.server.Server;
import unnamed.EventBus;

/**
 * What the tests of the app's screens need, as the start command has it: the backend stand-in on
 * the port of the app's host setting (call startServer from @BeforeClass, so it runs before the
 * app's Application starts), and a device on Wi-Fi with its storage mounted (call connectWifi
 * from @Before).
 */
public final class TestEnvironment {

    private TestEnvironment() {
    }

    public static void startServer() throws Exception {
        Server.startAtAppSetting();
    }

    public static void connectWifi() {
        Start.connectWifi(RuntimeEnvironment.getApplication());
        Start.mountStorage();
    }

    /** The words of the screen's title bar, where BaseActivity writes the activity's title. */
    public static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.textview_titlebar_title)).getText().toString();
    }

    /**
     * The app's event bus outlives a test, as a process would not: screens that earlier tests left
     * open would still get this test's events. Call from @Before to let go of them.
     */
    public static void forgetOpenScreens() {
        ((List<?>) ReflectionHelpers.getField(EventBus.getDefault(), "subscriptions")).clear();
    }
}
