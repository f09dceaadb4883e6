/*
 * Uploads one book's local notes, bookmarks and reading position to a cloud endpoint as a single
 * JSON request, and writes the server's reply back into the local content provider. sync collects
 * the local records, deletes on the spot the ones that were deleted before they ever reached the
 * server, builds the payload and starts a CloudSyncTask. The task's handleResponse parses the
 * reply with parseResponse, then applies batched content-provider operations. It then notifies the
 * SyncListener and stores the book's new sync stamp. The syncing flag is shared by sync and the
 * task, so a second sync call is ignored while a request is in flight. The server's timeStamp is
 * kept in timeOffset so that toLocalTime can shift returned times onto the device clock.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;

import com.taobao.reader.ReaderPlugApplication;
import com.taobao.reader.dataobject.UserDO;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudBookSync {
    /**
     * Set to true just before the upload starts. It is cleared in three places: the task's doWork
     * finally block, the end of handleResponse, and sync's catch block when the request could not
     * be built or started.
     */
    private boolean syncing = false;
    private final String bookId;
    private final int bookType;
    /**
     * Taken from the current user on each sync call that gets past the null-user check. Parsed
     * bookmarks and notes are stamped with it, so it stays null until sync has run at least once.
     */
    private String userId;
    private final Context context = ReaderPlugApplication.sContext;
    /**
     * The server's timeStamp from the most recently parsed reply, or zero before any reply.
     * toLocalTime subtracts it from the device clock to rebase server times.
     */
    private long timeOffset;

    /**
     * Only the item id and charge type are kept. A charge type of 5 marks a serial book, whose
     * entries carry a 1-based seqId chapter number in both directions.
     */
    public CloudBookSync(BookInfo bookDO) {
        bookId = bookDO.getItemId();
        bookType = bookDO.getChargeType();
    }

    /**
     * handleResponse calls onBookMark once per returned bookmark and onBookNote once per returned
     * note, both after the first batch has been applied. onSyncParams is called last, and only
     * when the reply carried an entry file, an offset and a type for the reading position.
     */
    public static interface SyncListener {
        void onBookMark(BookmarkEntry bookMark);

        void onBookNote(NoteEntry bookNote);

        void onSyncParams(Map<String, String> params);
    }

    /**
     * Builds one payload holding header fields plus a data array of note (type 2), bookmark (type
     * 0) and reading-position (type 1) entries. params may be null; when present it supplies the
     * reading position under the same keys that onSyncParams later hands back.
     */
    public void sync(Map<String, String> params, SyncListener listener) {
        // Returns silently while syncing is true or when there is no network. syncing is cleared
        // when the request ends or could not be sent.
        if (syncing || !AndroidUtil.isNetworkAvailable(context)) {
            return;
        }
        // A missing user ends the call before syncing is set, so a later call can still proceed.
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        userId = user.getUserId();
        List<NoteEntry> bookNoteList;
        List<BookmarkEntry> bookMarkList;
        bookNoteList = BookNoteDao.queryUnsyncedNotes(context, userId, bookId);
        bookMarkList = BookNoteResolver.getItemBookmarks(context, userId, bookId);
        // 真实被删除的书签
        List<NoteEntry> realDelBookNoteList = new ArrayList<NoteEntry>();
        List<BookmarkEntry> realDelBookMarkList = new ArrayList<BookmarkEntry>();
        // The local copy shadows the field with the same value; only the value 5 changes the
        // payload.
        int bookType = this.bookType;
        try {
            boolean isSerialBook = false;
            if (bookType == 5)
                isSerialBook = true;
            // Every value is put as a string, including numbers such as appver and cTime.
            JSONObject paramObject = new JSONObject();
            paramObject.put("sid", user.getSession());
            paramObject.put("app", "android-" + Build.MODEL.replace(" ", "_"));
            paramObject.put("appver", Integer.toString(AndroidUtil.getVersionCode(context)));
            paramObject.put("apiv", "1");
            paramObject.put("platform", "0");
            // A failure reading either device identifier is only logged; the upload still goes
            // out, without whichever key failed.
            try {
                paramObject.put("imei", DeviceIdentifiers.getImei(context));
                paramObject.put("imsi", DeviceIdentifiers.getImsi(context));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            paramObject.put("itemId", bookId);
            paramObject.put("dataType", "7");
            paramObject.put("cTime", System.currentTimeMillis() + "");
            // The stored sync stamp of this book for this user is sent as lastTimeStamp. It is
            // left out when no stamp has been stored yet, for example on the first sync.
            BookInfo bookDO = BookDao.queryBookByUserAndItem(context, user.getUserId(), bookId);
            if (StringUtils2.isNotEmpty(bookDO.getCloudSyncStamp())) {
                paramObject.put("lastTimeStamp", bookDO.getCloudSyncStamp());
            }
            JSONArray datas = new JSONArray();
            if (bookNoteList != null) {
                for (NoteEntry note : bookNoteList) {
                    JSONObject noteObj = new JSONObject();
                    String content = note.getNoteContent();
                    // Content and description longer than 500 characters are cut to their first
                    // 500. A 620-character note goes up as characters 0 to 499, while null or
                    // empty values pass through unchanged.
                    if (StringUtils2.isNotEmpty(content) && content.length() > 500) {
                        content = content.substring(0, 500);
                    }
                    noteObj.put("content", content);
                    String description = note.getNoteDescription();
                    if (StringUtils2.isNotEmpty(description) && description.length() > 500) {
                        description = description.substring(0, 500);
                    }
                    noteObj.put("description", description);
                    noteObj.put("startPosition", note.getStartPosition() + "");
                    // The "size" key carries the end position, not a length; parseBookNote and
                    // parseBookMark read it back into the end position.
                    noteObj.put("size", note.getEndPosition() + "");
                    noteObj.put("entryFile", note.getEntryFile());
                    noteObj.put("gmtCreate", note.getCreateTime() + "");
                    noteObj.put("gmtModify", note.getModifyTime() + "");
                    noteObj.put("type", "2");
                    // Both colors travel as one string, for example first color 3 and second color
                    // 1 give "lineColor:3;lineStyle:1". parseBookNote splits it on ';' and ':' to
                    // restore them.
                    String extra = "lineColor:" + note.getFirstColor() + ";lineStyle:"
                            + note.getSecondColor();
                    noteObj.put("extra", extra);
                    // The outerId is the type digit, an underscore and the local row id; note id
                    // 42 becomes "2_42". handleResponse cuts it back apart with substring(0, 1)
                    // for the type and substring(2) for the id.
                    noteObj.put("outerId", "2_" + note.getId());
                    if (isSerialBook)
                        noteObj.put("seqId", "" + (note.getChapterIndex() + 1));
                    // A note with no server id, or server id "0", has never been uploaded. If it
                    // is also marked deleted (status "1"), it is removed locally only and left out
                    // of the payload; otherwise it goes up with action 0 (add). A note that has a
                    // server id goes up with action 2 when deleted and action 1 otherwise, always
                    // with its serverId.
                    if (!StringUtils2.isNotEmpty(note.getServerId()) || "0".equals(note.getServerId())) {
                        if ("1".equals(note.getStatus())) {
                            realDelBookNoteList.add(note);
                            noteObj = null;
                        } else
                            noteObj.put("action", "0");
                    } else {
                        if ("1".equals(note.getStatus()))
                            noteObj.put("action", "2");
                        else
                            noteObj.put("action", "1");
                        noteObj.put("serverId", note.getServerId());
                    }
                    // Notes that were deleted locally before ever being uploaded set noteObj to
                    // null, which keeps them out of the data array.
                    if (noteObj != null)
                        datas.put(noteObj);
                }
            }
            if (bookMarkList != null) {
                // Bookmarks follow the same action rules as notes, with type "0" and outerId
                // prefix "0_". Their content and description are not truncated, and bookMarkType
                // is sent instead of a color string.
                for (BookmarkEntry mark : bookMarkList) {
                    JSONObject markObj = new JSONObject();
                    markObj.put("content", mark.getBookmarkContent());
                    markObj.put("description", mark.getBookmarkDescription());
                    markObj.put("startPosition", mark.getStartPosition() + "");
                    markObj.put("size", mark.getEndPosition() + "");
                    markObj.put("entryFile", mark.getEntryFile());
                    markObj.put("gmtCreate", mark.getCreateTime() + "");
                    markObj.put("gmtModify", mark.getModifyTime() + "");
                    markObj.put("type", "0");
                    markObj.put("bookMarkType", mark.getBookmarkType());
                    markObj.put("outerId", "0_" + mark.getId());
                    if (isSerialBook)
                        markObj.put("seqId", "" + (mark.getChapterIndex() + 1));
                    if (!StringUtils2.isNotEmpty(mark.getServerId()) || "0".equals(mark.getServerId())) {
                        if ("1".equals(mark.getStatus())) {
                            realDelBookMarkList.add(mark);
                            markObj = null;
                        } else
                            markObj.put("action", "0");
                    } else {
                        if ("1".equals(mark.getStatus()))
                            markObj.put("action", "2");
                        else
                            markObj.put("action", "1");
                        markObj.put("serverId", mark.getServerId());
                    }
                    if (markObj != null)
                        datas.put(markObj);
                }
            }
            // A reading-position entry is added only when both lastChapterOffset and
            // lastChapterType are non-blank. It always carries action 0 and uses the book id
            // rather than a row id in its outerId, so "1_" plus the item id.
            if (params != null) {
                String lastEntryFile = params.get("lastEntryFile");
                String lastChapterOffset = params.get("lastChapterOffset");
                String lastChapterType = params.get("lastChapterType");
                String lastChapterId = params.get("lastChapterId");
                String syncServerId = params.get("syncServerId");
                if (StringUtils2.isNotBlank(lastChapterOffset) && StringUtils2.isNotBlank(lastChapterType)) {
                    JSONObject lastObj = new JSONObject();
                    lastObj.put("outerId", "1_" + bookId);
                    lastObj.put("startPosition", lastChapterOffset);
                    lastObj.put("size", "0");
                    lastObj.put("entryFile", lastEntryFile);
                    lastObj.put("gmtCreate", System.currentTimeMillis() + "");
                    lastObj.put("gmtModify", System.currentTimeMillis() + "");
                    lastObj.put("type", "1");
                    if (StringUtils2.isNotEmpty(lastChapterId)) {
                        // lastChapterId is 0-based like the local chapter index, so "4" goes up as
                        // seqId "5". A non-numeric value throws into the outer catch, which
                        // abandons the whole call before any local delete or upload happens.
                        int seqId = Integer.parseInt(lastChapterId) + 1;
                        lastObj.put("seqId", seqId + "");
                    }
                    lastObj.put("bookMarkType", lastChapterType);
                    lastObj.put("action", "0");
                    // syncServerId is attached only when non-blank, so a position that has never
                    // been stored on the server goes up without a serverId.
                    if (StringUtils2.isNotBlank(syncServerId))
                        lastObj.put("serverId", syncServerId);
                    datas.put(lastObj);
                }
            }
            // Records that were deleted before ever reaching the server are removed locally now,
            // before the upload is sent. A failing batch is only logged, and the upload still
            // proceeds.
            ArrayList<ContentProviderOperation> opsList = new ArrayList<ContentProviderOperation>();
            List<ContentProviderOperation> opsTempList = BookNoteResolver
                    .buildDeleteOperations(realDelBookMarkList);
            if (opsTempList != null && opsTempList.size() > 0)
                opsList.addAll(opsTempList);
            opsTempList = BookNoteDao.buildDeleteOps(realDelBookNoteList);
            if (opsTempList != null && opsTempList.size() > 0)
                opsList.addAll(opsTempList);
            if (opsList.size() > 0) {
                ContentResolver cr = context.getContentResolver();
                try {
                    cr.applyBatch("com.taobao.reader", opsList);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // The data array is attached only after all entries are collected. The whole payload
            // is then encoded as UTF-8 bytes and becomes the upload stream of the task.
            paramObject.put("data", datas);
            String data = paramObject.toString();
            ByteArrayInputStream bais = new ByteArrayInputStream(data.getBytes("UTF-8"));
            CloudSyncTask syncTask = new CloudSyncTask(bais, UrlBuilder.getCloudSyncUrl());
            syncTask.setListener(listener);
            // syncing is raised before startTask, so a failure inside startTask is caught below
            // and lowers it again.
            syncing = true;
            syncTask.startTask();
        } catch (Exception e1) {
            syncing = false;
            e1.printStackTrace();
        }
    }

    /**
     * Always returns the SyncResult created on its first line, never null. A status of "-1"
     * returns it holding only that status. Any parse exception is logged and the partly filled
     * result is returned, so fields after the failing key stay unset.
     */
    private SyncResult parseResponse(String str) {
        SyncResult cloudSyncDO = new SyncResult();
        try {
            List<Map<String, String>> execResultList = new ArrayList<Map<String, String>>();
            List<NoteEntry> bookNoteList = new ArrayList<NoteEntry>();
            List<BookmarkEntry> bookMarkList = new ArrayList<BookmarkEntry>();
            LogUtil2.i("CloudSyncConnectorHelper", "return data : " + str);
            JSONObject jsObj = new JSONObject(str);
            if (jsObj.has("status")) {
                cloudSyncDO.setStatus(jsObj.getString("status"));
                if ("-1".equals(jsObj.getString("status"))) {
                    return cloudSyncDO;
                }
            }
            if (jsObj.has("message"))
                cloudSyncDO.setMessage(jsObj.getString("message"));
            if (jsObj.has("resultCode"))
                cloudSyncDO.setResultCode(jsObj.getString("resultCode"));
            if (jsObj.has("totalCount"))
                cloudSyncDO.setTotalCount(jsObj.getString("totalCount"));
            if (jsObj.has("itemId"))
                cloudSyncDO.setItemId(jsObj.getString("itemId"));
            // timeOffset is set here, before returnDatas are parsed, so the toLocalTime calls
            // inside parseBookMark and parseBookNote rebase against this reply's server time. A
            // non-numeric stamp throws, which skips the rest of the reply.
            if (jsObj.has("timeStamp")) {
                if (StringUtils2.isNotBlank(jsObj.getString("timeStamp"))) {
                    timeOffset = Long.parseLong(jsObj.getString("timeStamp"));
                    cloudSyncDO.setTimeStamp(jsObj.getString("timeStamp"));
                }
            }
            // The bookmark and note lists are only set on the result when returnDatas is present.
            // Without it, handleResponse receives null for both lists.
            if (jsObj.has("returnDatas")) {
                JSONArray returnDatas = jsObj.getJSONArray("returnDatas");
                // Entries are dispatched on type: "0" becomes a bookmark, "1" fills the
                // reading-position fields, and "2" becomes a note. Entries without a type, or with
                // any other type, are skipped.
                for (int i = 0; i < returnDatas.length(); i++) {
                    JSONObject obj = returnDatas.getJSONObject(i);
                    if (obj == null || !obj.has("type"))
                        continue;
                    String type = obj.getString("type");
                    if ("0".equals(type)) {
                        BookmarkEntry bookMark = parseBookMark(obj);
                        if (bookMark != null)
                            bookMarkList.add(bookMark);
                    } else if ("1".equals(type)) {
                        if (obj.has("entryFile")) {
                            cloudSyncDO.setLastEntryFile(obj.getString("entryFile"));
                        }
                        if (obj.has("bookMarkType")) {
                            cloudSyncDO.setLastChapterType(obj.getString("bookMarkType"));
                        }
                        if (obj.has("startPosition")) {
                            cloudSyncDO.setLastChapterOffset(obj.getString("startPosition"));
                        }
                        if (obj.has("serverId")) {
                            cloudSyncDO.setLastServerId(obj.getString("serverId"));
                        }
                        if (obj.has("seqId")) {
                            cloudSyncDO.setLastSeqId(obj.getString("seqId"));
                        }
                    } else if ("2".equals(type)) {
                        NoteEntry bookNote = parseBookNote(obj);
                        bookNoteList.add(bookNote);
                    }
                }
                cloudSyncDO.setBookmarks(bookMarkList);
                cloudSyncDO.setNotes(bookNoteList);
            }
            // Each execResult element becomes a map holding only the keys it actually has. A
            // missing outerId, status or action therefore reads back as null in handleResponse.
            if (jsObj.has("execResult")) {
                JSONArray execResult = jsObj.getJSONArray("execResult");
                for (int i = 0; i < execResult.length(); i++) {
                    JSONObject obj = execResult.getJSONObject(i);
                    if (obj != null) {
                        Map<String, String> execResultMap = new HashMap<String, String>();
                        if (obj.has("serverId")) {
                            execResultMap.put("serverId", obj.getString("serverId"));
                        }
                        if (obj.has("outerId")) {
                            execResultMap.put("outerId", obj.getString("outerId"));
                        }
                        if (obj.has("status")) {
                            execResultMap.put("status", obj.getString("status"));
                        }
                        if (obj.has("action")) {
                            execResultMap.put("action", obj.getString("action"));
                        }
                        if (obj.has("message")) {
                            execResultMap.put("message", obj.getString("message"));
                        }
                        if (obj.has("timeStamp")) {
                            execResultMap.put("timeStamp", obj.getString("timeStamp"));
                        }
                        execResultList.add(execResultMap);
                    }
                }
                cloudSyncDO.setExecResult(execResultList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cloudSyncDO;
    }

    /**
     * Item id and user id come from this instance rather than from the JSON. A parse failure is
     * only logged; the entry is still returned with whatever was set before the failure, and its
     * sync status stays unset because that is assigned last.
     */
    private BookmarkEntry parseBookMark(JSONObject obj) {
        BookmarkEntry bookMarkDO = new BookmarkEntry();
        try {
            if (obj.has("content")) {
                bookMarkDO.setBookmarkContent(obj.getString("content"));
            }
            if (obj.has("description")) {
                bookMarkDO.setBookmarkDescription(obj.getString("description"));
            }
            bookMarkDO.setItemId(bookId);
            bookMarkDO.setUserId(userId);
            if (obj.has("startPosition")) {
                bookMarkDO.setStartPosition(Long.parseLong(obj.getString("startPosition")));
            }
            if (obj.has("size")) {
                bookMarkDO.setEndPosition(Long.parseLong(obj.getString("size")));
            }
            if (obj.has("entryFile")) {
                bookMarkDO.setEntryFile(obj.getString("entryFile"));
            }
            // seqId is converted back to a 0-based chapter index. For serial books the entry file
            // is rebuilt from it, so seqId "5" gives chapter index 4 and entry file "5.html",
            // overriding any entryFile sent by the server.
            if (obj.has("seqId") && StringUtils2.isNotBlank(obj.getString("seqId"))) {
                bookMarkDO.setChapterIndex(Integer.parseInt(obj.getString("seqId")) - 1);
                if (5 == this.bookType) {
                    bookMarkDO.setEntryFile(obj.getString("seqId") + ".html");
                }
            }
            if (obj.has("gmtCreate")) {
                // Server times are rebased onto the device clock by toLocalTime, using the offset
                // from the reply being parsed.
                bookMarkDO.setCreateTime(toLocalTime(obj.getString("gmtCreate")));
            }
            if (obj.has("gmtModify")) {
                bookMarkDO.setModifyTime(toLocalTime(obj.getString("gmtModify")));
            }
            if (obj.has("serverId")) {
                bookMarkDO.setServerId(obj.getString("serverId"));
            }
            if (obj.has("status")) {
                // The server's status goes into a separate server-status field; the local status
                // that sync reads to decide on deletes is not set here.
                bookMarkDO.setServerStatus(obj.getString("status"));
            }
            if (obj.has("bookMarkType")) {
                bookMarkDO.setBookmarkType(obj.getString("bookMarkType"));
            }
            // Marks the entry as synced. This is only reached when every earlier field parsed
            // without an exception.
            bookMarkDO.setSyncStatus("1");
        } catch (Exception e) {
            LogUtil2.e("CloudSyncConnectorHelper", "parse2BookNote error");
        }
        return bookMarkDO;
    }

    /**
     * Mirrors parseBookMark, with the same item and user stamping, seqId handling and failure
     * behavior, and adds decoding of the color string from extra.
     */
    private NoteEntry parseBookNote(JSONObject obj) {
        NoteEntry bookNoteDO = new NoteEntry();
        try {
            if (obj.has("content")) {
                bookNoteDO.setNoteContent(obj.getString("content"));
            }
            if (obj.has("description")) {
                bookNoteDO.setNoteDescription(obj.getString("description"));
            }
            bookNoteDO.setItemId(bookId);
            bookNoteDO.setUserId(userId);
            if (obj.has("startPosition")) {
                bookNoteDO.setStartPosition(Long.parseLong(obj.getString("startPosition")));
            }
            if (obj.has("size")) {
                bookNoteDO.setEndPosition(Long.parseLong(obj.getString("size")));
            }
            if (obj.has("entryFile")) {
                bookNoteDO.setEntryFile(obj.getString("entryFile"));
            }
            if (obj.has("seqId") && StringUtils2.isNotBlank(obj.getString("seqId"))) {
                bookNoteDO.setChapterIndex(Integer.parseInt(obj.getString("seqId")) - 1);
                if (5 == this.bookType) {
                    bookNoteDO.setEntryFile(obj.getString("seqId") + ".html");
                }
            }
            if (obj.has("gmtCreate")) {
                bookNoteDO.setCreateTime(toLocalTime(obj.getString("gmtCreate")));
            }
            if (obj.has("gmtModify")) {
                bookNoteDO.setModifyTime(toLocalTime(obj.getString("gmtModify")));
            }
            if (obj.has("serverId")) {
                bookNoteDO.setServerId(obj.getString("serverId"));
            }
            if (obj.has("status")) {
                bookNoteDO.setServerStatus(obj.getString("status"));
            }
            // Either a missing or an empty extra leaves both colors at 0. Otherwise each non-blank
            // ';'-separated part is split on ':'; for example "lineColor:3;lineStyle:1" gives
            // first color 3 and second color 1. Unknown keys are ignored, and a known key with no
            // value or a non-numeric value throws into the catch.
            if (obj.has("extra")) {
                String extra = obj.getString("extra");
                if (StringUtils2.isEmpty(extra)) {
                    bookNoteDO.setFirstColor(0);
                    bookNoteDO.setSecondColor(0);
                } else {
                    String extraArray[] = extra.split(";");
                    for (int i = 0; i < extraArray.length; i++) {
                        if (StringUtils2.isNotBlank(extraArray[i])) {
                            String[] extraItem = extraArray[i].split(":");
                            if ("lineStyle".equals(extraItem[0])) {
                                bookNoteDO.setSecondColor(Integer.parseInt(extraItem[1]));
                            } else if ("lineColor".equals(extraItem[0])) {
                                bookNoteDO.setFirstColor(Integer.parseInt(extraItem[1]));
                            }
                        }
                    }
                }
            } else {
                bookNoteDO.setFirstColor(0);
                bookNoteDO.setSecondColor(0);
            }
            // Reached only when extra decoded fully, so a bad color string leaves the note without
            // a sync status.
            bookNoteDO.setSyncStatus("1");
        } catch (Exception e) {
            LogUtil2.e("CloudSyncConnectorHelper", "parse2BookNote error");
        }
        return bookNoteDO;
    }

    /**
     * 返回时间解析
     */
    private long toLocalTime(String serverReturnTime) {
        // Computes device now minus server now plus the returned time, capped at device now. For
        // example, with device now 1,000,500, timeOffset 1,000,000 and a returned 999,000, the
        // result is 999,500. A non-numeric input throws to the calling parse method.
        long returnT = Long.parseLong(serverReturnTime);
        long sysT = System.currentTimeMillis();
        long ret = sysT - timeOffset + returnT;
        if (ret > sysT) {
            ret = sysT;
        }
        return ret;
    }

    /**
     * An inner class, so it reads and clears the outer syncing flag and calls parseResponse,
     * bookId, userId and context of the CloudBookSync that created it.
     */
    class CloudSyncTask extends UploadRequest {
        /**
         * May be null; every callback in handleResponse is guarded, so a task without a listener
         * still applies its local database changes.
         */
        SyncListener listener;

        public void setListener(SyncListener listener) {
            this.listener = listener;
        }

        public CloudSyncTask(InputStream uploadStream, String url) {
            super(uploadStream, url);
        }

        @Override
        protected void doWork() {
            try {
                // The finally block clears syncing even when the upload itself throws, so a failed
                // request does not block later sync calls.
                super.doWork();
            } finally {
                syncing = false;
            }
        }

        @Override
        protected void handleResponse() {
            // Works in this order: mark the returned records as synced, notify the listener, apply
            // deletions and per-item results in a second batch, store the stamp and server id, and
            // finally report the reading position.
            super.handleResponse();
            // 处理返回
            String rep = getResponse();
            SyncResult cloudSyncDO = parseResponse(rep);
            if (cloudSyncDO != null) {
                List<Map<String, String>> execResults = cloudSyncDO.getExecResult();
                List<BookmarkEntry> bookMarkList = cloudSyncDO.getBookmarks();
                List<NoteEntry> bookNoteList = cloudSyncDO.getNotes();
                // 将删除的 标记为已同步
                ContentResolver cr = context.getContentResolver();
                // The first batch holds the sync operations built from the records the server
                // returned. A failure of this batch is swallowed without logging, and processing
                // continues.
                ArrayList<ContentProviderOperation> opsList = new ArrayList<ContentProviderOperation>();
                ArrayList<ContentProviderOperation> opsTempList = BookNoteResolver
                        .buildSyncOperations(context, bookMarkList);
                if (opsTempList != null && opsTempList.size() > 0)
                    opsList.addAll(opsTempList);
                opsTempList = BookNoteDao.buildSyncOps(context, bookNoteList);
                if (opsTempList != null && opsTempList.size() > 0)
                    opsList.addAll(opsTempList);
                if (opsList.size() > 0) {
                    try {
                        cr.applyBatch("com.taobao.reader", opsList);
                    } catch (Exception e) {

                    }
                }
                // Listeners receive records only after the first batch has been applied, in the
                // order the server returned them.
                if (bookMarkList != null && bookMarkList.size() > 0) {
                    for (BookmarkEntry bookMark : bookMarkList) {
                        if (listener != null) {
                            listener.onBookMark(bookMark);
                        }
                    }
                }
                if (bookNoteList != null && bookNoteList.size() > 0) {
                    for (NoteEntry bookNote : bookNoteList) {
                        if (listener != null) {
                            listener.onBookNote(bookNote);
                        }
                    }
                }
                // 删除标记同步后的删除
                ArrayList<ContentProviderOperation> opsList1 = new ArrayList<ContentProviderOperation>();
                // The second batch starts with operations that the two builders derive from the
                // returned records. It is applied only inside the execResults branch below, so a
                // reply without execResult never sends these operations.
                opsTempList = BookNoteResolver.buildDeleteOperationsForDeleted(bookMarkList);
                if (opsTempList != null && opsTempList.size() > 0)
                    opsList1.addAll(opsTempList);
                opsTempList = BookNoteDao.buildDeletedNoteOps(bookNoteList);
                if (opsTempList != null && opsTempList.size() > 0)
                    opsList1.addAll(opsTempList);

                List<NoteEntry> deleteBookNotes = new ArrayList<NoteEntry>();
                List<NoteEntry> updateBookNotes = new ArrayList<NoteEntry>();
                List<BookmarkEntry> deleteBookMarks = new ArrayList<BookmarkEntry>();
                List<BookmarkEntry> updateBookMarks = new ArrayList<BookmarkEntry>();
                // Each result is routed by its outerId, for example "0_17" gives type "0" and
                // local id 17. Status "0" (success) and status "2" both update the server id and
                // mark the record synced for actions 0 and 1, and delete the local row for action
                // 2. Status "4" deletes the local row, and any other status is ignored. For type
                // "1", the reading position, only status "0" is used, and it records the serverId
                // as the latest one.
                if (execResults != null) {
                    for (Map<String, String> execResult : execResults) {
                        if ("0".equals(execResult.get("status"))) {
                            String type = execResult.get("outerId").substring(0, 1);
                            String outerId = execResult.get("outerId").substring(2);
                            if ("0".equals(type)) {
                                BookmarkEntry bookMark = new BookmarkEntry();
                                bookMark.setId(Long.parseLong(outerId));
                                bookMark.setServerId(execResult.get("serverId"));
                                bookMark.setSyncStatus("1");
                                if ("0".equals(execResult.get("action"))
                                        || "1".equals(execResult.get("action"))) {
                                    updateBookMarks.add(bookMark);
                                } else if ("2".equals(execResult.get("action"))) {
                                    deleteBookMarks.add(bookMark);
                                }
                            } else if ("1".equals(type)) {
                                // The serverId stored here overrides the one read from
                                // returnDatas, and it is later saved with the book's stamp.
                                cloudSyncDO.setLastServerId(execResult.get("serverId"));
                            } else if ("2".equals(type)) {
                                NoteEntry bookNote = new NoteEntry();
                                bookNote.setId(Long.parseLong(outerId));
                                bookNote.setServerId(execResult.get("serverId"));
                                bookNote.setSyncStatus("1");
                                if ("0".equals(execResult.get("action"))
                                        || "1".equals(execResult.get("action"))) {
                                    updateBookNotes.add(bookNote);
                                } else if ("2".equals(execResult.get("action"))) {
                                    deleteBookNotes.add(bookNote);
                                }
                            }
                        } else if ("2".equals(execResult.get("status"))) {
                            // 同步覆盖
                            String type = execResult.get("outerId").substring(0, 1);
                            String outerId = execResult.get("outerId").substring(2);
                            if ("2".equals(execResult.get("action"))) {
                                // 本地删的数据：删除服务器数据
                                if ("0".equals(type)) {
                                    BookmarkEntry bookMark = new BookmarkEntry();
                                    bookMark.setId(Long.parseLong(outerId));
                                    deleteBookMarks.add(bookMark);
                                } else if ("2".equals(type)) {
                                    NoteEntry bookNote = new NoteEntry();
                                    bookNote.setId(Long.parseLong(outerId));
                                    deleteBookNotes.add(bookNote);
                                }
                            } else if ("1".equals(execResult.get("action"))
                                    || "0".equals(execResult.get("action"))) {
                                // 本地数据修改或新添数据：修改serverId
                                if ("0".equals(type)) {
                                    BookmarkEntry bookMark = new BookmarkEntry();
                                    bookMark.setId(Long.parseLong(outerId));
                                    bookMark.setServerId(execResult.get("serverId"));
                                    bookMark.setSyncStatus("1");
                                    updateBookMarks.add(bookMark);
                                } else if ("2".equals(type)) {
                                    NoteEntry bookNote = new NoteEntry();
                                    bookNote.setId(Long.parseLong(outerId));
                                    bookNote.setServerId(execResult.get("serverId"));
                                    bookNote.setSyncStatus("1");
                                    updateBookNotes.add(bookNote);
                                }
                            }
                        } else if ("4".equals(execResult.get("status"))) {
                            // 删除数据不存在，直接删除本地数据
                            String type = execResult.get("outerId").substring(0, 1);
                            String outerId = execResult.get("outerId").substring(2);
                            if ("0".equals(type)) {
                                BookmarkEntry bookMark = new BookmarkEntry();
                                bookMark.setId(Long.parseLong(outerId));
                                deleteBookMarks.add(bookMark);
                            } else if ("2".equals(type)) {
                                NoteEntry bookNote = new NoteEntry();
                                bookNote.setId(Long.parseLong(outerId));
                                deleteBookNotes.add(bookNote);
                            }
                        }
                    }
                    // All changes in the second batch go through one applyBatch. Appended after
                    // the operations built from the returned records come note deletes, note
                    // updates, bookmark deletes and bookmark updates, in that order; a failure is
                    // only logged.
                    opsTempList = BookNoteDao.buildDeleteOps(deleteBookNotes);
                    if (opsTempList != null && opsTempList.size() > 0)
                        opsList1.addAll(opsTempList);
                    opsTempList = BookNoteDao.buildUpdateOps(updateBookNotes);
                    if (opsTempList != null && opsTempList.size() > 0)
                        opsList1.addAll(opsTempList);
                    opsTempList = BookNoteResolver.buildDeleteOperations(deleteBookMarks);
                    if (opsTempList != null && opsTempList.size() > 0)
                        opsList1.addAll(opsTempList);
                    opsTempList = BookNoteResolver.buildUpdateOperations(updateBookMarks);
                    if (opsTempList != null && opsTempList.size() > 0)
                        opsList1.addAll(opsTempList);
                    if (opsList1.size() > 0) {
                        cr = context.getContentResolver();
                        try {
                            cr.applyBatch("com.taobao.reader", opsList1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // 最新serverID
                if (StringUtils2.isNotEmpty(cloudSyncDO.getLastServerId())) {
                    // 更新服务器时间戳
                    BookDao.updateCloudSync(context, userId, bookId, cloudSyncDO.getTimeStamp(),
                            cloudSyncDO.getLastServerId());
                } else {
                    // 更新服务器时间戳
                    if (StringUtils2.isNotBlank(cloudSyncDO.getTimeStamp()))
                        BookDao.updateCloudSyncStamp(context, userId, bookId,
                                cloudSyncDO.getTimeStamp());
                }
                // 当前位置
                String lastEntryFile = cloudSyncDO.getLastEntryFile();
                // The reading position is reported only when entry file, offset and type are all
                // non-empty. The 1-based seqId is turned back into a 0-based chapter id, so "5" is
                // reported as "4". cloudSyncStamp may be null when the reply carried no timeStamp.
                String lastChapterOffset = cloudSyncDO.getLastChapterOffset();
                String lastChapterType = cloudSyncDO.getLastChapterType();
                String lastSeqId = cloudSyncDO.getLastSeqId();
                if (StringUtils2.isNotEmpty(lastEntryFile)
                        && StringUtils2.isNotEmpty(lastChapterOffset)
                        && StringUtils2.isNotEmpty(lastChapterType)) {
                    if (listener != null) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("lastEntryFile", lastEntryFile);
                        params.put("lastChapterOffset", lastChapterOffset);
                        params.put("lastChapterType", lastChapterType);
                        if (StringUtils2.isNotEmpty(lastSeqId)) {
                            int seqId = Integer.parseInt(lastSeqId);
                            params.put("lastChapterId", "" + (seqId - 1));
                        }
                        params.put("cloudSyncStamp", cloudSyncDO.getTimeStamp());
                        listener.onSyncParams(params);
                    }
                }
                // syncing is cleared here as well as in doWork, so it drops as soon as the reply
                // has been processed.
                syncing = false;
            }
        }
    }

    /**
     * Has an empty body; calling it changes no state.
     */
    public void release() {

    }
}
