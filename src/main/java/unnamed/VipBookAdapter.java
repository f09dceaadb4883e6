/*
 * Adds a VIP marker to book rows: after the base adapter builds the row, the iv_vip_free view is
 * shown when the book's hasCharactorFlag() is true and made invisible otherwise. A row with no
 * item or no built view comes back as null.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.reader.R;
import com.taobao.reader.mall.dataobject.BaseDataDO;

public class VipBookAdapter extends BookListAdapter {

	public VipBookAdapter(Context context, int layoutResId, int listType, boolean isFaceNeedTag) {
		super(context, layoutResId, listType, isFaceNeedTag);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View bookInfoParent = super.getView(position, convertView, parent);
		BaseDataDO.BookInfo book = getItem(position);
		if (book != null && bookInfoParent != null) {
			View vipView = bookInfoParent.findViewById(R.id.iv_vip_free);
			if (vipView != null) {
				// Visibility is set on both branches because a recycled row may carry the previous
				// book's marker.
				if (book.hasCharactorFlag()) {
					vipView.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the marker's space, so the row layout does
					// not shift.
					vipView.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			// A missing item or missing row yields null.
			bookInfoParent = null;
		}

		return bookInfoParent;
	}
}
