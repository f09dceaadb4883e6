/*
 * Drives the user home, task list, task page, VIP history and user-center screens for a signed-in
 * user against the test server. Screens are opened either from a click's started intent or by
 * building them directly. SignedIn.waitFor polls wherever a server answer or background work fills
 * a view. The longest test follows one task end to end. Its row opens a web page whose link the
 * web view accepts, and adding a book to the shelf completes the task. The award is claimed once
 * and a repeat claim refused. The VIP grant then shows in the home, the book's authorization, the
 * history and the user center.
 */
package com.taobao.reader.ui.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;
import com.taobao.reader.ui.MainActivity;
import com.taobao.reader.ui.mall.activity.BookDetailActivity;
import com.taobao.reader.ui.mall.activity.MarketCardActivity;
import com.taobao.reader.web.CommonWebActivity;
import com.taobao.reader.web.CommonWebFragment;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AssignmentManager;
import unnamed.BookDao;
import unnamed.ReaderRuntime;
import unnamed.VipHistoryDO;

@RunWith(RobolectricTestRunner.class)
public class UserAssignmentActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void wifi() {
        TestEnvironment.connectWifi();
    }

    @Test
    public void userHomeShowsTheUserAndLoadsTheTasks() throws Exception {
        SignedIn.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_usercenter).performClick();
        // A one-slot array lets the lambda store the intent it polls for, since a lambda can't
        // assign a local variable.
        Intent[] open = new Intent[1];
        SignedIn.waitFor(() -> (open[0] = shadowOf(main).getNextStartedActivity()) != null);
        UserAssignmentActivity home = Robolectric.buildActivity(UserAssignmentActivity.class, open[0]).setup().get();
        // The task count is polled because tasks load after the screen is set up.
        AssignmentManager tasks = AssignmentManager.getInstance(home);
        SignedIn.waitFor(() -> tasks.getAssignmentCount() > 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_assignment_list_content).getVisibility());
        assertEquals("reader", ((TextView) home.findViewById(R.id.tv_login_name)).getText().toString());
        // The server's data gives this user two tasks and the login name reader.
        assertEquals(2, tasks.getAssignmentCount());

        home.findViewById(R.id.iv_login_setting).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(AppSettingActivity.class.getName(), settings.getComponent().getClassName());
    }

    /**
     * Cancel in the log-out dialog keeps the user signed in; Log out signs them out and the home
     * then shows no user's name or VIP state, until the user signs in again.
     */
    @Test
    public void signedOutHomeShowsNoUser() throws Exception {
        SignedIn.signIn();
        // The controller is kept so the same home instance can be paused and resumed after
        // sign-out and sign-in, instead of being rebuilt.
        ActivityController<UserAssignmentActivity> home = Robolectric.buildActivity(UserAssignmentActivity.class).setup();
        TextView name = (TextView) home.get().findViewById(R.id.tv_login_name);
        assertTrue(name.isShown());
        home.get().findViewById(R.id.iv_login_setting).performClick();
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.textview_user_main_logout).performClick();
        // Cancel closes the dialog without signing out, so the account must still be ready.
        ShadowDialog.getLatestDialog().findViewById(R.id.logoff_footer_cansel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ReaderRuntime.getInstance().getUserManager().isAccountReady());
        // The second click opens a new dialog, so getLatestDialog is read again for it.
        settings.findViewById(R.id.textview_user_main_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.logoff_footer_logoff).performClick();
        assertTrue(settings.isFinishing());

        // Pause then resume makes the home refresh its header from the current sign-in state; the
        // checks use the views taken earlier, so the refresh must change them in place.
        home.pause().resume();
        assertFalse(name.isShown());
        assertFalse(home.get().findViewById(R.id.tv_login_vipday).isShown());
        assertTrue(home.get().findViewById(R.id.tv_logout_text).isShown());

        SignedIn.signIn();
        // After signing in again, another resume brings back the name and the VIP line.
        home.pause().resume();
        assertTrue(name.isShown());
        assertEquals("reader", name.getText().toString());
        assertTrue(home.get().findViewById(R.id.tv_login_vipday).isShown());
    }

    /**
     * A row names its task and opens the task's page; once the task is done its award grants a
     * day of VIP, once, which the home, the VIP check and the VIP history then show.
     */
    @Test
    public void taskListShowsTheTasksAsRows() throws Exception {
        SignedIn.signIn();
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<UserAssignmentActivity> home = Robolectric.buildActivity(UserAssignmentActivity.class).setup();
        TextView vipDays = (TextView) home.get().findViewById(R.id.tv_login_vipday);
        // The one-day VIP grant of the user's history ended long ago.
        assertEquals(home.get().getString(R.string.user_vip_has_expried), vipDays.getText().toString());
        UserAssignmentListActivity list = Robolectric.buildActivity(UserAssignmentListActivity.class).setup().get();
        assertEquals(list.getString(R.string.user_assignment_title), TestEnvironment.title(list));
        ListView rows = (ListView) list.findViewById(R.id.lv_assignment_list);
        SignedIn.waitFor(() -> rows.getCount() > 0);
        assertFalse(list.isFinishing());
        // The list shows the same two tasks that the home counted.
        assertEquals(2, rows.getCount());

        // A row names its task and opens the task's page, which links on to where the task is
        // done; its award button claims the award once the task is done, and only once.
        View row = rows.getChildAt(0);
        // The first child row is the first task.
        assertEquals("Add a book to your shelf", ((TextView) row.findViewById(R.id.tv_assignment_name)).getText().toString());
        row.performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, page).setup().get();
        CommonWebFragment fragment = (CommonWebFragment) web.getSupportFragmentManager().findFragmentById(R.id.common_web_fragment);
        String url = shadowOf(fragment.getWebView()).getLastLoadedUrl();
        // The loaded url must begin with the intent's url extra, and with http so that it can be
        // fetched directly below.
        assertTrue(url, url.startsWith(page.getStringExtra("url")) && url.startsWith("http://"));
        // The page is fetched again outside the web view so its markup can be checked for the
        // waplugin link.
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        String link = "waplugin://reader/list?id=302&type=1&title=Free%20to%20read";
        assertTrue(html, html.contains("href=\"" + link + "\""));
        assertTrue(fragment.getWebView().getUrlFilter().accept(link));
        // The url filter accepts the link; idling the main looper then lets the web screen start
        // the market card screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MarketCardActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        // The award button stays disabled until the task is done.
        assertFalse(row.findViewById(R.id.btn_assignment_awards).isEnabled());
        // Adding book 1001 to the shelf from its detail screen completes the task; the add button
        // is usable only once the detail has loaded.
        Intent detail = new Intent(list, BookDetailActivity.class).putExtra(BookDetailActivity.EXTRA_ID, 1001L);
        BookDetailActivity book = Robolectric.buildActivity(BookDetailActivity.class, detail).setup().get();
        SignedIn.waitFor(() -> book.findViewById(R.id.tv_mall_add_shelf).isShown());
        book.findViewById(R.id.tv_mall_add_shelf).performClick();
        // The app's change to VIP clears the sample authorization (type 0) of the user's books.
        BookDao.updateAuthorization(list, user.getUserId(), "th1001", 0);
        // Child 0 is looked up again on each poll, since the list may rebind its rows when the
        // task state changes.
        SignedIn.waitFor(() -> rows.getChildAt(0).findViewById(R.id.btn_assignment_awards).isEnabled());
        rows.getChildAt(0).findViewById(R.id.btn_assignment_awards).performClick();
        SignedIn.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content) != null);
        TextView awarded = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
        // The award text names the task and the one day granted.
        assertEquals("完成任务“Add a book to your shelf”，获得1天", awarded.getText().toString());
        // The dialog's window is transparent: the words sit on the layout's own plate.
        assertNotNull(((View) awarded.getParent()).getBackground());
        ShadowDialog.getLatestDialog().dismiss();
        // The award runs the app's VIP check.
        SignedIn.waitFor(() -> ReaderRuntime.getInstance().getCurrentUser().getVipFreeReadRemainingDays() > 0);
        // Exactly one day of free reading is granted.
        assertEquals(1, ReaderRuntime.getInstance().getCurrentUser().getVipFreeReadRemainingDays());
        SignedIn.waitFor(() -> BookDao.queryBookByUserAndItem(list, user.getUserId(), "th1001").getAuthorizationType() != 0);
        // The authorization of th1001, set to 0 above, becomes -1 after the VIP check.
        assertEquals(-1, BookDao.queryBookByUserAndItem(list, user.getUserId(), "th1001").getAuthorizationType());
        home.pause().resume();
        // Resuming refreshes the home's VIP line to the one-day expiry string.
        assertEquals(home.get().getString(R.string.user_vip_expried_date, 1), vipDays.getText().toString());
        rows.getChildAt(0).findViewById(R.id.btn_assignment_awards).performClick();
        String taken = list.getString(R.string.user_assignment_err_repeat_status);
        // A second claim on the same task is refused with the repeat-status toast.
        SignedIn.waitFor(() -> taken.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(taken, ShadowToast.getTextOfLatestToast());

        UserVipGetHistoryActivity history = Robolectric.buildActivity(UserVipGetHistoryActivity.class).setup().get();
        // The history list sits inside a pull-to-refresh wrapper; the inner ListView holds the
        // adapter.
        ListView historyList = ((PullToRefreshListView) history.findViewById(R.id.lv_vip_get_history)).getRefreshableView();
        // The adapter holds rows other than grants, since only VipHistoryItemDO items are
        // collected below; more than two rows are awaited before counting.
        SignedIn.waitFor(() -> historyList.getAdapter() != null && historyList.getAdapter().getCount() > 2);
        ListAdapter grants = historyList.getAdapter();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < grants.getCount(); i++) {
            if (grants.getItem(i) instanceof VipHistoryDO.VipHistoryBodyDO.VipHistoryItemDO) {
                VipHistoryDO.VipHistoryBodyDO.VipHistoryItemDO grant = (VipHistoryDO.VipHistoryBodyDO.VipHistoryItemDO) grants.getItem(i);
                // Each grant is reduced to its channel name, its days and its creation day, so the
                // check does not depend on the time of day.
                shown.add(grant.channelName + " " + grant.days + " " + day.format(new Date(grant.gmtCreate)));
            }
        }
        // The data set's grant of long ago, then the award, taken once, today.
        assertEquals(2, shown.size());
        // The award is the second grant, dated today by the device clock.
        assertEquals("Add a book to your shelf 1 " + day.format(new Date()), shown.get(1));
        // 我的 gives the expiry as a day, written as the VIP history's header writes it.
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // The expected expiry is formatted from the user's expiry timestamp in the year-month-day
        // pattern the screen uses.
        String expiry = new SimpleDateFormat("yyyy年MM月dd日")
                .format(new Date(ReaderRuntime.getInstance().getCurrentUser().getVipFreeReadExpiry()));
        assertEquals("会员到期：" + expiry, ((TextView) center.findViewById(R.id.tv_user_vip_date)).getText().toString());
    }
}
