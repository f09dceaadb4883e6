/*
 * Checks that a signed-in user's comments screen lists their own comment. The test signs in,
 * builds the screen, polls its list until a comment row appears, then compares that row's text
 * with the server's data. List lookup and row search come from UserNoteSummaryActivityTest.
 */
package com.taobao.reader.ui.user.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.CommentListData;

@RunWith(RobolectricTestRunner.class)
public class UserCommentsActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void wifi() {
        TestEnvironment.connectWifi();
    }

    @Test
    public void myCommentsAreListed() throws Exception {
        SignedIn.signIn();
        UserCommentsActivity comments = Robolectric.buildActivity(UserCommentsActivity.class).setup().get();
        ListView list = UserNoteSummaryActivityTest.list(comments, R.id.lv_my_comments);
        // Rows load asynchronously, so the test polls until a row of the comment type exists
        // rather than reading the adapter at once.
        SignedIn.waitFor(() -> UserNoteSummaryActivityTest.item(list, CommentListData.CommentItem2.class) != null);
        CommentListData.CommentItem2 mine =
                (CommentListData.CommentItem2) UserNoteSummaryActivityTest.item(list, CommentListData.CommentItem2.class);
        assertEquals("Clear drawings of every kind of arch.", mine.content.trim());
    }
}
