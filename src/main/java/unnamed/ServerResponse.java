package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server answer read from JSON by Gson (only fields marked @Expose). status 0 means success.
 */
public class ServerResponse {

	@Expose
	@SerializedName("status")
	public int status;

	public int getResultCode() {
		return status;
	}

	public boolean isSuccess() {
		return status == 0;
	}

	/**
	 * Reads the object from the server's JSON by hand; false when nothing could be read.
	 */
	protected boolean parseJson(JSONObject json) {
		return false;
	}

	/**
	 * Reads the object from a JSON text by hand; false when the text is not JSON or nothing was
	 * read.
	 */
	public boolean setFromJson(String json) {
		try {
			return parseJson(new JSONObject(json));
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * Parses json into a new object of the class; null when json is empty or not valid.
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		if (json == null || json.length() == 0) {
			return null;
		}
		try {
			return GsonProvider.getInstance().getGson().fromJson(json, clazz);
		} catch (RuntimeException e) {
			LogUtils.warn("ServerResponse", "cannot parse " + clazz.getSimpleName() + ": " + e.getMessage());
			return null;
		}
	}

	public static String toJson(Object object) {
		return GsonProvider.getInstance().getGson().toJson(object);
	}
}
