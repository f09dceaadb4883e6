package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the book resource reply; resultCode and message sit beside body.
 */
public class BookResourceResponse extends BaseResponse2 {
	@Expose
	@SerializedName("resultCode")
	public int resultCode;

	@Expose
	@SerializedName("message")
	public String message;

	@Expose
	@SerializedName("body")
	public BookResource body;

	public static class BookResource {
		@Expose
		@SerializedName("publicKey")
		public String publicKey;
		
		@Expose
		@SerializedName("obj")
		public String obj;

		@Expose
		@SerializedName("md5Sum")
		public String md5Sum;
		
		@Expose
		@SerializedName("url")
		public String url;
		
		/**
		 * Arrives as an int and is 0 when the field is absent.
		 */
		@Expose
		@SerializedName("authorize")
		public int authorize;
	}
}
