/*
 * Fills an ArrayAdapter from paged responses. getQueryParams asks for the page after the rows
 * already shown, and onDataLoaded replaces or appends the parsed rows and records the server
 * total. hasMore compares the adapter size with that total. canLoadMore tells a fresh load from a
 * next-page load, and only clearData sets it back to true.
 */
package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.taobao.reader.mall.dataobject.BaseDataDO;

public abstract class ListLoader<D extends BaseDataDO, T extends BaseDataDO.ItemBase> extends
        DataLoader<D> {
    protected ArrayAdapter<T> adapter;
    private int totalCount;
    // 加载后续页时为false，此时新数据追加到列表后面
    private boolean canLoadMore = true;

    protected ListLoader(Activity activity, ArrayAdapter<T> adt) {
        super(activity);
        adapter = adt;
    }

    @Override
    protected void clearData() {
        super.clearData();
        adapter.clear();
        adapter.notifyDataSetChanged();
        totalCount = 0;
        canLoadMore = true;
    }

    protected int getTotalCount() {
        return totalCount;
    }

    /**
     * 还有数据时请求下一页
     */
    public boolean loadMore() {
        boolean result = false;
        // hasMore stays false until a response has set totalCount, so a startRequest must come
        // before loadMore has any effect.
        if (hasMore()) {
            canLoadMore = false;
            result = true;
            startRequest();
        }
        return result;
    }

    public boolean hasMore() {
        int curCount = adapter.getCount();
        return curCount < totalCount;
    }

    protected abstract int parseTotal(D data);

    protected abstract T[] parseItems(D data);

    protected int getPageSize() {
        return 10;
    }

    @Override
    public void onDataLoaded() {
        D oldData = getData();
        if (oldData != null) {
            // Rows are added under the activity's lock with change notification off, so the adds
            // do not each trigger a refresh.
            synchronized (activity) {
                adapter.setNotifyOnChange(false);
                if (shouldReplace()) {
                    adapter.clear();
                }
                T[] items = parseItems(oldData);
                if (items != null) {
                    for (T t : items) {
                        adapter.add(t);
                    }
                }
            }
            totalCount = parseTotal(oldData);
        }
        super.onDataLoaded();
    }

    @Override
    protected String getQueryParams() {
        StringBuilder sb = new StringBuilder();
        sb.append("&page=").append(getPageIndex()).append("&pageSize=")
                .append(getPageSize());
        return sb.toString();
    }

    protected boolean shouldReplace() {
        int count = adapter.getCount();
        // With page size 10, for example, a fresh load with 4 rows shown replaces them. With 10
        // rows shown, or on any load after loadMore, new rows are appended.
        return canLoadMore && getPageSize() > count;
    }

    protected int getPageIndex() {
        int count = adapter.getCount();
        // For example, 24 rows with page size 12 request page 3, and 20 rows give 20 / 12 + 1 = 2.
        return count / getPageSize() + 1;
    }

    @Override
    protected String getCachePath() {
        return null;
    }
}
