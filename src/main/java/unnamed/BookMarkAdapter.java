/*
 * Shows the current user's bookmarks for one item in a ListView, backed by a cursor over
 * BookmarkTable in chapter and page order. Call bindListView once the list exists: it picks up the
 * skin styler, hands the list to CursorListController and starts the query. Each row keeps its
 * views and its parsed BookmarkEntry in a ViewHolder tag, so the tap and long-press handlers can
 * act on the entry without reading the cursor again. Going to a bookmark and deleting one are not
 * done here; both post a PayEvent on the default EventBus for a subscriber to handle.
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

public class BookMarkAdapter extends CursorListController {
    /**
     * Read in bindListView rather than the constructor, so it stays null until then; bindItemView
     * skips styling while it is null.
     */
    private PageStyler skinStyle;
    
    private final String userId;
    private final String itemId;
    /**
     * Fetched once at construction and may be null, in which case bindItemView does no text
     * conversion and shows no page numbers; gotoBookMark fetches its own copy instead.
     */
    private final Athena athena;
    private final Activity hostActivity;
    
    /**
     * userId and itemId are kept only as the two selection arguments used by query.
     */
    public BookMarkAdapter(FragmentActivity activity, String userId, String itemId) {
        super(activity);
        this.hostActivity = activity;
        this.userId = userId;
        this.itemId = itemId;
        athena = ReaderPlugApplication.getAthena();
    }

    /**
     * skinStyle is set before query() starts, so rows bound from the first result are already
     * styled.
     */
    public void bindListView(ListView bookMarkList) {
        skinStyle = ReaderPlugApplication.getReaderSkinStyleManager();
        bindListView((AbsListView) bookMarkList);
        query();
    }

    @Override
    protected View createItemView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutView = inflater.inflate(R.layout.reader_bookmark_listitem, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.chapterNameView = (TextView) layoutView
                .findViewById(R.id.textview_nav_chapter_name);
        viewHolder.descriptionView = (TextView) layoutView
                .findViewById(R.id.textview_bookmark_description);
        viewHolder.pageView = (TextView) layoutView
                .findViewById(R.id.textview_bookmark_page);
        layoutView.setTag(viewHolder);
        return layoutView;
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        // The entry is parsed before moveToPrevious, because that call moves the cursor off the
        // row being bound.
        BookmarkEntry bookMarkDO = new BookmarkEntry();
        bookMarkDO.readFromCursor(cursor);
        String tmpPreBookMarkName = null;
        // On the first row moveToPrevious returns false and the previous name stays null, so the
        // first row shows its chapter name unless that name is empty.
        if (cursor.moveToPrevious()) {
            tmpPreBookMarkName = cursor.getString(cursor.getColumnIndexOrThrow("bookmark_content"));
        }

        // All three views are cleared first so a recycled row keeps no stale text, above all the
        // page number, which is set only when the conditions below hold.
        holder.chapterNameView.setText(null);
        holder.descriptionView.setText(null);
        holder.pageView.setText(null);

        String description = bookMarkDO.getBookmarkDescription();
        String tmpBookMarkName = bookMarkDO.getBookmarkContent();

        // The previous name is converted too, so the equality test below compares both names in
        // the same form.
        if (null != athena) {
            tmpPreBookMarkName = athena.convertChineseCode(tmpPreBookMarkName);
            description = athena.convertChineseCode(description);
            tmpBookMarkName = athena.convertChineseCode(tmpBookMarkName);
        }

        holder.bookMark = bookMarkDO;
        holder.descriptionView.setText(description);
        holder.chapterNameView.setText(tmpBookMarkName);
        // Visibility is reset on every bind because a recycled row may have been hidden for an
        // earlier entry.
        holder.chapterNameView.setVisibility(View.VISIBLE);

        // hide the chapter name when it repeats the previous entry's
        if(TextUtils.isEmpty(tmpBookMarkName) 
        		|| (!TextUtils.isEmpty(tmpPreBookMarkName)
        				&& tmpBookMarkName.equals(tmpPreBookMarkName))){
        		// With adjacent rows named A, A, B, the second row hides its header while the
        		// first and third show it; an empty name is hidden as well.
        		holder.chapterNameView.setVisibility(View.GONE);
        }
        
        if (null != skinStyle) {
            skinStyle.applyToView(view);
        }

        // A page number is shown only once athena reports pagination finished and the entry's page
        // index is 0 or more; otherwise the page view stays empty.
        if (null != athena && athena.isPaginationEnd()) {
        	int pageIndex = bookMarkDO.getPageNum();
        	if (pageIndex >= 0) {
        		// getTotalPageIndex turns the chapter-relative page into a book-wide index, which
        		// is shown plus one, so an index of 41 displays as 42.
        		int totalPage = athena.getTotalPageIndex(bookMarkDO.getChapterIndex(), pageIndex);
        		totalPage = totalPage + 1;
        		holder.pageView.setText(String.valueOf(totalPage));
        	}
        }
    }

    @Override
    public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder != null && viewHolder.bookMark != null) {
            gotoBookMark(viewHolder.bookMark);
        }
    }

    /**
     * Does nothing without an Athena instance; otherwise posts chapter index, entry file, start
     * position narrowed to int, and bookmark type, where an empty type is sent as 0 and a
     * non-numeric one makes Integer.parseInt throw NumberFormatException.
     */
    private void gotoBookMark(BookmarkEntry bookMarkDO) {
        Athena athena = ReaderPlugApplication.getAthena();
        if ( null == bookMarkDO || null == athena) {
            return;
        } else {
        	PayEvent payEvent = new PayEvent("event_type_bookmark_goto_page");
        	payEvent.putInt("param_chapter_index", bookMarkDO.getChapterIndex());
        	payEvent.putString("param_chapter_name", bookMarkDO.getEntryFile());
        	payEvent.putInt("param_start_position", (int)bookMarkDO.getStartPosition());
        	payEvent.putInt("param_type", StringUtils2.isEmpty(bookMarkDO.getBookmarkType())? 0:Integer.parseInt(bookMarkDO.getBookmarkType()));
        	EventBus.getDefault().post(payEvent);
        }
    }

    @Override
    public boolean handleItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        boolean handled = false;
        if (viewHolder != null && viewHolder.bookMark != null) {
            handled = true;
            // Captured as final so the dialog listener acts on this entry even if the row is
            // rebound before a choice is made.
            final BookmarkEntry bookMarkDO = viewHolder.bookMark;
            String []items = new String[]{hostActivity.getResources().getString(R.string.reader_goto), 
            		hostActivity.getResources().getString(R.string.reader_delete)};
            final SingleChoiceDialog dialog = new SingleChoiceDialog(hostActivity, items);
            dialog.setItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(position == 0){
						gotoBookMark(bookMarkDO);
					}else if(1 == position){
						deleteBookMark(bookMarkDO);
					}
					// The dialog is dismissed after any choice, including a position other than 0
					// or 1.
					dialog.dismiss();
				}
            });
            
            dialog.show();
        }
        return handled;
    }
    
    /**
     * Calls BookNoteResolver.markSynced with the entry id, then posts the delete event with id and
     * start position narrowed to int; unlike gotoBookMark it does not need athena.
     */
    private void deleteBookMark(BookmarkEntry bookMarkDO){
        if(null != bookMarkDO){
            BookNoteResolver.markSynced(hostActivity, bookMarkDO.getId());
            
            PayEvent payEvent = new PayEvent("event_type_delete_bookmark");
            payEvent.putInt("param_id", (int)bookMarkDO.getId());
            payEvent.putString("param_chapter_name", bookMarkDO.getEntryFile());
            payEvent.putInt("param_start_position", (int)bookMarkDO.getStartPosition());
            payEvent.putInt("param_type", StringUtils2.isEmpty(bookMarkDO.getBookmarkType())? 0:Integer.parseInt(bookMarkDO.getBookmarkType()));
            EventBus.getDefault().post(payEvent);
        }
    }

    /**
     * Selects this user's rows for this item whose stauts is not 1; a null projection returns all
     * columns, which readFromCursor and the lookup of bookmark_content on the previous row rely
     * on.
     */
    private void query() {
        String[] projection = null;
        String whereClause = "user_id = ? and item_id = ? and stauts <> 1";
        String[] selectionArgs = new String[] {
                userId, itemId
        };
        // Sorting by chapter and then page keeps bookmarks of one chapter adjacent, which the
        // header hiding in bindItemView depends on.
        String sortOrder = "chapter_index asc, page_num asc";
        startQuery(BookmarkTable.CONTENT_URI, projection, whereClause, selectionArgs, sortOrder);
    }

    /**
     * Per-row cache stored as the view tag; bookMark is replaced on every bind.
     */
    static class ViewHolder {
        TextView chapterNameView;
        TextView descriptionView;
        TextView pageView;
        BookmarkEntry bookMark;
    }
}
