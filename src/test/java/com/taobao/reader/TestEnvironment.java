package com.taobao.reader;

import org.robolectric.RuntimeEnvironment;

import start.Start;
import stub.server.Server;

/**
 * What the tests of the app's screens need, as the start command has it: the backend stand-in on
 * the port of the app's host setting (call startServer from @BeforeClass, so it runs before the
 * app's Application starts), and a device on Wi-Fi (call connectWifi from @Before).
 */
public final class TestEnvironment {

    private TestEnvironment() {
    }

    public static void startServer() throws Exception {
        Server.startAtAppSetting();
    }

    public static void connectWifi() {
        Start.connectWifi(RuntimeEnvironment.getApplication());
    }
}
