/*
 * Fills an adapter with VIP history items through ListLoader, which is given the data class, the
 * request path and a page size of 15. The parse methods unwrap the body, returning total 0 and
 * null items when the reply or its body is missing.
 */
package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;

public class VipHistoryLoader extends ListLoader<VipHistoryDO, VipHistoryDO.VipHistoryBodyDO.VipHistoryItemDO> {

    /**
     * Static and not final, so one value is shared by every loader instance.
     */
    private static int pageSize = 15;

    public VipHistoryLoader(Activity activity,
            ArrayAdapter<VipHistoryDO.VipHistoryBodyDO.VipHistoryItemDO> adapter) {
        super(activity, adapter);
    }

    @Override
    protected Class<VipHistoryDO> getDataClass() {
        return VipHistoryDO.class;
    }

    @Override
    protected String getApiPrefix() {
        return (new StringBuilder()).toString();
    }

    @Override
    protected String getPath() {
        return "/h5/store/GetVipHistory.do";
    }

    @Override
    protected int getPageSize() {
        return pageSize;
    }

    @Override
    protected int parseTotal(VipHistoryDO data) {
        return (null == data || null == data.body) ? 0 : data.body.total;
    }

    @Override
    protected VipHistoryDO.VipHistoryBodyDO.VipHistoryItemDO[] parseItems(VipHistoryDO data) {
        return (null == data || null == data.body) ? null : data.body.charBindingHistory;
    }

}
