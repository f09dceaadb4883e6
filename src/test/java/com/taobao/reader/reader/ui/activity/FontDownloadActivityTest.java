/*
 * Opens a TXT book in the reader, goes from the settings screen to the font list, downloads a
 * server font from its row, selects it and checks that the reader's page is then drawn
 * differently. The shown page's bitmap is copied first, and font rows are found by their name
 * label. Listing, downloading and drawing run in the background, so the polling loops pump the
 * main looper between short real sleeps. The reader opened through ReadBookActivityTest is closed
 * after the test, so the next test starts without it.
 */
package com.taobao.reader.reader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.TestEnvironment;
import com.taobao.reader.reader.widget.ReadPageImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import unnamed.FontInfo;
import unnamed.StoragePaths;

/** Job 24: the server's fonts are listed, one is downloaded and chosen for the open book. */
@RunWith(RobolectricTestRunner.class)
public class FontDownloadActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestEnvironment.startServer();
    }

    @Before
    public void connect() {
        TestEnvironment.connectWifi();
    }

    @After
    public void close() {
        ReadBookActivityTest.closeReader();
    }

    @Test
    public void serverFontIsListedDownloadedAndChosen() throws Exception {
        ReadBookActivity reader = ReadBookActivityTest.openTxt(RuntimeEnvironment.getApplication(), "fonts.txt");
        // Copied, so the comparison at the end uses the pixels as they are now, whatever later
        // becomes of the page's own bitmap; false makes the ARGB_8888 copy immutable.
        Bitmap before = page(reader).copy(Bitmap.Config.ARGB_8888, false);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(reader, SettingActivity.class)).setup().get();
        settings.findViewById(R.id.relativelayout_font_select).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(FontDownloadActivity.class.getName(), started.getComponent().getClassName());
        FontDownloadActivity fonts = Robolectric.buildActivity(FontDownloadActivity.class, started).setup().get();
        assertEquals(fonts.getString(R.string.setting_font), TestEnvironment.title(fonts));

        // Waits up to 50 rounds of about 100 ms of real time, about 5 s, for the list fetched from
        // the server to show the named row; row stays null if it never appears, and the assert
        // below fails.
        View row = null;
        for (int i = 0; i < 50 && row == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            row = row(fonts, "DejaVu Sans Mono");
        }
        assertNotNull(row);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.imageview_font_selected).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.progressBar_font_download).getVisibility());
        // The first click on a row that is not yet downloaded starts its download; the file it
        // should land in is named by the row's FontInfo tag, inside the font folder.
        row.performClick();
        File font = new File(StoragePaths.getInstance().getFontDir(), ((FontInfo) row.getTag()).getFileName());
        // Looks the row up again each round and polls for at most about 5 s until its tag's status
        // reads "1"; after that the font file must be non-empty.
        for (int i = 0; i < 50 && !"1".equals(((FontInfo) row(fonts, "DejaVu Sans Mono").getTag()).getStatus()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(font.length() > 0);

        row = row(fonts, "DejaVu Sans Mono");
        // The row is fetched again rather than reused, and a second click selects the downloaded
        // font; visibility 0 is View.VISIBLE, so the tick shows.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, row.findViewById(R.id.imageview_font_selected).getVisibility());
        fonts.finish();
        // Finishing the font list returns to the reader, which must draw its pages again before
        // the shown page can differ from the snapshot.
        ReadBookActivityTest.waitForPages(reader);
        assertFalse(before.sameAs(page(reader)));
    }

    private static Bitmap page(ReadBookActivity reader) throws InterruptedException {
        ReadPageImageView page = ReadBookActivityTest.shownPage(reader, reader.getCurrentPageIndex());
        return ((BitmapDrawable) page.getDrawable()).getBitmap();
    }

    /**
     * Scans the font list layout's direct children and returns the first whose name label matches
     * exactly, or null; contentEquals compares the CharSequence text without converting it first.
     */
    private static View row(FontDownloadActivity fonts, String name) {
        ViewGroup list = (ViewGroup) fonts.findViewById(R.id.linearlayout_font);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.textview_font_name)).getText())) {
                return row;
            }
        }
        return null;
    }
}
