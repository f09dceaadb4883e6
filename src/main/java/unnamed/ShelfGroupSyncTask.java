/*
 * Syncs a user's shelf groups (rows with category_type 1) with the server in two directions.
 * doWork builds the URL, posts the groups not yet backed up, and on a successful reply stores the
 * returned groups under a static lock. It then runs a BookShelfSyncTask synchronously. That task's
 * listener, on error code 0, applies server thumbnails, sub counts and first-sync sort order,
 * saves the server timestamp, and can start SerialBookUpdateTask. syncResponse and isFirstTimeSync
 * are set during doWork and read later by the listener. Nothing is sent for an empty user id, an
 * empty session id, or user id "1".
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.mall.dataobject.BaseDataDO;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * 同步分组任务
 */
public class ShelfGroupSyncTask extends PostRequestTask {

    /** 同步锁 */
    private static Object lock = new Object();

    /**
     * Set only after a successful reply; saveGroups, applyGroups and the listener all read it
     * afterwards.
     */
    private GroupSyncResponse syncResponse;
    private String userId;
    private String sessionId;
    /** 是否是第一次同步 */
    private boolean isFirstTimeSync;
    /** 同步完分组立刻同步分组下的连载动态 */
    private boolean syncSerialBook;

    public ShelfGroupSyncTask(Context context, boolean syncSerialBook, String userId,
            String sessionId) {
        super(context);
        this.syncSerialBook = syncSerialBook;
        this.userId = userId;
        this.sessionId = sessionId;
    }

