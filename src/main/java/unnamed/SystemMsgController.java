/*
 * A UserMessageController for system messages: the list, adapter and page are passed straight to
 * the superclass, and only the content view id it reports is different.
 */
package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshAdapterViewBase;

public class SystemMsgController extends UserMessageController {

	public SystemMsgController(Activity activity,PullToRefreshAdapterViewBase<ListView>list,ArrayAdapter<SystemMsgListData.SystemMsgItem>headlineListAdapter,int page) {
		super(activity,list,headlineListAdapter,page);
	}
	@Override
	protected int getContentLayoutId() {
		return R.id.rl_msg_content_layout0;
	}
}
