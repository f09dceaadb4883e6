/*
 * Signs a user in and checks two screens: the reading profile and the reading history. Both are
 * filled from the test server started for the class. The profile test waits for the read-book
 * count to arrive, then lays out and draws each chart into an offscreen bitmap. That runs the
 * charts' drawing on loaded data without asserting on pixels. The history test first records
 * reading through ReadTimeTracker and waits until the count is stored before it opens the history
 * list.
 */
package com.taobao.reader.ui.user.activity;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ReadTimeTracker;
import unnamed.ReaderRuntime;

/** The reading profile with its charts, and the reading history. */
@RunWith(RobolectricTestRunner.class)
public class ReadingProfileActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void wifi() {
        TestEnvironment.connectWifi();
    }

    @Test
    public void profileShowsTheBooksTheUserRead() throws Exception {
        SignedIn.signIn();
        ReadingProfileActivity profile = Robolectric.buildActivity(ReadingProfileActivity.class).setup().get();
        View content = profile.findViewById(R.id.ll_profile);
        TextView readBooks = (TextView) profile.findViewById(R.id.tv_header_read_book);
        // The profile shows from the start; its figures come with the answer.
        SignedIn.waitFor(() -> readBooks.length() > 0);
        assertEquals(View.VISIBLE, content.getVisibility());
        // The count is compared as text; the signed-in user is expected to have read one book.
        assertEquals("1", readBooks.getText().toString());
        for (int id : new int[] {R.id.lc_read_book_chart, R.id.sc_finished_book_chart}) {
            View chart = profile.findViewById(id);
            // Layout gives each chart the same 480x320 bounds as the bitmap it draws into; the
            // loop passes as long as neither draw throws.
            chart.layout(0, 0, 480, 320);
            chart.draw(new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888)));
        }
    }

    @Test
    public void historyCountsTheBooksRead() throws Exception {
        SignedIn.signIn();
        String userId = ReaderRuntime.getInstance().getCurrentUser().getUserId();
        ReadTimeTracker tracker = new ReadTimeTracker(RuntimeEnvironment.getApplication());
        // Two events for the same user and book 1001, with 300 ms between them, must leave a
        // stored read count above zero, which the wait below polls for.
        tracker.handleEvent(1, userId, "1001");
        Thread.sleep(300);
        tracker.handleEvent(2, userId, "1001");
        SignedIn.waitFor(() -> tracker.getReadCount(userId) > 0);

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals(history.getString(R.string.user_history_title), TestEnvironment.title(history));
        ListView rows = (ListView) history.findViewById(R.id.lv_read_history);
        // The history list has four rows; the third, at index 2, shows the read count in its first
        // value field.
        assertEquals(4, rows.getAdapter().getCount());
        View readCount = rows.getAdapter().getView(2, null, rows);
        assertEquals("1", ((TextView) readCount.findViewById(R.id.textview_item_value1)).getText().toString());
    }
}
