/*
 * Adapter for the individual note entries under a note summary. getView inflates the given layout
 * or reuses convertView, then passes the row and its NoteDetail to NoteListPresenter.bindNoteItem.
 * Binding happens only when setBinder has supplied a NoteListPresenter and the item is non-null;
 * otherwise the view is returned as inflated or recycled.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.taobao.reader.user.dataobject.UserNoteSummaryDO;
import com.taobao.reader.user.dataobject.UserNoteSummaryDO.NoteSummaryInfo;

public class NoteSummaryItemAdapter extends ArrayAdapter<UserNoteSummaryDO.NoteSummaryInfo.NoteDetail> {

    private LayoutInflater inflater;
    private BaseMallManager<UserNoteSummaryDO> binder = null;
	private int layoutRes;
    protected Context context;
	public NoteSummaryItemAdapter(Context context, int layoutResId) {
		// The layout id goes to the superclass and is also kept in layoutRes, which getView uses
		// for inflation.
		super(context, layoutResId);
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
		
		NoteSummaryInfo.NoteDetail itemData = getItem(position);
		
		if(null != itemData && binder != null && binder instanceof NoteListPresenter){
		    NoteListPresenter mgr = (NoteListPresenter)binder;
		    mgr.bindNoteItem(itemView, itemData);
		}
		
		return itemView;
	}

}
