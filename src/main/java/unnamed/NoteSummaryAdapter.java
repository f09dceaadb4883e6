/*
 * Adapter for note summary rows. getView inflates the layout given at construction, or reuses
 * convertView, and hands the row to UserNotesController.bindNoteView. The binder is set by
 * UserNotesController's constructor; until then, or when the binder is another manager type, rows
 * are returned unfilled.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.taobao.reader.user.dataobject.UserNoteSummaryDO;
import com.taobao.reader.user.dataobject.UserNoteSummaryDO.NoteSummaryInfo;

public class NoteSummaryAdapter extends ArrayAdapter<NoteSummaryInfo> {

    private LayoutInflater inflater;
    private BaseMallManager<UserNoteSummaryDO> binder = null;
	private int layoutRes;
    protected Context context;
	public NoteSummaryAdapter(Context context, int layoutResId) {
		super(context, 0);
		layoutRes = layoutResId;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
	}
	
	public void setBinder(BaseMallManager<UserNoteSummaryDO> binder) {
	    this.binder = binder;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View itemView = convertView;
		if(itemView == null){
			itemView = inflater.inflate(layoutRes, parent, false);
		}
		
		NoteSummaryInfo itemData = getItem(position);
		
		// A null item also leaves the row as inflated or recycled, without any binding.
		if(null != itemData && binder != null && binder instanceof UserNotesController){
		    UserNotesController mgr = (UserNotesController)binder;
		    mgr.bindNoteView(itemView, itemData);
		}
		
		return itemView;
	}

}
