/*
 * Gson-mapped response carrying a single card; CardInfo is also reused by BannerCardData and read
 * by CardLoader.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.mall.dataobject.BaseDataDO;

public class CardData extends BaseDataDO {
	@Expose
	@SerializedName("card")
	public CardInfo card;

	/**
	 * Empty when the card is missing, its total is 0, or its books array is null or zero-length.
	 * The checks short-circuit left to right, so a null card is never dereferenced.
	 */
	public boolean isEmpty() {
		return card == null || card.total == 0 || card.books == null || card.books.length==0;
	}
	
	public static class CardInfo extends ItemBase {

		@Expose
		@SerializedName("total")
		public int total;

		@Expose
		@SerializedName("books")
		public BookInfo[] books;
	}
}
