/*
 * Adds paging to DataLoader2 by appending each page's items, taken out by extractItems, to an
 * ArrayAdapter. The adapter's item count sets the page number in the query. hasMore turns false
 * once a page comes back short, and only the first page is cached.
 */
package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 带分页的数据加载
 */
public abstract class ListLoader2<D, T> extends DataLoader2<D> {		
	private int pageSize = 10;

	private boolean hasMore = true;
	
	protected ArrayAdapter<T> adapter;
	
	protected ListLoader2(Activity activity, ArrayAdapter<T> adapter) {
		super(activity);
		this.adapter = adapter;
		// An adapter that already holds fewer items than a page, for example 7 of 10, means there
		// are no more pages.
		if (this.adapter != null && !this.adapter.isEmpty() && this.adapter.getCount() < this.getPageSize()) {
			hasMore = false;
		}
	}

	/**
	 * 从数据中取出列表项的方法
	 */
	protected abstract List<T> extractItems(D data);
	
	@Override
	protected void clearData() {
		super.clearData();
		if (adapter != null && !adapter.isEmpty()) {
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		hasMore = true;
	}

	public boolean loadMore() {
		if (isHasMore()) {
			load();
			return true;
		}
		return false;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	protected int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	@Override
	public void onDataLoaded() {
		if (adapter != null) {
			D data = getData();
			if (data != null) {
				synchronized (activity) {
					this.adapter.setNotifyOnChange(false);
					// A fresh first page that arrives while cached rows are shown (fromCache still
					// true, at most one page of rows) replaces those rows instead of being
					// appended to them.
					if (this.fromCache && !this.adapter.isEmpty() && this.adapter.getCount() <= this.getPageSize()) {
						this.adapter.clear();
					}
					
					List<T> items = extractItems(data);
					if (items != null) {
						for (T item : items) {
							this.adapter.add(item);
						}
						
						// A short page, for example 4 items with a pageSize of 10, ends paging; a
						// null list ends it too.
						if (items.size() < pageSize) {
							hasMore = false;
						}
					} else {
					    hasMore = false;
					}
				}
			}
			super.onDataLoaded();
		}
	}
	
	@Override
	protected void loadCache() throws Exception {
		// The cache is read only for the first page, when the adapter is empty; otherwise
		// cachedJson is dropped, so a later page is not skipped as equal to it.
		if (adapter != null) {
			if (adapter.isEmpty()) {
				super.loadCache();
			} else {
				clearCache();
			}
		} else {
			clearCache();
		}
	}

	@Override
	protected void saveCache() {
		if (adapter != null) {
			// Only the first page, when the adapter holds at most one page of items, is saved.
			if (adapter.getCount() <= getPageSize()) {
				super.saveCache();
			}
		}
	}
	
	@Override
	protected String getQueryParams() {
		StringBuilder sb = new StringBuilder();
		sb.append("&page=");
		sb.append(getCurrentPage());
		sb.append("&pageSize=");
		sb.append(getPageSize());
		return sb.toString();
	}
	
	protected int getCurrentPage() {
		if (adapter != null) {
			// The next page is count/pageSize + 1, so 20 items with 10 per page gives page 3.
			// While cached rows are shown it is count/pageSize, so 10 items gives page 1,
			// refetching the page the cache holds.
			if (adapter.isEmpty() || !fromCache) {
			    return (adapter.getCount() / getPageSize()) + 1;
			}
			return adapter.getCount() / getPageSize();
		}
		return 1;
	}

	@Override
	protected String getCachePath() {
		return null;
	}
}
