/*
 * Robolectric tests of XReaderActivity opening a story package. Before each test, a zip is written
 * to the app's external files folder; it holds story.json listing two pages (the first with a
 * thumbnail), the two HTML pages and an 8-by-8 PNG. Each test opens the zip with a resolved VIEW
 * intent and polls until the story view appears. The tests check three cases: a whole package is
 * unpacked and its pages turn by script message, a cut-off package yields no story and is unpacked
 * again on the next open, and a second open reuses the unpacked folder.
 */
package com.ls.xreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ls.xreader.views.HtmlPageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XReaderActivityTest {

    private File story;

    @Before
    public void makeStory() throws Exception {
        // Storage is marked mounted before anything is written to or read from the external files
        // folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        story = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "fox.story");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(story))) {
            String[][] entries = {
                {"story.json", "{\"pages\":[{\"page\":\"cover.html\",\"thumb\":\"cover.png\"},{\"page\":\"fox.html\"}]}"},
                {"cover.html", "<html><body>The Fox</body></html>"},
                {"fox.html", "<html><body>The fox ran.</body></html>"},
            };
            for (String[] entry : entries) {
                zip.putNextEntry(new ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            zip.putNextEntry(new ZipEntry("cover.png"));
            // The picture is real compressed PNG data, so the damaged-story test can cut the file
            // inside this entry.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, zip);
            zip.closeEntry();
        }
    }

    /** A VIEW intent for the file, as a file manager sends it, resolved to the app's screen. */
    private Intent viewIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(story));
        // Resolving through the package manager proves the manifest routes a VIEW of this file to
        // an activity; the assert fails the test otherwise.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(info);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return intent;
    }

    private static XReaderActivity waitForStory(XReaderActivity activity) throws InterruptedException {
        // Polls up to 50 rounds, each 50 ms of real sleep plus 50 ms of main-looper time, for
        // about 2.5 s at most. A view still null after that is left for the caller to assert.
        for (int i = 0; i < 50 && activity.xStoryView == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /**
     * Depth-first search of the view tree for the first page view whose URL ends with the name;
     * returns null when none matches.
     */
    static HtmlPageView page(View view, String name) {
        if (view instanceof HtmlPageView && ((HtmlPageView) view).url.endsWith(name)) {
            return (HtmlPageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                HtmlPageView found = page(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void storyPackageIsUnpackedAndItsPagesTurnByTheirScript() throws Exception {
        XReaderActivity activity = waitForStory(Robolectric.buildActivity(XReaderActivity.class, viewIntent()).setup().get());
        assertNotNull(activity.xStoryView);
        assertEquals(2, activity.xStoryView.getPageCount());

        HtmlPageView cover = page(activity.xStoryView, "cover.html");
        // The web view loaded a file URL, while HtmlPageView.url is the bare path of the unpacked
        // page, which is read back here.
        assertEquals("file://" + cover.url, shadowOf(cover.webView).getLastLoadedUrl());
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(cover.url).toPath())).contains("The Fox"));

        // what the page's script does: it finishes loading, then asks its navigation addon for the next page
        shadowOf(cover.webView).getWebViewClient().onPageFinished(cover.webView, "file://" + cover.url);
        // The XNavi addon's next command with empty args; once the looper runs, the story is on
        // index 1, the second page.
        cover.postMessage("{\"id\":\"n1\",\"name\":\"XNavi\",\"cmd\":\"next\",\"args\":{}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, activity.xStoryView.getCurrentPage());
    }

    @Test
    public void damagedStoryIsNotKeptAsUnpacked() throws Exception {
        // a package whose download was cut off inside its picture
        byte[] whole = java.nio.file.Files.readAllBytes(story.toPath());
        // ISO-8859-1 maps each byte to one char, so the index is a byte offset. The file keeps
        // only 10 bytes past the entry name, ending inside the picture's data.
        int picture = new String(whole, StandardCharsets.ISO_8859_1).indexOf("cover.png");
        java.nio.file.Files.write(story.toPath(), java.util.Arrays.copyOf(whole, picture + "cover.png".length() + 10));
        XReaderActivity activity = waitForStory(Robolectric.buildActivity(XReaderActivity.class, viewIntent()).setup().get());
        assertNull(activity.xStoryView);
        // opened again, it is unpacked again rather than shown from a half-written folder
        XReaderActivity again = Robolectric.buildActivity(XReaderActivity.class, viewIntent()).setup().get();
        assertNotNull(again.unzipThread);
    }

    @Test
    public void storyIsUnpackedOnce() throws Exception {
        waitForStory(Robolectric.buildActivity(XReaderActivity.class, viewIntent()).setup().get());
        // opened again, the unpacked folder is shown at once, with no unpacking
        XReaderActivity again = Robolectric.buildActivity(XReaderActivity.class, viewIntent()).setup().get();
        assertNotNull(again.xStoryView);
        assertNull(again.unzipThread);
        assertEquals(2, again.story.getPageCount());
    }
}
