package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshAdapterViewBase;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshBase;
import com.taobao.reader.ui.user.activity.UserMessageActivity;

import unnamed.SystemMsgListData.SystemMsgItem;

/**
 * System message list for one msgType. It remembers the newest message while any loaded one is
 * unread, so markLatestRead can report it.
 */
public class UserMessageController extends PullRefreshListController<SystemMsgListData, SystemMsgItem, ListView> {
    
    private SystemMsgItem lastUnreadMsg;
    private int msgType;
    private boolean loadStarted = false;
    
    public UserMessageController(Activity activity,
            PullToRefreshAdapterViewBase<ListView> refreshList,
            ArrayAdapter<SystemMsgItem> adapter, int msgType) {
        super(activity,  refreshList, adapter);
        this.msgType = msgType;
        // Enables both pull directions; pull down is handled in onPullDownToRefresh.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void startLoading() {
        super.startLoading();
        loadStarted = true;
    }

    @Override
    public DataLoader<SystemMsgListData> getLoader() {
        return new SystemMsgLoader(activity, adapter, msgType);
    }

    @Override
    public void onData(SystemMsgListData data) {
        super.onData(data);
        if (activity != null && data != null && data.mesInfo != null) {
            SystemMsgItem[] msgs = data.mesInfo;
            if (msgs.length != 0 && activity instanceof UserMessageActivity) {
                boolean needUpdate = false;
                SystemMsgItem msg = msgs[0];
                // 有更新的消息时，重新记录最新的消息（仅当存在未读时）
                if (lastUnreadMsg == null || msg == null || lastUnreadMsg.time < msg.time){
                    lastUnreadMsg = null;
                    for (SystemMsgItem info : msgs) {
                        if (info.status == 0) { // 未读
                            needUpdate = true;
                            break;
                        }
                    }
                    if (needUpdate){
                        lastUnreadMsg = msgs[0];
                    }
                    return;
                }
            }
        } else if (adapter != null && adapter.getCount() == 0) {
            // Reached only when activity, data or mesInfo is null; an empty message array does not
            // show the no-data view here.
            showNoDataView();
        }
    }

    @Override
    public void reload() {
        super.reload();
    }

    public void markLatestRead() {
        if (lastUnreadMsg != null){
            MessageStatusInfo updateInfo = new MessageStatusInfo();
            updateInfo.optional = 1;
            // Reports 1000 past the remembered time, e.g. 5000 becomes 6000. The field is cleared
            // afterwards, so repeat calls send nothing.
            updateInfo.time = lastUnreadMsg.time + 1000;
            updateInfo.type = msgType;
            MessageStatusTask task = new MessageStatusTask(activity, updateInfo);
            task.startTask();
            lastUnreadMsg = null;
        }
    }
    
    public void markAllRead(){
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                // Local only: marks every loaded item read and redraws the list.
                adapter.getItem(i).status = 1;
            }
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onError(LoadError err) {
        super.onError(err);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Before the first load there is no loader, so a full load starts instead.
        SystemMsgLoader pageLoader = ((SystemMsgLoader)loader);
        if (pageLoader == null){
            startLoading();
        }
        else{
            pageLoader.refreshFromStart();
        }
    }
    
    @Override
    protected int getNoDataLayoutId() {
        return R.layout.user_msg_notify_empty;
    }
    @Override
    protected void showNoMoreData() {
        ReaderUtils.showToast(R.string.user_msg_no_more_data) ;
    }

}
