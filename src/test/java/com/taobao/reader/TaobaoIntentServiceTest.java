/*
 * Hands the push intent service an ACTION_MESSAGE intent whose JSON body carries title, text,
 * ticker and url, and waits until the notification manager's shadow records a notification. It
 * then sends that notification's content intent and checks the next started activity is the splash
 * screen carrying the link from the body. The order matters: the PendingIntent can only be sent
 * once the notification exists, and the started activity is only there after the broadcast has
 * been handled.
 */
package com.taobao.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.taobao.agoo.TaobaoNotificationBaseIntentService;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.ui.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push notifications: a message that the push service hands to the app becomes a notification;
 * tapping it sends the NOTIFY_COMMAND broadcast, whose receiver opens the app at the message's link.
 */
@RunWith(RobolectricTestRunner.class)
public class TaobaoIntentServiceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, before the test builds any service.
        TestEnvironment.startServer();
    }

    @Test
    public void tappedPushMessageOpensTheAppAtItsLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(TaobaoNotificationBaseIntentService.ACTION_MESSAGE);
        push.putExtra("id", "m-77");
        push.putExtra("body", "{\"title\":\"New serial\",\"text\":\"The Salt Road has new chapters.\","
                + "\"ticker\":\"New serial\",\"url\":\"book://1005\"}");
        // create followed by startCommand (flags 0, start id 1) delivers the push intent as the
        // system would start the service.
        Robolectric.buildService(TaobaoIntentService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification may only be posted after work on the main looper, so the test waits for
        // it instead of checking at once.
        SignedIn.waitFor(() -> shadowOf(manager).size() > 0);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New serial", shadowOf(notification).getContentTitle().toString());

        // Sending the content intent fires the broadcast; the receiver's activity start is seen
        // only after the looper runs, hence the wait using peek, which leaves the intent in place
        // for getNextStartedActivity.
        notification.contentIntent.send();
        SignedIn.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // The url field of the JSON body must reach the splash screen's URL extra unchanged.
        assertEquals("book://1005", opened.getStringExtra(SplashActivity.INTENT_PARAM_URL));
    }
}
