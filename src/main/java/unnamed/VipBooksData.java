/*
 * Gson-mapped page of VIP books: a total count and the books array.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.mall.dataobject.BaseDataDO;

public class VipBooksData extends BaseDataDO {

	@Expose
	@SerializedName("total")
	public int total;

	@Expose
	@SerializedName("books")
	public BookInfo[] books;


}
