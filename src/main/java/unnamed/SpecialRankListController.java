/*
 * Pull-to-refresh list controller for a single rank id, loading through a SpecialRankLoader built
 * for that id. Each delivered result sets the activity title to the rank name when hosted in a
 * RankActivity. It shows the empty view only in vip-only mode. Toggling vip-only updates the flag
 * and the current loader, then restarts loading.
 */
package unnamed;

import android.app.Activity;
import android.widget.ListView;

import com.taobao.reader.mall.dataobject.BaseDataDO;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;
import com.taobao.reader.ui.mall.activity.RankActivity;

public class SpecialRankListController extends PullRefreshListController<RankData, BaseDataDO.BookInfo, ListView> {
	private long rankId;
	private boolean vipOnly = false;
	
	public SpecialRankListController(Activity activity, long rankId, PullToRefreshListView listView
			, BookListAdapter adapter) {
		super(activity, listView, adapter);
		
		this.rankId = rankId;
		// Registers this controller with the adapter so the adapter can reach the list manager.
		adapter.setListManager(this);
	}

	@Override
	public DataLoader<RankData> getLoader() {
		return new SpecialRankLoader(activity, adapter, rankId);
	}
	
	@Override
	public void onData(RankData data) {
		super.onData(data);
		if(data != null && data.rank != null) {
			if(activity instanceof RankActivity) {
				activity.setTitle(data.rank.name);
			}
			
			// The empty view is shown only while vipOnly is on.
			if(vipOnly && data.isEmpty()) {
				showEmptyList();
			}
		}
	}
	
	public void enableVipOnly() {
		vipOnly = true;
		// The cast relies on loader being the SpecialRankLoader made by getLoader; with no loader
		// yet only the flag changes and nothing reloads.
		SpecialRankLoader rankLoader = (SpecialRankLoader)loader;
		if(rankLoader != null) {
			rankLoader.setVipOnly(true);
			restartLoader();
		}
	}
	
	public void disableVipOnly() {
		vipOnly = false;
		SpecialRankLoader rankLoader = (SpecialRankLoader)loader;
		if(rankLoader != null) {
			rankLoader.setVipOnly(false);
			restartLoader();
		}
	}
}
