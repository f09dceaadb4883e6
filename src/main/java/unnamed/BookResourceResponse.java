package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the book resource reply; resultCode and message sit beside body.
 */
public class BookResourceResponse extends ServerResponse {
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
		public String md5;
		
		@Expose
		@SerializedName("url")
		public String downloadUrl;

		/**
		 * The book key, encrypted with the device's bound RSA key; blank when the book needs none.
		 */
		@Expose
		@SerializedName("encodedKey")
		public String encodedKey;

		/**
		 * The extra key that the default account saves beside the book.
		 */
		@Expose
		@SerializedName("encodedExtraKey")
		public String encodedExtraKey;

		@Expose
		@SerializedName("syncStamp")
		public String syncStamp;
		
		/**
		 * Arrives as an int and is 0 when the field is absent.
		 */
		@Expose
		@SerializedName("authorize")
		public int authorize;
	}
}
