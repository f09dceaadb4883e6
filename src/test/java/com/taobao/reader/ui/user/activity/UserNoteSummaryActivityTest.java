/*
 * Drives the notes screens end to end. After signing in, it waits for the summary list to load a
 * book row and checks that row's id and note count. It then clicks the row's view and builds the
 * notes screen from the intent the click started, and waits for a note row there. The item and
 * list helpers are also used by UserCommentsActivityTest.
 */
package com.taobao.reader.ui.user.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;
import com.taobao.reader.user.dataobject.UserNoteSummaryDO;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My notes: the books with notes, then one book's notes. */
@RunWith(RobolectricTestRunner.class)
public class UserNoteSummaryActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void wifi() {
        TestEnvironment.connectWifi();
    }

    /**
     * Returns the first adapter item that is an instance of type. It returns null while the
     * adapter is unset or holds no such item, which lets it serve directly as a polling condition.
     */
    static Object item(ListView list, Class<?> type) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (type.isInstance(list.getAdapter().getItem(i))) {
                return list.getAdapter().getItem(i);
            }
        }
        return null;
    }

    static ListView list(android.app.Activity activity, int id) {
        // The id names the pull-to-refresh wrapper; the ListView inside it holds the adapter.
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    @Test
    public void notesOfABookAreListedAndOpened() throws Exception {
        SignedIn.signIn();
        UserNoteSummaryActivity summary = Robolectric.buildActivity(UserNoteSummaryActivity.class).setup().get();
        ListView books = list(summary, R.id.lv_my_notes);
        SignedIn.waitFor(() -> item(books, UserNoteSummaryDO.NoteSummaryInfo.class) != null);
        UserNoteSummaryDO.NoteSummaryInfo book =
                (UserNoteSummaryDO.NoteSummaryInfo) item(books, UserNoteSummaryDO.NoteSummaryInfo.class);
        assertEquals(1006, book.id);
        assertEquals(1, book.total);

        // Finds the adapter position of the book row, which may come after other rows. Subtracting
        // the first visible position turns it into a child index, because getChildAt counts only
        // rows on screen: position 2 with first visible 1 gives child 1.
        int row = 0;
        while (!(books.getAdapter().getItem(row) instanceof UserNoteSummaryDO.NoteSummaryInfo)) {
            row++;
        }
        books.getChildAt(row - books.getFirstVisiblePosition()).performClick();
        // The click only records the intent; building the notes screen from it checks that the
        // intent carries what that screen needs.
        Intent open = shadowOf(summary).getNextStartedActivity();
        UserBookNotesActivity notes = Robolectric.buildActivity(UserBookNotesActivity.class, open).setup().get();
        ListView list = list(notes, R.id.lv_my_notes);
        SignedIn.waitFor(() -> item(list, UserNoteSummaryDO.NoteSummaryInfo.NoteDetail.class) != null);
        assertEquals("Small streams run cold.", ((UserNoteSummaryDO.NoteSummaryInfo.NoteDetail)
                item(list, UserNoteSummaryDO.NoteSummaryInfo.NoteDetail.class)).content);
    }
}
