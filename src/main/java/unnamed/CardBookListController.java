/*
 * Drives a pull-to-refresh book list for a single card id. Data comes through a VipCardLoader, and
 * the caller can switch a VIP-only filter on or off, which reloads the list.
 */
package unnamed;

import android.app.Activity;
import android.widget.ListView;

import com.taobao.reader.mall.dataobject.BaseDataDO;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshAdapterViewBase;

public class CardBookListController
        extends PullRefreshListController<CardData, BaseDataDO.BookInfo, ListView> {

    private boolean vipOnly = false;

    private long cardId;

    public CardBookListController(Activity activity, PullToRefreshAdapterViewBase<ListView> rankList, BookListAdapter adapter, long cardId) {
        super(activity, rankList, adapter);
        this.cardId = cardId;
        adapter.setListManager(this);
    }


    @Override
    public DataLoader<CardData> getLoader() {
        return new VipCardLoader(activity, adapter, cardId);
    }

    @Override
    public void onData(CardData data) {
        super.onData(data);
        // An empty result switches to the empty-list state only while the VIP-only filter is on.
        // Otherwise only the superclass handling applies.
        if (vipOnly && data.isEmpty()) {
            showEmptyList();
        }
    }

    public void enableVipOnly() {
        vipOnly = true;
        // While this.loader is still null, only the flag is recorded and nothing is reloaded.
        VipCardLoader loader = (VipCardLoader) this.loader;
        if (loader != null) {
            loader.setVipOnly(Boolean.valueOf(true));
            restartLoader();
        }
    }

    public void disableVipOnly() {
        vipOnly = false;
        VipCardLoader loader = (VipCardLoader) this.loader;
        if (loader != null) {
            loader.setVipOnly(Boolean.valueOf(false));
            restartLoader();
        }
    }
}
