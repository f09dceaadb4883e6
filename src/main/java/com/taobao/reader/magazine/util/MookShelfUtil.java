/*
 * Puts a magazine manifest onto the current user's bookshelf as a book record and checks whether
 * an item is already there. The public add method converts the manifest through convertToBookDO,
 * which prefers a stored row for the same user and item, and then the private overload marks the
 * book as shelved, places it last in its category, and either updates the existing row or inserts
 * a new one, showing a toast and granting actions. Both the add path and isInBookShelf treat
 * statuses -1 and -2 as not on the shelf.
 */
package com.taobao.reader.magazine.util;

import android.content.Context;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.task.http.response.json.MookManifest;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.AssignmentManager;
import unnamed.AndroidUtil;
import unnamed.BookDao;
import unnamed.BookInfo;
import unnamed.ReaderRuntime;
import unnamed.UserManager;

public class MookShelfUtil {

    /**
     * add a mook to bookshelf
     * 
     * @param context
     * @param mook
     * @return true 成功，false 失败
     */
    public static Boolean addToBookShelf(Context context, MookManifest mook) {
        // Stays false unless the private add succeeds; isAbleToAddToBookShelf returns true for any
        // input, so only the insert result can make this false.
        Boolean added = false;
        if (isAbleToAddToBookShelf(context, mook)) {
            BookInfo book = convertToBookDO(context, mook);

            // Set after conversion, so a record already stored for this user and item also gets -1
            // written back on update.
            book.setAuthorizationType(-1); // for mook, default -1

            // A toastResId of 0 selects the default add hint.
            if (addToBookShelf(context, book, 0) == true) {
                added = true;
            }
        }

        return added;
    }

    private static final boolean isAbleToAddToBookShelf(Context ctx, MookManifest mook) {
        return true;
    }

    /**
     * Fills a fresh BookInfo from the manifest and stamps the current user's id when someone is
     * signed in. If a row already exists for that user and item, the stored row is returned and
     * the manifest data is dropped.
     */
    private static BookInfo convertToBookDO(Context context, MookManifest mook) {
        BookInfo book = new BookInfo();

        mook.toBookDO(book);
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        if (user != null) {
            book.setUserId(user.getUserId());
        }

        // 根据user和item_id到database中取书籍信息。
        BookInfo tempBook = BookDao.queryBookByUserAndItem(context, book.getUserId(), book.getItemId());

        // 已存在的书籍信息优先返回
        return tempBook != null ? tempBook : book;
    }

    /**
     * A positive toastResId is a string resource shown instead of the default add hint. Returns
     * false only when inserting fails; the update result is not checked.
     */
    private static boolean addToBookShelf(Context context, BookInfo book, int toastResId) {
        // add to bookshelf.
        TBS.Adv.trackControl(CT.Button, "addBookshelf", "item_id=" + book.getRawItemId());
        // Status 0 is the on-shelf state; an existing row is updated to it, so a book with status
        // -1 or -2 is shelved again.
        book.setStatus(0);
        book.consumeBackupStatus();
        // Appends the book after the highest sort in its parent category: if that maximum is 4,
        // the book gets 5.
        int sort = BookDao.maxCategorySort(context, book.getCategoryParent());
        sort += 1;
        book.setCategorySort(sort);

        // The user is read again here; with no signed-in user the lookup runs with a null user id.
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        String userId = null;
        if (user != null) {
            userId = user.getUserId();
        }
        // 根据user和item_id到database中取书籍信息。
        BookInfo existedBook = BookDao.queryBookByUserAndItem(context, userId, book.getItemId());
        if (existedBook != null) {
            // 处理status
            int status = existedBook.getStatus();
            // Example: a stored status of 0 gives the already-in-shelf toast and no grant. A
            // status of -1 or -2 counts as a fresh add, with the add hint and the grant.
            if ((status != -1) && (status != -2)) {
                AndroidUtil.showToast(context, R.string.mook_already_inshelf_hint, Toast.LENGTH_SHORT);
            } else {
                if (toastResId > 0) {
                    AndroidUtil.showToast(context, toastResId, Toast.LENGTH_SHORT);
                } else {
                    AndroidUtil.showToast(context, R.string.mook_add_shelf_hint, Toast.LENGTH_SHORT);
                }

                AssignmentManager.getInstance(context).grantActions(128L);
            }
            // Reusing the stored id makes the update target that row; this branch always returns
            // true.
            book.setId(existedBook.getId());
            long updated = BookDao.updateBook(context, book);

        } else {
            // The id is assigned before the check; a non-positive row id means the insert failed,
            // and the method returns false with no toast.
            long rowId = BookDao.insertBookIfAbsent(context, book);
            book.setId(rowId);
            if (rowId <= 0) {
                return false;
            } else {
                if (toastResId > 0) {
                    AndroidUtil.showToast(context, toastResId, Toast.LENGTH_SHORT);
                } else {
                    AndroidUtil.showToast(context, R.string.mook_add_shelf_hint, Toast.LENGTH_SHORT);
                }

                AssignmentManager.getInstance(context).grantActions(128L);

            }
        }
        return true;
    }

    /**
     * Takes the user from the UserManager rather than getCurrentUser; a missing manager or user
     * gives a null user id.
     */
    public static boolean isInBookShelf(Context context, long itemId) {
        // 处理登录
        String userid = null;
        UserManager manager = ReaderRuntime.getInstance().getUserManager();
        UserDO user = manager != null ? manager.getUser() : null;
        if (user != null) {
            userid = user.getUserId();
        }

        // The numeric item id is turned into a string and passed through resolveItemId to build
        // the key that stored rows use.
        BookInfo book = BookDao.queryBookByUserAndItem(context, userid, BookInfo.resolveItemId(99, "" + itemId));

        // No row gives false, as does a row whose status is -1 or -2.
        return book != null && book.getStatus() != -2
                && book.getStatus() != -1;
    }

}
