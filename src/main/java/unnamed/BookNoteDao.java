/*
 * Reads and writes book notes through the content provider at BookNoteContract.CONTENT_URI, with
 * static helpers that each get a ContentResolver from the given Context. Deletion is soft: a note
 * keeps its row, with stauts set to "1" and sync_status set to "0", and several queries skip
 * stauts 1. Edits also reset sync_status to "0", so queryUnsyncedNotes returns every edited or
 * deleted note. insertOrMerge is the main write path: an exact match is updated, a note that
 * overlaps others is merged into one through findOverlappingNotes, mergeNotes, adjustRange and
 * mergeNoteText, and anything else is inserted. The build*Ops methods only return operation lists
 * for the caller to apply, while the other batch methods call applyBatch themselves; end_position
 * holds a length, and -1 in page_num or chapter_index means the value is unset.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class BookNoteDao {
  /**
   * mark a note as deleted and not yet synced
   * 
   * @return true if any row was updated
   */
  public static boolean markDeletedById(Context context, long id) {
    boolean yes = false;
    if (context == null)
      return false;
    ContentResolver cr = context.getContentResolver();
    if (cr == null)
      return false;

    ContentValues cv = new ContentValues();
    // The row stays, with stauts "1", which existsNote and the overlap query exclude, and
    // sync_status "0", which makes queryUnsyncedNotes return it so the deletion can be sent on.
    cv.put("stauts", "1");
    cv.put("sync_status", "0");
    String where = "_id=?";
    // The id is passed as a bound argument. The result is true only when update reports at least
    // one row, so an unknown id gives false.
    int count = cr.update(BookNoteContract.CONTENT_URI, cv, where, new String[] { Long.toString(id) });
    if (count > 0) {
      yes = true;
    }
    return yes;
  }

  /**
   * mark all notes of a user's book as deleted and not yet synced
   * 
   * @return true if any row was updated
   */
  public static boolean markDeletedByUserItem(Context context, String userId, String bookId) {
    boolean yes = false;
    if (context == null)
      return false;
    ContentResolver cr = context.getContentResolver();
    if (cr == null)
      return false;

    ContentValues cv = new ContentValues();
    // These are the same two values as markDeletedById, written to every note of this user and
    // book in a single update.
    cv.put("stauts", "1");
    cv.put("sync_status", "0");
    String selection = "user_id=? and item_id=?";
    String[] selectionArgs = new String[] { userId, bookId };
    int count = cr.update(BookNoteContract.CONTENT_URI, cv, selection, selectionArgs);
    if (count > 0) {
      yes = true;
    }

    return yes;
  }

  /**
   * Only notes with server status "1" become delete ops, keyed by server_id. Null or empty input
   * gives null, but an empty list comes back when no note matches. Nothing is applied here.
   */
  public static ArrayList<ContentProviderOperation> buildDeletedNoteOps(List<NoteEntry> notes) {
    ArrayList<ContentProviderOperation> ops = null;
    if (notes == null || notes.size() == 0)
      return ops;

    ops = new ArrayList<ContentProviderOperation>();
    for (NoteEntry note : notes) {
      if ("1".equals(note.getServerStatus())) {
        Builder builder = ContentProviderOperation.newDelete(BookNoteContract.CONTENT_URI).withSelection(
            "server_id =?", new String[] { "" + note.getServerId() });

        ops.add(builder.build());
      }
    }
    return ops;
  }

  public static ArrayList<ContentProviderOperation> buildDeleteOps(List<NoteEntry> notes) {
    ArrayList<ContentProviderOperation> ops = null;
    if (notes == null || notes.size() == 0)
      return ops;
    ops = new ArrayList<ContentProviderOperation>(notes.size());

    for (NoteEntry note : notes) {
      Builder builder = null;
      // A note without a server id (empty or "0") can only be found by its local _id; any other
      // note is deleted by server_id. Each input note yields exactly one delete op.
      if (TextUtils.isEmpty(note.getServerId()) || "0".equals(note.getServerId())) {
        builder = ContentProviderOperation.newDelete(BookNoteContract.CONTENT_URI).withSelection(
            "_id =?", new String[] { "" + note.getId() });
      } else {
        builder = ContentProviderOperation.newDelete(BookNoteContract.CONTENT_URI).withSelection(
            "server_id =?", new String[] { "" + note.getServerId() });
      }

      ops.add(builder.build());
    }

    return ops;
  }

  public static ArrayList<ContentProviderOperation> buildUpdateOps(List<NoteEntry> notes) {
    ArrayList<ContentProviderOperation> ops = null;
    if (notes == null || notes.size() == 0)
      return ops;

    ops = new ArrayList<ContentProviderOperation>(notes.size());

    for (NoteEntry note : notes) {
      // Each op is keyed by local _id and writes only server_id and sync_status, and each only
      // when non-empty, so the row's other columns and any empty values are left as stored.
      ContentValues values = new ContentValues();
      if (!TextUtils.isEmpty(note.getServerId()))
        values.put("server_id", note.getServerId());
      if (!TextUtils.isEmpty(note.getSyncStatus()))
        values.put("sync_status", note.getSyncStatus());

      Builder builder = ContentProviderOperation.newUpdate(BookNoteContract.CONTENT_URI).withValues(values)
          .withSelection("_id = ?", new String[] { "" + note.getId() });

      ops.add(builder.build());
    }
    return ops;
  }

  /**
   * insert a new noteDO
   * 
   * @return rowid if <=0, failure, else return the rowId
   */
  public static long insertNote(Context context, NoteEntry booknoteDO) {
    // -1 means failure. It is returned when context or note is null, when a live note already has
    // the same item, user, start and length, when there is no resolver, or when insert returns no
    // uri.
    long rowid = -1L;
    if (context == null || booknoteDO == null)
      return rowid;
    // check if exists already, unmerged.
    if (existsNote(context, booknoteDO.getItemId(), booknoteDO.getUserId(), booknoteDO.getStartPosition(),
        booknoteDO.getEndPosition()))
      return rowid;

    ContentResolver cr = context.getContentResolver();
    if (cr == null)
      return rowid;

    Uri uri = cr.insert(BookNoteContract.CONTENT_URI, booknoteDO.toContentValues());
    if (uri != null) {
      // parseId reads the id from the last path segment, so a uri ending in /42 gives 42.
      rowid = ContentUris.parseId(uri);
    }
    return rowid;
  }

  /**
   * update all fields by noteDO._id and mark it as not synced
   * 
   * @return updated rows, <=0 mean failure.
   */
  public static int updateNote(Context context, NoteEntry bookNoteDO) {
    int nUpdated = 0;
    if (context == null || bookNoteDO == null)
      return nUpdated;

    ContentResolver cr = context.getContentResolver();
    if (cr == null)
      return nUpdated;

    ContentValues values = bookNoteDO.toContentValues();
    // This is set after toContentValues so the rewritten note is always queued for sync, whatever
    // sync_status the entry itself carries.
    values.put("sync_status", "0");
    nUpdated = cr.update(BookNoteContract.CONTENT_URI, values, "_id = ?  ",
        new String[] { "" + bookNoteDO.getId() });
    return nUpdated;
  }

  /**
   * update chapterIndex and gmtModify by _id
   */
  public static int updateChapterAndTime(Context context, NoteEntry bookNoteDO) {
    int nUpdated = 0;
    if (context == null || bookNoteDO == null)
      return nUpdated;

    ContentResolver cr = context.getContentResolver();
    if (cr == null)
      return nUpdated;

    // Only chapter_index and gmt_modify are written, and sync_status is left untouched. Unlike
    // updateNote, this change alone does not queue the note for sync.
    ContentValues values = new ContentValues();
    values.put("chapter_index", bookNoteDO.getChapterIndex());
    values.put("gmt_modify", bookNoteDO.getModifyTime());
    nUpdated = cr.update(BookNoteContract.CONTENT_URI, values, "_id = ?  ",
        new String[] { "" + bookNoteDO.getId() });
    return nUpdated;
  }

  /**
   * update description by noteId
   */
  public static int updateDescription(Context context, long noteId, String newDescription) {
    int nUpdated = 0;
    if (context == null)
      return nUpdated;

    ContentResolver cr = context.getContentResolver();
    if (cr == null)
      return nUpdated;

    ContentValues values = new ContentValues();
    values.put("note_description", newDescription);
    // Resetting sync_status to "0" makes the edited description show up in queryUnsyncedNotes.
    values.put("sync_status", "0");

    nUpdated = cr.update(BookNoteContract.CONTENT_URI, values, "_id = ?  ",
        new String[] { "" + noteId });
    return nUpdated;
  }

  /**
   * update extfield by noteId
   */
  public static int updateExtField(Context context, long noteId, String extField) {
    int nUpdated = 0;
    if (context == null)
      return nUpdated;

    ContentResolver cr = context.getContentResolver();
    if (cr == null)
      return nUpdated;

    ContentValues values = new ContentValues();
    values.put("ext_field", extField);
    // As with the description, an ext field edit queues the note for sync.
    values.put("sync_status", "0");

    nUpdated = cr.update(BookNoteContract.CONTENT_URI, values, "_id = ?  ",
        new String[] { "" + noteId });
    return nUpdated;
  }

  /**
   * insertOrMerge noteDO into db, return the rowId
   * 
   * @return the rowid operated.
   */
  public static long insertOrMerge(Context context, NoteEntry bookNoteDO, MergeListener mergeListener) {
    long rowid = -1;
    if (context == null || bookNoteDO == null)
      throw new RuntimeException("BookNoteDao.insertOrMerge null pointer, check me please!");

    // 1. has exists, update
    boolean exists = BookNoteDao.existsNote(context, bookNoteDO.getItemId(), bookNoteDO.getUserId(),
        bookNoteDO.getStartPosition(), bookNoteDO.getEndPosition());

    // An exact match on item, user, start and length counts as the same note. Its fields are
    // rewritten through updateNote, which selects by bookNoteDO's own _id, and that id is
    // returned; listeners get a null merged list.
    if (exists) {
      BookNoteDao.updateNote(context, bookNoteDO);
      if (mergeListener != null)
        mergeListener.onNotesMerged(bookNoteDO, null);
      rowid = bookNoteDO.getId();
      return rowid;
    }

    // This is reached only when there is no exact match. The overlap query skips deleted-marked
    // notes, other chapters and bookNoteDO's own row.
    List<NoteEntry> mergedNotes = BookNoteDao.findOverlappingNotes(context, bookNoteDO);

    // 2. merge mergedNotes into bookNoteDO and delete mergedNotes
    if (mergedNotes != null && mergedNotes.size() > 0) {

      // merge overlapping notes into one, then update db
      NoteEntry merged = BookNoteDao.mergeNotes(context, bookNoteDO, mergedNotes, mergeListener);
      // The id returned is that of the kept note. When bookNoteDO had no id, this is an existing
      // overlapping note.
      rowid = merged.getId();
    } else { // 3. insert or update bookNoteDO
      rowid = bookNoteDO.getId();
      // A positive id means the note is already stored, so it is rewritten. Otherwise it is
      // inserted, and the new row id (or -1 if insertNote declined) is written back into the entry
      // before listeners see it.
      if (rowid > 0) {
        BookNoteDao.updateNote(context, bookNoteDO);
      } else {
        rowid = BookNoteDao.insertNote(context, bookNoteDO);
        bookNoteDO.setId(rowid);
      }

      if (mergeListener != null)
        mergeListener.onNotesMerged(bookNoteDO, null);
    }

    return rowid;
  }

  /**
   * merge bookNoteDO and mergedNotes; keeps bookNoteDO if it has a noteId, else a copy of the first merged note.
   * Other merged notes are marked as deleted.
   */
  public static NoteEntry mergeNotes(Context context, NoteEntry bookNoteDO, List<NoteEntry> mergedNotes,
      MergeListener mergeListener) {
    NoteEntry realNote = null;

    // When bookNoteDO already has a row, that row is kept and every overlapping note is marked
    // deleted.
    if (bookNoteDO.getId() > 0)
      realNote = bookNoteDO;

    NoteEntry note;
    for (Iterator<NoteEntry> iter = mergedNotes.iterator(); iter.hasNext();) {
      note = iter.next();

      // Each call widens bookNoteDO's range and adds text to its description, so bookNoteDO
      // accumulates each overlapping note in list order.
      adjustRange(bookNoteDO, note);

      // Without an id of its own, a copy of the first overlapping note becomes the row to keep,
      // and only the later notes are marked deleted. realNote stays null only when bookNoteDO has
      // no id and the list is empty, so callers pass a non-empty list.
      if (realNote == null) {
        realNote = note.copy();
      } else {
        BookNoteDao.markDeletedById(context, note.getId());
      }
    }

    // Only range and description come from bookNoteDO; a reused note keeps its other stored
    // fields. updateNote also resets sync_status to "0".
    realNote.setStartPosition(bookNoteDO.getStartPosition());
    realNote.setEndPosition(bookNoteDO.getEndPosition());
    realNote.setNoteDescription(bookNoteDO.getNoteDescription());
    BookNoteDao.updateNote(context, realNote);

    // Listeners receive the whole overlapping list, including the entries just marked deleted.
    if (mergeListener != null)
      mergeListener.onNotesMerged(realNote, mergedNotes);

    return realNote;
  }

  /**
   * widen org's range by its overlap with dest; dest range stays unchanged.
   */
  public static void adjustRange(NoteEntry org, NoteEntry dest) {
    // end_position is read as a length, and ends are computed as start plus length. The long
    // values are narrowed to int.
    int desLength = (int) org.getEndPosition();
    int srcLength = (int) dest.getEndPosition();

    int desStartPos = (int) org.getStartPosition();
    // Text is merged before any branch below moves org's start, so the start comparison in
    // mergeNoteText uses the original positions.
    int desEndPos = desStartPos + desLength;
    int srcStartPos = (int) dest.getStartPosition();
    int srcEndPos = srcStartPos + srcLength;

    // update org's description
    mergeNoteText(org, dest);

    // adjust location
    if ((desStartPos < srcStartPos) && desEndPos >= srcStartPos && desEndPos <= srcEndPos) {
      // org starts before dest and ends inside it
      org.setStartPosition(desStartPos);
      // Worked case: org at 10 with length 5 (end 15) and dest at 12 with length 10 (end 22) give
      // start 10 and length 22 - 10 = 12, reaching dest's end.
      org.setEndPosition(srcEndPos - desStartPos);
    } else if (desStartPos <= srcEndPos && desEndPos > srcEndPos && desStartPos >= srcStartPos) {
      // org starts inside dest and ends after it
      org.setStartPosition(srcStartPos);
      // Worked case: org at 14 with length 10 (end 24) and dest at 10 with length 8 (end 18) give
      // start 10 and length 24 - 10 = 14.
      org.setEndPosition(desEndPos - srcStartPos);
    } else if (desStartPos < srcStartPos && desEndPos > srcEndPos) {
      // org covers dest
      org.setStartPosition(desStartPos);
      // org already spans dest, so it keeps its own start and length.
      org.setEndPosition(desLength);
    } else if (desStartPos > srcStartPos && desEndPos < srcEndPos) {
      // dest covers org
      org.setStartPosition(srcStartPos);
      // org takes dest's whole range. When no branch matches, org's range is left as it was.
      org.setEndPosition(srcLength);
    }
  }

  /**
   * merge description, while adjustRange()
   */
  private static void mergeNoteText(NoteEntry org, NoteEntry dest) {
    String srcDescription, desDescription;
    srcDescription = dest.getNoteDescription();

    // An empty dest description changes nothing, and an empty org description is simply replaced
    // by dest's.
    if (!TextUtils.isEmpty(srcDescription)) {
      desDescription = org.getNoteDescription();
      if (TextUtils.isEmpty(desDescription)) {
        org.setNoteDescription(srcDescription);
      } else {
        // Both descriptions are joined with a newline, the one from the note that starts earlier
        // first. For example, dest at 5 with "b" and org at 9 with "a" give "b\na".
        if (dest.getStartPosition() < org.getStartPosition()) {
          org.setNoteDescription(srcDescription + "\n" + desDescription);
        } else {
          org.setNoteDescription(desDescription + "\n" + srcDescription);
        }
      }
    }
  }

  /**
   * Called after insertOrMerge or mergeNotes has written the resulting note. The list is null when
   * nothing was merged.
   */
  public interface MergeListener {

    /**
     * invoked when notes merged into a result.
     * 
     * @param note
     *          the resulting note.
     * @param mergedNotes
     *          notes merged into it, maybe null.
     */
    public void onNotesMerged(NoteEntry note, List<NoteEntry> mergedNotes);
  }

  /**
   * find notes of the same item, user and chapter overlapping bookNoteDO's range, excluding deleted ones and
   * bookNoteDO itself.
   * 
   * @return maybe null
   */
  public static List<NoteEntry> findOverlappingNotes(Context context, NoteEntry bookNoteDO) {
    List<NoteEntry> list = null;
    if (context == null || bookNoteDO == null)
      throw new RuntimeException("BookNoteDao.isExistMerged null pointer, check me please!");

    ContentResolver resolver = context.getContentResolver();
    Cursor cursor = null;
    try {
      long start_s = bookNoteDO.getStartPosition(), end_s = bookNoteDO.getStartPosition()
          + bookNoteDO.getEndPosition();

      // The four or-ed clauses match adjustRange's four cases, with bookNoteDO as org and each row
      // as dest: starts before and ends inside, starts inside and ends after, covers the row, or
      // lies inside it. Numbers are formatted into the string, and only item and user are bound
      // arguments.
      String selection = String
          .format(
              "(( %d<start_position and %d>=start_position and %d<=start_position+end_position)  or (%d>start_position+end_position and %d<=start_position+end_position and %d>=start_position) or (%d<start_position and %d>start_position+end_position) or (%d>start_position and %d<start_position+end_position))  and item_id=? and user_id=? and stauts <> 1 and _id <> %d and chapter_index=%d",
              start_s, end_s, end_s, end_s, start_s, start_s, start_s, end_s, start_s, end_s,
              bookNoteDO.getId(), bookNoteDO.getChapterIndex());
      String[] selectionArgs = new String[] { String.valueOf(bookNoteDO.getItemId()),
          String.valueOf(bookNoteDO.getUserId()) };

      cursor = resolver.query(BookNoteContract.CONTENT_URI, null, selection, selectionArgs, null);
      if (cursor != null && cursor.moveToFirst()) {
        // A list is created only when at least one row matched, so no match gives null rather than
        // an empty list. There is no catch block, so query errors reach the caller.
        list = new LinkedList<NoteEntry>();
        do {
          NoteEntry noteDO = new NoteEntry();
          noteDO.readFromCursor(cursor);
          list.add(noteDO);
        } while (cursor != null && cursor.moveToNext());
      }
    } finally {
      if (cursor != null)
        cursor.close();
    }
    return list;
  }

  /**
   * query noteById
   */
  public static NoteEntry queryNoteById(Context context, long id) {
    if (context == null)
      return null;

    ContentResolver cr = context.getContentResolver();
    if (cr == null)
      return null;

    Cursor cursor = null;
    try {
      String selection = "_id = ?";
      String[] selectionArgs = new String[] { "" + id };
      cursor = cr.query(BookNoteContract.CONTENT_URI, null, selection, selectionArgs, null);
      // Only the first matching row is read. Errors are printed and give null, the same as no
      // match.
      if (cursor != null && cursor.moveToFirst()) {
        NoteEntry note = new NoteEntry();
        note.readFromCursor(cursor);
        return note;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return null;
  }

  /**
   * query local _id by serverId
   * 
   * @return -1 if not found
   */
  public static long queryIdByServerId(Context context, String serverId) {
    if (context == null)
      return -1;

    ContentResolver cr = context.getContentResolver();
    if (cr == null)
      return -1;

    Cursor cursor = null;
    try {
      String selection = "server_id = ?";
      String[] selectionArgs = new String[] { serverId };
      cursor = cr.query(BookNoteContract.CONTENT_URI, new String[] { "_id" }, selection, selectionArgs, null);
      if (cursor != null && cursor.moveToFirst()) {
        // The projection holds only _id. A missing column index returns -1, the same as no row.
        int idIndex = cursor.getColumnIndex("_id");
        if (idIndex < 0)
          return -1;
        long id = cursor.getLong(idIndex);
        return id;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return -1;
  }

  /**
   * query noteByServerId
   */
  public static NoteEntry queryNoteByServerId(Context context, String serverId) {
    if (context == null)
      return null;
    ContentResolver cr = context.getContentResolver();
    if (cr == null)
      return null;

    Cursor cursor = null;
    try {
      String selection = "server_id = ?";
      String[] selectionArgs = new String[] { serverId };
      cursor = cr.query(BookNoteContract.CONTENT_URI, null, selection, selectionArgs, null);
      if (cursor != null && cursor.moveToFirst()) {
        NoteEntry note = new NoteEntry();
        note.readFromCursor(cursor);
        return note;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return null;
  }

  /**
   * item_id && user_id && start_position && end_position, ignoring deleted notes
   */
  public static boolean existsNote(Context context, String bookItemId, String userId, long startPosition,
      long endposition) {
    boolean yes = false;
    if (context == null)
      return yes;
    ContentResolver cr = context.getContentResolver();
    if (cr == null)
      return yes;

    Cursor cursor = null;
    try {
      cursor = cr.query(BookNoteContract.CONTENT_URI, new String[] { "_id" },
          "item_id = ? and  user_id = ? and start_position =?  and end_position =? and stauts <> ? ",
          new String[] { bookItemId, userId, String.valueOf(startPosition), String.valueOf(endposition),
              Integer.toString(1) }, null);
      // Any matching row counts. Errors are printed and reported as not existing.
      if (cursor != null && cursor.getCount() > 0) {
        yes = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return yes;
  }

  /**
   * query notes by specify user
   */
  public static ArrayList<NoteEntry> queryNotesByUser(Context context, String userId) {
    if (context == null)
      return null;

    ContentResolver resolver = context.getContentResolver();
    if (resolver == null)
      return null;

    ArrayList<NoteEntry> list = null;
    Cursor cursor = null;
    try {
      // There is no stauts filter, so deleted-marked notes are included. Null rather than an empty
      // list means no rows or a failure.
      cursor = resolver.query(BookNoteContract.CONTENT_URI, null, "user_id = ?", new String[] { userId },
          null);
      if (cursor != null && cursor.moveToFirst()) {
        list = new ArrayList<NoteEntry>(cursor.getCount());
        do {
          NoteEntry noteDO = new NoteEntry();
          noteDO.readFromCursor(cursor);
          list.add(noteDO);
        } while (cursor != null && cursor.moveToNext());
      }
    } catch (Exception e) {
      e.printStackTrace();
      list = null;
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return list;
  }

  /**
   * update entryFile by rowid
   */
  public static void updateEntryFiles(Context context, List<NoteEntry> notes) {
    if (context == null || notes == null || notes.size() == 0)
      return;

    ContentResolver resolver = context.getContentResolver();

    ContentValues values;
    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(notes.size());
    for (NoteEntry bookNoteDO : notes) {
      values = new ContentValues();
      // entry_file is written only for notes that carry an entry file. Other notes get no update
      // op.
      if (TextUtils.isEmpty(bookNoteDO.getEntryFile()))
        continue;
      values.put("entry_file", bookNoteDO.getEntryFile());

      Builder builder = ContentProviderOperation.newUpdate(BookNoteContract.CONTENT_URI).withValues(values)
          .withSelection("_id = ?", new String[] { "" + bookNoteDO.getId() });
      ops.add(builder.build());
    }

    // All ops run in one applyBatch against the provider authority, even when every note was
    // skipped and the list is empty. Failures are printed and swallowed, so callers get no signal.
    try {
      resolver.applyBatch("com.taobao.reader", ops);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * query unsyncedNotes
   */
  public static List<NoteEntry> queryUnsyncedNotes(Context context, String userId, String bookItemId) {
    if (context == null)
      return null;

    ContentResolver resolver = context.getContentResolver();
    if (resolver == null)
      return null;

    List<NoteEntry> list = null;
    Cursor cursor = null;
    try {
      // updateNote, updateDescription, updateExtField and both markDeleted methods write
      // sync_status "0", so edits and soft deletes both appear here; deleted rows are not filtered
      // out.
      cursor = resolver.query(BookNoteContract.CONTENT_URI, null, "user_id = ? and item_id = ? and sync_status =? ",
          new String[] { userId, bookItemId, "0" }, null);
      if (cursor != null && cursor.moveToFirst()) {
        list = new ArrayList<NoteEntry>(cursor.getCount());
        do {
          NoteEntry noteDO = new NoteEntry();
          noteDO.readFromCursor(cursor);
          list.add(noteDO);
        } while (cursor != null && cursor.moveToNext());
      }
    } catch (Exception e) {
      e.printStackTrace();
      list = null;
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return list;
  }

  /**
   * query notes whose chapterIndex is unset (-1) and whose status is not deleted
   */
  public static ArrayList<NoteEntry> queryActiveNotesWithChapter(Context context, String userId, String itemId) {
    if (context == null || TextUtils.isEmpty(userId) || TextUtils.isEmpty(itemId))
      return null;

    ArrayList<NoteEntry> list = null;
    ContentResolver resolver = context.getContentResolver();
    if (resolver == null)
      return list;

    Cursor cursor = null;
    try {
      // clearChapterIndexes writes chapter_index -1, so this returns live notes whose chapter is
      // still unset. Errors return null without printing anything.
      cursor = resolver.query(BookNoteContract.CONTENT_URI, null,
          "user_id = ? and item_id = ? and chapter_index =? and stauts <>? ", new String[] { userId, itemId, "-1",
          Integer.toString(1) }, null);
      if (cursor != null && cursor.moveToFirst()) {
        list = new ArrayList<NoteEntry>(cursor.getCount());
        do {
          NoteEntry noteDO = new NoteEntry();
          noteDO.readFromCursor(cursor);
          list.add(noteDO);
        } while (cursor != null && cursor.moveToNext());
      }
    } catch (Exception e) {
      return null;
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return list;
  }

  /**
   * like select chapterIndex from NoteEntry where userId = 'xxx' and itemId = 'xxx' and pageNum = -1 group by
   * chapterIndex; it will add items into chapterIndexes.
   */
  public static void collectChapterIndexes(Context context, String userId, String itemId,
      HashMap<String, Integer> chapterIndexes) {
    if (context == null || chapterIndexes == null)
      return;

    ContentResolver resolver = context.getContentResolver();
    if (resolver == null)
      return;

    Cursor cursor = null;
    try {
      // Only rows with page_num -1, as clearPageNums writes it, that are not deleted-marked add
      // their chapter.
      cursor = resolver.query(BookNoteContract.CONTENT_URI, new String[] { "chapter_index" },
          "user_id = ? and item_id = ? and page_num = ? and stauts <> ? ",
          new String[] { userId, itemId, "-1", Integer.toString(1) }, null);
      if (cursor != null && cursor.moveToFirst()) {
        int index = -1;
        do {
          index = cursor.getColumnIndex("chapter_index");
          if (index >= 0) {
            int chapter = cursor.getInt(index);

            // Keys are the decimal chapter number, and existing keys are left alone. Chapters 3,
            // 3, 5 add "3"=3 and "5"=5, and the map's earlier entries stay.
            if (!chapterIndexes.containsKey("" + chapter)) {
              chapterIndexes.put("" + chapter, chapter);
            }
          }
        } while (cursor != null && cursor.moveToNext());
      }
    } catch (Exception e) {
      e.printStackTrace();

    } finally {
      if (cursor != null)
        cursor.close();
    }
  }

  public static ArrayList<NoteEntry> queryNotesByItemOrdered(Context context, String userId, String itemId) {
    if (context == null)
      return null;

    ContentResolver resolver = context.getContentResolver();
    if (resolver == null)
      return null;

    ArrayList<NoteEntry> list = null;
    Cursor cursor = null;
    try {
      // The newest gmt_modify comes first, and deleted-marked notes are included.
      cursor = resolver.query(BookNoteContract.CONTENT_URI, null, "user_id = ? and item_id = ?",
          new String[] { userId, itemId }, "gmt_modify desc");
      if (cursor != null && cursor.moveToFirst()) {
        list = new ArrayList<NoteEntry>(cursor.getCount());
        do {
          NoteEntry noteDO = new NoteEntry();
          noteDO.readFromCursor(cursor);
          list.add(noteDO);
        } while (cursor != null && cursor.moveToNext());
      }
    } catch (Exception e) {
      e.printStackTrace();
      list = null;
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return list;
  }

  public static void applyInsertBatch(Context context, List<NoteEntry> notes) {
    if (notes == null || notes.size() == 0)
      return;

    ContentResolver resolver = context.getContentResolver();

    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
    for (NoteEntry bookNoteDO : notes) {
      // Each note becomes a plain insert of its full values, without the existsNote or overlap
      // checks that insertNote and insertOrMerge make. It runs as one batch, and errors are
      // printed and swallowed.
      Builder builder = ContentProviderOperation.newInsert(BookNoteContract.CONTENT_URI)
          .withValues(bookNoteDO.toContentValues());
      ops.add(builder.build());
    }

    try {
      resolver.applyBatch("com.taobao.reader", ops);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static ArrayList<ContentProviderOperation> buildSyncOps(Context context, List<NoteEntry> notes) {
    ArrayList<ContentProviderOperation> ops = null;
    if (notes == null || notes.size() == 0)
      return ops;

    ops = new ArrayList<ContentProviderOperation>();

    for (NoteEntry bookNoteDO : notes) {
      // only notes with server status "0" are applied
      if (!"0".equals(bookNoteDO.getServerStatus()))
        continue;
      // This runs one query per note on the calling thread, looking up the local row by server id.
      NoteEntry ondbNote = queryNoteByServerId(context, bookNoteDO.getServerId());

      if (ondbNote != null) {
        // The newer copy wins. A local gmt_modify of 100 and an incoming 200 give an update by
        // server_id; an incoming time that is equal or older gives no op.
        if (ondbNote.getModifyTime() < bookNoteDO.getModifyTime()) {
          Builder builder = ContentProviderOperation.newUpdate(BookNoteContract.CONTENT_URI)
              .withValues(bookNoteDO.toContentValues())
              .withSelection("server_id =?", new String[] { "" + bookNoteDO.getServerId() });

          ops.add(builder.build());
        }

      } else {
        // No local row has this server id, so the note is inserted as it is.
        Builder builder = ContentProviderOperation.newInsert(BookNoteContract.CONTENT_URI)
            .withValues(bookNoteDO.toContentValues());
        ops.add(builder.build());
      }
    }

    return ops;
  }

  public static void updatePageNums(Context context, List<NoteEntry> notes) {
    if (notes == null || notes.size() == 0)
      return;

    ContentResolver resolver = context.getContentResolver();

    ContentValues values;
    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
    for (NoteEntry bookNoteDO : notes) {
      values = new ContentValues();
      // Each note gets a page_num update by local _id, all in one batch. Errors are printed and
      // swallowed.
      values.put("page_num", bookNoteDO.getPageNum());

      Builder builder = ContentProviderOperation.newUpdate(BookNoteContract.CONTENT_URI).withValues(values)
          .withSelection("_id =?", new String[] { "" + bookNoteDO.getId() });
      ops.add(builder.build());
    }

    try {
      resolver.applyBatch("com.taobao.reader", ops);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * query notes in given chapter whose page number is unset and that are not deleted
   */
  public static ArrayList<NoteEntry> queryNotesByChapter(Context context, String userId, String itemId,
      int chapterIndex) {
    if (context == null)
      return null;

    ContentResolver cr = context.getContentResolver();
    if (cr == null)
      return null;

    ArrayList<NoteEntry> list = null;
    Cursor cursor = null;
    try {
      // The chapter index is passed as a string argument. Only live notes whose page_num is still
      // -1 are returned.
      cursor = cr.query(
          BookNoteContract.CONTENT_URI,
          null,
          "user_id = ? and item_id = ? and chapter_index=? and page_num = ? and stauts <> ? ",
          new String[] { userId, itemId, "" + chapterIndex, "-1", Integer.toString(1) }, null);
      if (cursor != null && cursor.moveToFirst()) {
        list = new ArrayList<NoteEntry>(cursor.getCount());
        do {
          NoteEntry bookNoteDO = new NoteEntry();
          bookNoteDO.readFromCursor(cursor);
          list.add(bookNoteDO);
        } while (cursor != null && cursor.moveToNext());
      }
    } catch (Exception e) {
      e.printStackTrace();
      list = null;
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return list;
  }

  public static ArrayList<NoteEntry> queryNotesByChapterName(Context context, String userId, String itemId,
      String chapterName) {
    if (context == null)
      return null;

    ContentResolver cr = context.getContentResolver();
    if (cr == null)
      return null;

    ArrayList<NoteEntry> list = null;
    Cursor cursor = null;
    try {
      // This matches notes whose entry_file equals chapterName and skips deleted-marked ones.
      cursor = cr.query(
          BookNoteContract.CONTENT_URI,
          null,
          "user_id = ? and item_id = ? and entry_file=? and stauts <> ? ",
          new String[] { userId, itemId, chapterName, Integer.toString(1) }, null);
      if (cursor != null && cursor.moveToFirst()) {
        list = new ArrayList<NoteEntry>(cursor.getCount());
        do {
          NoteEntry bookNoteDO = new NoteEntry();
          bookNoteDO.readFromCursor(cursor);
          list.add(bookNoteDO);
        } while (cursor != null && cursor.moveToNext());
      }
    } catch (Exception e) {
      e.printStackTrace();
      list = null;
    } finally {
      if (cursor != null)
        cursor.close();
    }

    return list;
  }

  public static boolean clearPageNums(Context context, String userId, String itemId) {
    boolean yes = false;
    if (context == null)
      return false;
    ContentResolver cr = context.getContentResolver();
    if (cr == null)
      return false;

    ContentValues cv = new ContentValues();
    // page_num is reset to -1 for every note of this user and book, deleted-marked ones included.
    // The rows then match queryNotesByChapter and collectChapterIndexes again.
    cv.put("page_num", -1);
    String selection = "user_id=? and item_id=?";
    String[] selectionArgs = new String[] { userId, itemId };
    int count = cr.update(BookNoteContract.CONTENT_URI, cv, selection, selectionArgs);
    if (count > 0) {
      yes = true;
    }

    return yes;
  }

  public static boolean clearChapterIndexes(Context context, String userId, String itemId) {
    boolean yes = false;
    if (context == null)
      return false;
    ContentResolver cr = context.getContentResolver();
    if (cr == null)
      return false;

    ContentValues cv = new ContentValues();
    // chapter_index is reset to -1, the value queryActiveNotesWithChapter selects on. The result
    // is true when any row changed.
    cv.put("chapter_index", -1);
    String selection = "user_id=? and item_id=?";
    String[] selectionArgs = new String[] { userId, itemId };
    int count = cr.update(BookNoteContract.CONTENT_URI, cv, selection, selectionArgs);
    if (count > 0) {
      yes = true;
    }

    return yes;
  }
}
