/*
 * Shows a signed-in user's reading footprint: a summary of reading time and book counts in a
 * ListView, plus cursor-bound book rows whose covers come from the inherited thumbnail helpers.
 * Summary rows read their numbers from ReadTimeTracker and BookDao each time a row is drawn, so
 * refresh only has to recount and notify the adapter. LoadCountTask can compute book counts off
 * the caller's thread and post them as message 100, which handleUiMessage stores and writes into
 * one visible row. release cancels that task and drops queued 100 messages.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;

/**
 * 我的足迹
 */
public class UserHistoryView extends CursorListController {
    private ListView listView;
    private FootprintAdapter adapter;
    /**
     * Source of the read-time and read-count figures, created once per view.
     */
    private final ReadTimeTracker readingStats;
    private Activity activity;
    private int downloadedCount = 0;
    private int notDownloadedCount = 0;
    private int totalCount = 0;
    /**
     * Captured once at construction, so a later sign-in or sign-out is not seen. A null user
     * empties the summary and skips the book counts.
     */
    private final UserDO user;
    /**
     * Cleared and cancelled by release through cancelLoadTask.
     */
    private LoadCountTask loadTask;


    /**
     * Four summary rows when a user is signed in, none otherwise: 0 average daily time, 1 total
     * time, 2 read count, 3 finished count. Each row is inflated fresh and convertView is never reused.
     */
    class FootprintAdapter extends BaseAdapter {

        public FootprintAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return user == null ? 0 : 4;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Context context = parent.getContext();
            final LayoutInflater flater = LayoutInflater.from(context);
            View itemView = flater.inflate(R.layout.user_history_footprint_listitem, parent, false);

            TextView tx1 = (TextView) itemView.findViewById(R.id.textview_item_name);
            TextView tx2 = (TextView) itemView.findViewById(R.id.textview_item_value1);
            TextView tx3 = (TextView) itemView.findViewById(R.id.textview_item_value2);

            // The runtime typeface, when one is provided, applies only to the number column.
            Typeface tf = ReaderRuntime.getInstance().getTypeface();
            if (tf != null) {
                tx2.setTypeface(tf);
            }

            switch (position) {
                case 0:
                    tx1.setText(context.getString(R.string.uc_fp_time_perday));
                    // user is non-null here because getCount returns 0 when there is no user, so
                    // getView is never reached.
                    tx2.setText(formatDailyTime(user.getUserId()));
                    tx3.setText(context.getString(R.string.uc_fp_time_minutes));
                    break;
                case 1:
                    tx1.setText(context.getString(R.string.uc_fp_time_totle));
                    tx2.setText(formatTotalTime(user.getUserId()));
                    tx3.setText(context.getString(R.string.uc_fp_time_minutes));
                    break;
                case 2:
                    tx1.setText(context.getString(R.string.uc_fp_readed));
                    tx2.setText(String.valueOf(readingStats.getReadCount(user.getUserId())));
                    tx3.setText(context.getString(R.string.uc_fp_book_count));
                    break;
                case 3:
                    tx1.setText(context.getString(R.string.uc_fp_read_finish));
                    tx2.setText(String.valueOf(countFinished(user.getUserId())));
                    tx3.setText(context.getString(R.string.uc_fp_book_count));
                    break;
            }

