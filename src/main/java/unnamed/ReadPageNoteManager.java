/*
 * Turns a reader page's touch callbacks into note editing. A long press followed by a drag draws a
 * temporary highlight, and releasing saves it. Tapping a highlight opens a panel for colour, note,
 * share and copy, tapping a note marker opens a pop-up sized to its text, and a trim gesture
 * resizes a saved note and merges it with any notes it now overlaps. currentLineInfo,
 * selectionRect, pageView and the trim fields are shared between the callbacks, so the page view
 * must deliver down, move and up (or trim start, change and end) in order. Media playback and
 * image zoom go to three controllers made in the constructor.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.ReaderPlugApplication;
import com.taobao.reader.athena.Athena;
import com.taobao.reader.athena.DataObject;
import com.taobao.reader.reader.ui.activity.ReadBookActivity;
import com.taobao.reader.reader.ui.dialog.AddNoteDialog;
import com.taobao.reader.reader.widget.AudioMediaControllerCustom;
import com.taobao.reader.reader.widget.AudioViewCustom;
import com.taobao.reader.reader.widget.MagnifierView;
import com.taobao.reader.reader.widget.ReadPageImageView;
import com.taobao.reader.widget.BounceRelativeLayout;
import com.taobao.reader.widget.PinchGestureManager;
import com.taobao.reader.widget.PinchImageView;
import com.taobao.reader.widget.ReaderPopPanel;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ReadPageNoteManager {
    private final String tag = "MultimeidaManager";

    private Activity activity;
    /**
     * Page cache that holds each note's drawn lines. It is final and is not cleared by release(),
     * so removals and merges keep using it; every use still checks it for null.
     */
    private final BookPageCache bookPageCacheManager;
    private BookInfo bookDO;
    private Athena athena;
    private final String bookId;

    /**
     * Helpers built once in the constructor and nulled by release(). Every later use checks for
     * null, so calls made after release() do nothing.
     */
    private AudioPlaybackController audioManager;
    private VideoPlayerController audioControl;
    private PinchZoomController pinchManager;

    // UI widgets
    private MagnifierView magnifier;
    /**
     * Pop-up with the colour buttons and the add, delete, share and copy actions for a tapped
     * highlight.
     */
    private ReaderPopPanel linePanel;
    /**
     * Pop-up that shows a note's text; showNotePanel sizes it from noteTextView's paint.
     */
    private ReaderPopPanel notePanel;
    /**
     * Full-screen layer behind the pop-ups. It is clickable only while a pop-up is shown, so a tap
     * outside a pop-up reaches clickListener and hides both pop-ups.
     */
    private View readerPanel;
    private TextView noteTextView;

    // State
    private NoteEntry currentNote;
    /**
     * Highlight being created, edited or trimmed. Each callback replaces or reads it, and
     * onEventDown clears it unless trim mode is on, so each gesture starts from the line it
     * selects.
     */
    private DataObject.AthLineInfo currentLineInfo;
    /**
     * True when the shown note belongs to a saved highlight, which makes it editable in the dialog
     * and skips the text conversion in showNotePanel. It is false for note objects that come from
     * the book.
     */
    private boolean addNoteMode;
    /**
     * Colour and style given to the next new highlight in onEventMove. The colour index is also
     * the position of the colour button in the panel.
     */
    private int selectedColorIndex = 0;
    private int selectedLineStyle = 0;
    /**
     * Page size in pixels, read from the page view on the first pop-up. Zero means not yet known,
     * and an orientation change resets it to zero.
     */
    private int pageWidth = 0;
    private int pageHeight = 0;
    /**
     * Screen rectangle of the last drag selection or of the last tapped line. onEventUp turns it
     * into text offsets, and onClickLine compares it by reference.
     */
    private Rect selectionRect;

    private ShareDialog shareHelper;
    private AddNoteDialog addNoteDialog;

    // Trim mode coordinates
    private float touchDownX;
    /**
     * Touch point where the trim gesture began. onTrimChanged measures the drag from here.
     */
    private float touchDownY;
    /**
     * isFirst and isLast flags of the note's first and last line when the trim began. They are
     * copied back onto the re-selected lines so the ends of the note keep their markers.
     */
    private boolean trimFirstFlag = false;
    private boolean trimLastFlag = false;
    /**
     * Height of the note's first line, used as the smallest height the trimmed rectangle may have.
     */
    private int trimLineHeight = 0;
    /**
     * trimRect is the note's bounds when the trim began and is cleared at trim end. trimResultRect
     * is the latest adjusted rectangle and is saved only if it is not null.
     */
    private Rect trimRect;
    private Rect trimResultRect;
    /**
     * Intrinsic heights of the two pop-up background drawables; they bound the note pop-up's text
     * height.
     */
    private int minPopHeight = 0;
    private int maxPopHeight = 0;
    /**
     * Rectangle of the last note pop-up. If the same text is shown at the same rectangle,
     * measuring and layout are skipped.
     */
    private Rect lastPanelRect;

    /**
     * Page view of the last long press, tapped line or tapped note marker. The save and merge
     * callbacks draw onto this view.
     */
    private ReadPageImageView pageView;

    private static final Layout.Alignment alignNormal = Layout.Alignment.ALIGN_NORMAL;

    /**
     * Receives line, removal, chapter-link and object events. It is nulled by release(), and every
     * use checks it for null.
     */
    private NoteActionListener listener;

    /**
     * Callbacks to the reading screen. They report changes that may reach past the lines drawn on
     * the current page.
     */
    public interface NoteActionListener {
        /**
         * Called when a line's color or note text changes.
         */
        public void onLineChanged(boolean hasLineStart, boolean hasLineEnd, long noteId, String note, int color);

        /**
         * Receives the set of indexes that the page cache returns when a note's lines are removed.
         */
        public void onNotesRemoved(Set<Integer> indexes);

        /**
         * Called only when a book-internal link resolves to a chapter index inside the book's
         * range.
         */
        public void onChapterLink(int pageIndex, String url);

        public void onObjectAction(int page, int type, DataObject.AthObject obj, boolean isNewLine);
    }

    /**
     * Set up the manager
     *
     * @param statusBar   height of status_bar
     */
    public ReadPageNoteManager(Activity activity, BookPageCache pageManager, Athena athena, BookInfo bookDO, int statusBar,
            NoteActionListener listener) {
        // bookDO must not be null, because its item id is read at once. The layout views must
        // already exist in the activity, because initViews looks them up.
        this.activity = activity;
        this.bookPageCacheManager = pageManager;
        this.athena = athena;
        this.bookDO = bookDO;
        this.bookId = bookDO.getItemId();
        this.listener = listener;

        // The listener is handed to the audio controller as well, so audio events can reach it
        // directly.
        this.audioManager = new AudioPlaybackController(this.activity, this.athena, this.bookDO, this.listener);
        this.audioControl = new VideoPlayerController(this.activity, this.athena, this.bookDO);
        this.pinchManager = new PinchZoomController(this.activity);
        // Runs after the helpers exist, because hasVisiblePanel and resetPanels query both the
        // views and the helpers.
        initViews(statusBar);
    }

    private void initViews(int statusBar) {
        // pop note panel
        notePanel = (ReaderPopPanel) activity.findViewById(R.id.readerpoppanel_show_note);
        notePanel.setOnClickListener(clickListener);
        noteTextView = (TextView) notePanel.findViewById(R.id.textview_pop_note);

        // line action panel
        linePanel = (ReaderPopPanel) activity.findViewById(R.id.readerpoppanel_pop_panel);
        // Only the intrinsic heights of these drawables are kept, as the lower and upper limits of
        // the note text height.
        Drawable bg = activity.getResources().getDrawable(R.drawable.reader_poptext_minheight);
        minPopHeight = bg.getIntrinsicHeight();
        bg = activity.getResources().getDrawable(R.drawable.reader_poptext_maxheight);
        maxPopHeight = bg.getIntrinsicHeight();

        selectedColorIndex = 0;
        // currentLineInfo is still null here, so these calls only mark the first colour button
        // selected.
        selectLineColor(0);
        selectedLineStyle = 0;
        setLineStyle(0);

        View view;
        view = linePanel.findViewById(R.id.imagebutton_line_color1);
        view.setOnClickListener(clickListener);
        // The tag is the colour index that clickListener reads back. It must match the child order
        // inside linearlayout_pop_linecolor, which selectLineColor uses.
        view.setTag(Integer.valueOf(0));
        view = linePanel.findViewById(R.id.imagebutton_line_color2);
        view.setOnClickListener(clickListener);
        view.setTag(Integer.valueOf(1));
        view = linePanel.findViewById(R.id.imagebutton_line_color3);
        view.setOnClickListener(clickListener);
        view.setTag(Integer.valueOf(2));
        view = linePanel.findViewById(R.id.imagebutton_line_color4);
        view.setOnClickListener(clickListener);
        view.setTag(Integer.valueOf(3));

        view = linePanel.findViewById(R.id.imagebutton_note_add);
        view.setOnClickListener(clickListener);

        view = linePanel.findViewById(R.id.imagebutton_note_delete);
        view.setOnClickListener(clickListener);

        view = linePanel.findViewById(R.id.imagebutton_pop_share);
        view.setOnClickListener(clickListener);

        view = linePanel.findViewById(R.id.imagebutton_note_copy);
        view.setOnClickListener(clickListener);

        // full screen panel
        readerPanel = activity.findViewById(R.id.relativelayout_reader_panel);
        readerPanel.setOnClickListener(clickListener);
        // Starts unclickable and becomes clickable only while a pop-up is open.
        readerPanel.setClickable(false);

        magnifier = (MagnifierView) activity.findViewById(R.id.magnifierview);
    }

    /**
     * True while anything sits above the page: zoom, either pop-up, trim mode, or playing video or
     * audio.
     */
    public boolean hasVisiblePanel() {
        if ((pinchManager != null && pinchManager.isZoomed())
                || (linePanel != null && linePanel.getVisibility() == View.VISIBLE)
                || (notePanel != null && notePanel.getVisibility() == View.VISIBLE)
                || (pageView != null && pageView.isTrimMode())
                || (audioControl != null && audioControl.isPlaying())
                || (audioManager != null && audioManager.isPlaying())) {
            return true;
        }
        return false;
    }

    /**
     * Like hasVisiblePanel, except that playing audio does not count and full-screen video does,
     * so audio can keep playing in the background.
     */
    public boolean hasActivePanel() {
        if ((pinchManager != null && pinchManager.isZoomed())
                || (linePanel != null && linePanel.getVisibility() == View.VISIBLE)
                || (notePanel != null && notePanel.getVisibility() == View.VISIBLE)
                || (pageView != null && pageView.isTrimMode())
                || (audioControl != null && audioControl.isFullScreen())) {
            return true;
        }
        return false;
    }

    public boolean isAudioPlaying() {
        return audioManager != null && audioManager.isPlaying();
    }

    public void stopAudio() {
        if (audioManager != null) {
            audioManager.pausePlayback();
        }
    }

    /**
     * Hide every open panel and leave media and trim mode.
     */
    public void resetPanels() {
        // A full-screen video is only taken out of full screen. A windowed video that is playing
        // is stopped.
        if (audioControl != null && audioControl.isPlaying()) {
            if (audioControl.isFullScreen()) {
                audioControl.exitFullScreen();
            } else {
                audioControl.stopPlayback();
            }
        }

        if (audioManager != null) {
            // Runs even when nothing is shown, so the audio controller always syncs its progress
            // on a reset.
            audioManager.syncProgress();
        }

        if (pinchManager != null && pinchManager.isZoomed()) {
            // Passing null asks the zoom helper to restore whatever image it zoomed, with no
            // particular view given.
            pinchManager.restoreOriginalSize(null);
        }

        if (linePanel != null && linePanel.getVisibility() == View.VISIBLE) {
            hideLinePanel();
        }

        if (notePanel != null && notePanel.getVisibility() == View.VISIBLE) {
            hideNotePanel();
        }

        if (pageView != null && pageView.isTrimMode()) {
            pageView.setTrimMode(false);
        }
    }

    /**
     * Called when orientation changed
     */
    public void onOrientationChanged(int newOrientation) {
        // Reset the page width so that the page can be re-calculated
        pageWidth = 0;
    }

    /**
     * Drops references to the activity, book, listener and engine, and releases the helpers.
     * Dialogs are dismissed first so none stays attached to a window that is going away.
     */
    public void release() {
        activity = null;
        bookDO = null;
        listener = null;
        athena = null;
        currentLineInfo = null;

        AndroidUtil.dismissDialog(addNoteDialog);

        if (shareHelper != null) {
            shareHelper.dismiss();
            shareHelper = null;
        }
        if (shareHelper != null) {
            shareHelper = null;
        }

        if (audioControl != null) {
            audioControl.release();
            audioControl = null;
        }
        if (audioManager != null) {
            audioManager.release();
            audioManager = null;
        }
        if (pinchManager != null) {
            pinchManager.release();
            pinchManager = null;
        }
    }

    /**
     * Links an audio view to the shared audio controller's next and previous listeners and status
     * listener. When direct is true, playback starts at once.
     */
    public void bindAudioView(AudioViewCustom audioView, View parentView, boolean direct) {
        // setup control panel
        AudioMediaControllerCustom mediaController = (AudioMediaControllerCustom) parentView
                .findViewById(R.id.audiomediacontrollercustom_audio);
        mediaController.setAlwaysShowing(true);
        mediaController.setPrevNextListeners(
                this.audioManager.onNextClickListener,
                this.audioManager.onPreviousClickListener);
        audioView.setMediaController(mediaController);

        audioView.setAudioPlayerManagerListener(this.audioManager.playerStatusListener);

        if (direct) {
            startAudio(audioView);
        }
    }

    public void startAudio(AudioViewCustom audioView) {
        // The view's tag must hold the object to play; it is set by whoever builds the audio view.
        DataObject.AthObject obj = (DataObject.AthObject) audioView.getTag();
        if (audioManager != null) {
            audioManager.playObject(obj, audioView);
        }
    }

    /**
     * Passes the current page to both media controllers so each can follow page turns.
     */
    public void onAudioProgress(int currentPage) {
        if (audioManager != null) {
            audioManager.onPlayProgress(currentPage);
        }

        if (audioControl != null) {
            audioControl.onPageChanged(currentPage);
        }
    }

    /**
     * Removes a note's lines from the page cache and from the page view, and hides the line panel
     * first. It does not touch storage, so deleteCurrentNote marks the note deleted before calling
     * it.
     */
    public void removeNote(long noteId, int pageIndex, int start, int end) {
        hideLinePanel();

        if (bookPageCacheManager != null) {
            Set<Integer> indexes = bookPageCacheManager.removeLinesById(noteId, pageIndex, start, end);
            if (listener != null) {
                listener.onNotesRemoved(indexes);
            }
        }
        if (pageView != null) {
            pageView.removeAthLineList(noteId, start, end);
        }
    }

    public void deleteCurrentNote() {
        // Reads the field once into a local, so the id and the positions all come from the same
        // line.
        DataObject.AthLineInfo lineInfo = currentLineInfo;
        if (lineInfo != null) {
            long noteId = lineInfo.id;
            BookNoteDao.markDeletedById(activity, lineInfo.id);
            removeNote(noteId, lineInfo.chapterIndex, lineInfo.startPosition, lineInfo.endPosition);
        }
    }

    public void clearNoteText() {
        if (noteTextView != null) {
            noteTextView.setText("");
        }
    }

    /**
     * Returns null after release(), so callers must handle a missing listener.
     */
    public PinchGestureManager.OnBitmapPinchGestureListener getPinchListener() {
        return pinchManager != null ? pinchManager.gestureListener : null;
    }

    //
    // UI Customization
    //

    /**
     * Change the text size of the note.
     */
    public void setNoteTextSize(float size) {
        if (noteTextView != null) {
            // The size is in raw pixels, not scaled units.
            noteTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    //
    // UI interactions
    //

    /**
     * Show the note panel at the given rect.
     */
    private void showNotePanel(String text, Rect rc) {
        // Does nothing for empty text, a null rectangle, or a text view with no paint.
        if (noteTextView != null && !TextUtils.isEmpty(text) && noteTextView.getPaint() != null && rc != null) {
            if (!addNoteMode) {
                // Text of notes stored inside the book goes through the engine's
                // convertChineseCode. Descriptions typed by the user (addNoteMode) are shown as
                // stored.
                text = athena.convertChineseCode(text);
            }

            if (text.equals(noteTextView.getText()) && rc.equals(lastPanelRect)) {
                notePanel.showPanelAtPosition(rc, false);
            } else {
                // Width available for text is the page width minus the panel's horizontal padding.
                // For example, pageWidth 1080 and padding 40 leave 1040.
                int nonTextWidth = notePanel.getPaddingLeft() + notePanel.getPaddingRight();
                int width = pageWidth - nonTextWidth;
                // ensure the width of the panel
                StaticLayout layout = new StaticLayout(text, noteTextView.getPaint(), width, alignNormal, 1.0f, 9.2f, false);
                int lines = layout.getLineCount();

                int max = (int) noteTextView.getPaint().measureText(text);
                Paint.FontMetrics fm = noteTextView.getPaint().getFontMetrics();
                // Height is the line count times the font height. For example, ascent -30 and
                // descent 8 give 38 per line, so three lines give 114.
                int fontHeight = (int) Math.ceil(fm.descent - fm.ascent);
                int height = lines * fontHeight;

                // Scrolling is cleared first so a short note shown after a long one does not keep
                // it.
                noteTextView.setMovementMethod(null);
                if (height < minPopHeight) {
                    height = minPopHeight;
                } else if (height > maxPopHeight) {
                    height = maxPopHeight;
                    noteTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
                }
                height += noteTextView.getPaddingBottom() + noteTextView.getPaddingTop();

                // A single line that fits is narrowed to its measured width. For example, text
                // measuring 300 against 1040 makes the view 300 wide plus text padding.
                if (lines == 1 && max <= width) {
                    width = max;
                }
                width += noteTextView.getPaddingLeft() + noteTextView.getPaddingRight();

                noteTextView.setText(text);

                notePanel.setEstimatedHeight(height);
                // The panel's estimated width is always the full page width less padding, even
                // when the text view is narrower. The panel uses it to place itself at the
                // rectangle.
                notePanel.setEstimatedWidth(pageWidth - notePanel.getPaddingLeft() - notePanel.getPaddingRight());

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) noteTextView.getLayoutParams();
                params.width = width;
                params.height = height;
                noteTextView.setLayoutParams(params);
                notePanel.showPanelAtPosition(rc, true);
            }
            // Kept so that showing the same text at the same rectangle again skips the layout
            // work.
            lastPanelRect = rc;
            readerPanel.setClickable(true);
        }
    }

    private void hideNotePanel() {
        if (notePanel != null) {
            // The background layer becomes unclickable again, so taps reach the page.
            readerPanel.setClickable(false);
            notePanel.hidePanel();
        }
    }

    private void showLinePanel(Rect rc, boolean showAll) {
        if (linePanel != null) {
            readerPanel.setClickable(true);
            // showAll is false when the same rectangle object is tapped again (see onClickLine);
            // its exact effect is inside the panel.
            linePanel.showPanelAtPosition(rc, showAll);
        }
    }

    private void hideLinePanel() {
        if (linePanel != null) {
            readerPanel.setClickable(false);
            linePanel.hidePanel();
        }
    }

    /**
     * Negative indexes are ignored. An index at or past the number of colour buttons still sets
     * the line's colour but leaves no button selected.
     */
    private void selectLineColor(int index) {
        if (index >= 0) {
            if (currentLineInfo != null) {
                currentLineInfo.color = index;
            }
            LinearLayout container = (LinearLayout) linePanel.findViewById(R.id.linearlayout_pop_linecolor);
            for (int i = 0; i < container.getChildCount(); i++) {
                View v = container.getChildAt(i);
                if (i == index) {
                    v.setSelected(true);
                } else {
                    v.setSelected(false);
                }
            }
        }
    }

    /**
     * Only sets the style on the current line; no view is changed.
     */
    private void setLineStyle(int index) {
        if (currentLineInfo != null) {
            currentLineInfo.lineStyle = index;
        }
    }

    /**
     * Replaces the just-saved line and every original overlapping note with the merged note dest.
     * It removes the current line and each original from cache and view, then shows dest. Needs
     * currentLineInfo, which it refills with dest's data.
     */
    private void mergeNotes(ReadPageImageView pageView, NoteEntry dest, List<NoteEntry> orignals) {
        DataObject.AthLineInfo lineInfo = currentLineInfo;
        if (dest != null && bookPageCacheManager != null && lineInfo != null) {
            // Delete the current new note
            deleteCurrentNote();

            if (orignals != null) {
                for (NoteEntry note : orignals) {
                    long noteId = note.getId();
                    int pageIndex = note.getChapterIndex();
                    int start = (int) note.getStartPosition();
                    int end = (int) note.getEndPosition();
                    removeNote(noteId, pageIndex, start, end);
                }
            }

            long noteId = dest.getId();
            int pageIndex = dest.getChapterIndex();
            int start = (int) dest.getStartPosition();
            int end = (int) dest.getEndPosition();

            // When originals were merged, dest's content is rebuilt from the engine for its new
            // range and saved. Any result other than 1 is used.
            if (orignals.size() > 0) {
                // Update the data
                DataObject.AthKeyPoint keyPoint = new DataObject.AthKeyPoint();
                int res = athena.getKeypointByOffset(pageIndex, start, end, keyPoint);
                if (res != 1) {
                    dest.setNoteContent(keyPoint.data);
                    BookNoteDao.updateNote(activity, dest);
                }
            }

            // The reused line object takes over dest's text, range, chapter and id. The page view
            // then draws it as the merged note.
            lineInfo.content = dest.getNoteContent();
            lineInfo.description = dest.getNoteDescription();
            lineInfo.startPosition = start;
            lineInfo.endPosition = end;
            lineInfo.chapterIndex = pageIndex;
            lineInfo.chapterPageIndex = pageView.getChapterPageIndex();
            lineInfo.id = noteId;

            // Add note to cache
            bookPageCacheManager.addBookNote(dest);

            // Take the lines of the merged note from the page cache
            ArrayList<DataObject.AthLineInfo> pageLines = bookPageCacheManager.getPageLines(pageView.getChapterIndex(),
                    pageView.getChapterPageIndex());
            // Copies the drawn segments of the entry in the page cache whose id matches the merged
            // note. If none matches, the line keeps its old segments.
            if (pageLines != null) {
                for (DataObject.AthLineInfo line : pageLines) {
                    if (line.id == noteId) {
                        lineInfo.athLineList = line.athLineList;
                    }
                }
            }

            pageView.addAthLineList(lineInfo);
        }
    }

    private void openHref(DataObject.AthObject obj) {
        // An external URL wins over a book-internal one. The book-internal link is followed only
        // if it maps to a chapter index from 0 up to the chapter count minus one.
        if (obj != null && obj.isHref() && athena != null && activity != null) {
            if (!TextUtils.isEmpty(obj.href.urlExternal)) {
                // external link
                ReaderUtils.openAdLink(activity, obj.href.urlExternal, bookDO.getRawItemId(), "1", 1);
            } else if (!TextUtils.isEmpty(obj.href.urlBookBased)) {
                // book based link
                int index = athena.getChapterIndexByPath(obj.href.urlBookBased);
                if (index >= 0 && index < athena.loadChapterCount() && listener != null) {
                    listener.onChapterLink(index, obj.href.urlBookBased);
                }
            }
        }
    }

    /**
     * Enable/disable touch events of the nearest BounceRelativeLayout above the view.
     */
    public static void enableBounceTouch(View v, boolean enabled) {
        // Walks up the parent chain and changes only the first BounceRelativeLayout it finds. If
        // there is none, nothing happens.
        if (v != null) {
            View parent = (View) v.getParent();
            while (parent != null) {
                if (parent instanceof BounceRelativeLayout) {
                    BounceRelativeLayout layout = (BounceRelativeLayout) parent;
                    layout.enableTouchEvent(enabled);
                    return;
                }
                parent = (View) parent.getParent();
            }
        }
    }

    private void showAddNoteDialog() {
        // Opens only when addNoteMode is set and a line is selected. Tapping a note object from
        // the book therefore opens no dialog.
        if (addNoteMode && currentLineInfo != null) {
            if (addNoteDialog == null) {
                // The dialog is built once and reused. Its callback reads currentLineInfo when the
                // text is confirmed, not when the dialog opens.
                addNoteDialog = new AddNoteDialog(activity, addNoteCallback);
            }
            addNoteDialog.show();
            // Text is set after show(), so the dialog starts with the line's current description.
            addNoteDialog.setText(currentLineInfo.description);
            // Make the dialog to use skin
            PageStyler skinMgr = ReaderPlugApplication.getReaderSkinStyleManager();
            View container = addNoteDialog.getWindow().getDecorView();
            // The skin is applied on every show to the window's decor view, which exists once the
            // dialog is shown.
            skinMgr.applyToView(container);
        }
    }

    // -----------------------------------------------------------
    // Listener / callbacks
    // -----------------------------------------------------------

    final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches by view id. One listener serves the colour buttons, the panel actions,
            // the background layer, zoomable images and the note pop-up.
            int id = v.getId();

            if (id == R.id.imagebutton_line_color1 || id == R.id.imagebutton_line_color2
                || id == R.id.imagebutton_line_color3 || id == R.id.imagebutton_line_color4) {
                // A colour change needs at least one drawn segment, because the first and last
                // segments decide what is reported.
                if (currentLineInfo == null || currentLineInfo.athLineList == null){
                    return;
                }

                int size = currentLineInfo.athLineList.size();
                if (size == 0){
                    return;
                }

                Integer index = (Integer) v.getTag();
                selectedColorIndex = index;
                selectLineColor(selectedColorIndex);

                if (pageView != null) {
                    pageView.invalidate();
                }

                DataObject.AthLine line;
                boolean hasLineStart = false;
                boolean hasLineEnd = false;
                // The first segment's isFirst and the last segment's isLast tell whether the note
                // starts and ends inside these lines. If the start is missing, the listener is
                // told with true as its first argument.
                line = currentLineInfo.athLineList.get(0);
                if (line != null) {
                    hasLineStart = line.isFirst;
                }
                line = currentLineInfo.athLineList.get(size - 1);
                if (line != null) {
                    hasLineEnd = line.isLast;
                }

                if ((!hasLineStart || !hasLineEnd) && listener != null) {
                    listener.onLineChanged(!hasLineStart, !hasLineEnd, currentLineInfo.id, null, selectedColorIndex);
                }

                // The new colour and the line's style are packed into a note's ext field as first
                // and second colour, and only that field is written to storage.
                NoteEntry change = new NoteEntry();
                change.setFirstColor(selectedColorIndex);
                change.setSecondColor(currentLineInfo.lineStyle);
                BookNoteDao.updateExtField(activity, currentLineInfo.id, change.getExtField());
            } else if (id == R.id.imagebutton_note_add) {
                // show input dialog for editing message
                TBS.Adv.trackControl(CT.Button, "athlineaddnote");
                // addNoteMode must be set before showAddNoteDialog, which opens only in that mode.
                addNoteMode = true;
                showAddNoteDialog();
                hideLinePanel();
            } else if (id == R.id.imagebutton_note_delete) {
                TBS.Adv.trackControl(CT.Button, "athlinedelete");
                deleteCurrentNote();
            } else if (id == R.id.imagebutton_pop_share) {
                TBS.Adv.trackControl(CT.Button, "athlineshare");
                if (currentLineInfo != null && bookDO != null){
                    // The share panel is created once and reused. Its completion callback grants
                    // an action through AssignmentManager.
                    if (shareHelper == null){
                        shareHelper = ShareLauncher.createPanelWithListener(activity,
                                new ShareLauncher.ShareProgressHandler.ShareCancelListener() {
                            @Override
                            public void onShareComplete() {
                                AssignmentManager.getInstance(activity).grantActions(32L);
                            }});
                    }
                    String text = athena.convertChineseCode(currentLineInfo.content);
                    ShareLauncher.shareBook(activity, shareHelper, bookDO, text);
                    shareHelper.show();
                    hideLinePanel();
                }
            } else if (id == R.id.imagebutton_note_copy) {
                // Copy the note to clipboard
                TBS.Adv.trackControl(CT.Button, "athlinecopy");
                // Copies the converted note content. The line panel hides on success and on
                // failure, and only a successful copy logs an event with the chapter, page and
                // item id.
                if (currentLineInfo != null && activity != null
                    && currentLineInfo.content != null) {
                    String text = athena.convertChineseCode(currentLineInfo.content);
                    if (AndroidUtil.copyToClipboard(activity, text)) {
                        AndroidUtil.showToast(activity, R.string.info_text_copied, Toast.LENGTH_SHORT);
                        hideLinePanel();
                        TBS.Ext.trackEventArg3(ReadBookActivity.class.getName(), 24005,
                            currentLineInfo.chapterIndex,
                            currentLineInfo.chapterPageIndex,
                            bookDO.getItemId());
                    } else {
                        hideLinePanel();
                        AndroidUtil.showToast(activity, R.string.info_text_uncopied, Toast.LENGTH_SHORT);
                    }
                }
            } else if (id == R.id.relativelayout_reader_panel) {
                TBS.Adv.trackControl(CT.Button, "hidepopoperationpopnote");
                hideLinePanel();
                hideNotePanel();
            } else if (id == R.id.pinchimageview_pic) {
                DataObject.AthObject obj = (DataObject.AthObject) v.getTag();
                if (obj != null && obj.image != null && pinchManager != null){
                    if (pinchManager.isZoomed()) {
                        pinchManager.restoreOriginalSize((PinchImageView) v);
                    } else {
                        if (obj.isHref()){
                            openHref(obj);
                        } else{
                            pinchManager.enterZoom((PinchImageView) v);
                        }
                    }
                }
            } else if (id == R.id.readerpoppanel_show_note){
                TBS.Adv.trackControl(CT.Button, "shownote");
                // Opens the editor only for user notes (addNoteMode). resetPanels then hides the
                // pop-up and any other open panel.
                showAddNoteDialog();
                resetPanels();
            }
        }
    };

    final ReadPageImageView.OnReadPageImageViewListener pageImageListener = new ReadPageImageView.OnReadPageImageViewListener() {
        /**
         * Check if click on the object and return the object.
         */
        @Override
        public DataObject.AthObject getClickPositionObject(int chapterIndex, int pageInChapter, Rect rectPage) {
            // Hit test done by the engine at the rectangle's top-left corner only. Returns null
            // after release().
            return athena != null ? athena.getObjectInfo(chapterIndex, pageInChapter, rectPage.left, rectPage.top)
                    : null;
        }

        @Override
        public void onClickObject(ReadPageImageView readPageImageView, DataObject.AthObject obj, Rect rcObj) {
            if (obj != null) {
                if (obj.isHref()) {
                    openHref(obj);
                } else {
                    // Object types 2 and 3 open their link, 5 shows the note pop-up, and 7 plays
                    // media. Any other type is ignored.
                    switch (obj.objectType) {
                    case 2:
                    case 3:
                        openHref(obj);
                        break;
                    case 5: // on click popup note
                        // The page size is read here the first time, because showNotePanel needs
                        // pageWidth to size the pop-up.
                        if (pageWidth == 0) {
                            pageWidth = readPageImageView.getWidth();
                            pageHeight = readPageImageView.getHeight();
                        }
                        addNoteMode = false;
                        showNotePanel(obj.strData, rcObj);
                        break;
                    case 7:
                        if (audioControl != null) {
                            audioControl.playMedia(obj, readPageImageView);
                        }

                        if (audioManager != null) {
                            // Starting media from the page also makes the audio controller sync
                            // its progress.
                            audioManager.syncProgress();
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void onOverlapBackGround(ReadPageImageView readPageImageView,
                Canvas canvas) {
            View pageLayout = (View) readPageImageView.getParent();
            if (pageLayout != null) {
                View background = pageLayout.findViewById(R.id.view_bookpage_background);
                // Draws the page's background view onto the page canvas. The lookup is by id in
                // the page view's parent.
                background.draw(canvas);
            }
        }

        @Override
        public void onEventDown(ReadPageImageView readPageImageView,
                MotionEvent e) {
            // hide linepanel and notepanel
            if (!readPageImageView.isTrimMode()) {
                // Clears the selection, except during trim mode, which must keep the note being
                // trimmed.
                currentLineInfo = null;
            }
            hideNotePanel();
            hideLinePanel();
        }

        @Override
        public void onEventUp(ReadPageImageView readPageImageView,
                MotionEvent e, boolean isLongTouch, boolean isLongClickOnLine) {
            if (magnifier != null) {
                magnifier.hide();
            }

            // Saves only for a long-press drag that did not start on an existing line and that
            // produced segments and a selection rectangle.
            if (isLongTouch && !isLongClickOnLine && currentLineInfo != null
                    && currentLineInfo.athLineList != null && athena != null
                    && selectionRect != null) {
                int len = currentLineInfo.athLineList.size();
                if (len == 0){
                    return;
                }

                int pageIndex = readPageImageView.getChapterIndex();
                int pageInChapter = readPageImageView.getChapterPageIndex();
                DataObject.AthKeyPoint keyInfo = new DataObject.AthKeyPoint();
                // Turns the selection rectangle into offsets and text. keyInfo.offset and
                // keyInfo.len become the start and end positions, and any result other than 1 is
                // saved.
                int res = athena.getKeypointByIndex(pageIndex, pageInChapter,
                        selectionRect.left, selectionRect.top,
                        selectionRect.right, selectionRect.bottom, keyInfo);
                if (res != 1) {
                    // Store the selection in the current line
                    DataObject.AthLineInfo lineInfo = currentLineInfo;
                    lineInfo.content = keyInfo.data;
                    lineInfo.startPosition = keyInfo.offset;
                    lineInfo.endPosition = keyInfo.len;
                    lineInfo.chapterIndex = pageIndex;
                    lineInfo.chapterPageIndex = readPageImageView
                            .getChapterPageIndex();
                    String chapterTitle = bookPageCacheManager.getChapterTitle(pageIndex, pageInChapter, bookDO);

                    // Use ReaderHelper to add note
                    ReaderHelper.addNote(bookId, readPageImageView.getChapterIndex(), chapterTitle, pageInChapter, keyInfo,
                            currentLineInfo.color,
                            currentLineInfo.lineStyle, lineSaveCallback);
                    
                    AssignmentManager.getInstance(activity).grantActions(4L);
                }
            }
        }

        @Override
        public void onLongClick(ReadPageImageView readPageImageView,
                DataObject.AthLineInfo line, float x, float y) {
            TBS.Adv.trackControl(CT.Button, "longclick");
            // Sets the page used by later callbacks. A press on a line enters trim mode for that
            // note id; a press on plain text shows the magnifier.
            currentLineInfo = line;
            pageView = readPageImageView;
            // Trim mode on existing note
            if (line != null) {
                readPageImageView.setTrimMode(true);
                readPageImageView.setTrimNoteId(currentLineInfo.id);
            } else if (magnifier != null) {
                magnifier.showMagnifier();
                magnifier.drawMangifier((View) readPageImageView.getParent(), (int) x, (int) y);
            }
        }

        @Override
        public void onEventMove(ReadPageImageView readPageImageView,
                MotionEvent thisDownEvent, MotionEvent thisMoveEvent,
                boolean isLongTouch, boolean isLongClickOnLine) {
            // Each move replaces the temporary highlight: the old one is removed, a new line is
            // built from the engine's segments under the rectangle, and it is drawn in the chosen
            // colour and style.
            if (athena != null && isLongTouch && !isLongClickOnLine) {
                // Display the temporary select range
                int x1 = (int) thisDownEvent.getX();
                int y1 = (int) thisDownEvent.getY();
                int x2 = (int) thisMoveEvent.getX();
                int y2 = (int) thisMoveEvent.getY();
                // Only the vertical edges are ordered. The horizontal edges keep the down and move
                // x values, so a drag up and left gives left = x1 and right = x2.
                selectionRect = new Rect(x1, Math.min(y1, y2), x2, Math.max(y1, y2));

                int pageIndex = readPageImageView.getChapterIndex();
                int pageInChapter = readPageImageView.getChapterPageIndex();
                ArrayList<DataObject.AthLine> list = athena
                        .getSelectedLinesByIndex(pageIndex, pageInChapter, selectionRect.left,
                                selectionRect.top, selectionRect.right,
                                selectionRect.bottom);

                // Remove the previous selection
                readPageImageView.removeAthLineList(currentLineInfo);

                // Display the selection
                DataObject.AthLineInfo lineInfo = new DataObject.AthLineInfo();
                lineInfo.athLineList = list;

                // Also update line info
                currentLineInfo = lineInfo;
                currentLineInfo.lineStyle = selectedLineStyle;
                currentLineInfo.color = selectedColorIndex;

                readPageImageView.addAthLineList(lineInfo);
                if (magnifier != null) {
                    magnifier.drawMangifier((View) readPageImageView
                            .getParent(), (int) thisMoveEvent.getX(),
                            (int) thisMoveEvent.getY());
                }
            }
        }

        @Override
        public void onClickLine(ReadPageImageView readPageImageView,
                DataObject.AthLineInfo line, Rect rect) {
            TBS.Adv.trackControl(CT.Button, "athline");
            // Reference comparison. Tapping the same rectangle object as last time shows the panel
            // with showAll false.
            if (selectionRect == rect) {
                showLinePanel(rect, false);
                currentLineInfo = line;
            } else {
                showLinePanel(rect, true);
                currentLineInfo = line;
            }
            pageView = readPageImageView;
            selectionRect = rect;
        }

        @Override
        public void onClickBookNotePop(
                ReadPageImageView readPageImageView, DataObject.AthLineInfo line,
                Rect rect) {
            // Only lines with a non-empty description open the pop-up. addNoteMode is set, so
            // tapping the pop-up opens the editor.
            if (line != null && rect != null
                    && !TextUtils.isEmpty(line.description)) {
                if (pageWidth == 0) {
                    pageWidth = readPageImageView.getWidth();
                    pageHeight = readPageImageView.getHeight();
                }
                addNoteMode = true;
                currentLineInfo = line;
                pageView = readPageImageView;
                showNotePanel(line.description, rect);
            }
        }

        /**
         * Trim gesture started. Remember the selection bounds and show the
         * magnifier.
         */
        @Override
        public void onTrimStart(ReadPageImageView readPageImageView,
                int mode, float x, float y, long id) {
            TBS.Adv.trackControl(CT.Button, "ontrimstartmodifyathline");
            // The note is read from storage only when the id differs from the cached one. Ids of 0
            // or less keep the previous cached note.
            if (id > 0
                    && (currentNote == null || currentNote.getId() != id)) {
                // current note's ID is not equal to the cached note, we should
                // query it again.
                currentNote = BookNoteDao.queryNoteById(activity.getApplicationContext(), id);
            }
            touchDownX = x;
            touchDownY = y;
            trimResultRect = null;
            if (currentLineInfo != null) {
                ArrayList<DataObject.AthLine> lineList = currentLineInfo.athLineList;
                if (lineList != null && lineList.size() > 0) {
                    int startX = 0, startY = 0, endX = 0, endY = 0;
                    DataObject.AthLine line = lineList.get(0);
                    if (line != null) {
                        startX = line.startX;
                        // The rectangle starts at the first segment's start and ends at the last
                        // segment's end, pulled 2 pixels inside vertically.
                        startY = line.startY + 2;
                        // The first segment's height becomes the least height the trimmed
                        // rectangle may have.
                        trimLineHeight = line.endY - line.startY;
                        trimFirstFlag = line.isFirst;
                    }
                    line = lineList.get(lineList.size() - 1);
                    if (line != null) {
                        endX = line.endX;
                        endY = line.endY - 2;
                        trimLastFlag = line.isLast;
                    }
                    trimRect = new Rect(startX, startY, endX, endY);
                }
                if (magnifier != null) {
                    magnifier.showMagnifier();
                    magnifier.drawMangifier((View) readPageImageView
                            .getParent(), (int) x, (int) y);
                }
            }
        }

        /**
         * Trim gesture is ongoing. Need to calculate the selected text.
         * Also, update the magnifier.
         */
        @Override
        public void onTrimChanged(ReadPageImageView readPageImageView,
                int mode, float x, float y, long id) {
            if (trimRect != null) {
                // The drag is measured from the trim's touch-down point and applied to a copy of
                // trimRect, so every move starts from the note's original bounds.
                float offsetX = x - touchDownX;
                float offsetY = y - touchDownY;
                Rect rect = new Rect(trimRect);
                // Mode 1 moves the start corner. For example, top 202, bottom 398 and line height
                // 40 dragged down by 180 gives top 382; that exceeds bottom - 40, so top becomes
                // 398 - 40 + 2 = 360.
                if (mode == 1) {
                    rect.left += offsetX;
                    rect.top += offsetY;
                    if (rect.top + trimLineHeight > rect.bottom) {
                        rect.top = rect.bottom - trimLineHeight + 2;
                    }
                    // When the rectangle is down to one line and the start has passed the end,
                    // left is set 10 pixels before right so the selection never inverts.
                    if (rect.top + trimLineHeight >= rect.bottom
                            && rect.left > rect.right) {
                        rect.left = rect.right - 10;
                    }
                } else {
                    // Any other mode moves the end corner. The bottom is kept at least one line
                    // below the top, and on one line the end is held 10 pixels past the start.
                    rect.right += offsetX;
                    rect.bottom += offsetY;
                    if (rect.bottom - trimLineHeight < rect.top) {
                        rect.bottom = rect.top + trimLineHeight;
                    }
                    if (rect.top + trimLineHeight >= rect.bottom
                            && rect.right < rect.left) {
                        rect.right = rect.left + 10;
                    }
                }
                trimResultRect = rect;
                // Queries segments from one pixel right of the left edge.
                ArrayList<DataObject.AthLine> list = athena.getSelectedLinesByIndex(
                        readPageImageView.getChapterIndex(), readPageImageView
                                .getChapterPageIndex(), rect.left + 1,
                        rect.top, rect.right, rect.bottom);
                if (currentLineInfo != null && bookPageCacheManager != null) {
                    // Of the segments grouped by page, only the group on the note's own page
                    // replaces the current line's segments. Its ends get the saved first and last
                    // flags, so the note's end markers survive the trim.
                    ArrayList<DataObject.AthLineInfo> lineInfoList = bookPageCacheManager.groupLinesByPage(list);
                    for (int i = 0; i < lineInfoList.size(); i++) {
                        DataObject.AthLineInfo lineInfo = lineInfoList.get(i);
                        if (lineInfo != null) {
                            ArrayList<DataObject.AthLine> lines = lineInfo.athLineList;
                            if (lineInfo.chapterPageIndex == currentLineInfo.chapterPageIndex
                                    && lines != null && lines.size() > 0) {
                                DataObject.AthLine line = lines.get(0);
                                if (line != null) {
                                    line.isFirst = trimFirstFlag;
                                }
                                line = lines.get(lines.size() - 1);
                                if (line != null) {
                                    line.isLast = trimLastFlag;
                                }
                                currentLineInfo.athLineList = lines;
                            }
                        }
                    }
                }
                if (magnifier != null) {
                    magnifier.drawMangifier((View) readPageImageView
                            .getParent(), (int) x, (int) y);
                }
                readPageImageView.invalidate();
            }
        }

        /**
         * Trim gesture has finished. Save the new range of the note.
         */
        @Override
        public void onTrimEnd(ReadPageImageView readPageImageView,
                int currentTrimMode) {
            // Clears trimRect so stray change events do nothing. The range is saved only if the
            // trim actually moved and the note was loaded at trim start.
            trimRect = null;
            if (trimResultRect != null && currentNote != null
                    && bookPageCacheManager != null) {
                if (magnifier != null) {
                    magnifier.hide();
                }
                // Get the selected text
                DataObject.AthKeyPoint keyPoint = new DataObject.AthKeyPoint();
                // Converts the final rectangle into offsets and text, as in onEventUp. The note is
                // then inserted or merged in storage, and mergeCallback handles the result.
                int res = athena.getKeypointByIndex(readPageImageView.getChapterIndex(),
                        readPageImageView.getChapterPageIndex(),
                        trimResultRect.left, trimResultRect.top,
                        trimResultRect.right, trimResultRect.bottom, keyPoint);
                if (res != 1) {
                    currentNote.setStartPosition(keyPoint.offset);
                    currentNote.setEndPosition(keyPoint.len);
                    currentNote.setNoteContent(keyPoint.data);
                    if (currentLineInfo != null) {
                        currentLineInfo.content = keyPoint.data;
                    }
                    BookNoteDao.insertOrMerge(activity, currentNote, mergeCallback);
                }
            }
        }
    };

    // Used when merging notes for an existing note
    private final BookNoteDao.MergeListener mergeCallback = new BookNoteDao.MergeListener() {

        @Override
        public void onNotesMerged(NoteEntry merged, List<NoteEntry> orignals) {
            // A result id of 0 is ignored. With one or more overlapped originals the notes are
            // merged on the page; otherwise the trimmed note is just updated.
            if (merged.getId() != 0L) {
                if (orignals != null && orignals.size() >= 1) {
                    mergeNotes(pageView, merged, orignals);
                } else {
                    BookNoteDao.updateNote(activity, currentNote);
                }
            }
        }

    };

    // Used when adding a new note to merge
    private final BookNoteDao.MergeListener lineSaveCallback = new BookNoteDao.MergeListener() {

        @Override
        public void onNotesMerged(NoteEntry newNote, List<NoteEntry> orignals) {
            // A returned id of 0 is ignored, so the temporary highlight stays unsaved in the
            // cache.
            long noteId = newNote.getId();
            if (noteId != 0L) {
                // The stored id is copied onto the line before it is cached, so later deletes and
                // updates address the saved note. mergeNotes sets the id itself.
                if (orignals != null && orignals.size() > 0) {
                    mergeNotes(pageView, newNote, orignals);
                } else if (bookPageCacheManager != null) {
                    currentLineInfo.id = noteId;
                    // Cached under the page view's chapter. pageView was set by the long press
                    // that began this selection.
                    bookPageCacheManager.addLineInfo(pageView.getChapterIndex(), currentLineInfo);
                }
            }
        }

    };

    private final AddNoteDialog.Callback addNoteCallback = new AddNoteDialog.Callback() {
        @Override
        public void onTextConfirmed(String text) {
            // Saves only changed, non-null text, and only while a line and a page view are known.
            if (currentLineInfo != null && text != null
                    && !text.equals(currentLineInfo.description)
                    && pageView != null) {
                BookNoteDao.updateDescription(activity, currentLineInfo.id,
                        text);
                currentLineInfo.description = text;
                pageView.invalidate();
                // Tell the listener when none of the lines holds the end of the note.
                boolean isEndOfLine = false;
                ArrayList<DataObject.AthLine> lines = currentLineInfo.athLineList;
                if (lines != null) {
                    for (int i = 0; i < lines.size(); i++) {
                        DataObject.AthLine line = lines.get(i);
                        if (line != null && line.isLast) {
                            isEndOfLine = true;
                            break;
                        }
                    }
                }
                // Reported with first argument false, second true and colour 0.
                if (!isEndOfLine && listener != null) {
                    listener.onLineChanged(false, true, currentLineInfo.id, text, 0);
                }
            }
        }
        
        @Override
        public void onTextCancelled() {
            // Do nothing
        }
    };

    /**
     * A listener whose methods do nothing.
     */
    private final NoteCallbacks.NoopListener emptyCallback = new NoteCallbacks.NoopListener() {};
}
