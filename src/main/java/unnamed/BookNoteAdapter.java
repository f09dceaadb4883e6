/*
 * Lists the current user's notes for one item in a ListView, read from BookNoteContract in chapter
 * and start-position order. Each row shows the note text, an optional description, a formatted
 * modify time and a chapter title that is hidden when it matches the row above. Titles come from
 * the TocView passed in: looked up by book-wide page once athena reports pagination finished, and
 * by entry file path otherwise. Rows keep their NoteEntry in a ViewHolder tag, and go-to and
 * delete are posted as PayEvents on the default EventBus after a tap or a choice in the long-press
 * dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.ReaderPlugApplication;
import com.taobao.reader.athena.Athena;

public class BookNoteAdapter extends CursorListController {
    private PageStyler skinStyle;
    
    private final String userId;
    private final String itemId;
    /**
     * Fetched once at construction; when it is null, titles are matched by entry file path and no
     * text conversion is done.
     */
    private final Athena athena;
    private final Activity hostActivity;
  	/**
  	 * Used on every bind to resolve titles and dereferenced there without a check, so it must be
  	 * non-null.
  	 */
  	private  TocView tocMgr;
    
    public BookNoteAdapter(FragmentActivity activity, String userId, String itemId, TocView tocMgr) {
        super(activity);
        this.hostActivity = activity;
        this.userId = userId;
        this.itemId = itemId;
        this.tocMgr = tocMgr;
        athena = ReaderPlugApplication.getAthena();
    }

    /**
     * The skin styler is read before the query starts, so rows bound from its result are already
     * styled.
     */
    public void bindListView(ListView bookNoteList) {
        skinStyle = ReaderPlugApplication.getReaderSkinStyleManager();
        bindListView((AbsListView) bookNoteList);
        query();
    }

    /**
     * Same filter as the bookmark list (user, item, stauts not 1); sorting by chapter and then
     * start position keeps one chapter's notes adjacent so repeated titles can be hidden.
     */
    private void query() {
        String[] projection = null;
        String whereClause = "user_id = ? and item_id = ? and stauts <> 1";
        String[] selectionArgs = new String[] {
                userId, itemId
        };
        String sortOrder = "chapter_index asc, start_position asc";
        startQuery(BookNoteContract.CONTENT_URI, projection, whereClause, selectionArgs, sortOrder);
    }

    @Override
    protected View createItemView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutView = inflater.inflate(R.layout.reader_booknote_listitem, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.chapterNameView = (TextView) layoutView
                .findViewById(R.id.textview_nav_chapter_name);
        viewHolder.contentView = (TextView) layoutView
                .findViewById(R.id.textview_booknote_name);
        viewHolder.descView = (TextView) layoutView
                .findViewById(R.id.textview_booknote_desc);
        viewHolder.timeView = (TextView) layoutView
                .findViewById(R.id.textview_booknote_create_time);
        viewHolder.layoutView = layoutView
                .findViewById(R.id.linearlayout_note_desc);
        layoutView.setTag(viewHolder);
        return layoutView;
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        String chapterIndexName = null;
        String preNoteChapterName = null;
        
        // Parsed before moveToPrevious, which moves the cursor to the row above.
        NoteEntry bookNoteDO = new NoteEntry();
        bookNoteDO.readFromCursor(cursor);
        holder.bookNote = bookNoteDO;
        
        holder.chapterNameView.setText(null);
        holder.contentView.setText(null);
        holder.timeView.setText(null);
        holder.descView.setText(null);
        
        // -1 marks that there is no previous row, and both values stay -1 on the first row.
        int preChapterIndex = -1;
        int preChapterPageIndex = -1;
        int chapterIndex = bookNoteDO.getChapterIndex();
		int pageIndex = bookNoteDO.getPageNum();
		String fileEntry = bookNoteDO.getEntryFile();
        String fileEntryPre = null;
        // Reads the previous row's raw chapter index, entry file and page so its title can be
        // resolved the same way as this row's.
        if (cursor.moveToPrevious()) {
            preChapterIndex = cursor.getInt(cursor.getColumnIndexOrThrow("chapter_index"));
            fileEntryPre = cursor.getString(cursor.getColumnIndexOrThrow("entry_file"));
            preChapterPageIndex = cursor.getInt(cursor.getColumnIndexOrThrow("page_num"));
        }

        // resolve chapter titles by page when pagination is done, otherwise by entry file
        if (null != athena && athena.isPaginationEnd()) {
        	// Only a book-wide page above 0 is looked up by page; otherwise, or when that lookup
        	// finds nothing, the title falls back to the chapter index if it is 0 or more, so on
        	// the first row it stays null.
        	preChapterPageIndex = athena.getTotalPageIndex(preChapterIndex, preChapterPageIndex);
        	if (preChapterPageIndex > 0) {
        		preNoteChapterName = tocMgr.getTocTitleForPage(preChapterPageIndex);
        	} 
        	if (TextUtils.isEmpty(preNoteChapterName) && preChapterIndex >= 0) {
        		preNoteChapterName  = tocMgr.getTocTitleForChapter(preChapterIndex);
        	}
        	// The current row takes the same two steps: a page of 0 or below, or a page with no
        	// TOC title, falls back to getTocTitleForChapter.
        	pageIndex = athena.getTotalPageIndex(chapterIndex, pageIndex);
        	if (pageIndex > 0) {
        		chapterIndexName = tocMgr.getTocTitleForPage(pageIndex);
        	}
        	if (TextUtils.isEmpty(chapterIndexName) && chapterIndex >= 0) {
        		chapterIndexName = tocMgr.getTocTitleForChapter(chapterIndex);
        	}
        } else {
        	// Without finished pagination, titles are matched by entry file path; on the first row
        	// fileEntryPre is null.
        	chapterIndexName = tocMgr.getTocTitleForChapterPath(fileEntry);
        	preNoteChapterName = tocMgr.getTocTitleForChapterPath(fileEntryPre);
        }
        
        String noteContent = bookNoteDO.getNoteContent();
        // Both titles are converted, so the comparison below sees them in the same form.
        if (null != athena) {
        	chapterIndexName = athena.convertChineseCode(chapterIndexName);
        	preNoteChapterName = athena.convertChineseCode(preNoteChapterName);
        	noteContent = athena.convertChineseCode(noteContent);
        }
        
        // Reset to VISIBLE on each bind because a recycled row may have been hidden; it is hidden
        // again when the title is empty or equals the previous one, so titles A, A, B show A,
        // nothing, B.
        holder.chapterNameView.setVisibility(View.VISIBLE);
        holder.chapterNameView.setText(chapterIndexName);
        if(TextUtils.isEmpty(chapterIndexName) 
        		|| (!TextUtils.isEmpty(preNoteChapterName)
        				&& chapterIndexName.equals(preNoteChapterName))){
        		holder.chapterNameView.setVisibility(View.GONE);
        }
        String desc = bookNoteDO.getNoteDescription();
        // The whole description container is shown or hidden depending on whether desc is null or
        // empty.
        if(TextUtils.isEmpty(desc)){
        	holder.layoutView.setVisibility(View.GONE);
        }else{
        	holder.layoutView.setVisibility(View.VISIBLE);
        }
        holder.contentView.setText(noteContent);
        holder.descView.setText(desc);
        // DateFormatter turns the stored modify time into display text using the context.
        String formatTime = DateFormatter.formatModifyTime(context,
        		bookNoteDO.getModifyTime());
        holder.timeView.setText(formatTime);

        if (null != skinStyle) {
            skinStyle.applyToView(view);
        }
    }
    
    @Override
    public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (null != viewHolder && null != viewHolder.bookNote) {
            gotoBookNote(viewHolder.bookNote);
        }
    }
    
    /**
     * Posts nothing when athena is null; param_len is filled from getEndPosition, and both
     * positions are narrowed to int.
     */
    private void gotoBookNote(NoteEntry bookNoteDO) {
    	Athena athena = ReaderPlugApplication.getAthena();
        if (null == bookNoteDO || null == athena) {
            return;
        } else {
        	PayEvent payEvent = new PayEvent("event_type_booknote_goto_page");
        	payEvent.putInt("param_chapter_index", bookNoteDO.getChapterIndex());
        	payEvent.putString("param_entry_file_name", bookNoteDO.getEntryFile());
        	payEvent.putInt("param_start_position", (int)bookNoteDO.getStartPosition());
        	payEvent.putInt("param_len", (int)bookNoteDO.getEndPosition());
        	EventBus.getDefault().post(payEvent);
        }
    }
    
    /**
     * Unlike the bookmark version it also needs athena; then it calls BookNoteDao.markDeletedById
     * with the note id and posts the same fields as the go-to event, plus the id narrowed to int.
     */
    private void deleteBookNote(NoteEntry bookNoteDO){
    	Athena athena = ReaderPlugApplication.getAthena();
        if(null == bookNoteDO || null == athena){
            return;
        }else{
        	BookNoteDao.markDeletedById(hostActivity, bookNoteDO.getId());
        	
        	PayEvent payEvent = new PayEvent("event_type_delete_booknote");
        	payEvent.putInt("param_id", (int)bookNoteDO.getId());
        	payEvent.putString("param_entry_file_name", bookNoteDO.getEntryFile());
        	payEvent.putInt("param_start_position", (int)bookNoteDO.getStartPosition());
        	payEvent.putInt("param_len", (int)bookNoteDO.getEndPosition());
        	EventBus.getDefault().post(payEvent);
        }
    }

    @Override
    public boolean handleItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        boolean handled = false;
        if (viewHolder != null && viewHolder.bookNote != null) {
            handled = true;
            // Final so the anonymous listener keeps this note even if the row is rebound while the
            // dialog is open.
            final NoteEntry bookNoteDO = viewHolder.bookNote;
            String []items = new String[]{hostActivity.getResources().getString(R.string.reader_goto), 
            		hostActivity.getResources().getString(R.string.reader_delete)};
            final SingleChoiceDialog dialog = new SingleChoiceDialog(hostActivity, items);
            dialog.setItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(position == 0){
						gotoBookNote(bookNoteDO);
					}else if(1 == position){
						deleteBookNote(bookNoteDO);
					}
					dialog.dismiss();
				}
            });
            
            dialog.show();
        }
        return handled;
    }

    /**
     * layoutView holds the description container, not the row view itself.
     */
    static class ViewHolder {

        TextView chapterNameView;
        TextView contentView;
        TextView descView;
        TextView timeView;
        NoteEntry bookNote;
        View layoutView;
    }
}