            return itemView;
        }

    }

    public UserHistoryView(FragmentActivity activity) {
        super(activity, ReaderRuntime.getInstance().getDownloader(), 1);
        this.readingStats = new ReadTimeTracker(activity);
        this.user = ReaderRuntime.getInstance().getCurrentUser();
        this.activity = activity;
        // Runs during construction and reads user and activity, so both must be assigned before
        // this call.
        loadTotalCount();
    }

    private void loadTotalCount() {
        if (user != null) {
            // Counts this user's books with download_status 0 and status other than -1, and stores
            // the result in totalCount.
            String condititon = "user_id = ? and  download_status= ?  and status != ?";
            String[] args = new String[]{user.getUserId(), "0","-1"};
            String[] columns = new String[]{"count(*) as totalCount"};
            totalCount =  BookDao.queryIntValue(activity, columns, condititon, args);
        }
    }

    /**
     * Each call builds and attaches a new FootprintAdapter. listView is kept so handleUiMessage
     * can patch visible rows.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
        this.adapter = new FootprintAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * Counts the books again and redraws the list, so covers that failed offline load now.
     */
    public void refresh() {
        loadTotalCount();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private String formatTotalTime(String userId) {
        String result;
        if (readingStats == null) {
            result = null;
        } else {
            long time = readingStats.getTotalReadTime(userId);
            // Integer division truncates to whole minutes. For example, 150000 ms gives "2", and
            // anything under 60000 ms gives "0".
            result = time / 60000 + "";
        }
        return result;
    }

    private String formatDailyTime(String userId) {
        String result;
        if (readingStats == null) {
            result = null;
        } else {
            // The average is truncated to a long before dividing, so 89999.9 ms becomes 89999 and
            // shows "1".
            long value = (long) readingStats.getAverageReadTime(userId);
            result = (value / 60000) + "";
        }
        return result;
    }

    private int countFinished(String userId) {
        return BookDao.countFinishedBooks(activity, userId);
    }

    @Override
    public void release() {
        // The order matters. The parent is released first, then the count task is stopped so it
        // cannot post, and then any already-queued 100 messages are removed so handleUiMessage
        // does not run after activity is cleared.
        super.release();
        cancelLoadTask();
        adapter = null;
        activity = null;
        handler.removeMessages(100);
    }

    private void cancelLoadTask() {
        if (loadTask != null) {
            loadTask.cancelTask();
            loadTask = null;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            // Comes from LoadCountTask: arg1 is the countPendingPaidBooks result and arg2 the
            // countChargedBooks result.
            case 100:
                downloadedCount = msg.arg1;
                notDownloadedCount = msg.arg2;
                if(listView!=null){
                    for(int i = 0; i < listView.getChildCount(); i++) {
                        // Child index i corresponds to adapter position i plus the first visible
                        // position. Only the row at position 5, if it is on screen, gets
                        // notDownloadedCount in its value column; otherwise the counts are only
                        // stored.
                        if(i+ listView.getFirstVisiblePosition()==5){
                            View v = listView.getChildAt(i);
                            if(v!=null){
                                TextView tx2 = (TextView)v.findViewById(R.id.textview_item_value1);
                                tx2.setText(notDownloadedCount+"");
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected ImageView[] getThumbnailViews(View view) {
        // The holder tag is set in createItemView; a view without it yields null and gets no
        // thumbnail.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null) {
            return new ImageView[]{holder.cover};
        }
        return null;
    }

    @Override
    protected void loadThumbnail(View view, ImageView imageView, int index) {
        if (view != null) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder != null) {
                BookInfo book = holder.book;
                if (book != null) {
                    getThumbnail(book.getItemId(), 1, book.getThumbnailUrl(), book.getItemDirPath(), imageView);
                }
            }
        }
    }

    @Override
    protected View createItemView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.user_history_booknote_listitem, null);

        // The holder is stored as the view's tag; bindItemView, getThumbnailViews and
        // loadThumbnail all read it back.
        ViewHolder holder = new ViewHolder();
        holder.cover = (ImageView) view.findViewById(R.id.imageview_book_cover);
        holder.name = (TextView) view.findViewById(R.id.textview_book_name);
        holder.author = (TextView) view.findViewById(R.id.textview_book_author);
        holder.noteCount = (TextView) view.findViewById(R.id.textview_booknote_count);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // A fresh BookInfo is built per bind, so holder.book always matches the cursor row that
        // loadThumbnail later uses.
        BookInfo book = new BookInfo();
        book.readFromCursor(cursor);
        holder.book = book;

        // Rows may be reused views, so visibility and any running animation are reset before the
        // new data is bound.
        view.setVisibility(View.VISIBLE);
        view.clearAnimation();

        // The placeholder is set before loading so a reused row does not keep showing the previous
        // book's cover.
        holder.cover.setImageResource(R.drawable.default_bookcover_small);
        holder.name.setText(StringUtils2.toDisplay(book.getName()));
        holder.author.setText(StringUtils2.toDisplay(book.getAuthor()));
        holder.noteCount.setText(context.getString(R.string.uc_mynote_note_count, book.getNoteCount()));

        // 快速滑动时只加载本地封面
        if (scrollState == 2) {
            // 2 equals AbsListView's SCROLL_STATE_FLING. In any other state the call also passes
            // the URL and item directory, so a cover not already present can be fetched.
            getThumbnail(book.getItemId(), 1, holder.cover);
        } else {
            getThumbnail(book.getItemId(), 1, book.getThumbnailUrl(), book.getItemDirPath(), holder.cover);
        }
    }

    /**
     * Per-row view cache. book holds the BookInfo last bound to the row, so the cover can be
     * reloaded later.
     */
    static class ViewHolder {
        public TextView name;
        public TextView author;
        public TextView noteCount;
        public ImageView cover;
        public BookInfo book;

        private ViewHolder() {
        }
    }



    /**
     * doWork runs two BookDao counts and posts them together as message 100. isCancelled is
     * checked after each count, so a cancelled task skips the second query and never posts. view
     * must be assigned before the task runs, because doWork dereferences it.
     */
    class LoadCountTask extends BaseTask {
        UserHistoryView view;

        @Override
        protected void doWork() {
            if (view.user != null) {
                int downloadedCount  = BookDao.countPendingPaidBooks(view.activity, view.user.getUserId());

                if (!isCancelled()) {
                    int notDownloadedCount = BookDao.countChargedBooks(view.activity, view.user.getUserId());

                    if (!isCancelled()) {
                        view.handler.sendMessage(view.handler.obtainMessage(100, downloadedCount, notDownloadedCount));
                    }
                }
            }
        }
    }

}
