/*
 * Turns book infos into list rows: each row inflates the layout given at construction unless a row
 * can be reused, and the attached manager binds the book into it with the stored list type and tag
 * flag. Until setListManager is called, rows are returned unbound.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.taobao.reader.mall.dataobject.BaseDataDO;

public class BookListAdapter extends ArrayAdapter<BaseDataDO.BookInfo> {
	protected Context context;
	private LayoutInflater inflater;
	private int         layoutResId;
	
	protected BaseMallManager<?> listManager = null;
	protected int listType;
	private boolean faceNeedTag;
	
	/**
	 * 构造函数
	 * 
	 * @param itemId
	 *            每个list item view的布局id
	 * @param listType
	 *            点击item时请求detail需要的cardType
	 */
	public BookListAdapter(Context context, int itemId, int listType, boolean faceNeedTag) {
		// Resource 0 is passed because getView inflates layoutResId itself and never uses
		// ArrayAdapter's default view.
		super(context, 0);
		this.inflater = LayoutInflater.from(context);
		this.layoutResId = itemId;
		this.listType = listType;
		this.context = context;
		this.faceNeedTag = faceNeedTag;
	}

	public void setListManager(BaseMallManager<?> mgr) {
		this.listManager = mgr;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		if (itemView == null) {
			itemView = inflater.inflate(layoutResId, parent, false);
		}
		BaseDataDO.BookInfo itemData = getItem(position);
		// A null item or a missing manager leaves the row as inflated or as reused.
		if (itemData != null && listManager != null) {
			// make the binding
			listManager.bindBookCard(itemView, itemData,
					true, listType, faceNeedTag);
		}
		return itemView;
	}
}
