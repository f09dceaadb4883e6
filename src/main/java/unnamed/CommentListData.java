/*
 * Gson-mapped comment list: a totalCount and an array of CommentItem2 entries. Each entry holds
 * parent and user ids, nicknames, text fields, a favourite flag and the book it concerns.
 * BookDetailData reuses CommentItem2 for its own comments.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.mall.dataobject.BaseDataDO;

public class CommentListData extends BaseDataDO {

	@Expose
	@SerializedName("totalCount")
	public int totalCount;

	@Expose
	@SerializedName("comments")
	public CommentItem2[] comments;

	public static class CommentItem2 extends ItemBase {

		@Expose
		@SerializedName("parentId")
		public long parentId;

		@Expose
		@SerializedName("proUserId")
		public long proUserId;

		/**
		 * The modification time is kept as the raw JSON string; nothing parses it here.
		 */
		@Expose
		@SerializedName("gmtModified")
		public String gmtModified;


		@Expose
		@SerializedName("proUserNick")
		public String proUserNick;

		@Expose
		@SerializedName("count")
		public long count;

		@Expose
		@SerializedName("recContent")
		public String recContent;

		@Expose
		@SerializedName("recUserNick")
		public String recUserNick;

		/**
		 * An int rather than a boolean, so it keeps whatever number the JSON sends.
		 */
		@Expose
		@SerializedName("haveFavorite")
		public int haveFavorite;

		@Expose
		@SerializedName("content")
		public String content;

		@Expose
		@SerializedName("book")
		public BookInfo book;
	}
}
