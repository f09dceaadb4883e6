package com.taobao.reader.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.MessageStatusInfo;
import unnamed.MessageStatusTask;

/**
 * The unread-message badge on the main screen's user-centre button: for a signed-in user the main
 * screen asks the server how many messages are unread and shows the badge when there are any.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageBadgeTest {

    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void startServer() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void connectWifi() {
        TestEnvironment.connectWifi();
    }

    /** The app's event bus outlives a test: the screen unregisters its listeners as it closes. */
    @After
    public void closeMain() {
        main.pause().stop().destroy();
    }

    /**
     * The server outlives a test: the user's messages are reported unread again (read up to time
     * 1), as they are when the server starts.
     */
    private static void messagesUnread() {
        for (int type = 1; type <= 2; type++) {
            MessageStatusInfo status = new MessageStatusInfo();
            status.optional = 1;
            status.type = type;
            status.time = 1;
            new MessageStatusTask(RuntimeEnvironment.getApplication(), status).run();
        }
    }

    @Test
    public void mainScreenShowsBadgeForUnreadMessages() throws Exception {
        SignedIn.signIn();
        messagesUnread();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        View badge = main.get().findViewById(R.id.iv_usercenter_point);
        SignedIn.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, badge.getVisibility());
    }
}
