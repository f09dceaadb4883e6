/*
 * Pull-to-refresh controller for the VIP book list: it registers itself as the adapter's list
 * manager and hands the base class a VipBooksLoader that fills the same adapter. Data handling is
 * left entirely to the base class.
 */
package unnamed;

import android.app.Activity;
import android.widget.ListView;

import com.taobao.reader.mall.dataobject.BaseDataDO;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshAdapterViewBase;

public class BookListController extends PullRefreshListController<VipBooksData, BaseDataDO.BookInfo, ListView> {

	public BookListController(Activity activity, PullToRefreshAdapterViewBase<ListView> refreshList,
			BookListAdapter adapter) {
		super(activity, refreshList, adapter);

		adapter.setListManager(this);
	}

	@Override
	public DataLoader<VipBooksData> getLoader() {
		// A new loader is built on each call, bound to the adapter the base class holds.
		return new VipBooksLoader(activity, adapter);
	}

	@Override
	public void onData(VipBooksData data) {
		super.onData(data);
	}
}
