/*
 * Runs the pull-to-refresh list of the user's book note summaries. UserNotesLoader fetches a page
 * from the notes path and reports total and the notes array. The NoteSummaryAdapter, which is
 * given this controller as binder in the constructor, calls bindNoteView for each row. onData
 * switches to the empty layout when the adapter ends up with no rows, and tapping a row opens
 * UserBookNotesActivity for that book's notes.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshAdapterViewBase;
import com.taobao.reader.ui.user.activity.UserBookNotesActivity;
import com.taobao.reader.user.dataobject.UserNoteSummaryDO;
import com.taobao.reader.user.dataobject.UserNoteSummaryDO.NoteSummaryInfo;

public class UserNotesController extends PullRefreshListController<UserNoteSummaryDO, NoteSummaryInfo, ListView> {
    
    /**
     * Maps UserNoteSummaryDO onto the list loader: total is the overall count and notes holds the
     * current page's items.
     */
    public static class UserNotesLoader extends ListLoader<UserNoteSummaryDO, NoteSummaryInfo> {

        protected UserNotesLoader(Activity activity, ArrayAdapter<NoteSummaryInfo> adapter) {
            super(activity, adapter);
        }
        @Override
        protected int parseTotal(UserNoteSummaryDO data) {
            return data.total;
        }

        @Override
        protected NoteSummaryInfo[] parseItems(UserNoteSummaryDO data) {
            return data.notes;
        }

        @Override
        protected Class<UserNoteSummaryDO> getDataClass() {
            return UserNoteSummaryDO.class;
        }
        
        @Override
        protected String getPath() {
            return "/getNotes.do";
        }

        @Override
        protected String getCachePath() {
            return null;
        }
        
    }

    public UserNotesController(Activity activity,
            PullToRefreshAdapterViewBase<ListView> refreshList,
            NoteSummaryAdapter adapter) {
        super(activity, refreshList, adapter);
        // Without this call the adapter has no binder and returns its rows unfilled.
        adapter.setBinder(this);
    }

    /**
     * Called from NoteSummaryAdapter.getView for each row, which may be recycled, so every visible
     * field and the click listener are reset on each call.
     */
    protected void bindNoteView(View view, NoteSummaryInfo note){
        Context ctx = view.getContext();
        // 封面
        ImageView bookCover = (ImageView)view.findViewById(R.id.iv_note_bookcover);
        // Clearing the bitmap first keeps the previous row's cover from showing until
        // loadCoverById, keyed by the note id as a string, supplies this one.
        bookCover.setImageBitmap(null);
        loadCoverById(String.valueOf(note.id), note.picUrl, bookCover);
        
        // 书名
        TextView bookName = (TextView)view.findViewById(R.id.tv_note_bookname);
        // 作者
        TextView bookAuthor = (TextView)view.findViewById(R.id.tv_note_author);
        // Unavailable books show a placeholder name in the deleted-name color and hide the author.
        // Available books render their name and author as HTML.
        if (note.isUnavailable()) {
            bookName.setText(activity.getString(R.string.book_deleted_name));
            bookName.setTextColor(activity.getResources().getColor(R.color.user_note_book_deleted_name));
            bookAuthor.setVisibility(View.GONE);
        } else {
            bookName.setText(Html.fromHtml(note.name));
            bookName.setTextColor(activity.getResources().getColor(R.color.user_note_book_name));
            bookAuthor.setText(Html.fromHtml(note.author));
            bookAuthor.setVisibility(View.VISIBLE);
        }
        
        // 笔记计数
        TextView noteTotal = (TextView)view.findViewById(R.id.tv_note_total);
        // The count and time views are looked up with null checks, so layouts that lack them still
        // bind.
        if (noteTotal != null) {
            noteTotal.setText(String.valueOf(note.total));
        }
        
        TextView noteCommitTime = (TextView)view.findViewById(R.id.tv_note_commit_time);
        if(noteCommitTime != null) {
            String dateString = DateFormatter.format(note.latestNoteDate, DateFormatter.dateFormat);
            // A null from DateFormatter.format hides the time view instead of showing it.
            if (dateString != null) {
                noteCommitTime.setText(ctx.getString(R.string.user_note_commit_time, dateString));
                noteCommitTime.setVisibility(View.VISIBLE);
            } else {
                noteCommitTime.setVisibility(View.GONE);
            }
        }
        
        // A new listener is created for each bind and captures this note, so the opened activity
        // receives the summary of the tapped row in the "extra-summaryinfo" extra.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ctx, UserBookNotesActivity.class);
                i.putExtra("extra-summaryinfo", note);
                AndroidUtil.startActivity(ctx, i, true);
            }
        };
        
        view.setOnClickListener(listener);
    }

    @Override
    public DataLoader<UserNoteSummaryDO> getLoader() {
        return new UserNotesLoader(activity, adapter);
    }

    @Override
    public void onData(UserNoteSummaryDO data) {
        super.onData(data);

        // 数据量为0时，显示空数据布局
        if (adapter != null && adapter.getCount() == 0) {
            // This runs after super.onData, so the count reflects the base class's handling of
            // this response, including when data is null.
            showNoDataView();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.id.rl_notes_content_layout;
    }
    
    @Override
    protected void showNoMoreData() {
        ReaderUtils.showToast(R.string.user_notes_no_more_data);
    }
    
    @Override
    protected int getNoDataLayoutId() {
        return R.layout.user_notes_empty;
    }

}
