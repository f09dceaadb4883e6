package com.taobao.reader.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.dataobject.UserDO;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.LoginInfo;
import unnamed.LoginManager2;
import unnamed.ReaderRuntime;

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
        assertTrue(ShadowToast.getTextOfLatestToast(), activity.isFinishing());
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        assertEquals("10001", user.getUserId());
        assertEquals(2, user.getStatus());
        assertTrue(ReaderRuntime.getInstance().getUserManager().isAccountReady());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity activity = SignedIn.signIn("reader", "wrong");
        assertFalse(activity.isFinishing());
        assertEquals("wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.button_login).isEnabled());
    }

    /** A session older than its limit (one hour) signs in again with the saved token. */
    @Test
    public void expiredSessionSignsInAgain() throws Exception {
        SignedIn.signIn();
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        String oldSession = user.getSession();
        user.setLoginTime(System.currentTimeMillis() - 3600000L - 1000L);
        assertTrue(LoginManager2.isUserExpired(user));

        AtomicBoolean complete = new AtomicBoolean();
        ReaderRuntime.getInstance().getUserManager().getAccountManager().login(null, new LoginManager2.LoginListener() {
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
        assertNotEquals(oldSession, again.getSession());
        assertFalse(LoginManager2.isUserExpired(again));
    }
}
