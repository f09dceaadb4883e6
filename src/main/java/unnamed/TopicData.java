/*
 * Gson-mapped topic page: banner items reused from BannerCardData, and one TopicInfo with a
 * picture URL, a description, books and a total.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.mall.dataobject.BaseDataDO;

public class TopicData extends BaseDataDO {
	/**
	 * TopicLoader reads only the topic; it does not use this banners array.
	 */
	@Expose
	@SerializedName("banners")
	public BannerCardData.BannerItem[] banners;

	@Expose
	@SerializedName("topic")
	public TopicData.TopicInfo topic;

	public static class TopicInfo extends ItemBase {
		@Expose
		@SerializedName("picUrl")
		public String picUrl;
		@Expose
		@SerializedName("description")
		public String description;

		@Expose
		@SerializedName("books")
		public BookInfo[] books;

		@Expose
		@SerializedName("total")
		public int total;
	}
}
