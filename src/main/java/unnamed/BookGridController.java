/*
 * Binds a grid view to a book list adapter, registers itself as the adapter's list manager, and
 * supplies a loader that fetches the first page of ranking data into that adapter. When data
 * arrives, the base handling runs first and then the grid is redrawn; null data skips the redraw.
 */
package unnamed;

import android.app.Activity;
import android.widget.GridView;

public class BookGridController extends BaseMallManager<RankData> {
	private BookListAdapter listAdapter;

	public BookGridController(Activity activity, GridView bookList, BookListAdapter adapter) {
		super(activity);

		adapter.setListManager(this);
		bookList.setAdapter(adapter);

		this.listAdapter = adapter;
	}

	@Override
	public DataLoader<RankData> getLoader() {
		return new RankFirstPageLoader(activity, listAdapter);
	}

	@Override
	public void onData(RankData data) {
		super.onData(data);
		if (data != null) {
			listAdapter.notifyDataSetChanged();
		}
	}
}
