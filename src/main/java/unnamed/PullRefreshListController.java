/*
 * Connects a pull-to-refresh list to a paged ListLoader. In PULL_FROM_END mode, pulling at the end
 * asks the current loader for the next page, or shows a no-more-data toast and ends the refresh;
 * the pull-down handler starts a fresh load. onData attaches the adapter on the first result and
 * notifies it on later ones, then ends the refresh animation. An extra error type 4 lays an
 * empty-list overlay over the content layout.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.taobao.reader.R;
import com.taobao.reader.mall.dataobject.BaseDataDO;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshAdapterViewBase;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshBase;

public abstract class PullRefreshListController<D extends BaseDataDO, T extends BaseDataDO.ItemBase, V extends AbsListView> 
extends BaseMallManager<D> 
implements PullToRefreshBase.OnRefreshListener2<V> {
	protected PullToRefreshAdapterViewBase<V> refreshList;
	protected ArrayAdapter<T> adapter;
	
	public PullRefreshListController(Activity activity, PullToRefreshAdapterViewBase<V> refreshList, ArrayAdapter<T> adapter) {
		 super(activity);
		 this.adapter = adapter;
		 refreshList.setOnRefreshListener(this);
		 // Only pulling from the end is enabled, so onPullUpToRefresh is the handler that pulls
		 // trigger.
		 refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		 this.refreshList = refreshList;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
		startLoading();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
		// The cast needs getLoader to return a ListLoader; with no loader yet, a fresh load starts
		// instead.
		ListLoader<D, T> pageLoader = (ListLoader<D, T>)loader;
		if(pageLoader == null) {
			startLoading();
		} else if(pageLoader.hasMore()) {
			pageLoader.loadMore();
		} else {
			// The indicator is stopped here because no loader callback will arrive to stop it.
			showNoMoreData();
			refreshView.onRefreshComplete();
		}
	}
	
	protected void showNoMoreData() {
		ReaderUtils.showToast(R.string.toast_no_more_data);
	}
	
	@Override
	public void onData(D data) {
		super.onData(data);
		// The list's own adapter tells the first result from later ones: if none is set, this one
		// is attached; otherwise it is notified, and only for non-null data.
		Adapter adapter = refreshList.getRefreshableView().getAdapter();
		if(data != null && adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
		if(adapter == null) {
			refreshList.setAdapter(this.adapter);
		}
		
		if(refreshList != null) {
			refreshList.onRefreshComplete();
		}
	}
	
	protected void showEmptyList() {
		showErrorLayout(getContentLayoutId(), 4);
	}
	
	@Override
	protected void showErrorLayout(int layoutId, int errorType) {
		// Types other than 4 go to the inherited overlays; type 4 repeats the same
		// replace-and-fill steps with the empty-list layout.
		if (errorType != 4) {
			super.showErrorLayout(layoutId, errorType);
		} else { //empty list
			if (layoutId < 0) {
				return;
			}
			ViewGroup userView = (ViewGroup) findView(layoutId);
			if (userView != null && userView instanceof RelativeLayout) {
				if (errorContainer != null) {
					userView.removeView(errorContainer);
					errorContainer = null;
				}
				
				errorContainer = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.bookmall_error_list_empty, null);
				if (errorContainer != null) {
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
					userView.addView(errorContainer, param);
				}
			}	
		}
	}
	
}
