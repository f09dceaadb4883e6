/*
 * Adapter for mall search results that reuses the parent BookListAdapter row and then adjusts four
 * optional labels on it for each book. The category label shows the book's category name, and
 * three status labels are chosen from the book's type, isDone and chapterNums fields.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.mall.dataobject.BaseDataDO;

public class MallSearchListAdapter extends BookListAdapter {

	/**
	 * All four arguments go unchanged to BookListAdapter, so the row layout is whatever
	 * layoutResourceId the caller supplies.
	 */
	public MallSearchListAdapter(Context context, int layoutResourceId,
			int listType, boolean isFaceNeedTag) {
		super(context, layoutResourceId, listType,isFaceNeedTag);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View bookInfoParent = super.getView(position, convertView, parent);

		final BaseDataDO.BookInfo book = getItem(position);
		// When either the item or the parent row is missing, no row is returned at all rather than
		// a partly bound one.
		if (book == null || bookInfoParent == null) {
			return null;
		}
		
		
		// Each lookup is null-checked because the layout passed in may not contain these ids; a
		// missing label is skipped.
		TextView category = (TextView) bookInfoParent.findViewById(R.id.tv_mall_category);
		if (category != null) {
			if(!TextUtils.isEmpty(book.categoryName)) {
				category.setVisibility(View.VISIBLE);
				category.setText(book.categoryName);
			} else {
				category.setVisibility(View.GONE);
			}
		}
		
		View onlineIng = bookInfoParent.findViewById(R.id.tv_mall_online_ing);
		if (onlineIng != null) {
			// For type 5, at most one of this label (isDone 0) and the completed label (isDone 1)
			// is visible; any other isDone value shows neither.
			if (book.type == 5 && book.isDone == 0) {// 连载中
				onlineIng.setVisibility(View.VISIBLE);
			} else {
				onlineIng.setVisibility(View.GONE);
			}
		}
		
		TextView newCharpter = (TextView) bookInfoParent.findViewById(R.id.tv_mall_online_update);
		if (newCharpter != null) {
			// The update label needs a positive count as well; for example, chapterNums 12 is
			// formatted into the string resource, while 0 hides it.
			if (book.type == 5 && book.isDone == 0 && book.chapterNums > 0) {// 更新
				newCharpter.setVisibility(View.VISIBLE);
				newCharpter.setText(newCharpter.getContext().getString(
						R.string.mall_search_list_online_update,
						book.chapterNums));
			} else {
				newCharpter.setVisibility(View.GONE);
			}
		}
		
		View onlineComplete = bookInfoParent.findViewById(R.id.tv_mall_online_complete);
		if (onlineComplete != null) {
			if (book.type == 5 && book.isDone == 1) {// 完结
				onlineComplete.setVisibility(View.VISIBLE);
			} else {
				onlineComplete.setVisibility(View.GONE);
			}
		}

		return bookInfoParent;
	}
}
