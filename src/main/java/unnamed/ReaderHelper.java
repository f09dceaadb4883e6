/*
 * Static helpers for the reader. They build bookmarks and notes from the Athena engine's position
 * data and store them through BookNoteResolver and BookNoteDao, read the saved screen orientation,
 * and post reader operation events on the default EventBus. The bookmark and note methods share
 * one guard: they return 0 or false unless the Athena engine, a context and a current user are all
 * available.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.reader.R;
import com.taobao.reader.ReaderPlugApplication;
import com.taobao.reader.athena.Athena;
import com.taobao.reader.athena.DataObject;
import com.taobao.reader.dataobject.UserDO;

/**
 * 阅读器工具类
 */
public class ReaderHelper {
    /**
     * 添加书签
     * 
     * @param itemID
     * @param chapterIndex
     * @param pageIndex
     * @param content
     * @return 新书签的行ID，失败时为0
     */
    public static long addBookmark(String itemID, int chapterIndex, int pageIndex, String content) {
        long rowID = 0;
        Athena athena = ReaderPlugApplication.getAthena();
        Context ctx = ReaderRuntime.getInstance().getContext();
        UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
        if (athena == null || ctx == null || userDO == null) {
            return 0;
        }
        DataObject.AthBookmark bookmark = new DataObject.AthBookmark();
        // getBookmarkInfo fills the bookmark object. Any result other than 1 leads to an insert,
        // while a result of 1 returns 0 and stores nothing.
        int result = athena.getBookmarkInfo(chapterIndex, pageIndex, bookmark);
        if (result != 1) {
            BookmarkEntry bookmarkDO = new BookmarkEntry();
            bookmarkDO.setItemId(itemID);
            bookmarkDO.setUserId(userDO.getUserId());
            bookmarkDO.setChapterIndex(chapterIndex);
            bookmarkDO.setEntryFile(athena.getChapterPathByIndex(chapterIndex));
            // The offset, type and data come from the object filled by getBookmarkInfo, not from
            // the caller.
            bookmarkDO.setStartPosition(bookmark.offset);
            // 书签类型
            bookmarkDO.setBookmarkType(String.valueOf(bookmark.bmType));
            // 书签Content
            bookmarkDO.setBookmarkContent(content);
            // 添加描述
            if (TextUtils.isEmpty(bookmark.data)) {
                // An empty data string falls back to a fixed description by type: 1 uses the image
                // string and 2 the page string. Any other type gets no description.
                if (bookmark.bmType == 1) {
                    bookmarkDO.setBookmarkDescription(ctx.getString(R.string.reader_mark_image));
                } else if (bookmark.bmType == 2) {
                    bookmarkDO.setBookmarkDescription(ctx.getString(R.string.reader_mark_page));
                }
            } else {
                bookmarkDO.setBookmarkDescription(bookmark.data);
            }
            bookmarkDO.setPageNum(pageIndex);

            // Returns the inserted row ID, or the initial 0 when nothing was inserted.
            rowID = BookNoteResolver.insertBookmark(ctx, bookmarkDO);
        }
        return rowID;
    }

    /**
     * 删除一个书签
     * 
     * @param rowID
     * @return 成功or失败
     */
    public static boolean removeBookmark(long rowID) {
        // The Athena engine is required here even though only the resolver is called.
        Athena athena = ReaderPlugApplication.getAthena();
        Context ctx = ReaderRuntime.getInstance().getContext();
        UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
        if (athena == null || ctx == null || userDO == null) {
            return false;
        }
        // The bookmark is not deleted directly: the row is passed to markSynced, whose boolean
        // result is returned.
        return BookNoteResolver.markSynced(ctx, rowID);
    }

    /**
     * 添加笔记
     * 
     * @param itemID
     * @param chapterIndex
     * @param chapterTitle
     * @param pageNum
     * @param athKeyPoint
     * @param color
     * @param style
     * @param mergeListener
     *            笔记合并执行动作监听
     * @return 新笔记的行ID，失败时为0
     */
    public static long addNote(String itemID, int chapterIndex, String chapterTitle, int pageNum,
            DataObject.AthKeyPoint athKeyPoint, int color, int style, BookNoteDao.MergeListener mergeListener) {
        // athKeyPoint must be non-null, because its offset, len and data are read without a check.
        long rowID = 0;
        Athena athena = ReaderPlugApplication.getAthena();
        Context ctx = ReaderRuntime.getInstance().getContext();
        UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
        if (athena == null || ctx == null || userDO == null) {
            return 0;
        }
        NoteEntry bookNoteDO = new NoteEntry();
        bookNoteDO.setItemId(itemID);
        bookNoteDO.setUserId(userDO.getUserId());
        bookNoteDO.setChapterIndex(chapterIndex);
        bookNoteDO.setEntryFile(athena.getChapterPathByIndex(chapterIndex));
        bookNoteDO.setChapterName(chapterTitle);
        bookNoteDO.setPageNum(pageNum);
        // The offset is widened to long, len is stored as the end position, and color and style go
        // into the first and second color fields.
        bookNoteDO.setStartPosition((long) athKeyPoint.offset);
        bookNoteDO.setEndPosition(athKeyPoint.len);
        bookNoteDO.setFirstColor(color);
        bookNoteDO.setSecondColor(style);
        bookNoteDO.setNoteContent(athKeyPoint.data);
        // 新增笔记
        rowID = BookNoteDao.insertOrMerge(ctx, bookNoteDO, mergeListener);
        // Returns whatever insertOrMerge returns, which reports merges to mergeListener.
        return rowID;
    }

    /**
     * @return 启动阅读器的屏幕方向
     */
    public static int getScreenOrientation() {
        UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
        Context ctx = ReaderRuntime.getInstance().getContext();
        if (userDO != null && ctx != null) {
            // Defaults to 1 when no user or context is available or nothing is saved; LastPageView
            // treats 0 as horizontal.
            return PreferenceUtils.getInt(userDO.getUserId(), ctx, "reader_screen_orientation", 1);
        }
        return 1;
    }

    public static void sendOperateIntEvent(Context c, int operate, int val) {
        // All three senders post "event_type_operate_reader" with the operation under
        // "param_operate_reader" and the value under a type-specific key, so a receiver must read
        // the key that matches the sender used.
        ReadEvent evt = new ReadEvent("event_type_operate_reader");
        evt.putInt("param_operate_reader", operate);
        evt.putInt("param_int", val);
        EventBus.getDefault().post(evt);
    }

    public static void sendOperateBooleanEvent(Context c, int operate, boolean val) {
        ReadEvent evt = new ReadEvent("event_type_operate_reader");
        evt.putInt("param_operate_reader", operate);
        evt.putBoolean("param_boolean", val);
        EventBus.getDefault().post(evt);
    }

    public static void sendOperateStringEvent(Context c, int operate, String val) {
        ReadEvent evt = new ReadEvent("event_type_operate_reader");
        evt.putInt("param_operate_reader", operate);
        evt.putString("param_string", val);
        EventBus.getDefault().post(evt);
    }

}
