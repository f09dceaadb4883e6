/*
 * Gson-mapped response for one rank list, whose RankInfo holds a total and books; RankListData
 * reuses RankInfo for its groups of ranks.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.mall.dataobject.BaseDataDO;

public class RankData extends BaseDataDO {
	/**
	 * Uses the same emptiness rule as CardData: the rank is missing, its total is zero, or its
	 * books array is null or empty.
	 */
	public boolean isEmpty() {
		return rank == null || rank.total == 0 || rank.books == null || rank.books.length==0;
	}
	@Expose
	@SerializedName("rank")
	public RankInfo rank;

	public static class RankInfo extends ItemBase {

		@Expose
		@SerializedName("total")
		public int total;

		@Expose
		@SerializedName("books")
		public BookInfo[] books;
	}

}
