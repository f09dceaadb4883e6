/*
 * Pull-to-refresh list of notes for one item id. NoteLoader requests /getNotes.do with the item id
 * and takes its rows from the first note summary, while the adapter calls back into bindNoteItem
 * for each row. The first data delivery also inserts a header view above the list.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;
import com.taobao.reader.ui.user.activity.UserBookNotesActivity;
import com.taobao.reader.user.dataobject.UserNoteSummaryDO;

public class NoteListPresenter extends PullRefreshListController<UserNoteSummaryDO, UserNoteSummaryDO.NoteSummaryInfo.NoteDetail, ListView> {

    /**
     * Sent to the server as a string in the itemId query parameter.
     */
    long itemId = 0;

    private boolean headerAdded = false;
    private final PullToRefreshListView refreshListView ;
    public NoteListPresenter(Activity activity, PullToRefreshListView refreshList, NoteSummaryItemAdapter adapter, long itemId) {
        super(activity, refreshList, adapter);
        // Lets the adapter call bindNoteItem for its rows.
        adapter.setBinder(this);
        this.itemId = itemId;
        this.refreshListView = refreshList;
    }

    @Override
    public DataLoader<UserNoteSummaryDO> getLoader() {
        // Each call builds a new loader bound to the same adapter and item id.
        return new NoteLoader(activity, adapter, String.valueOf(itemId));
    }

    public void bindNoteItem(View commentItem, UserNoteSummaryDO.NoteSummaryInfo.NoteDetail item) {
        TextView tvPubDate = (TextView) commentItem.findViewById(R.id.tv_commit_date);
        // A null formatted date hides the date view instead of showing empty text.
        String dateString = DateFormatter.format(item.publishDate, DateFormatter.dateFormat);
        if (dateString != null) {
            tvPubDate.setText(dateString);
            tvPubDate.setVisibility(View.VISIBLE);
        } else {
            tvPubDate.setVisibility(View.GONE);
        }

        TextView tvDesp = (TextView) commentItem.findViewById(R.id.tv_note_desp);
        tvDesp.setText(item.content);

        LinearLayout llContainer = (LinearLayout) commentItem.findViewById(R.id.ll_note_content_container);
        TextView tvContent = (TextView) commentItem.findViewById(R.id.tv_note_content);
        // The quoted-content block is shown only when the description is non-empty, so a row with
        // only a note body has no empty box.
        if (!TextUtils.isEmpty(item.description)) {
            tvContent.setText(item.description);
            llContainer.setVisibility(View.VISIBLE);
        } else {
            llContainer.setVisibility(View.GONE);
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

    @Override
    public void onData(UserNoteSummaryDO data) {
        super.onData(data);

        // The header is added once per presenter, even when adding it fails.
        if (!headerAdded) {
            headerAdded = true;

            try {
                ListView list = refreshListView.getRefreshableView();
                LinearLayout header = (LinearLayout) LayoutInflater.from(activity)
                        .inflate(R.layout.user_book_note_header, list, false);
                if (activity instanceof UserBookNotesActivity) {
                    ((UserBookNotesActivity) activity).initHeader(header);
                }

                // The adapter is detached and reattached around addHeaderView because older
                // Android versions throw when a header is added after an adapter is set.
                ListAdapter adapter = list.getAdapter();
                list.setAdapter(null);
                list.addHeaderView(header);
                list.setAdapter(adapter);
            } catch (Exception e) {
                // 添加header出错时防止Crash，且不再重试
                headerAdded = true;
            }
        }

        // Runs the base handling again so the rows are laid out with the header in place.
        super.onData(data); // 加入header后再设置一次数据
    }

    /** 目前只能处理一本书的内容 */
    public static class NoteLoader extends ListLoader<UserNoteSummaryDO, UserNoteSummaryDO.NoteSummaryInfo.NoteDetail> {

        String itemId = "";

        protected NoteLoader(Activity activity, ArrayAdapter<UserNoteSummaryDO.NoteSummaryInfo.NoteDetail> adapter, String itemId) {
            super(activity, adapter);
            this.itemId = itemId;
        }

        @Override
        protected int parseTotal(UserNoteSummaryDO data) {
            return data.total;
        }

        @Override
        protected UserNoteSummaryDO.NoteSummaryInfo.NoteDetail[] parseItems(UserNoteSummaryDO data) {
            // Null when the response, its notes array or its first entry is missing; later
            // summaries are ignored.
            return data != null && data.notes != null && data.notes.length > 0 ? data.notes[0].details : null;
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
        protected String getQueryParams() {
            // Appends the item filter to whatever paging parameters the base loader builds.
            return super.getQueryParams() + "&itemId=" + itemId;
        }

        @Override
        protected String getCachePath() {
            return null;
        }
    }
}
