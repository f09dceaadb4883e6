package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.taobao.reader.TestEnvironment;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.web.jscall.WebBrowserJsFreeGet;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The free-book claim and the order sync, and the VIP status check. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @BeforeClass
    public static void server() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void wifi() {
        TestEnvironment.connectWifi();
    }

    @Test
    public void claimedFreeBookIsSyncedToTheShelf() throws Exception {
        SignedIn.signIn();
        Context context = RuntimeEnvironment.getApplication();
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        // The free page's claim button, which the web page sends before it tells the app.
        try (InputStream claim = new URL(EnvironmentConfig.getInstance().getServerUrl()
                + "/api2/freeGet.do?itemId=1001&sid=" + user.getSession()).openStream()) {
            claim.readAllBytes();
        }
        new WebBrowserJsFreeGet().freeGetBookConfirmed(1001L);
        SignedIn.waitFor(() -> BookDao.queryBookByUserAndItem(context, user.getUserId(), "th1001") != null);
        BookInfo book = BookDao.queryBookByUserAndItem(context, user.getUserId(), "th1001");
        assertNotNull(book);
        assertEquals("The Lighthouse Keeper's Garden", book.getName());
    }

    /** A book the user bought elsewhere reaches the shelf with the order sync; its key stays refused. */
    @Test
    public void boughtBookIsSyncedToTheShelfAndStaysLocked() throws Exception {
        SignedIn.signIn();
        Context context = RuntimeEnvironment.getApplication();
        String userId = ReaderRuntime.getInstance().getCurrentUser().getUserId();
        ReaderRuntime.getInstance().getUserManager().startSync(null);
        SignedIn.waitFor(() -> BookDao.queryBookByUserAndItem(context, userId, "th1003") != null);
        BookInfo book = BookDao.queryBookByUserAndItem(context, userId, "th1003");
        assertEquals("The Clockmaker of Ashford", book.getName());
        assertFalse(BookKeyManager.getBookKeyOrFetch(book, true).isSuccess());
        // A sync still running would make the next one (another test's) be ignored.
        ReaderRuntime.getInstance().getUserManager().cancelSync();
    }

    @Test
    public void vipStatusIsChecked() throws Exception {
        SignedIn.signIn();
        AtomicBoolean checked = new AtomicBoolean();
        EventBus.getDefault().register(new EventSubscriber() {
            public void onEventMainThread(ReadEvent event) {
                checked.compareAndSet(false, "event_type_user_info_gotted".equals(event.getEventType()));
            }
        });
        ReaderRuntime.getInstance().getUserManager().checkVipStatus();
        SignedIn.waitFor(checked::get);
        assertTrue(checked.get());
        // The user's one VIP grant has ended: an expired VIP, not a VIP.
        assertTrue(ReaderRuntime.getInstance().getCurrentUser().getVipFreeReadRemainingDays() < 0);
    }
}
