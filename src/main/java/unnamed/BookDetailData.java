/*
 * Gson-mapped response for one book's detail view: the book itself, a related group of books, the
 * preview file's URL with its MD5 sum, a comment array plus a separate totalComments count, and
 * ranked tags. Each field is filled from the JSON key named in its @SerializedName, so a Java name
 * such as groupBooks can differ from its key ("gbooks").
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.mall.dataobject.BaseDataDO;

public class BookDetailData extends BaseDataDO {
	@Expose
	@SerializedName("book")
	public BookInfo book;

	@Expose
	@SerializedName("gbooks")
	public BookInfo[] groupBooks;

	@Expose
	@SerializedName("previewMd5sum")
	public String previewMd5sum;
	@Expose
	@SerializedName("previewUrl")
	public String previewUrl;

	@Expose
	@SerializedName("comments")
	public CommentListData.CommentItem2[] comments;

	@Expose
	@SerializedName("totalComments")
	public int totalComments;

	@Expose
	@SerializedName("tags")
	public BookDetailData.TagInfo[] tags;

	public static class TagInfo {
		@Expose
		@SerializedName("tagId")
		public String tagId;

		@Expose
		@SerializedName("tagName")
		public String tagName;

		@Expose
		@SerializedName("tagRank")
		public int tagRank;
	}
}
