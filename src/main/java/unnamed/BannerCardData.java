/*
 * Gson-mapped response holding a banner strip and a list of book cards. Each banner carries an
 * image URL and a link, and each card reuses CardData.CardInfo, so every card has its own total
 * and books.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.mall.dataobject.BaseDataDO;

public class BannerCardData extends BaseDataDO {
	@Expose
	@SerializedName("banners")
	public BannerItem[] banners;

	@Expose
	@SerializedName("cards")
	public CardData.CardInfo[] cards;

	public static class BannerItem extends ItemBase {
		@Expose
		@SerializedName("picUrl")
		public String picUrl;

		@Expose
		@SerializedName("link")
		public String link;
	}
}
