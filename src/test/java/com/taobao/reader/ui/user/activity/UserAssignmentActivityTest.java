package com.taobao.reader.ui.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.ui.MainActivity;
import com.taobao.reader.ui.mall.activity.MarketCardActivity;
import com.taobao.reader.web.CommonWebActivity;
import com.taobao.reader.web.CommonWebFragment;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.Assignment;
import unnamed.AssignmentManager;
import unnamed.ReaderRuntime;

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
        Intent[] open = new Intent[1];
        SignedIn.waitFor(() -> (open[0] = shadowOf(main).getNextStartedActivity()) != null);
        UserAssignmentActivity home = Robolectric.buildActivity(UserAssignmentActivity.class, open[0]).setup().get();
        AssignmentManager tasks = AssignmentManager.getInstance(home);
        SignedIn.waitFor(() -> tasks.getAssignmentCount() > 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_assignment_list_content).getVisibility());
        assertEquals("reader", ((TextView) home.findViewById(R.id.tv_login_name)).getText().toString());
        // The one-day VIP grant of the user's history ended long ago.
        assertEquals(home.getString(R.string.user_vip_has_expried),
                ((TextView) home.findViewById(R.id.tv_login_vipday)).getText().toString());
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
        ActivityController<UserAssignmentActivity> home = Robolectric.buildActivity(UserAssignmentActivity.class).setup();
        TextView name = (TextView) home.get().findViewById(R.id.tv_login_name);
        assertTrue(name.isShown());
        home.get().findViewById(R.id.iv_login_setting).performClick();
        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.textview_user_main_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.logoff_footer_cansel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ReaderRuntime.getInstance().getUserManager().isAccountReady());
        settings.findViewById(R.id.textview_user_main_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.logoff_footer_logoff).performClick();
        assertTrue(settings.isFinishing());

        home.pause().resume();
        assertFalse(name.isShown());
        assertFalse(home.get().findViewById(R.id.tv_login_vipday).isShown());
        assertTrue(home.get().findViewById(R.id.tv_logout_text).isShown());

        SignedIn.signIn();
        home.pause().resume();
        assertTrue(name.isShown());
        assertEquals("reader", name.getText().toString());
        assertTrue(home.get().findViewById(R.id.tv_login_vipday).isShown());
    }

    @Test
    public void taskListShowsTheTasksAsRows() throws Exception {
        SignedIn.signIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        UserAssignmentListActivity list = Robolectric.buildActivity(UserAssignmentListActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lv_assignment_list);
        SignedIn.waitFor(() -> rows.getCount() > 0);
        assertFalse(list.isFinishing());
        assertEquals(2, rows.getCount());

        // A row names its task and opens the task's page, which links on to where the task is
        // done; its award button claims the award once the task is done, and only once.
        View row = rows.getChildAt(0);
        assertEquals("Add a book to your shelf", ((TextView) row.findViewById(R.id.tv_assignment_name)).getText().toString());
        row.performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, page).setup().get();
        CommonWebFragment fragment = (CommonWebFragment) web.getSupportFragmentManager().findFragmentById(R.id.common_web_fragment);
        String url = shadowOf(fragment.getWebView()).getLastLoadedUrl();
        assertTrue(url, url.startsWith(page.getStringExtra("url")) && url.startsWith("http://"));
        String html = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
        String link = "waplugin://reader/list?id=302&type=1&title=Free%20to%20read";
        assertTrue(html, html.contains("href=\"" + link + "\""));
        assertTrue(fragment.getWebView().getUrlFilter().accept(link));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MarketCardActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertFalse(row.findViewById(R.id.btn_assignment_awards).isEnabled());
        AssignmentManager.getInstance(list).startAssignmentTask((Assignment) row.getTag());
        SignedIn.waitFor(() -> rows.getChildAt(0).findViewById(R.id.btn_assignment_awards).isEnabled());
        rows.getChildAt(0).findViewById(R.id.btn_assignment_awards).performClick();
        SignedIn.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content) != null);
        TextView awarded = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
        assertEquals("完成任务“Add a book to your shelf”，获得1天", awarded.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        rows.getChildAt(0).findViewById(R.id.btn_assignment_awards).performClick();
        String taken = list.getString(R.string.user_assignment_err_repeat_status);
        SignedIn.waitFor(() -> taken.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(taken, ShadowToast.getTextOfLatestToast());
    }
}
