/*
 * Deletes a batch of bookshelf books, split by charge type. Type 0 books take the local path:
 * their rows are deleted, notes are marked, and cache and files are removed. Books of every other
 * type are only marked deleted, with their table-of-contents info cleared and their cache and
 * files removed. After both paths run, category sub-counts and thumbnails are refreshed for the
 * current user. A toast about removed online books may show, at most once per user.
 */
package unnamed;

import android.content.Context;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookDeleter {

    /**
     * Same as deleteBooksWithToast with the toast allowed.
     */
    public static void deleteBooks(Context context, HashMap<Long, BookInfo> deleteMaps) {
        deleteBooksWithToast(context, deleteMaps, true);
    }

    public static void deleteBooksWithToast(Context context,
            HashMap<Long, BookInfo> deleteMaps, boolean isShowToast) {
        // A null or empty map returns before anything runs, so category counts are not refreshed
        // either.
        if (deleteMaps == null || deleteMaps.size() < 1)
            return;
        BookInfo mBookDO = null;
        List<BookInfo> bookListOnline = new ArrayList<BookInfo>();
        List<BookInfo> bookListLocal = new ArrayList<BookInfo>();
        int onlineBookCount = 0;
        // Null values in the map are skipped. onlineBookCount always equals bookListOnline.size()
        // and is used only to decide on the toast.
        for (Long key : deleteMaps.keySet()) {
            mBookDO = deleteMaps.get(key);
            if (mBookDO != null) {
                if (mBookDO.getChargeType() == 0) {
                    bookListLocal.add(mBookDO);
                } else {
                    onlineBookCount++;
                    bookListOnline.add(mBookDO);
                }
            }
        }
        deleteOtherBooks(context, bookListOnline);
        deleteLocalBooks(context, bookListLocal);
        // These refreshes run after both deletion passes, so they see the state those passes
        // leave.
        BookDao.updateCategorySubCountCurrentUser(context, (ArrayList<BookInfo>) null);
        BookDao.updateCategoryThumbnailsCurrentUser(context, (ArrayList<BookInfo>) null);
        if (isShowToast && onlineBookCount > 0 && ReaderRuntime.getInstance().getCurrentUser() != null) {
            // The flag defaults to true and is set to false before the toast shows. A user's first
            // deletion that includes an online book shows it, and later ones do not.
            if (PreferenceUtils.getBoolean(ReaderRuntime.getInstance().getCurrentUser()
                            .getUserId(), context, "show_delete_online_toast", true)) {
                PreferenceUtils.putBoolean(ReaderRuntime.getInstance().getCurrentUser()
                        .getUserId(), context, "show_delete_online_toast", false);
                AndroidUtil.showToast(context, R.string.bookshelf_delete_tost_3, 0);
            }
        }
    }

    private static void deleteOtherBooks(Context context, List<BookInfo> list) {
        if (list == null || list.size() < 1)
            return;
        // Online books keep their rows and are only marked deleted. Cache removal here uses each
        // book's own user id, not the current user's.
        BookDao.markBooksDeleted(context, list);
        for (int i = 0; i < list.size(); i++) {
            BookInfo mBookDO = list.get(i);
            if (mBookDO != null) {
                BookDao.updateTocInfo(context, mBookDO.getId(), 0, "", "", "");
                BookCacheDao.deleteByUserAndItem(context, mBookDO.getUserId(), mBookDO.getItemId());
                mBookDO.deleteFiles();
            }
        }
    }

    public static void deleteLocalBooks(Context context, List<BookInfo> list) {
        if (list == null || list.size() <= 0)
            return;
        // Rows are deleted first. Note marking and cache removal use the current user's id and are
        // skipped when no user is logged in, while the files are deleted in either case.
        BookDao.deleteBooks(context, list);
        for (BookInfo bookDO : list) {
            if (bookDO != null) {
                UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
                if (userDO != null) {
                    BookNoteDao.markDeletedByUserItem(context, userDO.getUserId(),
                            bookDO.getItemId());
                    BookNoteResolver.markSyncedByItem(context, userDO.getUserId(),
                            bookDO.getItemId());
                    BookCacheDao.deleteByUserAndItem(context, userDO.getUserId(),
                            bookDO.getItemId());
                }
                bookDO.deleteFiles();
            }
        }
    }
}
