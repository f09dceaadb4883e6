/*
 * Pages a message list of one type and adds a refresh mode on top of ListLoader. refreshFromStart
 * sets refreshing, which forces page 1, replaces the shown data and sends the newest item's time
 * as msgTime; a normal page sends msgTime 0. loadMore or a finished, uncancelled task clears the
 * mode. hasMore turns false only when a normal load succeeds with no items.
 */
package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;

public abstract class MessageTypeLoader<D extends MessageListBase, T extends MessageListBase.MessageItem>
        extends ListLoader<D, T> {

    private boolean hasMore = true;
    private boolean refreshing = false;
    /**
     * Time of the first item on page 1, sent back as msgTime on the next refresh.
     */
    protected long lastMsgTime = 0;
    protected long msgType = 0;
    private int currentPage = 0;

    public MessageTypeLoader(Activity activity, ArrayAdapter<T> adapter, long _msgType) {
        super(activity, adapter);

        msgType = _msgType;
    }

    @Override
    protected String getQueryParams() {
        long msgTime = 0;
        if (refreshing) {
            msgTime = lastMsgTime;
        }

        // e.g. type 3 while refreshing with lastMsgTime 1000 appends &type=3&msgTime=1000.
        return super.getQueryParams() + "&type=" + msgType + "&msgTime=" + msgTime;
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    protected void clearData() {
        super.clearData();

        hasMore = true;
    }

    @Override
    public void onDataLoaded() {
        D data = getData();
        if (null != data) {
            MessageListBase.MessageItem[] items = data.getItems();
            if (null != items && items.length > 0) {
                MessageListBase.MessageItem item = items[0];
                // Only page 1 updates lastMsgTime, and it takes the first item, so older pages
                // never move the refresh point.
                if (null != item && currentPage == 1) {
                    lastMsgTime = item.time;
                }

                super.onDataLoaded();
            } else {
                // An empty page while refreshing keeps hasMore; super.onDataLoaded is skipped for
                // any empty page.
                if (!refreshing) {
                    // 确认是否已经获取完全部的数据
                    if (data.isSuccess()
                            && (null == items || items.length == 0)) {
                        hasMore = false;
                    }
                }
            }
        }
    }

    @Override
    protected int getPageIndex() {
        if (refreshing) {
            currentPage = 1;
        } else {
            // Follows the base index when it changes and otherwise steps on by one: with
            // currentPage 1 and base 1 this gives 2, then 3 on the next call.
            int currpage = super.getPageIndex();
            if (currentPage != currpage) {
                currentPage = currpage;
            } else {
                currentPage++;
            }
        }

        return currentPage;
    }

    @Override
    protected boolean shouldReplace() {
        boolean shouldReplace = false;
        if (refreshing) {
            shouldReplace = true;

            // A refresh restarts paging, so more pages are assumed again.
            hasMore = true;
        } else {
            shouldReplace = super.shouldReplace();
        }

        return shouldReplace;
    }

    /**
     * refreshing is set after reload(). A next-page load and a finished task both clear it.
     */
    public void refreshFromStart() {
        reload();
        refreshing = true;
    }

    @Override
    public boolean loadMore() {
        if (refreshing) {
            refreshing = false;
        }

        return super.loadMore();
    }

    @Override
    public void onFinish(BaseTask task) {
        // Cancelled tasks are ignored entirely and leave refreshing set.
        if (!task.isCancelled()) {
            super.onFinish(task);

            if (refreshing) {
                refreshing = false;
            }
        }
    }
}
