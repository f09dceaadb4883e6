/*
 * Pages through VIP books from /queryVIPBooks.do with an extra terminaType parameter. Total and
 * books are read null-safely from VipBooksData.
 */
package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.taobao.reader.mall.dataobject.BaseDataDO;

public class VipBooksLoader extends
		ListLoader<VipBooksData, BaseDataDO.BookInfo> {
	public VipBooksLoader(Activity activity,
			ArrayAdapter<BaseDataDO.BookInfo> adapter) {
		super(activity, adapter);
	}

	@Override
	protected int parseTotal(VipBooksData data) {
		// A null response counts as total 0, and parseItems then returns null items.
		return data == null ? 0 : data.total;
	}

	@Override
	protected BaseDataDO.BookInfo[] parseItems(VipBooksData data) {
		return data == null ? null : data.books;
	}

	@Override
	protected Class<VipBooksData> getDataClass() {
		return VipBooksData.class;
	}

	@Override
	protected String getPath() {
		return "/queryVIPBooks.do";
	}

	@Override
	protected String getQueryParams() {
		// Appends the fixed "&terminaType=2" after the inherited paging params.
		return super.getQueryParams() + "&terminaType=2";
	}

	@Override
	protected String getCachePath() {
		return null;
	}
}
