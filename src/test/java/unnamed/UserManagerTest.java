package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;
import com.taobao.reader.ui.MainActivity;
import com.taobao.reader.ui.mall.activity.BookDetailActivity;
import com.taobao.reader.ui.user.activity.UserAssignmentListActivity;
import com.taobao.reader.ui.user.activity.UserVipGetHistoryActivity;
import com.taobao.reader.web.jscall.WebBrowserJsFreeGet;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The free-book claim and the order sync, the VIP status check and a task award's VIP day. */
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

    /**
     * The shelf task's award grants a day of VIP, once. The server keeps it, so this runs after
     * vipStatusIsChecked (JUnit's fixed order of methods), which expects the expired grant alone.
     */
    @Test
    public void takenShelfTaskAwardGrantsADayOfVip() throws Exception {
        SignedIn.signIn();
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        Robolectric.buildActivity(MainActivity.class).setup();
        UserAssignmentListActivity list = Robolectric.buildActivity(UserAssignmentListActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lv_assignment_list);
        SignedIn.waitFor(() -> rows.getCount() > 0);
        Intent detail = new Intent(list, BookDetailActivity.class).putExtra(BookDetailActivity.EXTRA_ID, 1001L);
        BookDetailActivity book = Robolectric.buildActivity(BookDetailActivity.class, detail).setup().get();
        SignedIn.waitFor(() -> book.findViewById(R.id.tv_mall_add_shelf).isShown());
        book.findViewById(R.id.tv_mall_add_shelf).performClick();
        // The app's change to VIP clears the sample authorization (type 0) of the user's books.
        BookDao.updateAuthorization(list, user.getUserId(), "th1001", 0);
        assertTrue(ReaderRuntime.getInstance().getCurrentUser().getVipFreeReadRemainingDays() <= 0);
        SignedIn.waitFor(() -> rows.getChildAt(0).findViewById(R.id.btn_assignment_awards).isEnabled());
        rows.getChildAt(0).findViewById(R.id.btn_assignment_awards).performClick();
        SignedIn.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content) != null);
        ShadowDialog.getLatestDialog().dismiss();
        // The award runs the app's VIP check.
        SignedIn.waitFor(() -> ReaderRuntime.getInstance().getCurrentUser().getVipFreeReadRemainingDays() > 0);
        assertEquals(1, ReaderRuntime.getInstance().getCurrentUser().getVipFreeReadRemainingDays());
        SignedIn.waitFor(() -> BookDao.queryBookByUserAndItem(list, user.getUserId(), "th1001").getAuthorizationType() != 0);
        assertEquals(-1, BookDao.queryBookByUserAndItem(list, user.getUserId(), "th1001").getAuthorizationType());
        rows.getChildAt(0).findViewById(R.id.btn_assignment_awards).performClick();
        String taken = list.getString(R.string.user_assignment_err_repeat_status);
        SignedIn.waitFor(() -> taken.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(taken, ShadowToast.getTextOfLatestToast());

        UserVipGetHistoryActivity history = Robolectric.buildActivity(UserVipGetHistoryActivity.class).setup().get();
        ListView historyList = ((PullToRefreshListView) history.findViewById(R.id.lv_vip_get_history)).getRefreshableView();
        SignedIn.waitFor(() -> historyList.getAdapter() != null && historyList.getAdapter().getCount() > 2);
        ListAdapter grants = historyList.getAdapter();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < grants.getCount(); i++) {
            if (grants.getItem(i) instanceof VipHistoryDO.VipHistoryBodyDO.VipHistoryItemDO) {
                VipHistoryDO.VipHistoryBodyDO.VipHistoryItemDO grant = (VipHistoryDO.VipHistoryBodyDO.VipHistoryItemDO) grants.getItem(i);
                shown.add(grant.channelName + " " + grant.days + " " + day.format(new Date(grant.gmtCreate)));
            }
        }
        // The data set's grant of long ago, then the award, taken once, today.
        assertEquals(2, shown.size());
        assertEquals("Add a book to your shelf 1 " + day.format(new Date()), shown.get(1));
    }
}
