/*
 * Exercises the reader's bookmarks, table of contents, highlights and notes under Robolectric,
 * driving a real ReadBookActivity through clicks and synthetic touch events. Each test opens a
 * book with the ReadBookActivityTest helpers, acts on the shown page or the reader panel, then
 * checks what was stored through BookNoteResolver and BookNoteDao or asks the Athena engine
 * directly. The server starts once per class, wifi is connected before each test, and the reader
 * is closed after each test. The private helpers underline, tap, noteOnTheLastUnderlinedLine and
 * bookmarkButton share the gestures. Each gesture helper idles the main looper so posted UI work
 * has run before anything is asserted.
 */
package com.taobao.reader.reader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.ReaderPlugApplication;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.athena.DataObject;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.reader.widget.ReadPageImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import unnamed.BookDao;
import unnamed.BookInfo;
import unnamed.BookNoteResolver;
import unnamed.BookmarkTable;
import unnamed.BookNoteDao;
import unnamed.NoteEntry;
import unnamed.ReaderRuntime;

/** Job 22: bookmarks, highlights and notes made on the page, listed with the table of contents. */
@RunWith(RobolectricTestRunner.class)
public class ReaderPanelTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the whole class, before any test, so every test talks to the same running
        // server.
        TestEnvironment.startServer();
    }

    @Before
    public void connect() {
        TestEnvironment.connectWifi();
    }

    @After
    public void close() {
        // Closing here keeps each test's reader from being the one the next test finds open.
        ReadBookActivityTest.closeReader();
    }

    @Test
    public void bookmarkToggledTwiceIsGoneAndOnceIsListed() throws Exception {
        // Shared user and item ids let the bookmark rows be queried for exactly this book and
        // user.
        ReadBookActivity activity = ReadBookActivityTest.openTxt(RuntimeEnvironment.getApplication(), "marks.txt");
        String userId = ReaderRuntime.getInstance().getCurrentUser().getUserId();
        String itemId = activity.getBookDO().getItemId();

        bookmarkButton(activity).performClick();
        // One click on an unmarked page adds exactly one undeleted bookmark row.
        assertEquals(1, BookNoteResolver.getUndeletedItemBookmarks(activity, userId, itemId).size());
        bookmarkButton(activity).performClick();
        // A second click on the same page removes it, and the resolver then returns null rather
        // than an empty list, which is why the check is assertNull and not a size of 0.
        assertNull(BookNoteResolver.getUndeletedItemBookmarks(activity, userId, itemId));

        // A third click marks the page again so the panel's bookmark list has something to show.
        bookmarkButton(activity).performClick();
        activity.findViewById(R.id.relativelayout_show_panel).performClick();
        activity.findViewById(R.id.linearlayout_tab_mark).performClick();
        // The tab's list is filled by posted work, so the looper is idled before the adapter is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView marks = (ListView) activity.findViewById(R.id.listview_bookmark);
        assertEquals(1, marks.getAdapter().getCount());
    }

    @Test
    public void tocListsChaptersAndJumpsToOne() throws Exception {
        ReadBookActivity activity = ReadBookActivityTest.openTxt(RuntimeEnvironment.getApplication(), "toc.txt");
        activity.findViewById(R.id.relativelayout_show_panel).performClick();
        activity.findViewById(R.id.linearlayout_tab_toc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView toc = (ListView) activity.findViewById(R.id.listview_toc);
        // toc.txt yields three chapters, so three rows.
        assertEquals(3, toc.getAdapter().getCount());
        // The click goes through the list's listener with a null view; only the position and the
        // adapter's own id for it are passed.
        toc.performItemClick(null, 2, toc.getAdapter().getItemId(2));
        // Advancing the clock by 500 ms lets any delayed posts from the jump run before the
        // chapter is read back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // List positions match zero-based chapter indexes here, so row 2 opens chapter index 2.
        assertEquals(2, activity.getCurrentChapterIndex());
    }

    /**
     * An entry with a blank name is left out of the list; each entry still shows the page it opens
     * at, also once a larger font has laid the book out again.
     */
    @Test
    public void tocWithABlankEntryShowsEachEntrysOwnPage() throws Exception {
        // Builds a copy of the sample epub in the app's external files directory in which one
        // chapter title is replaced by a single space.
        File book = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "blank.epub");
        try (ZipFile from = new ZipFile("stubs/server/data/books/1001.epub");
                ZipOutputStream to = new ZipOutputStream(new FileOutputStream(book))) {
            for (ZipEntry entry : Collections.list(from.entries())) {
                // Every entry is decoded as UTF-8, passed through the same replace and written
                // back under its own name.
                String text = new String(from.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                to.putNextEntry(new ZipEntry(entry.getName()));
                to.write(text.replace("Chapter 2 The Wall", " ").getBytes(StandardCharsets.UTF_8));
            }
        }
        // The book is opened by ACTION_VIEW with the epub MIME type, the way another app would
        // hand it over.
        ReadBookActivity activity = ReadBookActivityTest.open(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(book), "application/epub+zip"));
        activity.findViewById(R.id.relativelayout_show_panel).performClick();
        activity.onBackPressed();
        // A larger font makes the book be laid out again, so the page numbers the list shows must
        // come from the new layout.
        activity.findViewById(R.id.btn_font_size_inc).performClick();
        // Pages are recomputed after the font change; the list is not opened until that has
        // finished.
        ReadBookActivityTest.waitForPages(activity);
        activity.findViewById(R.id.relativelayout_show_panel).performClick();
        activity.findViewById(R.id.linearlayout_tab_toc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView toc = (ListView) activity.findViewById(R.id.listview_toc);
        // With the blank-named entry left out, only two rows remain.
        assertEquals(2, toc.getAdapter().getCount());
        // The row view is built before the click, so its page label is what the list showed, not
        // something computed after the jump.
        View third = toc.getAdapter().getView(1, null, toc);
        // Position 1 is the entry after the dropped one; the jump lands on chapter index 2,
        // showing that the blank entry was skipped rather than its neighbour.
        toc.performItemClick(null, 1, toc.getAdapter().getItemId(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, activity.getCurrentChapterIndex());
        // The label is one-based: a current page index of 4 must be shown as "5".
        assertEquals(String.valueOf(activity.getCurrentPageIndex() + 1),
                ((TextView) third.findViewById(R.id.textview_toc_page_number)).getText().toString());
    }

    @Test
    public void highlightDraggedOnThePageKeepsItsRange() throws Exception {
        ReadBookActivity activity = ReadBookActivityTest.openTxt(RuntimeEnvironment.getApplication(), "notes.txt");
        // Drags a highlight across the first shown page; the returned lines are not needed here.
        underline(ReadBookActivityTest.shownPage(activity, 0));

        List<NoteEntry> notes = BookNoteDao.queryNotesByItemOrdered(activity,
                ReaderRuntime.getInstance().getCurrentUser().getUserId(), activity.getBookDO().getItemId());
        assertEquals(1, notes.size());
        NoteEntry note = notes.get(0);
        // A positive end position shows the stored range is not empty.
        assertTrue(note.getEndPosition() > 0);

        // Reopened, the stored range still covers exactly the text that was highlighted.
        ReadBookActivityTest.closeReader();
        // Reopening makes Athena load the book again, so the lookup below reads from a fresh
        // layout rather than the one the highlight was made on.
        ReadBookActivityTest.openTxt(RuntimeEnvironment.getApplication(), "notes.txt");
        DataObject.AthKeyPoint range = new DataObject.AthKeyPoint();
        // The stored long offsets are narrowed to int for the engine; it fills range with the text
        // between them in the note's chapter.
        ReaderPlugApplication.getAthena().getKeypointByOffset(note.getChapterIndex(), (int) note.getStartPosition(),
                (int) note.getEndPosition(), range);
        // Note content holds the highlighted text itself, which must equal what the stored offsets
        // select.
        assertEquals(note.getNoteContent(), range.data);
        // The sample lines contain "Line", so this shows the range covered real text and not blank
        // space.
        assertTrue(note.getNoteContent().contains("Line"));
    }

    @Test
    public void noteOnAnUnderlineOpensFromTheMarkAtItsEnd() throws Exception {
        ReadBookActivity activity = ReadBookActivityTest.openTxt(RuntimeEnvironment.getApplication(), "notes.txt");
        ReadPageImageView page = ReadBookActivityTest.shownPage(activity, 0);
        // The line is kept so the same mark position can be tapped after reopening.
        DataObject.AthLine last = noteOnTheLastUnderlinedLine(activity, page, "Barge at dusk");

        tap(page, last.endX + 6, last.endY - 4); // the mark just past the line's end
        TextView note = (TextView) activity.findViewById(R.id.textview_pop_note);
        // Tapping the mark must show the popup holding the note's text, not the highlight's.
        assertTrue(note.isShown());
        assertEquals("Barge at dusk", note.getText().toString());

        // Opened again, the page reads its notes from the table and still carries the mark.
        ReadBookActivityTest.closeReader();
        // The reopened reader has only the stored table to rebuild the mark from.
        activity = ReadBookActivityTest.openTxt(RuntimeEnvironment.getApplication(), "notes.txt");
        // The same coordinates are reused, so this relies on the reopened page being laid out as
        // before.
        tap(ReadBookActivityTest.shownPage(activity, 0), last.endX + 6, last.endY - 4);
        note = (TextView) activity.findViewById(R.id.textview_pop_note);
        assertTrue(note.isShown());
        assertEquals("Barge at dusk", note.getText().toString());
    }

    @Test
    public void noteEditedFromItsMarkAfterReopenIsSaved() throws Exception {
        ReadBookActivity activity = ReadBookActivityTest.openTxt(RuntimeEnvironment.getApplication(), "edit.txt");
        DataObject.AthLine last = noteOnTheLastUnderlinedLine(activity,
                ReadBookActivityTest.shownPage(activity, 0), "Barge at dusk");

        // Reopened, the note is opened from its mark and its text changed.
        ReadBookActivityTest.closeReader();
        // A separate book file keeps this note apart from the other tests' notes.
        activity = ReadBookActivityTest.openTxt(RuntimeEnvironment.getApplication(), "edit.txt");
        tap(ReadBookActivityTest.shownPage(activity, 0), last.endX + 6, last.endY - 4);
        // From the popup that the mark opened, this button brings up the note's edit dialog.
        activity.findViewById(R.id.readerpoppanel_show_note).performClick();
        // The edit dialog is the most recent one Robolectric saw.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_note)).setText("Barge at dawn");
        dialog.findViewById(R.id.button_ok).performClick();

        List<NoteEntry> notes = BookNoteDao.queryNotesByItemOrdered(activity,
                ReaderRuntime.getInstance().getCurrentUser().getUserId(), activity.getBookDO().getItemId());
        // The typed text is stored as the description; the content field holds the highlighted
        // text instead.
        assertEquals("Barge at dawn", notes.get(0).getNoteDescription());
    }

    @Test
    public void highlightOnABookmarkedPageGetsItsPageAgainOnReopen() throws Exception {
        ReadBookActivity activity = ReadBookActivityTest.openTxt(RuntimeEnvironment.getApplication(), "notes.txt");
        String userId = ReaderRuntime.getInstance().getCurrentUser().getUserId();
        String itemId = activity.getBookDO().getItemId();
        // The highlight and the bookmark are both made on page 0.
        underline(ReadBookActivityTest.shownPage(activity, 0));
        bookmarkButton(activity).performClick();
        ReadBookActivityTest.closeReader();
        // As after a change of layout: the stored pages are cleared and worked out on the next open.
        BookNoteResolver.resetPageNum(RuntimeEnvironment.getApplication(), userId, itemId);
        BookNoteDao.clearPageNums(RuntimeEnvironment.getApplication(), userId, itemId);

        // Showing page 0 in the reopened reader is what gives the cleared rows their page numbers
        // again; the returned view is not used.
        ReadBookActivityTest.shownPage(ReadBookActivityTest.openTxt(RuntimeEnvironment.getApplication(), "notes.txt"), 0);
        List<NoteEntry> notes = BookNoteDao.queryNotesByItemOrdered(RuntimeEnvironment.getApplication(), userId, itemId);
        // The highlight was on the first page, so its page number is worked out again as 0.
        assertEquals(0, notes.get(0).getPageNum());
    }

    @Test
    public void bookmarkOfABoughtBookComesBackFromTheCloud() throws Exception {
        // A signed-in user is needed for bookmarks to be uploaded and fetched.
        SignedIn.signIn();
        String userId = ReaderRuntime.getInstance().getCurrentUser().getUserId();
        BookInfo book = new BookInfo();
        book.setName("The Lighthouse Keeper's Garden");
        book.setItemId("1001");
        book.setUserId(userId);
        book.setChargeType(2);
        book.setStatus(1);
        // The file path comes from the book's fields, so it is taken only after they are set.
        File file = new File(book.getBookFilePath());
        file.getParentFile().mkdirs();
        // Files.copy fails if the target already exists, so this relies on a fresh file system for
        // the test.
        Files.copy(new File("stubs/server/data/books/1001.epub").toPath(), file.toPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadBookActivity.class);
        // The row id returned by the insert is what the reader reads from the "_id" extra to find
        // the book.
        intent.putExtra("_id", BookDao.insertBook(RuntimeEnvironment.getApplication(), book));

        ReadBookActivity activity = ReadBookActivityTest.open(intent);
        bookmarkButton(activity).performClick();
        ReadBookActivityTest.closeReader();
        SignedIn.waitFor(() -> false); // the upload that leaving the reader starts runs out
        // The same user on a fresh install: no bookmarks and a book record that never synced.
        RuntimeEnvironment.getApplication().getContentResolver().delete(BookmarkTable.CONTENT_URI, null, null);
        // The same id is read back from the intent to delete the first row.
        BookDao.deleteBook(RuntimeEnvironment.getApplication(), intent.getLongExtra("_id", 0));
        // Clearing the id before the second insert keeps the first insert's id off the new row.
        book.setId(0);
        intent.putExtra("_id", BookDao.insertBook(RuntimeEnvironment.getApplication(), book));

        activity = ReadBookActivityTest.open(intent);
        // Waits until the bookmarks the reader fetches have produced a non-null list.
        SignedIn.waitFor(() -> BookNoteResolver.getUndeletedItemBookmarks(RuntimeEnvironment.getApplication(), userId, "1001") != null);
        // Exactly one bookmark returns, the one made before the local rows were deleted.
        assertEquals(1, BookNoteResolver.getUndeletedItemBookmarks(activity, userId, "1001").size());
    }

    /** Underlines the page's text and gives the last underlined line a note; returns that line. */
    private static DataObject.AthLine noteOnTheLastUnderlinedLine(ReadBookActivity activity, ReadPageImageView page,
            String text) {
        List<DataObject.AthLine> lines = underline(page);
        // The last line is used because its end is where the note's mark is drawn.
        DataObject.AthLine last = lines.get(lines.size() - 1);
        tap(page, last.startX + 20, (last.startY + last.endY) / 2); // the underlined line: its panel
        // This button in the underline's panel opens the dialog for a new note.
        activity.findViewById(R.id.imagebutton_note_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_note)).setText(text);
        // Confirming the dialog saves the note against the highlight just made.
        dialog.findViewById(R.id.button_ok).performClick();
        return last;
    }

    /** Long press a third of the way down and drag a line lower; returns the lines underlined. */
    private static List<DataObject.AthLine> underline(ReadPageImageView page) {
        // One base time keeps the down, move and up events in a single gesture.
        long now = SystemClock.uptimeMillis();
        // Example: on a page 1800 high, y is 600 and the drag runs from (40, 600) to (width - 40,
        // 660).
        int y = page.getHeight() / 3;
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, y, 0));
        // The long click starts selection; without it the following move would not select text.
        page.performLongClick();
        // The move is stamped 900 ms after the down; the up follows at 1000 ms at the same point.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 900, MotionEvent.ACTION_MOVE, page.getWidth() - 40, y + 60, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, page.getWidth() - 40, y + 60, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The engine is asked for the lines in the same rectangle the drag covered, on the page's
        // chapter and its page within that chapter.
        return ReaderPlugApplication.getAthena().getSelectedLinesByIndex(page.getChapterIndex(),
                page.getChapterPageIndex(), 40, y, page.getWidth() - 40, y + 60);
    }

    private static void tap(View view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 100 ms apart, with no move between them.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets the tap's handlers and any popup they post run before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View bookmarkButton(ReadBookActivity activity) throws InterruptedException {
        // Only the current page has its bookmark button checked, so the helper follows whichever
        // page is shown.
        View page = ReadBookActivityTest.shownPage(activity, activity.getCurrentPageIndex());
        View holder = (View) page.getParent();
        // The button is not inside the page view, so the loop climbs parents until one's subtree
        // contains it.
        while (holder.findViewById(R.id.imagebutton_bookmark) == null) {
            holder = (View) holder.getParent();
        }
        return holder.findViewById(R.id.imagebutton_bookmark);
    }
}
