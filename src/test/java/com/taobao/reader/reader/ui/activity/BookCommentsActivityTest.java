/*
 * Signs in, opens book 1001's comments and waits for a first row to be laid out. It then posts a
 * comment containing a face code, expects it shown with the code replaced by its label, and likes
 * that comment until its count reads 1. The row helper measures and lays out the list on each
 * call, because a ListView only creates child rows during layout.
 */
package com.taobao.reader.reader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

/** Job 25: a book's comments are read, a new one is posted and a comment is liked. */
@RunWith(RobolectricTestRunner.class)
public class BookCommentsActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void connect() {
        TestEnvironment.connectWifi();
    }

    @Test
    public void commentsAreReadPostedAndLiked() throws Exception {
        SignedIn.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCommentsActivity.class);
        // The book id is passed as a long extra under "book-item-id".
        intent.putExtra("book-item-id", 1001L);
        BookCommentsActivity comments = Robolectric.buildActivity(BookCommentsActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) comments.findViewById(R.id.listview_bookcomments)).getRefreshableView();
        // A null text matches any row, so the wait ends once the first page of comments has been
        // laid out.
        SignedIn.waitFor(() -> row(list, null) != null);
        assertEquals(comments.getString(R.string.book_comments), TestEnvironment.title(comments));
        // The adapter count before posting; the new comment must raise it.
        int before = list.getAdapter().getCount();

        // A face code shows as its label.
        ((EditText) comments.findViewById(R.id.book_comment_edit)).setText("A quiet, lovely book /:Plane");
        comments.findViewById(R.id.btn_publish_comment).performClick();
        // The face code at the end of the text appears in the posted row as its bracketed label.
        SignedIn.waitFor(() -> row(list, "A quiet, lovely book [飞机]") != null);
        assertNotNull(row(list, "A quiet, lovely book [飞机]"));
        assertTrue(list.getAdapter().getCount() > before);

        View row = row(list, "A quiet, lovely book [飞机]");
        TextView likes = (TextView) row.findViewById(R.id.comment_like_count);
        // Clicks the like button of the new comment's row; the wait ends once that row's count
        // text equals "1", and contentEquals compares the CharSequence without converting it.
        row.findViewById(R.id.comment_like).performClick();
        SignedIn.waitFor(() -> "1".contentEquals(likes.getText()));
        assertEquals("1", likes.getText().toString());
    }

    /** The laid-out row whose comment text is the one given (any row for null). */
    static View row(ListView list, String text) {
        // An exact 480 by 4000 pixel measure and layout makes the list create child rows for the
        // items that fit; rows past that height are not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView comment = (TextView) row.findViewById(R.id.book_comment);
            // The comment text is trimmed before comparing, so surrounding whitespace in the row
            // does not stop a match.
            if (comment != null && (text == null || text.equals(comment.getText().toString().trim()))) {
                return row;
            }
        }
        return null;
    }
}
