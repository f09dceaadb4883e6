/*
 * Lists VIP grant history entries. getView inflates or reuses a row, gives it alternating
 * background colors by position, and fills the date, channel and day count through bindVipItem.
 * Rows are filled only after setBinder has supplied a manager, which VipGetHistoryController does
 * in its constructor; before that, rows come back unfilled.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taobao.reader.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.VipHistoryDO.VipHistoryBodyDO;

public class VipGetHistoryAdapter extends ArrayAdapter<VipHistoryBodyDO.VipHistoryItemDO> {
    
    private int layoutRes;
    protected Context context;
    private LayoutInflater inflater;
    private BaseMallManager<VipHistoryDO> binder = null;
    
    public VipGetHistoryAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.context = context;
        this.layoutRes = layoutResId;
        inflater = LayoutInflater.from(context);
    }
    
    public void setBinder(BaseMallManager<VipHistoryDO> binder) {
        this.binder = binder;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        View itemView = convertView;
        if (itemView == null) {
            itemView = inflater.inflate(layoutRes, parent, false);
        }
        
        VipHistoryBodyDO.VipHistoryItemDO itemData = getItem(position);
        
        if (null != itemData && binder != null) {
            // Even positions get color1 and odd positions get color2, so rows 0, 1 and 2 show
            // color1, color2 and color1.
            if ((position%2) == 0) {
                itemView.setBackgroundColor(context.getResources().getColor(R.color.vip_get_history_item_color1));
            } else {
                itemView.setBackgroundColor(context.getResources().getColor(R.color.vip_get_history_item_color2));
            }
            bindVipItem(itemView, itemData, position);
        }

        return itemView;
    }
    
    private void bindVipItem(View itemView, VipHistoryBodyDO.VipHistoryItemDO itemData, int position) {
        TextView timeTextView = (TextView)itemView.findViewById(R.id.tv_vip_get_history_time);
        TextView fromTextView = (TextView)itemView.findViewById(R.id.tv_vip_get_history_from);
        TextView getTextView = (TextView)itemView.findViewById(R.id.tv_vip_get_history_get);
        
        
        if (itemData != null) {
            // A new yyyy-MM-dd formatter with Locale.US is made for each row, which keeps the
            // digits in ASCII whatever the device locale is. gmtCreate goes through
            // DateFormatter.format with this formatter.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String date = DateFormatter.format(itemData.gmtCreate, sdf);
            timeTextView.setText(date);
            
            fromTextView.setText(TextUtils.isEmpty(itemData.channelName) ? "" : itemData.channelName);
            // The day count is prefixed with "VIP+", so a days value of 30 shows "VIP+30".
            getTextView.setText("VIP+"+itemData.days);
        }
        
    }

}
