/*
 * Static read and write helpers for user records behind UserContract.contentUri, built on the
 * Android ContentResolver. Rows are matched by user_id or by the row _id. UserDO converts itself
 * to ContentValues for writes and fills itself from a Cursor for reads. insertUser calls
 * userExists first, so a user_id gets at most one row from it, while insertUsers batches inserts
 * with no check. Most methods return null, 0, -1 or false for a null context or resolver. Query
 * helpers close their cursors in finally blocks and turn exceptions into those same defaults.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.taobao.reader.dataobject.UserDO;

import java.util.ArrayList;

public final class UserDao {

    public static long insertUser(Context ctx, UserDO user) {
        if (ctx == null || user == null)
            return -1;
        // An existing user_id returns -1, the same value as a failed insert.
        if (userExists(ctx, user.getUserId()))
            return -1;
        ContentResolver cr = ctx.getContentResolver();
        if (cr != null) {
            try {
                Uri uri = cr.insert(UserContract.contentUri, user.toContentValues());
                if (uri != null) {
                    // parseId reads the trailing numeric segment of the returned URI as the new
                    // row id.
                    long id = ContentUris.parseId(uri);
                    return id;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Blanks password, token and session and sets status to 0 on rows whose user_id equals uId,
     * then returns how many rows changed. The update is not wrapped in try/catch, so a provider
     * exception reaches the caller.
     */
    public static int clearUserCredentials(Context context, String uId) {
        if (context == null || uId == null) return 0;
        ContentResolver cr = context.getContentResolver();
        if (cr == null) return 0;

        ContentValues cv = new ContentValues();
        cv.put("password","");
        cv.put("token","");
        cv.put("session","");
        cv.put("status", 0);
        return cr.update(UserContract.contentUri, cv,"user_id = ?  ", new String[]{""+uId});
    }

    public static int updateUser(Context ctx, UserDO user) {
        if (ctx == null || user == null)
            return 0;
        ContentResolver cr = ctx.getContentResolver();
        if (cr != null) {
            ContentValues values = user.toContentValues();
            try {
                // A positive row id targets that one row by _id. Otherwise every row with the same
                // user_id is updated.
                if (user.getId() > 0){
                    return cr.update(UserContract.contentUri, values, "_id = ?  ", new String[] { "" + user.getId() });
                } else {
                    return cr.update(UserContract.contentUri, values, "user_id = ? ", new String[] { user.getUserId() });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * A null selection updates every row in the user table and blanks only the token column.
     * Returns the count of rows changed, or 0 on error.
     */
    public static int clearAllTokens(Context ctx) {
        if (ctx == null)
            return 0;
        ContentResolver cr = ctx.getContentResolver();
        if (cr != null) {
            ContentValues values = new ContentValues();
            values.put("token", "");
            try {
                return cr.update(UserContract.contentUri, values, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static boolean userExists(Context context, String userId) {
        if (context == null)
            return false;
        ContentResolver cr = context.getContentResolver();
        if (cr == null)
            return false;
        Cursor cursor = null;
        try {
            // Only _id is projected because existence is judged by row count alone.
            cursor = cr.query(UserContract.contentUri, new String[] {"_id"},
                    "user_id = ?", new String[] {userId}, null);
            if (cursor != null)
                return (cursor.getCount() > 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public static ArrayList<UserDO> getAllUsers(Context ctx) {
        if (ctx == null)
            return null;
        ContentResolver cr = ctx.getContentResolver();
        if (cr == null)
            return null;
        Cursor cursor = null;
        ArrayList<UserDO> result = null;
        try {
            cursor = cr.query(UserContract.contentUri, null, null, null, null);
            // No rows gives null rather than an empty list, so null here means no users, a null
            // context or resolver, or an error.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // The list is presized to the row count, so filling it does not grow it.
            result = new ArrayList<UserDO>(cursor.getCount());
            do {
                UserDO user = new UserDO();
                user.readFromCursor(cursor);
                result.add(user);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public static ArrayList<UserDO> getOtherUsers(Context ctx) {
        if (ctx == null)
            return null;
        ContentResolver cr = ctx.getContentResolver();
        if (cr == null)
            return null;
        Cursor cursor = null;
        ArrayList<UserDO> result = null;
        try {
            // Selects every user whose user_id is not the string "1". As in getAllUsers, an empty
            // result gives null.
            cursor = cr.query(UserContract.contentUri, null, "user_id != ?",
                    new String[] {"1"}, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            result = new ArrayList<UserDO>(cursor.getCount());
            do {
                UserDO user = new UserDO();
                user.readFromCursor(cursor);
                result.add(user);

            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public static UserDO getUserByStatus(Context ctx, int status) {
        if (ctx == null)
            return null;
        ContentResolver cr = ctx.getContentResolver();
        if (cr == null)
            return null;
        Cursor cursor = null;
        UserDO dao = null;
        try {
            // The int status is bound as a string. If several rows share that status, only the
            // first one the provider returns is used.
            cursor = cr.query(UserContract.contentUri, null, "status = ?",
                    new String[] { String.valueOf(status) }, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            dao = new UserDO();
            dao.readFromCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dao;
    }

    public static UserDO getUserByLogin(Context ctx, String userName, String password) {
        if (ctx == null)
            return null;
        ContentResolver cr = ctx.getContentResolver();
        if (cr == null)
            return null;
        Cursor cursor = null;
        UserDO dao = null;
        try {
            // Both the nickname and the password must match stored column values exactly. Only the
            // first matching row is read, and no match gives null.
            cursor = cr.query(UserContract.contentUri, null, "nickname = ? and password = ?",
                    new String[] { userName, password }, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            dao = new UserDO();
            dao.readFromCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dao;
    }

    public static UserDO getUserById(Context ctx, String userId) {
        if (ctx == null)
            return null;
        ContentResolver cr = ctx.getContentResolver();
        if (cr == null)
            return null;
        Cursor cursor = null;
        UserDO dao = null;
        try {
            // Reads only the first row for this user_id. No row gives null.
            cursor = cr.query(UserContract.contentUri, null, "user_id = ?",
                    new String[] { userId }, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            dao = new UserDO();
            dao.readFromCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dao;
    }


    /**
     * Inserts every user in one applyBatch call with no userExists check, so duplicates are
     * possible here. ctx must be non-null. Errors are printed and swallowed.
     */
    public static void insertUsers(Context ctx, ArrayList<UserDO> users) {
        if (users == null || users.size() == 0)
            return;
        ContentResolver cr = ctx.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(
                users.size());
        for (UserDO user : users) {
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(UserContract.contentUri);
            ContentValues values = user.toContentValues();
            builder.withValues(values);
            ops.add(builder.build());
        }
        try {
            cr.applyBatch("com.taobao.reader", ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns book_shelf_stamp from the user's first row. Null comes back for an empty userId, no
     * row, or any exception, including a missing column reported by getColumnIndexOrThrow.
     */
    public static String getBookShelfStamp(Context ctx, String userId) {
        if (ctx == null) return null;
        if(TextUtils.isEmpty(userId)) return null;
        ContentResolver cr = ctx.getContentResolver();
        if(cr == null) return null;

        Cursor cursor = null;
        try{
            cursor = cr.query(UserContract.contentUri,new String[]{"book_shelf_stamp"},"user_id = ? ",
                    new String[] {userId}, null);
            if(cursor!=null && cursor.moveToFirst()){
                String stamp = cursor.getString(cursor.getColumnIndexOrThrow("book_shelf_stamp"));
                return stamp;
            }
            return null;
        }catch (Exception e){
            return null;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }


    /**
     * Works like getBookShelfStamp, but reads the book_shelf_category_stamp column instead.
     */
    public static String getBookShelfCategoryStamp(Context ctx, String userId) {
        if (ctx == null) return null;
        if(TextUtils.isEmpty(userId)) return null;
        ContentResolver cr = ctx.getContentResolver();
        if(cr == null) return null;

        Cursor cursor = null;
        try{
            cursor = cr.query(UserContract.contentUri,new String[]{"book_shelf_category_stamp"},"user_id = ? ",
                    new String[] {userId}, null);
            if(cursor!=null && cursor.moveToFirst()){
                String stamp = cursor.getString(cursor.getColumnIndexOrThrow("book_shelf_category_stamp"));
                return stamp;
            }
            return null;
        }catch (Exception e){
            return null;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

}
