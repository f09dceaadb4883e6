/*
 * Copies book records and their files from one user id to another, either for a single item
 * (transferBook) or for every qualifying record stored under the user id "1"
 * (pullOrdersInBackground, on a new thread). Both paths take a source record, reset its row id,
 * give it the target user id, clear per-user fields such as category parent and authorization
 * type, and insert it through BookDao. For serial books (charge type 5), chapter keys and download
 * URLs or the whole table of contents are dropped rather than carried over. addDefaultBooks seeds
 * five fixed titles under user id "1".
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.reader.dataobject.UserDO;

import java.util.List;

public final class OrderHelper {
    /**
     * Linear scan that returns the first book whose item id equals itemId, so with duplicate item
     * ids the earliest entry wins; a null or empty list or a null itemId returns null without
     * scanning.
     */
    private static BookInfo findBookInList(
            List<BookInfo> orders, String itemId) {
        if (orders == null || orders.isEmpty() || itemId == null) {
            return null;
        }

        for (BookInfo book : orders) {
            if (itemId.equals(book.getItemId())) {
                return book;
            }
        }
        return null;
    }

    /**
     * 转让某本书
     */
    public static void transferBook(Context context, String itemId, String oldUserId, String userId) {
        // Nothing is done unless all ids are non-empty and the two user ids differ; transferring
        // to the same user would otherwise try to copy a record onto itself.
        if (context == null || TextUtils.isEmpty(itemId) || TextUtils.isEmpty(oldUserId)
                || TextUtils.isEmpty(userId) || oldUserId.equals(userId)) {
            return;
        }

        // Both lookups run before any change, so which branch runs is decided by the state of the
        // database at entry.
        BookInfo newUserBook = BookDao.queryBookByUserAndItem(context, userId, itemId);
        BookInfo oldUserBook = BookDao.queryBookByUserAndItem(context, oldUserId, itemId);

        if (oldUserBook != null) {// 原用户没书籍记录，无需转让
            if (newUserBook == null) {// 如果新用户没有此书记录,将老用户的对象copy到新用户
                // The source path is read before the setters below change the record; the copy
                // target is read from the same object after them.
                String src = oldUserBook.getBookFilePath();
                // Row id 0 and the new user id turn the old user's in-memory record into the new
                // user's record; the old user's stored row is not touched here.
                oldUserBook.setId(0L);
                oldUserBook.setUserId(userId);
                oldUserBook.setCategoryParent(-1L);
                oldUserBook.setAuthorizationType(-1);

                // For a serial book the chapter keys and download URLs belong to the old user, so
                // they are blanked before the record is stored for the new one.
                if (oldUserBook.getChargeType() == 5) {
                    clearTocContent(oldUserBook);
                }

                // Serial books skip the file copy entirely; other books copy only when the source
                // file is present.
                if (FileUtils3.fileExists(src)
                        && oldUserBook.getChargeType() != 5) {// copy文件
                    FileUtils3.copyFile(src, oldUserBook.getBookFilePath());
                }
                BookDao.insertBookIfAbsent(context, oldUserBook);// 插入数据库
            } else {// 如果新用户有此书记录
                // When the new user already has the record, only a missing local file is filled in
                // from the old user's file; the stored record itself is left as is, and serial
                // books are skipped.
                if (oldUserBook.getChargeType() != 5) {
                    String file = newUserBook.getBookFilePath();
                    if (!FileUtils3.fileExists(file)) {
                        file = oldUserBook.getBookFilePath();
                        if (FileUtils3.fileExists(file)) {
                            FileUtils3.copyFile(file, newUserBook.getBookFilePath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies only to charge type 5 records; each non-null chapter keeps its place in the list but
     * loses its key and download URL. A null or empty table of contents returns at once.
     */
    private static void clearTocContent(BookInfo orderDO) {
        if (orderDO == null || orderDO.getChargeType() != 5) {
            return;
        }
        List<Chapter> toclist = orderDO.getTocList();
        if (toclist == null || toclist.size() <= 0) {
            return;
        }
        for (int i = 0; i < toclist.size(); i++) {
            Chapter toc = toclist.get(i);
            if (toc != null) {
                toc.setKey(null);
                toc.setDownloadUrl(null);
            }
        }
    }

    /**
     * Returns at once; the query, copies and inserts all run on the new thread, so callers get no
     * result or completion signal.
     */
    public static void pullOrdersInBackground() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Context context = ReaderRuntime.getInstance().getContext();
                UserDO user = ReaderRuntime.getInstance().getCurrentUser();
                // With no signed-in user, or when the current user is "1", there is nothing to
                // pull, since "1" is the source user id of the query below.
                if (user == null || "1".equals(user.getUserId())) {
                    return;
                }

                // The nine arguments fill the placeholders in order: user id "1", status not -1
                // and not -2, charge type 2, 100, 101, 5 or 0, and category type 0.
                String selection = "user_id=? and status != ? and status != ? and (charge_type=? or charge_type=? or charge_type=? or charge_type=? or charge_type = ?) and category_type = ?";
                String[] selectionArgs = {
                        "1",
                        String.valueOf(-1),
                        String.valueOf(-2),
                        String.valueOf(2),
                        String.valueOf(100),
                        String.valueOf(101),
                        String.valueOf(5),
                        String.valueOf(0),
                        String.valueOf(0) };

                List<BookInfo> orders = BookDao.queryBooks(context, null,
                        selection,
                        selectionArgs, null);

                if (orders == null || orders.size() == 0) {
                    return;
                }

                // The current user's shelf decides which records already exist; an order whose
                // item id is found there is skipped, so repeat runs do not re-add it.
                List<BookInfo> books = BookDao
                        .queryShelfBooks(
                                context,
                                user.getUserId());

                for (BookInfo order : orders) {
                    BookInfo local = findBookInList(
                            books, order.getItemId());
                    if (local == null) {
                        // Non-zero charge types get a category parent reset and a file copy from
                        // the old path to the path read after the user id change; charge type 0
                        // only gets a new row id and user id.
                        if (order.getChargeType() != 0) {
                            String srcFileName = order
                                    .getBookFilePath();
                            order.setId(0L);
                            order.setUserId(user.getUserId());
                            order.setCategoryParent(-1L);

                            FileUtils3.copyFile(
                                    srcFileName,
                                    order.getBookFilePath());
                        } else {
                            order.setId(0L);
                            order.setUserId(user.getUserId());
                        }

                        // A serial book loses its table of contents and version and gets download
                        // status 1, so none of the source user's chapter data is reused.
                        if (order.getChargeType() == 5) {
                            order.setTocList(null);
                            order.setToc(null);
                            order.setTocVersion(null);
                            order.setDownloadStatus(1);
                        }
                        order.setAuthorizationType(-1);

                        BookDao.insertBookIfAbsent(context, order);
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Five fixed titles are inserted for user id "1", the same id pullOrdersInBackground reads
     * from.
     */
    public static void addDefaultBooks(Context context) {
        addBookItem(context, "39478006924", "五岁熊孩子教我的事", "咪蒙",
                "http://img01.images.example/bao/uploaded/i1/T1Sxs.FxXcXXaPAJZZ_032050.jpg");
        addBookItem(context, "40352023126", "世界与你无关", "丁丁张",
                "http://img.images.example/bao/uploaded/i3/TB1Gh2fFVXXXXXTXpXXWYGC8FXX");
        addBookItem(context, "37782010973", "不畏将来,不念过去", "十二",
                "http://img04.images.example/bao/uploaded/i4/T1K2FHFCplXXXXXXXX_!!0-item_pic.jpg");
        addBookItem(context, "37331207124", "超有效燃脂瘦身14天大行动", "她品时尚课题组",
                "http://img03.images.example/bao/uploaded/i3/T1NZjvXeXXXXb1upjX.jpg");
        addBookItem(context, "39122115222", "何以笙箫默", "顾漫",
                "http://img04.images.example/bao/uploaded/i4/T1J.u0FJlhXXXXXXXX_!!2-item_pic.png");
    }

    /**
     * Builds a record with only name, author, item id, thumbnail and fixed values: charge type 2,
     * authorization type -1, user id "1".
     */
    private static void addBookItem(Context context, String itemId, String bookName, String author,
            String url) {
        BookInfo book = new BookInfo();
        book.setName(bookName);
        book.setAuthor(author);
        book.setItemId(itemId);
        book.setChargeType(2);
        book.setAuthorizationType(-1);
        book.setUserId("1");
        book.setThumbnailUrl(url);
        BookDao.insertBookIfAbsent(context, book);
    }

}
