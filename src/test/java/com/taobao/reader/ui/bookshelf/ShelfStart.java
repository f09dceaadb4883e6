package com.taobao.reader.ui.bookshelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.login.activity.SignedIn;
import com.taobao.reader.sync.BookShelfSyncService;
import com.taobao.reader.ui.MainActivity;
import com.taobao.reader.ui.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import start.Start;
import unnamed.BookDao;
import unnamed.BookInfo;
import unnamed.ReaderRuntime;
import unnamed.StoragePaths;

/** The shelf as a user reaches it: from the launcher, or signed in with the cloud shelf synced. */
final class ShelfStart {

    private ShelfStart() {
    }

    /** The launcher's intent through the splash screen (which puts the default books on the shelf) to the main screen. */
    static MainActivity launch() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Start.nextStarted(app, splash)).setup().get();
        GridView grid = ShelfBooks.grid(main);
        SignedIn.waitFor(() -> grid.getChildCount() > 1);
        return main;
    }

    /** Opens the main screen of the signed-in user and runs the shelf sync service that it starts. */
    static MainActivity syncedShelf() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent sync = null;
        for (Intent started = shadowOf(app).getNextStartedService(); started != null;
                started = shadowOf(app).getNextStartedService()) {
            if (BookShelfSyncService.class.getName().equals(started.getComponent().getClassName())) {
                sync = started;
            }
        }
        ServiceController<BookShelfSyncService> service = Robolectric.buildService(BookShelfSyncService.class, sync)
                .create().startCommand(0, 1);
        SignedIn.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        SignedIn.waitFor(() -> ShelfBooks.grid(main).getChildCount() > 1);
        return main;
    }

    /** A local TXT book kept in the app's share folder, on the current user's shelf. */
    static BookInfo localBook(String name) throws Exception {
        File file = new File(StoragePaths.getInstance().getShareDir(), name + ".txt");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("Chapter 1\n" + name + " begins here.\n").getBytes(StandardCharsets.UTF_8));
        }
        BookInfo book = new BookInfo();
        book.loadFromFile(file);
        book.setUserId(ReaderRuntime.getInstance().getCurrentUser().getUserId());
        book.setCategoryParent(-1L);
        book.setId(BookDao.insertBookIfAbsent(RuntimeEnvironment.getApplication(), book));
        return book;
    }

    /** The names the shelf's grid shows, the "add book" item's empty name left out. */
    static List<String> names(GridView grid) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            CharSequence name = ((TextView) grid.getChildAt(i).findViewById(R.id.tv_bookname)).getText();
            if (name.length() > 0) {
                names.add(name.toString());
            }
        }
        return names;
    }
}
