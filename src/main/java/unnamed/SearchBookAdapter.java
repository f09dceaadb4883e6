/*
 * Grid adapter that searches the current user's books in BooksContract.BOOKS_URI and shows a
 * download state for each result. Search text rebuilds filterKey and filterKeys; queryBooks falls
 * back to default values for any that are null. bindItemView turns each cursor row into a BookInfo
 * kept on the cell's ViewHolder and reads progress from two task managers. Their progress
 * callbacks post handler messages carrying item id and percent, which handleUiMessage applies to
 * the matching visible cell. release unregisters the listener and drops pending messages.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.reader.ui.activity.ReadBookActivity;
import com.taobao.reader.widget.BaseImageView;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class SearchBookAdapter extends BaseGridAdapter {

    /**
     * Used as the Message.what code for per-book progress updates. It is matched in handleUiMessage
     * and cleared in release.
     */
    private final int maxProgressMsg = 100;

    /**
     * One listener is registered with both managers in the constructor and removed in release;
     * only onPostProgress does any work.
     */
    private final TaskManager.TaskStatusListener taskListener;

    /**
     * Looked up in the activity and may be null; every use is guarded.
     */
    private final View searchRootView;

    private final View footerView;

    /**
     * Set to null in release; the open-book click path checks it first.
     */
    private BookOpenManager readerLauncher;
    
    private final BaseImageView.OnSetDrawableListener coverDrawableListener;
    
    private final BookDownloadManager downloadManager;
    private final OnlineTaskManager httpTaskManager;

    public SearchBookAdapter(FragmentActivity activity) {
        super(activity, ReaderRuntime.getInstance().getDownloader(), 1);
        taskListener = new TaskManager.TaskStatusListener() {

            @Override
            public void onTaskStarted(BaseTask task) {
            }

            @Override
            public void onPostProgress(BaseTask task) {
                // Each task type maps its own percent onto one bar. Type 101 is shown as is. Type
                // 104 fills 80..100 (50 becomes 90). Type 1001 fills 0..80 (50 becomes 40). Views
                // are only touched later in handleUiMessage, through the handler.
                if (task.getType() == 101) {
                    DownloadTask downloadTask = (DownloadTask) task;
                    // Queued messages are matched on what and obj, with obj compared by reference,
                    // so earlier progress for the same identifier object is dropped before the
                    // newest is posted.
                    handler.removeMessages(maxProgressMsg, downloadTask.getIdentifier());
                    handler.sendMessage(handler.obtainMessage(maxProgressMsg, downloadTask
                            .getProgressPercent(), 0, downloadTask.getIdentifier()));
                } else if (task.getType() == 104) {
                    // Integer division: 37 percent gives 37/5 + 80 = 87.
                    DownloadTask downloadTask = (DownloadTask) task;
                    handler.removeMessages(maxProgressMsg, downloadTask.getIdentifier());
                    handler.sendMessage(handler.obtainMessage(maxProgressMsg,
                            (downloadTask.getProgressPercent() / 5 + 80), 0, downloadTask
                                    .getIdentifier()));
                } else if(task.getType() == 1001){
                    // Multiply before divide: 37 percent gives 148/5 = 29, and 100 gives 80.
                    ChapterSyncTask synTask = (ChapterSyncTask) task;
                    handler.removeMessages(maxProgressMsg, synTask.getIdentifier());
                    handler.sendMessage(handler.obtainMessage(maxProgressMsg,synTask.getProgressPercent()*4/5,0,synTask.getIdentifier()));
                }
            }

            @Override
            public void onTaskExited(BaseTask task) {
            }

            @Override
            public void onErrorOccurred(BaseTask task, Exception e) {
            }

            @Override
            public void onTaskCancelled(BaseTask task) {
            }
        };
        
        coverDrawableListener = new BaseImageView.OnSetDrawableListener(){

            @Override
            public void onSetImageDrawable(BaseImageView imageView, Drawable drawable) {
                // Walks two parents up from the cover to the cell root, whose tag holds the
                // ViewHolder. INVISIBLE hides the name but keeps its space, while a missing
                // drawable shows the name instead.
                View parent = (View) imageView.getParent();
                if(parent != null){
                    parent = (View) parent.getParent();
                    
                    if(parent != null){
                        ViewHolder holder =  (ViewHolder) parent.getTag();
                        if(drawable == null){
                            holder.nameText.setVisibility(View.VISIBLE);
                        }else{
                            holder.nameText.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }};
            
        downloadManager = ReaderRuntime.getInstance().getPrimaryCache();
        downloadManager.addListener(taskListener);
        
        httpTaskManager = ReaderRuntime.getInstance().getSecondaryCache();
        httpTaskManager.addListener(taskListener);

        
        readerLauncher = new BookOpenManager(activity, ReadBookActivity.class);
        
        footerView = activity.findViewById(R.id.bookshelf__search_list_footer_view__search_online);
        searchRootView = activity.findViewById(R.id.search_root);
        // Binds the grid and the search header, edit field and clear button by id.
        bindListViewById(R.id.tbgridview_books);
        bindSearchViews(R.id.bookshelf__search_book_view__header, R.id.bookshelf__search_book_view__edit, R.id.imagebutton_delete_search);

    }
    
	@Override
	protected void onViewClick(View v) {
		super.onViewClick(v);
	}

    protected void queryBooks() {
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        // Without a current user no query is issued.
        if (user != null) {
            String selection = null;
            String[] selectionArgs = null;
            String order = null;
            // The default selection's seven placeholders pair in order with the default args
            // below: user id, charge types 2, 5 and 7, category 0, and excluded statuses -1 and
            // -2.
            if (filterKey == null) {
                selection = "user_id = ? " + "and ( "
                        + "charge_type = ? or "
                        + "charge_type = ? or "
                        + "charge_type = ? ) and "
                        + "category_type = ? and "
                        + "status != ? " + "and "
                        + "status != ? ";
            } else {
                selection = filterKey;
            }

            // Selection and args default independently, so a set filterKey with null filterKeys is
            // bound to these seven default args.
            if (filterKeys == null) {
                selectionArgs = new String[] { user.getUserId(),
                        "2",
                        "5",
                        "7",
                        "0",
                        "-1",
                        "-2" };

            } else {
                selectionArgs = filterKeys;
            }
            
            // filterText, when set, replaces the sort clause as it stands.
            if (filterText == null) {
                order = "buying_time desc";
            } else {
                order = filterText;
            }

            queryBooks(BooksContract.BOOKS_URI, null, selection, selectionArgs, order);
        }
    }
    
    @Override
    protected void onSearchTextChanged(String s) {
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        if (user != null) {
			// An empty search swaps in a single fixed _id selection in place of a name match. It
			// also clears the root background and hides the footer.
			if (TextUtils.isEmpty(s)) {
				filterKey = "_id =?";
				filterKeys = new String[] { "-2147483648" };
				if(searchRootView != null){
					searchRootView.setBackgroundDrawable(null);
				}
				if(footerView != null){
					footerView.setVisibility(View.GONE);
				}
			} else {
				if(searchRootView != null){
					searchRootView.setBackgroundColor(Color.WHITE);
				}
				if(footerView != null){
					footerView.setVisibility(View.VISIBLE);
				}
                // Lowercased and wrapped for substring LIKE matching: "Tolkien" becomes
                // "%tolkien%".
                String key = "%" + s.toLowerCase() + "%";
                filterKey = "user_id = ? " + "and "
                + " (name like ? or "
                + "author like ? or "
                + "pin_yin_name like ? or "
                + "pin_yin_author like ? or "
                + "py_initial_name like ? or "
                + "py_initial_author like ?) "
                + "and category_type = 0 and charge_type != 8 "
                + " and charge_type != 9 and status != -1 and status != -2";

            // The user id plus six copies of key fill the seven placeholders in filterKey, in
            // order.
            filterKeys = new String[] { user.getUserId(), key, key, key, key, key,
                    key };
            }

            // Runs the query with the filter just set; filterText is left unchanged.
            queryBooks();
        }
    }

    @Override
    public void release() {
    	// Listeners are removed before pending messages are cleared, so no new progress messages
    	// can arrive after the clear.
    	if(downloadManager != null){
    		downloadManager.removeListener(taskListener);
    	}
    	if(httpTaskManager != null){
    		httpTaskManager.removeListener(taskListener);
    	}
        if(readerLauncher != null){
            readerLauncher.destroy();
            readerLauncher = null;
        }
        handler.removeMessages(maxProgressMsg);
        super.release();
    }
    
    /**
     * Returns null for a view without a holder tag.
     */
    public BookInfo getBookDO(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        return holder != null ? holder.bookDO : null;
    }

    @Override
    protected ImageView[] getThumbnailViews(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        return holder != null ? new ImageView[]{holder.cover} : null;
    }

    /**
     * The holder is kept as the view tag; bindItemView, handleUiMessage and the cover listener all
     * read it from there.
     */
    @Override
    protected View createItemView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.bookshelf_search_griditem, null);
        ViewHolder holder = new ViewHolder();
        holder.cover = (ImageView) view.findViewById(R.id.imageview_book_cover);
        holder.nameText = (TextView) view.findViewById(R.id.textview_book_name);
        holder.authorText = (TextView) view.findViewById(R.id.textview_book_author);
        holder.readInfoText = (TextView) view.findViewById(R.id.textview_read_info);
        holder.downloadLayout = view.findViewById(R.id.linearlayout_search_download_progress);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
        holder.progressText = (TextView) view.findViewById(R.id.textview_progress);
        holder.optionText = (TextView) view.findViewById(R.id.textview_option);
        holder.tagImage = (ImageView) view.findViewById(R.id.imageview_book_tag);
        holder.updateFlagImage = (ImageView) view.findViewById(R.id.imageview_book_update_flag);
        holder.zsTagImage = (ImageView) view.findViewById(R.id.imageview_tag_zs);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindItemView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // A fresh BookInfo replaces the holder's on every bind, so clicks and progress lookups
        // always see the row now shown in a recycled cell.
        BookInfo bookDO = new BookInfo(true);
        bookDO.readFromCursor(cursor);
        holder.bookDO = bookDO;

        // Cells are recycled, so every tag and flag is hidden first; the branches below turn on
        // only what applies.
        view.setVisibility(View.VISIBLE);
		holder.tagImage.setVisibility(View.INVISIBLE);
        view.clearAnimation();
        holder.cover.setImageDrawable(null);
        holder.tagImage.setVisibility(View.GONE);
        holder.updateFlagImage.setVisibility(View.GONE);
        holder.zsTagImage.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(bookDO.getName())) {
            holder.nameText.setText(Html.fromHtml(StringUtils2.toHtml(bookDO.getName())));
		} else {
            holder.nameText.setText(null);
		}

        if (!TextUtils.isEmpty(bookDO.getAuthor())) {
            holder.authorText.setText(Html.fromHtml(activity.getString(
                    R.string.bookshelf_search_result_author, bookDO.getAuthor())));
        } else {
            // An empty author still formats the label, with an empty value.
            holder.authorText.setText(Html.fromHtml(activity.getString(
                    R.string.bookshelf_search_result_author, "")));
        }
        
        // Charge type 99 picks its tag by authorization type, 0 or 5; other authorization types
        // show no tag.
        if(bookDO.getChargeType() == 99){
            if(bookDO.getAuthorizationType() == 0){
                holder.tagImage.setBackgroundResource(R.drawable.list_grid_example);
                holder.tagImage.setVisibility(View.VISIBLE);
            }else if(bookDO.getAuthorizationType() == 5){
                holder.zsTagImage.setBackgroundResource(R.drawable.icon_zs);
                holder.zsTagImage.setVisibility(View.VISIBLE);
            }
        }
        
        if (bookDO.getChargeType() == 4 
        		|| bookDO.getChargeType() == 101) {
			holder.tagImage.setBackgroundResource(R.drawable.list_grid_xuanzai);
			holder.tagImage.setVisibility(View.VISIBLE);
        }
        
        // Charge type 5 picks the finished or ongoing tag from isDone, and shows the update flag
        // when updateFlag is 1.
        if (bookDO.getChargeType() == 5) {
            if (bookDO.getIsDone() == 1) {
                holder.tagImage.setBackgroundResource(R.drawable.list_grid_online_finish);
            } else {
                holder.tagImage.setBackgroundResource(R.drawable.list_grid_online);
            }
			holder.tagImage.setVisibility(View.VISIBLE);
            if(bookDO.getUpdateFlag() == 1){
                holder.updateFlagImage.setVisibility(View.VISIBLE);
            }
		}

        if (bookDO.getLastReadTime() > 0) {
            holder.readInfoText.setText(activity.getString(
                    R.string.bookshelf_search_result_reade_info, ReaderUtils.formatDate(
                            bookDO.getLastReadTime(),
                            activity.getString(R.string.bookshelf_search_result_reade_info_date_format))));
        } else {
            holder.readInfoText.setText(activity
                    .getString(R.string.bookshelf_search_result_reade_info_not_read));
        }
        
        // While flinging, the thumbnail call omits the URL and directory path. Other scroll states
        // and loadThumbnail pass both.
        if(scrollState == OnScrollListener.SCROLL_STATE_FLING){
            getThumbnail(bookDO.getItemId(), 1, holder.cover);
        }else{
            getThumbnail(bookDO.getItemId(), 1, bookDO.getThumbnailUrl(), bookDO.getItemDirPath(), holder.cover);
        }

        // Statuses 2 and 3 show the progress area; otherwise the option label reads "open" for
        // status 0 and "download" for any other status.
        if (holder.bookDO.getDownloadStatus() == 2
                || holder.bookDO.getDownloadStatus() == 3) {
            holder.downloadLayout.setVisibility(View.VISIBLE);
            holder.optionText.setVisibility(View.GONE);
        } else {
            holder.downloadLayout.setVisibility(View.GONE);
            holder.optionText.setVisibility(View.VISIBLE);
			if (bookDO.getDownloadStatus() == 0) {
                holder.optionText.setText(activity
                        .getString(R.string.bookshelf_search_result_operation_open));
			} else {
                holder.optionText.setText(activity
                        .getString(R.string.bookshelf_search_result_operation_donwload));
			}
		}
        
        // Progress is read only for status 2. A download task of type 101 counts only once its
        // total length is known. A chapter sync task from the second manager overrides any value
        // found earlier.
        int progress = 0;
        if (holder.bookDO.getDownloadStatus() == 2) {
            BaseTask task = downloadManager.getTask(holder.bookDO
                    .getItemId());

            if (task != null) {
                if (task.getType() == 101) {
                    DownloadTask downloadTask = (DownloadTask) task;
                    if (downloadTask.getTotalLength() > 0) {
                        progress = downloadTask.getProgressPercent();
                        holder.progressBar.setProgress(progress);
                        holder.progressText.setText(activity.getString(R.string.percent,
                                progress));
                    }
                }else if (task.getType() == 104){
                    BatchDownloadTask downloadTask = (BatchDownloadTask) task;
					progress = downloadTask.getProgressPercent() / 5 + 80;
                    holder.progressBar.setProgress(progress);
                    holder.progressText.setText(activity.getString(R.string.percent,
                            progress));
                }
            }

			BaseTask syncTask = httpTaskManager
					.getTask(holder.bookDO.getItemId());
            if(syncTask != null){
				if (syncTask.getType() == 1001) {
					ChapterSyncTask chapterSync = (ChapterSyncTask) syncTask;
					progress = chapterSync.getProgressPercent() * 4 / 5;
					holder.progressBar.setProgress(progress);
					holder.progressText.setText(activity.getString(
							R.string.percent, progress));
				}
            }
        }

		// Fallback when no task gave progress, except for charge type 5. It uses the temp file's
		// size, or the final file's size if the temp file is empty and the book is downloading or
		// paused.
		if (progress <= 0 && holder.bookDO.getChargeType() != 5) {
			long fileSize = FileUtils3.getSizeOfPath(holder.bookDO
					.getBookTmpFilePath());
			if (fileSize == 0
					&& (holder.bookDO.getDownloadStatus() == 2
							|| holder.bookDO.getDownloadStatus() == 3)) {
				fileSize = FileUtils3.getSizeOfPath(holder.bookDO
						.getBookFilePath());
			}
			if (holder.bookDO.getFileSize() == 0) {
                holder.progressBar.setProgress(0);
                holder.progressText.setText(activity.getString(R.string.percent, 0));
			} else {
                // Multiplied in long before dividing: 3,000,000 bytes of 12,000,000 gives 25.
                progress = (int) (fileSize * 100 / holder.bookDO.getFileSize());
				holder.progressBar.setProgress(progress);
                holder.progressText.setText(activity.getString(R.string.percent, progress));
			}
		}

        // A paused book keeps its computed bar but shows the pause label instead of a percent.
        if (holder.bookDO.getDownloadStatus() == 3) {
            holder.progressText.setText(R.string.pause);
        }
    }

    @Override
    public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if(holder != null && holder.bookDO != null){
            BookInfo bookDO = holder.bookDO;
            
		    // Status 0 opens the book, 1 or 3 starts a download, and 2 cancels. Any other status
		    // does nothing.
		    switch (bookDO.getDownloadStatus()) {
			case 0:
				TBS.Adv.trackControl(CT.Button, "searchopenbook");
				if (readerLauncher != null) {
					BookDownloadReporter.reportDownloadError(
							"SearchBookManager onItemClick DOWNLOAD_STATUS_COMPLETED requestOpenBook userid:",
							bookDO);
					readerLauncher.requestOpenBook(bookDO);
				}
				break;
			case 1:
			case 3:
				TBS.Adv.trackControl(CT.Button, "searchdownload");
				// Files over 5,242,880 bytes without Wi-Fi get the large-download dialog instead
				// of an immediate download.
				if (holder.bookDO.getFileSize() > 5 * 1024 * 1024) {
					if (!AndroidUtil.isWifiConnected(activity)) {
						ReaderUtils.showLargeSizeDownloadDialog(activity,
								holder.bookDO);
						break;
					}
				}
				BookDownloadReporter.reportDownloadError(
						"SearchBookManager onItemClick DOWNLOAD_STATUS_INIT userid:",
						holder.bookDO);
				ReaderUtils.downloadBook(holder.bookDO);
				break;
			case 2:
				TBS.Adv.trackControl(CT.Button, "searchdownloadpause");
				// When cancelling fails, only the holder's in-memory BookInfo is marked paused;
				// the next bind replaces it with cursor data.
				if (!ReaderUtils.cancelDownload(holder.bookDO.getItemId())) {
					holder.bookDO
							.setDownloadStatus(3);
				}
				break;
			}
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
        // Only the first visible cell whose item id equals msg.obj is updated. Off-screen items
        // are skipped, and bindItemView rereads their progress from the task.
        case maxProgressMsg:
            if (listView != null) {
                int count = listView.getChildCount();
                String id = (String) msg.obj;
                for (int i = 0; i < count; i++) {
                    View view = listView.getChildAt(i);
                    if(view != null){
                        ViewHolder holder = (ViewHolder) view.getTag();
                        if (holder != null && holder.bookDO != null
                                && holder.bookDO.getItemId().equals(id)) {
                            holder.progressBar.setProgress(msg.arg1);
                            holder.progressText.setText(activity.getString(
                                    R.string.percent, msg.arg1));
                            break;
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * The private constructor is still reachable from the enclosing adapter, which creates every
     * holder.
     */
    static class ViewHolder {
        public ImageView cover;
        public TextView nameText;
        public TextView authorText;
        public TextView readInfoText;
        public View downloadLayout;
        public ProgressBar progressBar;
        public TextView progressText;
        public TextView optionText;
        public ImageView tagImage;
        public ImageView updateFlagImage;
        public ImageView zsTagImage;
        public BookInfo bookDO;

        private ViewHolder() {
        }
    }

    @Override
    protected void loadThumbnail(View view, ImageView imageView, int size) {
        // Loads the full thumbnail for a cell; nothing happens if the view or its bound book is
        // null.
        if(view != null) {
            BookInfo bookDO = getBookDO(view);
            if(bookDO != null) {
                getThumbnail(bookDO.getItemId(), 1, bookDO.getThumbnailUrl(), bookDO.getItemDirPath(), imageView);
            }
        }
    }
}
