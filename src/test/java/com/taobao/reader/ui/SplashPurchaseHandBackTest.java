/*
 * Writes the JSON transfer file into the storage root, starts SplashActivity from the launcher
 * intent, and inspects the intent that Start.nextStarted returns. A fresh hand-back reaches
 * MainActivity as a serialized UserSession carrying the item id, and the file is gone afterwards.
 * Building MainActivity with that intent then starts ReadBookActivity for the book's stored row. A
 * stale hand-back leaves no extra but is still deleted.
 */
package com.taobao.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.taobao.reader.TestEnvironment;
import com.taobao.reader.reader.ui.activity.ReadBookActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Start;
import unnamed.BookDao;
import unnamed.BookInfo;
import unnamed.StoragePaths;
import unnamed.UserSession;

/**
 * A purchase made outside the app is handed back through the transfer file on the storage: the
 * next start from the launcher reads it once, and the shelf fetches the book and opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashPurchaseHandBackTest {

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
    public void handedBackBookOpensFromTheShelf() throws Exception {
        // A timestamp of now falls inside the accepted window.
        File transfer = handBack("1002", System.currentTimeMillis());
        Intent main = startFromLauncher();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The hand-back travels under the extra key param_external_call_do as a serialized
        // UserSession.
        UserSession handed = (UserSession) main.getSerializableExtra("param_external_call_do");
        assertEquals("1002", handed.getItemId());
        // The file is deleted once read, so a later start cannot act on the same purchase again.
        assertFalse("read once", transfer.exists());

        Application app = RuntimeEnvironment.getApplication();
        MainActivity shelf = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent reader = Start.nextStarted(app, shelf);
        assertEquals(ReadBookActivity.class.getName(), reader.getComponent().getClassName());
        // The row is expected under user id "1" and item id "th1002", not the bare "1002" written
        // to the file.
        BookInfo book = BookDao.queryBookByUserAndItem(app, "1", "th1002");
        assertEquals("Notes on Winter Birds", book.getName());
        // Both sides go through String.valueOf, so the comparison holds whatever numeric type the
        // _id extra was stored as.
        assertEquals(String.valueOf(book.getId()), String.valueOf(reader.getExtras().get("_id")));
    }

    /** A hand-back older than half an hour is dropped, and read only once. */
    @Test
    public void staleHandBackIsDropped() throws Exception {
        // 31 × 60 × 1000 = 1,860,000 ms, which is one minute past the 1,800,000 ms of half an
        // hour.
        File transfer = handBack("1002", System.currentTimeMillis() - 31 * 60 * 1000L);
        Intent main = startFromLauncher();
        assertNull(main.getSerializableExtra("param_external_call_do"));
        assertFalse(transfer.exists());
    }

    /** What the store app leaves for the reader after a purchase. */
    private static File handBack(String itemId, long time) throws Exception {
        // The name is appended straight to the root directory string, with no separator added in
        // between.
        File transfer = new File(StoragePaths.getInstance().getRootDir() + "transdata");
        // Creates the storage root if it is missing, so the write below does not fail.
        transfer.getParentFile().mkdirs();
        // An empty user plus an item marked free and not bought, with the time in epoch
        // milliseconds.
        String json = "{\"user\":{},\"item\":{\"itemId\":\"" + itemId + "\",\"isFree\":true,\"hasBuy\":false},\"time\":" + time + "}";
        Files.write(transfer.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return transfer;
    }

    private static Intent startFromLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager returns the MAIN/LAUNCHER intent for this package, as the home
        // screen would send it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        return Start.nextStarted(app, splash);
    }
}
