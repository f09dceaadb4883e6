/*
 * Controls the pull-to-refresh list of VIP grant history. VipHistoryLoader feeds pages to the base
 * controller, and the adapter bound here fills the rows. A successful response with no body or a
 * zero total replaces the content with an error layout. Every error layout shown through
 * showErrorLayout gets its free-VIP button wired to close this screen with RESULT_OK.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshAdapterViewBase;

import unnamed.VipHistoryDO.VipHistoryBodyDO;

/**
 * 获得VIP
 */
public class VipGetHistoryController extends PullRefreshListController<VipHistoryDO, VipHistoryBodyDO.VipHistoryItemDO, ListView> {

    public VipGetHistoryController(Activity activity, PullToRefreshAdapterViewBase<ListView> refreshList,
            VipGetHistoryAdapter adapter) {
        super(activity, refreshList, adapter);
        adapter.setBinder(this);
    }

    @Override
    public DataLoader<VipHistoryDO> getLoader() {
        return new VipHistoryLoader(activity, adapter);
    }

    @Override
    public void onData(VipHistoryDO data) {
        super.onData(data);
        
        // Only a response marked successful counts as empty here; a failed or null response is
        // left to the base class.
        if (data != null && data.isSuccess() && (data.body == null || data.body.total == 0)) {
            //没有记录的情况
            showErrorLayout(R.id.rl_mall_content_layout, 2);
        }
    }
    
    @Override
    protected int getNoDataLayoutId() {
        return R.layout.user_vip_get_history_empty;
    }
    
    @Override
    protected void showErrorLayout(int layoutId, int errorIcon) {
        super.showErrorLayout(layoutId, errorIcon);
        
        // The button may be absent from the shown layout, hence the null check before the listener
        // is attached.
        View vipbtn = findView(R.id.btn_free_get_vip);
        if (vipbtn != null) {
            vipbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }
                }
            });
        }
    }

}
