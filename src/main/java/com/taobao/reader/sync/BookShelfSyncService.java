/*
 * Runs one shelf-group sync per service lifetime on the IntentService worker thread, using the
 * user id, SID and serial-book flag from the starting intent. startBackupService does not start
 * the service when this class is already in the running-service list. The static mIsServiceRunning
 * flag turns any further queued intents into no-ops until onDestroy clears it and posts the
 * sync-end event.
 */
package com.taobao.reader.sync;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import unnamed.EventBus;
import unnamed.ReadEvent;
import unnamed.ShelfGroupSyncTask;

/**
 * 在线书架同步服务
 */
public class BookShelfSyncService extends IntentService {

    public static final String EXTRA_SYNC_SERIAL_BOOK = "sync-serial-book";

    public static final String EXTRA_SYNC_USER_ID = "sync-user-id";
    
    public static final String EXTRA_SYNC_SID = "sync-SID";

    public static final void startBackupService(Context app, boolean syncSerialBook,
                                                String userID, String sid) {
        if (!isRunning(app)) {
            final Intent i = new Intent(app, BookShelfSyncService.class);
            i.putExtra(EXTRA_SYNC_SERIAL_BOOK, syncSerialBook);
            i.putExtra(EXTRA_SYNC_USER_ID, userID);
            i.putExtra(EXTRA_SYNC_SID, sid);
            app.startService(i);
        }
    }

    private static boolean isRunning(Context app) {
        ActivityManager manager = (ActivityManager) app.getSystemService(
                Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the class-name match is never cut
        // short by a limit.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BookShelfSyncService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public BookShelfSyncService() {
        super(BookShelfSyncService.class.getName());
    }
    
    /**
     * Static, so all instances share it. It is set before the task runs and cleared only in
     * onDestroy.
     */
    private static boolean mIsServiceRunning;

    @Override
    protected void onHandleIntent(Intent intent) {
        if(!mIsServiceRunning){
            boolean syncSerialBook = false;
            String userID = null;
            String SID = null;
            if (intent != null) {
                syncSerialBook = intent.getBooleanExtra(EXTRA_SYNC_SERIAL_BOOK, false);
                userID = intent.getStringExtra(EXTRA_SYNC_USER_ID);
                SID = intent.getStringExtra(EXTRA_SYNC_SID);
            }
            mIsServiceRunning = true;
            final ShelfGroupSyncTask syncTask = new ShelfGroupSyncTask(
                    this, syncSerialBook, userID, SID);
            // Runs synchronously on the worker thread. Once it returns and the queue is empty, the
            // service is destroyed.
            syncTask.run();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners learn that the sync has ended from this event, which is posted every time the
        // service is destroyed.
        ReadEvent event = new ReadEvent("event_type_sync_order_end");
        EventBus.getDefault().post(event);
        mIsServiceRunning = false;
    }
}
