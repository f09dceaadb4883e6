/*
 * Holds a NoteActionListener that does nothing, for callers that must pass a listener but don't
 * need to react to note events.
 */
package unnamed;

import com.taobao.reader.athena.DataObject;

import java.util.Set;

/**
 * 笔记操作的回调
 */
public class NoteCallbacks {

    /**
     * 不做任何处理的笔记操作监听器
     */
    public static class NoopListener implements ReadPageNoteManager.NoteActionListener {

        /**
         * Every callback ignores its arguments, so a subclass can override only the events it
         * needs.
         */
        @Override
        public void onLineChanged(boolean hasLineStart, boolean hasLineEnd, long noteId, String note, int color) {
        }

        @Override
        public void onNotesRemoved(Set<Integer> indexes) {
        }

        @Override
        public void onChapterLink(int pageIndex, String url) {
        }

        @Override
        public void onObjectAction(int page, int type, DataObject.AthObject obj, boolean isNewLine) {
        }
    }
}
