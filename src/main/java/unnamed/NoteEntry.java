/*
 * Reading note record that maps to and from a database row and also carries two colors. The colors
 * live in the inherited extField as "first,second": the color setters rebuild that string,
 * setExtField ignores outside values, and fromCursor parses it back into the two ints. copy and
 * clone both give a shallow copy. toContentValues and fromCursor move the position range, chapter,
 * text, page number and sync fields.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

public class NoteEntry extends BaseRecord implements Cloneable {
    private String entryFile;
    private long timestamp = 0l;
    private int chapterIndex = -1;
    private long startPosition = 0l;
    private long endPosition = 0l;
    private int firstColor = 0;
    private int secondColor = 0;
    private String noteContent;
    private String noteDescription;
    private String extraValue;
    /**
     * status and syncStatus start as "0" and are written under the "stauts" and "sync_status"
     * columns.
     */
    private String status = "0";
    private String serverId;
    private String syncStatus = "0";
    private String serverStatus;
    private String noteId;
    private String chapterName;
    /**
     * Stays -1 until it is set or loaded, and it is always written to page_num.
     */
    private int pageNum = -1;

    public NoteEntry copy() {
        NoteEntry dest = null;
        try {
            // Calls super.clone() rather than clone(), because clone() delegates back to copy()
            // and calling it here would recurse without end.
            dest = (NoteEntry) super.clone();
        } catch (CloneNotSupportedException e) {
            // The fallback builds a new entry and copies all seventeen fields declared here plus
            // the inherited extField, createTime, recordType, modifyTime, recordStatus, id, itemId
            // and userId. Strings are shared, not duplicated.
            dest = new NoteEntry();

            dest.chapterIndex = this.chapterIndex;
            dest.startPosition = this.startPosition;
            dest.endPosition = this.endPosition;
            dest.timestamp = this.timestamp;
            dest.extraValue = this.extraValue;
            dest.noteId = this.noteId;
            dest.chapterName = this.chapterName;
            dest.noteContent = this.noteContent;
            dest.noteDescription = this.noteDescription;
            dest.entryFile = this.entryFile;
            dest.extField = this.extField;
            dest.createTime = this.createTime;
            dest.recordType = this.recordType;
            dest.modifyTime = this.modifyTime;
            dest.recordStatus = this.recordStatus;
            dest.id = this.id;
            dest.itemId = this.itemId;

            dest.firstColor = this.firstColor;
            dest.secondColor = this.secondColor;

            dest.pageNum = this.pageNum;

            dest.serverId = this.serverId;
            dest.serverStatus = this.serverStatus;
            dest.status = this.status;
            dest.syncStatus = this.syncStatus;

            dest.userId = this.userId;
        }
        return dest;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // copy() catches CloneNotSupportedException itself, so this override never throws it
        // despite its declaration.
        return copy();
    }

    public String getServerStatus() {
        return serverStatus;
    }

    public void setServerStatus(String serverStatus) {
        this.serverStatus = serverStatus;
    }

    public String getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(String syncStatus) {
        this.syncStatus = syncStatus;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /**
     * @return the status
     */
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
     * @param chapteId
     *            the chapter index to set
     */
    public void setChapterIndex(int chapteId) {
        this.chapterIndex = chapteId;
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
     * @param name
     *            the chapterName to set
     */
    public void setChapterName(String name) {
        this.chapterName = name;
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

    public void setFirstColor(int color) {
        firstColor = color;
        // extField is rebuilt from both colors on each change; for example, firstColor -65536 with
        // secondColor 255 gives "-65536,255".
        extField = firstColor + "," + secondColor;
    }

    public int getFirstColor() {
        return firstColor;
    }

    public void setSecondColor(int color) {
        secondColor = color;
        // Uses the same rebuild as setFirstColor, so the order of the two setter calls does not
        // change the final string.
        extField = firstColor + "," + secondColor;
    }

    public int getSecondColor() {
        return secondColor;
    }

    /**
     * Returns the current extField, which the color setters keep in the form "first,second".
     */
    @Override
    public String getExtField() {
        return extField;
    }

    /**
     * The ext field holds the color pair and is kept in sync by the color
     * setters, so outside values are ignored.
     */
    @Override
    public void setExtField(String extField) {

    }

    /**
     * @return the noteContent
     */
    public String getNoteContent() {
        return noteContent;
    }

    /**
     * @param content
     *            the noteContent to set
     */
    public void setNoteContent(String content) {
        this.noteContent = content;
    }

    /**
     * @return the noteDescription
     */
    public String getNoteDescription() {
        return noteDescription;
    }

    /**
     * @param desc
     *            the noteDescription to set
     */
    public void setNoteDescription(String desc) {
        this.noteDescription = desc;
    }

    public void setPageNum(int num) {
        this.pageNum = num;
    }

    public int getPageNum() {
        return pageNum;
    }

    @Override
    protected void toContentValues(ContentValues cv) {
        if (cv == null)
            return;

        // A null ContentValues is ignored. Positions, chapter_index, entry_file and page_num are
        // always put, and entry_file is put even when null, so an update writes null there. The
        // other strings are put only when non-empty, which leaves their stored values untouched in
        // an update.
        cv.put("start_position", startPosition);

        cv.put("end_position", endPosition);

        if (!TextUtils.isEmpty(noteId)) {
            cv.put("note_id", noteId);
        }

        if (!TextUtils.isEmpty(status)) {
            cv.put("stauts", status);
        }

        if (!TextUtils.isEmpty(serverId)) {
            cv.put("server_id", serverId);
        }

        cv.put("chapter_index", chapterIndex);

        cv.put("entry_file", entryFile);

        if (!TextUtils.isEmpty(noteContent)) {
            cv.put("note_content", noteContent);
        }

        if (!TextUtils.isEmpty(noteDescription)) {
            cv.put("note_description", noteDescription);
        }

        if (!TextUtils.isEmpty(syncStatus)) {
            cv.put("sync_status", syncStatus);
        }

        if (!TextUtils.isEmpty(chapterName)) {
            cv.put("chapter_name", chapterName);
        }

        cv.put("page_num", pageNum);
    }

    public NoteEntry() {
        super();
    }

    @Override
    protected void fromCursor(Cursor cursor) {
        if (cursor == null)
            return;
        // Every column read is guarded by getColumnIndex, so columns absent from the projection
        // keep the current field values, such as chapterIndex -1 and pageNum -1 on a new note.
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

        index = cursor.getColumnIndex("note_content");
        if (index >= 0) {
            noteContent = cursor.getString(index);
        }
        index = cursor.getColumnIndex("note_description");
        if (index >= 0) {
            noteDescription = cursor.getString(index);
        }

        // The colors come from extField as it stands when this runs, not from a column read in
        // this method. "-65536,255" sets -65536 and 255, and a third part is ignored. Fewer than
        // two parts leaves both colors as they were, and a non-integer part makes Integer.valueOf
        // throw NumberFormatException.
        if (!TextUtils.isEmpty(extField)) {
            String[] ary = extField.split(",");
            if (ary.length >= 2) {
                this.firstColor = Integer.valueOf(ary[0]);
                this.secondColor = Integer.valueOf(ary[1]);
            }
        }

        index = cursor.getColumnIndex("stauts");
        if (index >= 0) {
            status = cursor.getString(index);
        }

        index = cursor.getColumnIndex("server_id");
        if (index >= 0) {
            serverId = cursor.getString(index);
        }

        index = cursor.getColumnIndex("sync_status");
        if (index >= 0) {
            syncStatus = cursor.getString(index);
        }

        index = cursor.getColumnIndex("chapter_name");
        if (index >= 0) {
            chapterName = cursor.getString(index);
        }

        index = cursor.getColumnIndex("page_num");
        if (index >= 0) {
            pageNum = cursor.getInt(index);
        }
    }
}
