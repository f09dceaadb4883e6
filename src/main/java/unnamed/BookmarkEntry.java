/*
 * Bookmark record that moves between an object and a database row: toContentValues fills a
 * ContentValues for an insert or update, and fromCursor loads fields from the cursor's current
 * row. It holds a start and end position, a chapter index and file, text, a page number and sync
 * state strings, and keeps its type in the inherited extField. Callers set fields through the
 * setters before writing and must position the cursor on a row before reading.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

public class BookmarkEntry extends BaseRecord {

	private final long localId = 0;
	private long startPosition;
	private long endPosition;
	private String entryFile;
	/**
	 * -1 stands for no chapter set, and it is still written to chapter_index as -1.
	 */
	private int chapterIndex = -1;
	private String bookmarkContent;
	private String bookmarkDescription;
	/**
	 * status and syncStatus start as "0", so a new bookmark writes "0" to both columns unless they
	 * are changed.
	 */
	private String status = "0";
	private String serverId;
	private String syncStatus = "0";
	private String serverStatus;
	private String bookmarkId;
	/**
	 * Stays -1 until it is set or read from a page_num column.
	 */
	private int pageNum = -1;

	public String getServerStatus() {
		return serverStatus;
	}

	public void setServerStatus(String serverStatus) {
		this.serverStatus = serverStatus;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * @return the chapter index
	 */
	public int getChapterIndex() {
		return chapterIndex;
	}

	/**
	 * @param chapterId
	 *            the chapter index to set
	 */
	public void setChapterIndex(int chapterId) {
		this.chapterIndex = chapterId;
	}

	/**
	 * @return the startPosition
	 */
	public long getStartPosition() {
		return startPosition;
	}

	/**
	 * @param startPosition
	 *            the startPosition to set
	 */
	public void setStartPosition(long startPosition) {
		this.startPosition = startPosition;
	}

	/**
	 * @return the endPosition
	 */
	public long getEndPosition() {
		return endPosition;
	}

	/**
	 * @param endPosition
	 *            the endPosition to set
	 */
	public void setEndPosition(long endPosition) {
		this.endPosition = endPosition;
	}

	/**
	 * @return the bookmarkContent
	 */
	public String getBookmarkContent() {
		return bookmarkContent;
	}

	/**
	 * @param content
	 *            the bookmarkContent to set
	 */
	public void setBookmarkContent(String content) {
		this.bookmarkContent = content;
	}

	/**
	 * @return the bookmarkDescription
	 */
	public String getBookmarkDescription() {
		return bookmarkDescription;
	}

	/**
	 * @param desc
	 *            the bookmarkDescription to set
	 */
	public void setBookmarkDescription(String desc) {
		this.bookmarkDescription = desc;
	}

	/**
	 * @return the entryFile
	 */
	public String getEntryFile() {
		return entryFile;
	}

	/**
	 * @param chapterFile
	 *            the entryFile to set
	 */
	public void setEntryFile(String chapterFile) {
		this.entryFile = chapterFile;
	}

	public String getSyncStatus() {
		return syncStatus;
	}

	public void setSyncStatus(String syncStatus) {
		this.syncStatus = syncStatus;
	}

	/**
	 * The bookmark's type, kept in the ext_field column.
	 */
	public String getBookmarkType() {
		return extField;
	}

	/**
	 * Overwrites the same inherited extField that getBookmarkType returns, so the two share one
	 * value.
	 */
	public void setBookmarkType(String bookmarkType) {
		extField = bookmarkType;
	}

	public BookmarkEntry() {
		super();
	}

	public void setPageNum(int num) {
		this.pageNum = num;
	}

	public int getPageNum() {
		return pageNum;
	}

	@Override
	protected void toContentValues(ContentValues cv) {
		// A null ContentValues is ignored. The numeric columns start_position, end_position,
		// chapter_index and page_num are always put, even at their defaults. Each string column is
		// put only when non-empty, so in an update a null or empty field leaves the stored value
		// unchanged.
		if (cv == null)
			return;

		cv.put("start_position", startPosition);

		cv.put("end_position", endPosition);

		if (!TextUtils.isEmpty(bookmarkId)) {
			cv.put("bookmark_id", bookmarkId);
		}

		if (!TextUtils.isEmpty(entryFile)) {
			cv.put("entry_file", entryFile);
		}
		cv.put("chapter_index", chapterIndex);

		if (!TextUtils.isEmpty(bookmarkContent)) {
			cv.put("bookmark_content", bookmarkContent);
		}

		if (!TextUtils.isEmpty(bookmarkDescription)) {
			cv.put("bookmark_description", bookmarkDescription);
		}

		if (!TextUtils.isEmpty(status)) {
			cv.put("stauts", status);
		}

		if (!TextUtils.isEmpty(serverId)) {
			cv.put("server_id", serverId);
		}

		if (!TextUtils.isEmpty(syncStatus)) {
			cv.put("sync_status", syncStatus);
		}
		
		cv.put("page_num", pageNum);
	}

	@Override
	protected void fromCursor(Cursor cursor) {
		// Each column is read only when getColumnIndex finds it, since it returns -1 otherwise, so
		// a cursor with a narrower projection leaves the other fields as they were. For example,
		// selecting just start_position and end_position keeps chapterIndex at -1 on a new entry.
		if (cursor == null)
			return;
		int index = cursor.getColumnIndex("start_position");
		if (index >= 0) {
			startPosition = cursor.getLong(index);
		}
		index = cursor.getColumnIndex("end_position");
		if (index >= 0) {
			endPosition = cursor.getLong(index);
		}
		index = cursor.getColumnIndex("entry_file");
		if (index >= 0) {
			entryFile = cursor.getString(index);
		}
		index = cursor.getColumnIndex("chapter_index");
		if (index >= 0) {
			chapterIndex = cursor.getInt(index);
		}
		index = cursor.getColumnIndex("bookmark_content");
		if (index >= 0) {
			bookmarkContent = cursor.getString(index);
		}
		index = cursor.getColumnIndex("bookmark_description");
		if (index >= 0) {
			bookmarkDescription = cursor.getString(index);
		}
		// Reads the column named "stauts", the same name toContentValues writes.
		index = cursor.getColumnIndex("stauts");
		if (index >= 0) {
			status = cursor.getString(index);
		}
		index = cursor.getColumnIndex("sync_status");
		if (index >= 0) {
			syncStatus = cursor.getString(index);;
		}
		index = cursor.getColumnIndex("server_id");
		if (index >= 0) {
			serverId = cursor.getString(index);;
		}
		
		index = cursor.getColumnIndex("page_num");
		if (index >= 0) {
			pageNum = cursor.getInt(index);
		}
	}
}
