/*
 * Gson-mapped search result: the total field and the books array from the response.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.mall.dataobject.BaseDataDO;

public class SearchResultData extends BaseDataDO {

	@Expose
	@SerializedName("total")
	public int total;

	@Expose
	@SerializedName("books")
	public BookInfo[] books;


}
