/*
 * Plain holder for the outcome of a sync exchange: note and bookmark lists, server reply fields
 * kept as strings, a list of string maps and several last-position strings. It has no constructor
 * logic, so every field is null until its setter runs.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public class SyncResult {

	/**
	 * Lists are stored by reference: the getter returns the same object passed to the setter, so
	 * later changes made by either side show in both.
	 */
	private List<NoteEntry> notes;
	private List<BookmarkEntry> bookmarks;
	/**
	 * message, resultCode, status, totalCount and itemId have setters but no getters here, so code
	 * outside this class cannot read them back through it.
	 */
	private String message;
	private String resultCode;
	private String status;
	/**
	 * Kept as text, and nothing here checks that it holds a number.
	 */
	private String totalCount;
	private String lastSeqId;
	private String timeStamp;
	/**
	 * Each entry is a separate String-to-String map, and both the list and the maps are held as
	 * given.
	 */
	private List<Map<String, String>> execResult;
	private String itemId;
	private String lastServerId;
	private String lastEntryFile;
	private String lastChapterOffset;
	private String lastChapterType;

	public String getLastServerId() {
		return lastServerId;
	}

	public void setLastServerId(String lastServerId) {
		this.lastServerId = lastServerId;
	}

	public String getLastEntryFile() {
		return lastEntryFile;
	}

	public void setLastEntryFile(String lastEntryFile) {
		this.lastEntryFile = lastEntryFile;
	}

	public String getLastChapterOffset() {
		return lastChapterOffset;
	}

	public void setLastChapterOffset(String lastChapterOffset) {
		this.lastChapterOffset = lastChapterOffset;
	}

	public String getLastChapterType() {
		return lastChapterType;
	}

	public void setLastChapterType(String lastChapterType) {
		this.lastChapterType = lastChapterType;
	}

	public List<NoteEntry> getNotes() {
		return notes;
	}

	public void setNotes(List<NoteEntry> bookNoteList) {
		this.notes = bookNoteList;
	}

	public List<BookmarkEntry> getBookmarks() {
		return bookmarks;
	}

	public void setBookmarks(List<BookmarkEntry> bookMarkList) {
		this.bookmarks = bookMarkList;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public List<Map<String, String>> getExecResult() {
		return execResult;
	}

	public void setExecResult(List<Map<String, String>> execResult) {
		this.execResult = execResult;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getLastSeqId() {
		return lastSeqId;
	}

	public void setLastSeqId(String lastSeqId) {
		this.lastSeqId = lastSeqId;
	}

}
