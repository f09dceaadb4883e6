/*
 * Tab descriptor that carries a list loader and a tab layout. getTab inflates that layout, writes
 * the name into its tab_name view and gives the tab its id. setTabName keeps that view in step
 * with the stored name.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.mall.dataobject.BaseDataDO;
import com.taobao.reader.widget.TabInfo;

public class TabItemInfo extends TabInfo {

    private BaseMallLoader<? extends BaseDataDO> manager;
    private int layoutId;
    private TextView tabNameView;
    
    public TabItemInfo(int tabId, String tabName, View w, BaseMallLoader<? extends BaseDataDO> manager,
            int layoutId) {
        super(tabId, tabName, w);
        this.manager = manager;
        this.layoutId = layoutId;
    }

    public BaseMallLoader<? extends BaseDataDO> getManager(){
        return manager;
    }

    @Override
    public View getTab(LayoutInflater inflater, ViewGroup tabViewGroup){
        mTab = inflater.inflate(layoutId, tabViewGroup, false);
        tabNameView = (TextView)mTab.findViewById(R.id.tab_name);
        tabNameView.setText(mName);
        mTab.setId(mId);
        return mTab;
    }
    
    @Override
    public void setTabName(String tabName) {
        // Before getTab has run there is no name view yet, so only the base class receives the new
        // name.
        if (tabNameView != null) {
            tabNameView.setText(tabName);
        }
        super.setTabName(tabName);
    }
}