    /**
     * 仅上传未备份的分组
     */
    @Override
    protected HttpEntity createEntity() {
        // Same guard as prepareSyncUrl; when it fails the body is null.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(sessionId)
                && !"1".equals(userId)) {
            GroupSyncResponse data = new GroupSyncResponse();
            // Null when no group needs backup or the query fails; the groups field is then
            // serialized as null.
            data.groups = queryUnbackedGroups(context, userId);
            StringEntity entity = null;
            try {
                String jsonData = ServerResponse.toJson(data);
                // If the charset is rejected, the exception is swallowed and a null entity is
                // returned.
                entity = new StringEntity(jsonData, "UTF-8");
            } catch (UnsupportedCharsetException e) {
            }
            return entity;
        }
        return null;
    }

    @Override
    protected void doWork() {
        if (prepareSyncUrl()) {
            super.doWork();
            String respose = getResponseText();
            if (!TextUtils.isEmpty(respose)) {
                GroupSyncResponse result = GroupSyncResponse.fromJson(respose,
                        GroupSyncResponse.class);
                // All three must hold: the reply parsed, the task's errorCode is 0, and the reply
                // reports success.
                if (result != null && errorCode == 0 && result.isSuccess()) {
                    // 保存下来
                    syncResponse = result;
                    // Groups are saved before the shelf backup runs, so that backup and the later
                    // applyGroups see the server's groups.
                    saveGroups();
                    runBackupTask();
                }
            }
        }
    }

    /**
     * 将分组存入表中
     */
    private void saveGroups() {
        synchronized (lock) {
            Context ctx = context;
            String userId = this.userId;
            GroupSyncResponse result = syncResponse;
            if (result.groups != null && result.groups.length > 0) {
                ArrayList<BookInfo> insertList = new ArrayList<BookInfo>();
                for (GroupInfo info : result.groups) {
                    // Each server group's local groupId is bound to its server id before its row
                    // is checked.
                    BookDao.bindItemId(ctx, userId, info.groupId, info.id);
                    BookInfo bookDO = info.toBookDO(ctx, userId);
                    // 在同步的时候，认为本分组已经被同步了
                    bookDO.markBackupRequested();
                    if (info.operation == 2) {
                        // 服务器标注删除的，直接删除掉，不需要提示
                        BookDao.deleteBook(context, info.groupId);
                    } else {
                        // Existence is checked by server id as a string. Known groups are updated
                        // in place and marked backed up; new ones are collected for a single
                        // insert.
                        if (BookDao.hasBook(ctx, userId, Long.toString(info.id))) {
                            updateBackupStatus(ctx, userId, info);
                        } else {
                            insertList.add(bookDO);
                        }
                    }
                }
                // Called even when every group was deleted or updated and the list is empty.
                BookDao.insertBooks(ctx, insertList);
            }
        }
    }

    /**
     * 配置上传URL
     */
    private boolean prepareSyncUrl() {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(sessionId)
                || "1".equals(userId)) {
            return false;
        }
        String host = EnvironmentConfig.getInstance().getServerUrl();
        String deviceId = AndroidUtil.getDeviceId2(context);
        // The stored stamp decides the mode. When it is empty, no timestamp parameter is sent and
        // this counts as a first-time sync, which later makes applyGroups assign sort positions.
        String timestamp = UserDao.getBookShelfCategoryStamp(context, userId);
        // The result is host + "/api2/user/syncShelfGroup.do" with common params, then
        // "&deviceId=…", then "&timestamp=…" if a stamp exists, and finally the session id
        // parameter.
        url = ReaderUtils.appendCommonParams(context, host + "/api2/user/syncShelfGroup.do");
        url += "&deviceId=" + deviceId;
        if (!TextUtils.isEmpty(timestamp)) {
            url += "&timestamp=" + timestamp;
            isFirstTimeSync = false;
        } else {
            isFirstTimeSync = true;
        }
        url = UrlUtil.addSidParam(url, sessionId);
        return true;
    }

    private void updateBackupStatus(Context ctx, String userId, GroupInfo info) {
        if (ctx == null || TextUtils.isEmpty(userId)) {
            return;
        }
        ContentResolver cr = ctx.getContentResolver();
        if (cr == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("item_id", info.id);
        values.put("name", info.groupName);
        values.put("user_id", userId);
        values.put("backup_status", 1);
        // Matches the row by local _id and user and sets backup_status to 1. queryUnbackedGroups
        // selects backup_status <= 0, so this group is not uploaded again.
        cr.update(BooksContract.BOOKS_URI, values, "_id = ? and user_id = ? ", new String[] {
                Long.toString(info.groupId), userId
        });
    }

    /**
     * 查询指定用户还未同步的分组
     */
    private GroupInfo[] queryUnbackedGroups(Context ctx, String userId) {
        if (ctx == null || TextUtils.isEmpty(userId)) {
            return null;
        }
        ContentResolver cr = ctx.getContentResolver();
        if (cr == null) {
            return null;
        }
        String[] projection = new String[] {
                "_id", "name", "status", "item_id"
        };
        Cursor c = null;
        try {
            c = cr.query(BooksContract.BOOKS_URI, projection,
                    "user_id = ? and category_type = 1 and backup_status <= 0 ",
                    new String[] {
                        userId
                    }, null);
            if (c != null && c.moveToFirst()) {
                // One array slot per cursor row, filled in cursor order.
                GroupInfo[] result = new GroupInfo[c.getCount()];
                int index = 0;
                do {
                    GroupInfo group = new GroupInfo();
                    group.groupId = c.getLong(c.getColumnIndexOrThrow("_id"));
                    group.groupName = c.getString(c
                            .getColumnIndexOrThrow("name"));
                    int status = c.getInt(c.getColumnIndexOrThrow("status"));
                    group.operation = 1;
                    String id = c.getString(c
                            .getColumnIndexOrThrow("item_id"));
                    // A null or non-numeric item_id parses to 0, which marks a group with no
                    // server id.
                    long groupServerId = parseItemId(id);
                    group.id = groupServerId;
                    // Example: item_id "57" with status -1 gives operation 2 (delete on server).
                    // item_id "" with status -1 stays at operation 1, because a group without a
                    // server id has nothing to delete there.
                    if (groupServerId > 0
                            && (status == -2 || status == -1)) {
                        // 需要在服务端删除的分组
                        group.operation = 2;
                    }
                    result[index++] = group;
                } while (c.moveToNext());
                return result;
            }
        } catch (Exception e) {
            // Any query or column error is printed and the method returns null, so nothing is
            // uploaded.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Returns 0 instead of throwing; Long.parseLong also throws NumberFormatException for null.
     */
    private long parseItemId(String itemId) {
        long result = 0;
        try {
            result = Long.parseLong(itemId);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    /**
     * 以服务端为准,更新同步下来的分组的缩略图、子项数量和排序
     */
    private void applyGroups() {
        String userId = this.userId;
        Context ctx = context;
        GroupSyncResponse backupedData = syncResponse;
        if (backupedData == null || ctx == null || backupedData.groups == null
                || backupedData.groups.length < 1 || TextUtils.isEmpty(userId)) {
            return;
        }
        ArrayList<BookInfo> refreshThumb = new ArrayList<BookInfo>();
        int firstCategoryCount = 0;
        boolean isFirstTimeSync = this.isFirstTimeSync;
        for (GroupInfo category : backupedData.groups) {
            // 应该使用servereID查db里的id,有或在的话就直接更新有不存在就插入
            long parentId = BookDao.queryIdByItem(ctx, userId, category.id);
            BookInfo group = category.toBookDO(ctx, userId);
            group.setId(parentId);
            // 第一次同步设置sort ,位置放到最后
            if (isFirstTimeSync) {
                // The maximum is read inside the loop, but nothing is written until after it, so
                // it stays constant. Example: a max of 10 and three groups give sorts 11, 12 and
                // 13.
                int maxSort = BookDao.maxCategorySort(ctx, -1L);
                firstCategoryCount++;
                group.setCategorySort(maxSort + firstCategoryCount);
            }
            refreshThumb.add(group);
        }
        // The same list feeds all three updates; the sort update runs only on a first-time sync.
        BookDao.updateCategoryThumbnails(ctx, userId, refreshThumb);
        BookDao.updateCategorySubCount(ctx, userId, refreshThumb);
        if (isFirstTimeSync) {
            BookDao.updateCategorySort(ctx, refreshThumb);
        }
    }

    /**
     * 进行数据备份
     */
    private void runBackupTask() {
        // run() executes synchronously here, and the listener performs the steps after the backup.
        BookShelfSyncTask backupTask = new BookShelfSyncTask(context, userId, sessionId);
        backupTask.setListener(taskListener);
        backupTask.run();
    }

    /**
     * 同步完分组后触发下一步操作的监听器
     */
    private BaseTask.TaskListener taskListener = new BaseTask.TaskListener() {
        @Override
        public void onCancel(BaseTask task) {
        }

        @Override
        public void onError(BaseTask task, Exception e) {

        }

        @Override
        public void onFinish(BaseTask task) {
            // Only a backup that ended with error code 0 leads to applying groups, saving the
            // stamp and syncing serial books.
            if (task.getErrorCode() == 0) {
                applyGroups();
                // The stamp is saved after applyGroups, so the next sync sends it and is no longer
                // treated as first-time.
                if (!TextUtils.isEmpty(syncResponse.timestamp)) {
                    UserDO.updateBookShelfCategoryStamp(context, userId, syncResponse.timestamp);
                }
                // 完成分组的同步之后同一继续进入连载同步的逻辑
                if (syncSerialBook) {
                    runSerialBackupTask();
                }
            }
        }

        @Override
        public void onProgress(BaseTask task) {
        }

        @Override
        public void onStart(BaseTask task) {
        }
    };

    /**
     * 开启连载的备份操作，同步连载的更新信息
     */
    private void runSerialBackupTask() {
        SerialBookUpdateTask serialTask = new SerialBookUpdateTask(context);
        serialTask.run();
    }

    /**
     * 分组信息
     */
    public static class GroupInfo {
        @SerializedName("id")
        @Expose
        public long id;

        @SerializedName("groupId")
        @Expose
        public long groupId;

        @SerializedName("groupName")
        @Expose
        public String groupName;

        /**
         * 1 插入或更新，2删除
         */
        @SerializedName("operation")
        @Expose
        public int operation;

        /**
         * Maps the local groupId to the row id and the server id to the item id string, and marks
         * the row as a group with category type 1.
         */
        public BookInfo toBookDO(Context ctx, String userId) {
            BookInfo bookDO = new BookInfo();
            bookDO.setUserId(userId);
            bookDO.setId(groupId);
            bookDO.setItemId(Long.toString(id));
            bookDO.setName(groupName);
            bookDO.setCategoryType(1);
            return bookDO;
        }
    }

    /**
     * 上传上去的数据
     */
    public static class GroupSyncResponse extends BaseDataDO {
        @SerializedName("groups")
        @Expose
        public GroupInfo[] groups;
    }
}
