/*
 * Drives a pull-to-refresh list of comment reply messages on top of PullRefreshListController,
 * which supplies the loader, adapter and activity fields used here. Each page passed to onData is
 * scanned for unread items (status 0), and if one is found the page's first item is remembered in
 * latestMessage. syncLatestMessage later sends that item's time in a MessageStatusTask and then
 * forgets it, while markAllRead changes only the adapter's items. Pulling down restarts from the
 * first page.
 */
package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshAdapterViewBase;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshBase;
import com.taobao.reader.ui.user.activity.UserMessageActivity;

public class MessageListPresenter extends
		PullRefreshListController<CommentMsgListData, CommentMsgListData.CommentMsgItem, ListView> {

	private boolean pendingRefresh = false;

	private CommentMsgListData.CommentMsgItem latestMessage;

	public MessageListPresenter(Activity context, PullToRefreshAdapterViewBase<ListView> purlView,
			ArrayAdapter<CommentMsgListData.CommentMsgItem> adapter) {
		super(context, purlView, adapter);
		purlView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	public void startLoading() {
		super.startLoading();
		pendingRefresh = true;
	}

	@Override
	public DataLoader<CommentMsgListData> getLoader() {
		// Each call builds a new loader bound to this adapter; reloadPage and onPullDownToRefresh
		// cast the inherited loader field back to this type.
		return new CommentMsgLoader(activity, adapter, 1L);
	}

	@Override
	public void onData(CommentMsgListData data) {
		super.onData(data);

		if (activity != null && data != null && data.comments != null) {
			CommentMsgListData.CommentMsgItem[] commentItemArray = data.comments;
			// 有未读消息时记下最新一条，用于同步已读状态
			if (commentItemArray.length != 0 && activity instanceof UserMessageActivity) {

				boolean statusChanged = false;

				CommentMsgListData.CommentMsgItem newItem = commentItemArray[0];
				// The page is rescanned only when nothing is remembered, when its first item is
				// null, or when that item is newer; e.g. a remembered time of 100 and a first item
				// at 200 rescans, while 100 again keeps the old item.
				if (latestMessage == null || newItem == null || latestMessage.time < newItem.time) {
					latestMessage = null;
					for (CommentMsgListData.CommentMsgItem item : commentItemArray) {
						if (item.status == 0) {
							statusChanged = true;
							break;
						}
					}

					if (statusChanged) {
						latestMessage = commentItemArray[0];
					}
				}
			}
		} else if (adapter != null && adapter.getCount() == 0) {
			showNoDataView();
		}
	}

	@Override
	public void reload() {
		super.reload();
	}

	public void syncLatestMessage() {
		if (latestMessage != null) {
			MessageStatusInfo task = new MessageStatusInfo();
			task.optional = 1;
			// The sent time is the message time plus 1000, e.g. 5000 becomes 6000.
			task.time = latestMessage.time + 1000L;
			task.type = 1;
			MessageStatusTask statusTask = new MessageStatusTask(activity, task);
			statusTask.startTask();

			// Cleared once the task starts, so a second call sends nothing until onData remembers
			// another unread item.
			latestMessage = null;
		}
	}

	public void markAllRead() {
		if (adapter != null) {
			int adapterCount = adapter.getCount();
			for (int i = 0; i < adapterCount; ++i) {
				CommentMsgListData.CommentMsgItem item = adapter.getItem(i);
				// Only local state changes here; notifyDataSetChanged rebinds every row with
				// status 1.
				item.status = 1;
			}

			adapter.notifyDataSetChanged();
		}
	}

	public void reloadPage() {
		if (loader != null) {
			((CommentMsgLoader) loader).refreshFromStart();
		}
	}

	@Override
	public void onError(LoadError err) {
		super.onError(err);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		CommentMsgLoader loader = (CommentMsgLoader) this.loader;
		// Before the first load there is no loader to refresh, so the normal loading path runs
		// instead.
		if (loader == null) {
			startLoading();
		} else {
			loader.refreshFromStart();
		}
	}

	@Override
	protected int getNoDataLayoutId() {
		return R.layout.user_msg_commentreply_empty;
	}

	@Override
	protected int getContentLayoutId() {
		return R.id.rl_msg_content_layout1;
	}

	@Override
	protected void showNoMoreData() {
		ReaderUtils.showToast(R.string.user_msg_no_more_data);
	}
}
