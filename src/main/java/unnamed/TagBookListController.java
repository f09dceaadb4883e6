/*
 * Loads the books of one tag into a pull-to-refresh list through a TagBookLoader built from the
 * tag id, and registers itself with the adapter so the adapter can reach the controller. The
 * VIP-only switch sets the flag, passes it to the current loader and reloads. The flag also
 * decides whether an empty page shows the empty-list layout.
 */
package unnamed;

import android.app.Activity;
import android.widget.ListView;

import com.taobao.reader.mall.dataobject.BaseDataDO;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshAdapterViewBase;

public class TagBookListController extends PullRefreshListController<BookListData, BaseDataDO.BookInfo, ListView> {
	private String tagId;
	
	/**
	 * While true, an empty result shows the empty-list layout.
	 */
	private boolean vipOnly = false;
	
	public TagBookListController(Activity activity, PullToRefreshAdapterViewBase<ListView> rankList, BookListAdapter adapter, String tagId) {
		super(activity, rankList, adapter);
		this.tagId = tagId;
		adapter.setListManager(this);
	}

	@Override
	public DataLoader<BookListData> getLoader() {
		// Each call builds a new loader for the tag id given to the constructor.
		return new TagBookLoader(activity, adapter, tagId);
	}

	@Override
	public void onData(BookListData data) {
		super.onData(data);
		if (vipOnly && data.isEmpty()) {
			showEmptyList();
		}
	}
	
	public void enableVipOnly() {
		vipOnly = true;
		// Switches vipOnly on the existing loader and restarts it. Does nothing before the first
		// startLoading.
		TagBookLoader loader = (TagBookLoader)this.loader;
		if(loader != null) {
			loader.setVipOnly(true);
			restartLoader();
		}
	}
	
	public void disableVipOnly() {
		vipOnly = false;
		TagBookLoader loader = (TagBookLoader)this.loader;
		if(loader != null) {
			loader.setVipOnly(false);
			restartLoader();
		}
	}

}
