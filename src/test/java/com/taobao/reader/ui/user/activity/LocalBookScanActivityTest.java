/*
 * Imports local books from device storage onto the shelf by two paths of the import screen. One
 * path browses folders row by row to a single file; the other scans a folder tree for TXT and EPUB
 * files. Files are written to Robolectric's external storage before the screen opens, so the lists
 * read them from disk. Rows are found by their shown name through click and names. The shelf is
 * read back from the main screen's grid adapter, whose items are cursors with a name column.
 * writeEpub builds a minimal EPUB with a title and a cover so the extraction of both can be
 * checked.
 */
package com.taobao.reader.ui.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import unnamed.BookInfo;

/**
 * Local books on the device's storage come onto the shelf: browsed to and picked from the shelf
 * menu's import screen, or found by a scan of the storage; a book already imported can't be picked;
 * an imported EPUB gets its cover and title from the file.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalBookScanActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void wifi() {
        TestEnvironment.forgetOpenScreens();
        TestEnvironment.connectWifi();
    }

    @Test
    public void browsedTxtIsImportedOntoTheShelf() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File book = new File(storage, "Books/walden.txt");
        book.getParentFile().mkdirs();
        // The file is walden.txt, but the list and the shelf show it as walden, the name without
        // its extension that the later clicks and checks use.
        Files.write(book.toPath(), "Chapter 1\nEconomy. When I wrote the following pages...\n".getBytes(StandardCharsets.UTF_8));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.more_action).performClick();
        ListView menu = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Item 2 of the more-action popup opens the import screen; performItemClick needs a row
        // view, so one is built from the menu's adapter.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        SignedIn.waitFor(() -> false);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LocalBookScanActivity.class.getName(), opened.getComponent().getClassName());
        LocalBookScanActivity scan = Robolectric.buildActivity(LocalBookScanActivity.class, opened).setup().get();
        assertEquals(scan.getString(R.string.uc_fu_title), TestEnvironment.title(scan));
        // The file-mode bottom bar stays hidden while browsing; it shows only after a scan, as the
        // second test checks.
        assertFalse(scan.findViewById(R.id.linearlayout_uc_fu_file_model_bottom_bar).isShown());

        ListView folders = (ListView) scan.findViewById(R.id.listview_folder_list);
        // The first list shows the storage directory by its last path component, so browsing
        // enters it by that name and then enters Books.
        click(folders, storage.getName());
        click(folders, "Books");
        // The path header then holds the absolute path of the Books folder.
        assertEquals(book.getParent(), ((TextView) scan.findViewById(R.id.textview_path_url)).getText().toString());
        click(folders, "walden");
        // Picking a file not yet on the shelf turns the bottom button's label to the import text.
        assertEquals(scan.getString(R.string.uc_fu_import),
                ((TextView) scan.findViewById(R.id.textview_uc_fu_bottom_button_scan)).getText().toString());
        scan.findViewById(R.id.linearlayout_uc_fu_bottom_bar).performClick();
        // Importing shows a done toast and closes the screen.
        assertEquals(scan.getString(R.string.uc_fu_upload_done), ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());

        Adapter shelf = ((android.widget.AdapterView<?>) main.findViewById(R.id.tbgridview_books)).getAdapter();
        // The shelf fills asynchronously, so the test waits before asserting; shelfHas matches the
        // cursor's name column exactly.
        SignedIn.waitFor(() -> shelfHas(shelf, "walden"));
        assertTrue(shelfHas(shelf, "walden"));

        // A book already on the shelf can't be picked again.
        LocalBookScanActivity again = Robolectric.buildActivity(LocalBookScanActivity.class).setup().get();
        // This fresh screen is built without an intent; picking walden, already imported, leaves
        // the button on the scan label instead of the import label.
        ListView list = (ListView) again.findViewById(R.id.listview_folder_list);
        click(list, storage.getName());
        click(list, "Books");
        click(list, "walden");
        assertEquals(again.getString(R.string.uc_fu_fe_scan_text),
                ((TextView) again.findViewById(R.id.textview_uc_fu_bottom_button_scan)).getText().toString());
    }

    @Test
    public void scanFindsTxtAndEpubAndImportsThePickedOne() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        File txt = new File(storage, "Download/notes.txt");
        File epub = new File(storage, "Download/deep/tale.epub");
        // Making the deep folder also makes Download, which the TXT write on the next line needs.
        // notes.txt sits directly in Download and tale.epub one level down, so the scan must
        // search subfolders to find both.
        epub.getParentFile().mkdirs();
        Files.write(txt.toPath(), "Some notes\n".getBytes(StandardCharsets.UTF_8));
        writeEpub(epub, "A Tale");

        LocalBookScanActivity scan = Robolectric.buildActivity(LocalBookScanActivity.class).setup().get();
        click((ListView) scan.findViewById(R.id.listview_folder_list), storage.getName());
        // With no file picked, the bottom bar starts a scan of the current folder, here the
        // storage root.
        scan.findViewById(R.id.linearlayout_uc_fu_bottom_bar).performClick();
        ListView files = (ListView) scan.findViewById(R.id.listview_file_list);
        // The scanning overlay hides when the scan ends, and the file list and file-mode bar are
        // shown in its place.
        SignedIn.waitFor(() -> !scan.findViewById(R.id.relativelayout_uc_fu_scaning_root).isShown());
        assertTrue(files.isShown());
        assertTrue(scan.findViewById(R.id.linearlayout_uc_fu_file_model_bottom_bar).isShown());
        // contains matches substrings of the space-joined names, so this checks only that both
        // names appear.
        assertTrue(names(files).contains("notes") && names(files).contains("tale"));

        click(files, "tale");
        // After a scan, the file-mode bar imports the picked file; the browse bar is not used
        // here.
        scan.findViewById(R.id.linearlayout_uc_fu_file_model_bottom_bar).performClick();
        assertTrue(scan.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Adapter shelf = ((android.widget.AdapterView<?>) main.findViewById(R.id.tbgridview_books)).getAdapter();
        SignedIn.waitFor(() -> shelfHas(shelf, "tale"));
        assertTrue(shelfHas(shelf, "tale"));
        // Only the picked book is imported; notes was listed but never picked.
        assertTrue(!shelfHas(shelf, "notes"));

        // Showing the book makes its cover from the EPUB, which also gives the shelf its title.
        File cover = new File(BookInfo.getItemDirPathById(BookInfo.buildLocalId(epub)));
        // The method reference makes waitFor check the file's existence again on each poll. The
        // cover path is the item directory of the local id built from the EPUB file.
        SignedIn.waitFor(cover::exists);
        assertTrue(cover.exists());
        // A fresh main screen reloads the shelf, whose name for the book is now the EPUB's
        // dc:title rather than the file name.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        Adapter laterShelf = ((android.widget.AdapterView<?>) later.findViewById(R.id.tbgridview_books)).getAdapter();
        SignedIn.waitFor(() -> shelfHas(laterShelf, "A Tale"));
        assertTrue(shelfHas(laterShelf, "A Tale"));
    }

    /** Clicks the list row that shows the name. */
    private static void click(ListView list, String name) {
        // Each row is built fresh from the adapter and its file-name text compared exactly; the
        // first match is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.textview_file_name)).getText().toString())) {
                list.performItemClick(row, i, i);
                // Idling the main looper runs what the click posted to the main thread before the
                // caller's next check.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // The failure lists the names the list held, as gathered by names.
        throw new AssertionError(name + " not in " + names(list));
    }

    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        // Every row's file-name text is appended with a trailing space, giving one string for
        // failure messages and substring checks.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            names.append(((TextView) row.findViewById(R.id.textview_file_name)).getText()).append(' ');
        }
        return names.toString();
    }

    private static boolean shelfHas(Adapter shelf, String name) {
        for (int i = 0; i < shelf.getCount(); i++) {
            Object item = shelf.getItem(i);
            // Items that are not cursors are skipped; a cursor matches only when its name column
            // equals the name exactly.
            if (item instanceof Cursor && name.equals(((Cursor) item).getString(((Cursor) item).getColumnIndex("name")))) {
                return true;
            }
        }
        return false;
    }

    private static void writeEpub(File file, String title) throws Exception {
        // try-with-resources closes the zip stream, which finishes the archive before the test
        // reads it.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // container.xml points to OEBPS/content.opf, the path of the package entry written
            // next.
            zip.putNextEntry(new ZipEntry("META-INF/container.xml"));
            zip.write(("<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("OEBPS/content.opf"));
            // The package gives the title in dc:title and marks cover.png with the cover-image
            // property, the two things the test later looks for.
            zip.write(("<package xmlns=\"http://www.idpf.org/2007/opf\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>" + title + "</dc:title></metadata><manifest><item id=\"c1\" href=\"c1.html\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"cover\" href=\"cover.png\" media-type=\"image/png\" properties=\"cover-image\"/>"
                    + "</manifest><spine><itemref idref=\"c1\"/></spine></package>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("OEBPS/cover.png"));
            // A blank 30x40 bitmap, compressed as PNG straight into the open entry, serves as the
            // cover image.
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, zip);
            // The single XHTML chapter is the c1 item that the spine's itemref names.
            zip.putNextEntry(new ZipEntry("OEBPS/c1.html"));
            zip.write("<html><body><p>Once upon a time.</p></body></html>".getBytes(StandardCharsets.UTF_8));
        }
    }
}
