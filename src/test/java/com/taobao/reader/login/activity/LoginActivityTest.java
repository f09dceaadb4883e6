/*
 * Signs in through the login screen against the local backend and checks the resulting current
 * user, the refusal of a wrong password and what the screen shows when the gateway cannot be
 * reached. Other tests cover renewing an expired session, a later start that signs in again and
 * keeps stored data, and blanking a user's stored token. ReaderRuntime holds the current user for
 * the whole process, so each test that needs a signed-in user signs in itself first.
 */
package com.taobao.reader.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.ui.SplashActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import mtopsdk.mtop.intf.Mtop;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import start.Start;
import unnamed.BooksContract;
import unnamed.LoginInfo;
import unnamed.LoginManager;
import unnamed.PreferenceUtils;
import unnamed.ReaderRuntime;
import unnamed.UserDao;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void wifi() {
        TestEnvironment.connectWifi();
    }

    @Test
    public void standInUserSignsIn() throws Exception {
        LoginActivity activity = SignedIn.signIn("reader", "reader123");
        // The latest toast's text is the failure message, so a failed sign-in shows why the screen
        // stayed open.
        assertTrue(ShadowToast.getTextOfLatestToast(), activity.isFinishing());
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        assertEquals("10001", user.getUserId());
        // User id and status are the values the backend answers for this account.
        assertEquals(2, user.getStatus());
        assertTrue(ReaderRuntime.getInstance().getUserManager().isAccountReady());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity activity = SignedIn.signIn("reader", "wrong");
        assertFalse(activity.isFinishing());
        // The title is still the login title, so the screen was not replaced after the refusal.
        assertEquals(activity.getString(R.string.logintitle), TestEnvironment.title(activity));
        assertEquals("wrong user name or password", ShadowToast.getTextOfLatestToast());
        // After a refusal the button is enabled again, so the user can retry.
        assertTrue(activity.findViewById(R.id.button_login).isEnabled());
    }

    /** Where the backend does not answer, signing in fails and the button can be pressed again. */
    @Test
    public void signInWithoutAnAnsweringBackendFails() throws Exception {
        // The gateway is saved so the finally block can put it back; otherwise later tests in the
        // same process would keep sending to the unreachable address.
        String gateway = Mtop.gateway();
        // Points the gateway at loopback port 1, where the sign-in requests are expected to fail.
        ReflectionHelpers.setField(Mtop.instance(null), "gateway", "http://127.0.0.1:1/gw");
        try {
            LoginActivity activity = SignedIn.signIn("reader", "reader123");
            assertFalse(activity.isFinishing());
            assertTrue(activity.findViewById(R.id.button_login).isEnabled());
        } finally {
            ReflectionHelpers.setField(Mtop.instance(null), "gateway", gateway);
        }
    }

    /** A session older than its limit (one hour) signs in again with the saved token. */
    @Test
    public void expiredSessionSignsInAgain() throws Exception {
        SignedIn.signIn();
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        String oldSession = user.getSession();
        // Sets the login time one hour and one second back (3,600,000 + 1,000 ms before now), just
        // past the limit, so isUserExpired turns true.
        user.setLoginTime(System.currentTimeMillis() - 3600000L - 1000L);
        assertTrue(LoginManager.isUserExpired(user));

        AtomicBoolean complete = new AtomicBoolean();
        // Only onLoginComplete records anything; the test judges the outcome by the new session,
        // not by which other callback ran.
        ReaderRuntime.getInstance().getUserManager().getAccountManager().login(null, new LoginManager.LoginListener() {
            public void onLoginSuccess() {
            }

            public void onLoginComplete() {
                complete.set(true);
            }

            public void onLoginFailed(LoginInfo loginInfo) {
            }

            public void onLoginCanceled() {
            }
        });
        SignedIn.waitFor(complete::get);
        assertTrue(complete.get());
        UserDO again = ReaderRuntime.getInstance().getCurrentUser();
        // A session different from the old one shows a new sign-in took place instead of reuse of
        // the expired one.
        assertNotEquals(oldSession, again.getSession());
        assertFalse(LoginManager.isUserExpired(again));
    }

    /**
     * A later start after signing in (the stored version code is this release's): no migration
     * step runs, so auto sign-in finds the token, the default books stay unbought and the push
     * switch keeps its value.
     */
    @Test
    public void laterStartSignsInAgainAndKeepsData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The first start runs before signing in, so the stored version code is written before the
        // user data exists.
        Start.nextStarted(app, Robolectric.buildActivity(SplashActivity.class, launch).setup().get());
        SignedIn.signIn();
        String session = ReaderRuntime.getInstance().getCurrentUser().getSession();
        // The switch is set to 0 and later read with a default of 1, so a reset or missing value
        // fails the check.
        PreferenceUtils.putInt("setting", app, "app_setting_message_status", 0);

        // The second start, followed by initAccount, runs auto sign-in with the stored token; the
        // wait ends once the session differs from the earlier one.
        Start.nextStarted(app, Robolectric.buildActivity(SplashActivity.class, launch).setup().get());
        ReaderRuntime.getInstance().getUserManager().initAccount();
        SignedIn.waitFor(() -> {
            UserDO user = ReaderRuntime.getInstance().getCurrentUser();
            return user != null && user.getSession() != null && !user.getSession().equals(session);
        });
        assertEquals("10001", ReaderRuntime.getInstance().getCurrentUser().getUserId());
        assertEquals(2, ReaderRuntime.getInstance().getCurrentUser().getStatus());
        assertEquals(0, PreferenceUtils.getInt("setting", app, "app_setting_message_status", 1));
        try (Cursor books = app.getContentResolver().query(BooksContract.BOOKS_URI,
                new String[] {"authorization_type"}, "item_id = ?", new String[] {"39478006924"}, null)) {
            assertTrue(books.moveToFirst());
            assertEquals(-1, books.getInt(0));
        }
    }

    /** What auto sign-in does with a user whose token is refused: the stored token is blanked. */
    @Test
    public void refusedUsersCredentialsAreCleared() throws Exception {
        SignedIn.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // Returns the number of rows changed: exactly one row is stored for user 10001.
        assertEquals(1, UserDao.clearUserCredentials(app, "10001"));
        // The token is blanked to an empty string, not set to null.
        assertEquals("", UserDao.getUserById(app, "10001").getToken());
    }
}
