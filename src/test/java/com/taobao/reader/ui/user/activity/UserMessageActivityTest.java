/*
 * Checks the message screen's two tabs, notifications and replies, and what viewing them does to
 * their unread state. The tests sign in, open the screen with unread counts in the intent extras
 * and wait for the lists to load. Unread rows are counted as those whose status is 0. Leaving the
 * screen, by back press or by pause and resume, and then reopening it shows which rows the server
 * now holds as read.
 */
package com.taobao.reader.ui.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.CommentMsgListData;
import unnamed.SystemMsgListData;

@RunWith(RobolectricTestRunner.class)
public class UserMessageActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void wifi() {
        TestEnvironment.connectWifi();
    }

    private static ListAdapter notifications(UserMessageActivity activity) {
        return list(activity, R.id.rl_msg_content_layout0);
    }

    private static ListAdapter replies(UserMessageActivity activity) {
        return list(activity, R.id.rl_msg_content_layout1);
    }

    /**
     * Both tabs hold a list with the same id, lv_user_message, so the search starts from the tab's
     * own container to reach the right one.
     */
    private static ListAdapter list(UserMessageActivity activity, int page) {
        return ((PullToRefreshListView) activity.findViewById(page)
                .findViewById(R.id.lv_user_message)).getRefreshableView().getAdapter();
    }

    /**
     * Counts rows with status 0 for either message type. Items of any other type add nothing, and
     * an empty adapter gives 0.
     */
    private static int unread(ListAdapter adapter) {
        int unread = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SystemMsgListData.SystemMsgItem) {
                unread += ((SystemMsgListData.SystemMsgItem) item).status == 0 ? 1 : 0;
            } else if (item instanceof CommentMsgListData.CommentMsgItem) {
                unread += ((CommentMsgListData.CommentMsgItem) item).status == 0 ? 1 : 0;
            }
        }
        return unread;
    }

    /**
     * Opens the screen with 2 unread notifications and 1 unread reply in its extras. It returns
     * once the notification tab holds at least 2 rows and the reply tab at least 1.
     */
    private static UserMessageActivity open() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class)
                .putExtra(UserMessageActivity.EXTRA_NOTIFY_UNREAD, 2)
                .putExtra(UserMessageActivity.EXTRA_COMMENT_UNREAD, 1);
        UserMessageActivity activity = Robolectric.buildActivity(UserMessageActivity.class, intent).setup().get();
        SignedIn.waitFor(() -> notifications(activity).getCount() >= 2 && replies(activity).getCount() >= 1);
        return activity;
    }

    /**
     * The notifications, each with its action's label, seen on the screen are marked read when the
     * user leaves it; the replies not seen stay unread.
     */
    @Test
    public void notificationsSeenAreMarkedRead() throws Exception {
        SignedIn.signIn();
        UserMessageActivity first = open();
        assertEquals(first.getString(R.string.user_msg_title), TestEnvironment.title(first));
        // The loaded lists show no loading spinner.
        assertFalse(first.findViewById(R.id.rl_msg_content_layout0).findViewById(R.id.loading_progress).isShown());
        assertFalse(first.findViewById(R.id.rl_msg_content_layout1).findViewById(R.id.loading_progress).isShown());
        ListView shown = ((PullToRefreshListView) first.findViewById(R.id.rl_msg_content_layout0)
                .findViewById(R.id.lv_user_message)).getRefreshableView();
        // The position skips the list's header views, so this builds the first data row; a null
        // convertView makes the adapter create a fresh row.
        View newest = shown.getAdapter().getView(shown.getHeaderViewsCount(), null, shown);
        assertEquals("Read it ›", ((TextView) newest.findViewById(R.id.tv_usermsg_aciton)).getText().toString());
        ListView replyList = ((PullToRefreshListView) first.findViewById(R.id.rl_msg_content_layout1)
                .findViewById(R.id.lv_user_message)).getRefreshableView();
        View reply = replyList.getAdapter().getView(replyList.getHeaderViewsCount(), null, replyList);
        assertEquals("gardener: Agreed, the stone arches most of all.",
                ((TextView) reply.findViewById(R.id.tv_usermsg_reply_content)).getText().toString().trim());
        // Before leaving, both notifications and the one reply count as unread, the same figures
        // the intent passed in.
        assertEquals(2, unread(notifications(first)));
        assertEquals(1, unread(replies(first)));
        // Leaving with back is the step under test for marking the shown tab read. The wait below
        // uses a condition that never holds, so it waits out its full span before the screen is
        // reopened.
        first.onBackPressed();
        SignedIn.waitFor(() -> false);

        // A fresh screen reloads from the server, so its counts reflect what leaving changed.
        UserMessageActivity again = open();
        assertEquals(0, unread(notifications(again)));
        // The reply tab was not opened, so its reply stays unread (and the main screen's badge,
        // which other tests in this process read, still has a message to show).
        assertEquals(1, unread(replies(again)));
    }

    /** Leaving the screen for a while and coming back leaves the reply tab, never opened, unread. */
    @Test
    public void pauseKeepsUnopenedRepliesUnread() throws Exception {
        SignedIn.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class)
                .putExtra(UserMessageActivity.EXTRA_NOTIFY_UNREAD, 2)
                .putExtra(UserMessageActivity.EXTRA_COMMENT_UNREAD, 1);
        // The controller is kept so this same screen can be paused and resumed. The test checks
        // that doing so does not mark the unopened reply tab read.
        ActivityController<UserMessageActivity> screen = Robolectric.buildActivity(UserMessageActivity.class, intent).setup();
        SignedIn.waitFor(() -> replies(screen.get()).getCount() >= 1);
        screen.pause().resume();
        SignedIn.waitFor(() -> false);

        // The screen is reopened from scratch, so the count comes from the server and not from the
        // paused screen's memory.
        assertEquals(1, unread(replies(open())));
    }
}
