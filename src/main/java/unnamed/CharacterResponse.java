/*
 * Gson-mapped reply whose body carries a user avatar, a user id and an array of character items,
 * each with a code, id, name, start date and expired date.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CharacterResponse extends ServerResponse {
	@Expose
	@SerializedName("body")
	public CharacterBody body;

	public static class CharacterBody {
		@Expose
		@SerializedName("userAvatar")
		public String userAvatar;

		@Expose
		@SerializedName("userId")
		public long userId;

		/**
		 * Gson maps this array from the key "thCharators" exactly as spelled, so the annotation
		 * must match the JSON key letter for letter.
		 */
		@Expose
		@SerializedName("thCharators")
		public CharacterItem[] characters;
	}

	public static class CharacterItem {

		@Expose
		@SerializedName("charCode")
		public String charCode;

		@Expose
		@SerializedName("id")
		public int characterId;

		@Expose
		@SerializedName("charName")
		public String charName;

		@Expose
		@SerializedName("startDate")
		public long startDate;

		@Expose
		@SerializedName("expiredDate")
		public long expiredDate;
	}
}
