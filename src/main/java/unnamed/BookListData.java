/*
 * Gson-mapped page of books, together with the total count that the response reports.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.mall.dataobject.BaseDataDO;

public class BookListData extends BaseDataDO {

	/**
	 * Counts as empty if any one of three things holds: total is 0, books is null, or books has no
	 * entries. For example, total 5 with an empty array is still empty.
	 */
	public boolean isEmpty() {
		return total == 0 || books == null || books.length == 0;
	}

	@Expose
	@SerializedName("total")
	public int total;

	@Expose
	@SerializedName("books")
	public BookInfo[] books;

}
